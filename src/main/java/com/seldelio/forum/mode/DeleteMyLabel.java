/*
 * Gson maps a server answer onto the follow state of a single topic: body.topic carries the
 * follower count, the topic uuid and a followed flag.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.google.gson.annotations.SerializedName;

public class DeleteMyLabel extends BaseResponseHeader {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public class BodyBean {
        private TopicBean topic;

        public TopicBean getTopic() {
            return topic;
        }

        public void setTopic(TopicBean topic) {
            this.topic = topic;
        }
    }

    public class TopicBean {
        /**
         * followed_amount is an int, so a missing key reads as 0 rather than null, and callers
         * cannot tell absence from zero.
         */
        private int followed_amount;
        private String uuid;
        /**
         * The JSON key is followed?, with a question mark, bound through SerializedName. When the
         * key is absent, the flag reads false.
         */
        @SerializedName(value = "followed?")
        private boolean followed;

        public int getFollowed_amount() {
            return followed_amount;
        }

        public void setFollowed_amount(int followed_amount) {
            this.followed_amount = followed_amount;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }
    }
}
