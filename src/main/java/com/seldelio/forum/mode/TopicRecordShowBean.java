/*
 * Reads a single topic record from JSON with Gson into body. That BodyBean holds name, uuid,
 * url_name, catelog, a followed flag, an AvatarBean and a list of filter_topics. The list reuses
 * BaseTopicTree.EntriesBean, the entry type of the topic tree, so topics here and in tree
 * responses share one shape.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.AvatarBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopicRecordShowBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public class BodyBean {

        private String name;
        private String uuid;
        private String url_name;
        private String catelog;
        /**
         * followed? carries a question mark that no Java name can hold, hence the annotation. An
         * absent key leaves the field false.
         */
        @SerializedName("followed?")
        private boolean followed;
        private AvatarBean avatar;
        /**
         * Null, not an empty list, when filter_topics is missing from the JSON.
         */
        private ArrayList<BaseTopicTree.EntriesBean> filter_topics;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getUrl_name() {
            return url_name;
        }

        public void setUrl_name(String url_name) {
            this.url_name = url_name;
        }

        public String getCatelog() {
            return catelog;
        }

        public void setCatelog(String catelog) {
            this.catelog = catelog;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public void setAvatar(AvatarBean avatar) {
            this.avatar = avatar;
        }

        public ArrayList<BaseTopicTree.EntriesBean> getFilter_topics() {
            return filter_topics;
        }

        public void setFilter_topics(ArrayList<BaseTopicTree.EntriesBean> filter_topics) {
            this.filter_topics = filter_topics;
        }

    }
}
