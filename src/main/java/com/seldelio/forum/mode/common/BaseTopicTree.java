package com.seldelio.forum.mode.common;

import java.util.ArrayList;

/**
 * A topic tree: {"entries": [{uuid, name, short_name, url_name, catelog, wap_url, avatar,
 * children: [...], topic: {uuid, wap_url}}]}. Children nest the same entry type.
 */
public class BaseTopicTree {

    /**
     * Stays null when the key is absent.
     */
    private ArrayList<EntriesBean> entries;

    public ArrayList<EntriesBean> getEntries() {
        return entries;
    }

    public class EntriesBean {

        private String uuid;
        private String name;
        private String short_name;
        private String url_name;
        private String catelog;
        private String wap_url;
        private AvatarBean avatar;
        /**
         * Null at a leaf whose key is absent, so deep levels must be checked.
         */
        private ArrayList<EntriesBean> children;
        /**
         * Only navigation nodes carry the topic they point to.
         */
        private TopicBean topic;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getShort_name() {
            return short_name;
        }

        public String getUrl_name() {
            return url_name;
        }

        public String getCatelog() {
            return catelog;
        }

        public String getWap_url() {
            return wap_url;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public ArrayList<EntriesBean> getChildren() {
            return children;
        }

        public TopicBean getTopic() {
            return topic;
        }
    }

    public class TopicBean {

        private String uuid;
        private String wap_url;

        public String getUuid() {
            return uuid;
        }

        public String getWap_url() {
            return wap_url;
        }
    }
}
