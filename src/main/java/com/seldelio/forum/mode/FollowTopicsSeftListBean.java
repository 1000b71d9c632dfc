/*
 * Parses the followed topics into flat Entrie objects. There is no paginate field, so Gson ignores
 * any paging data in the answer. Each entry holds a uuid, name, catelog, wap_url and a topic
 * avatar, and none of them has a setter.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.AvatarBean;

import java.util.ArrayList;

/**
 * Topics the user follows, read as body.topics.entries. LabelListBean parses the same answer as
 * tree entries.
 */
public class FollowTopicsSeftListBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        private TopicsBean topics;

        public TopicsBean getTopics() {
            return topics;
        }
    }

    public class TopicsBean {

        private ArrayList<Entrie> entries;

        public ArrayList<Entrie> getEntries() {
            return entries;
        }
    }

    public class Entrie {

        private String uuid;
        private String name;
        /**
         * Kept as raw text. No enum limits its values.
         */
        private String catelog;
        /**
         * Web address string, stored as sent.
         */
        private String wap_url;
        /**
         * Topic avatars use AvatarBean, not the account Avatar type of PostRecordsListBean.
         */
        private AvatarBean avatar;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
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
    }
}
