/*
 * Parses a paged topic search. Each entry has a uuid, a name, a kind key, a topic avatar and a
 * followed flag. The flag is the only field with a setter, so a result row can be updated in place
 * without a new search, while every other field stays as parsed.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.AvatarBean;
import com.seldelio.forum.mode.common.PaginateBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Topic search result, read as body.topics.entries with body.topics.paginate.
 */
public class TopicRecordSearchBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * This wrapper matches the topics key. It is null when that key is absent.
         */
        private TopicsBean topics;

        public TopicsBean getTopics() {
            return topics;
        }
    }

    public class TopicsBean {

        /**
         * Pages are appended to this list, so it is a mutable ArrayList.
         */
        private ArrayList<EntriesBean> entries;
        /**
         * Paging state for this page. It is null when the key is absent.
         */
        private PaginateBean paginate;

        public ArrayList<EntriesBean> getEntries() {
            return entries;
        }

        public PaginateBean getPaginate() {
            return paginate;
        }
    }

    public class EntriesBean {

        private String uuid;
        private String name;
        /**
         * "property" or "category".
         */
        private String catelog_key;
        /**
         * Topic avatars use AvatarBean, not PostRecordsListBean.Avatar.
         */
        private AvatarBean avatar;
        /**
         * The "?" key cannot be a Java name. A missing key leaves this false.
         */
        @SerializedName("followed?")
        private boolean followed;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getCatelog_key() {
            return catelog_key;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }
    }
}
