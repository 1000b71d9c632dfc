/*
 * Reads a topic tree response with Gson. body holds three LabelBean fields, category, property and
 * quality, and each LabelBean pairs an updated_at string with a BaseTopicTree of topics. All three
 * keys are parsed into the same class, so any field added to LabelBean is looked for under each of
 * them.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.BaseTopicTree;

public class TopicRecordsTreeBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public class BodyBean {

        private LabelBean category;
        private LabelBean property;
        private LabelBean quality;

        public LabelBean getCategory() {
            return category;
        }

        public void setCategory(LabelBean category) {
            this.category = category;
        }

        public LabelBean getProperty() {
            return property;
        }

        public void setProperty(LabelBean property) {
            this.property = property;
        }

        public LabelBean getQuality() {
            return quality;
        }

        public void setQuality(LabelBean quality) {
            this.quality = quality;
        }

    }

    /**
     * updated_at is kept as the raw string from the JSON, and nothing here parses it into a date.
     */
    public class LabelBean {

        private String updated_at;
        private BaseTopicTree topics;

        public BaseTopicTree getTopics() {
            return topics;
        }

        public void setTopics(BaseTopicTree topics) {
            this.topics = topics;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

    }
}
