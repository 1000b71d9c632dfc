/*
 * Reads just one timestamp string under body.tree, without the tree itself.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

/**
 * When a topic tree last changed, read as body.tree.updated_at. Used for the record and the
 * navigation trees alike.
 */
public class TopicRecordsTreeUpdateBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * Null when the key is absent, so getTree().getUpdated_at() needs a null check on the tree
         * first.
         */
        private TreeBean tree;

        public TreeBean getTree() {
            return tree;
        }
    }

    public class TreeBean {

        /**
         * Kept as the raw server string.
         */
        private String updated_at;

        public String getUpdated_at() {
            return updated_at;
        }
    }
}
