package com.seldelio.forum.mode.common;

/**
 * One image of a reply's html, taken from the small-src, great-src and src attributes of its
 * img tag. Read through the public fields.
 */
public class RepliesImageBean {

    public String small_src;
    public String great_src;
    public String src;

    public RepliesImageBean(String small_src, String great_src, String src) {
        this.small_src = small_src;
        this.great_src = great_src;
        this.src = src;
    }
}
