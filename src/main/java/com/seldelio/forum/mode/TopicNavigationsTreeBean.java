/*
 * Holds a navigation tree together with the timestamp of the version it came from, under the
 * standard header.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.BaseTopicTree;

/**
 * Navigation tree, read from the cache: body.updated_at and body.topic_navigations.
 */
public class TopicNavigationsTreeBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * Kept as the raw server string and sent back as query[timestamp].
         */
        private String updated_at;
        /**
         * The tree itself, typed as BaseTopicTree. The followed-topics list shares its entry type.
         */
        private BaseTopicTree topic_navigations;

        public String getUpdated_at() {
            return updated_at;
        }

        public BaseTopicTree getTopic_navigations() {
            return topic_navigations;
        }
    }
}
