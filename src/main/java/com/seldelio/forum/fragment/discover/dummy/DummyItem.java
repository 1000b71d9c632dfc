package com.seldelio.forum.fragment.discover.dummy;

/**
 * One row of the discover tab's category list: an id (a topic uuid, or "-1" / "-2" for the fixed rows),
 * the text shown, and the topic's catelog (null for the fixed rows).
 */
public class DummyItem {
    public final String id;
    public final String content;
    public final String details;

    public DummyItem(String id, String content, String details) {
        this.id = id;
        this.content = content;
        this.details = details;
    }
}
