/*
 * Parses the followed topics with paging. Each row uses the BaseTopicTree entry type, which the
 * navigation tree also uses.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.mode.common.PaginateBean;

import java.util.ArrayList;

/**
 * Topics the user follows, read as body.topics.entries with body.topics.paginate. The entries are
 * topic tree entries.
 */
public class LabelListBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * This wrapper matches the topics nesting. FollowTopicsSeftListBean reads the same key
         * with a flatter entry type.
         */
        private TopicsBean topics;

        public TopicsBean getTopics() {
            return topics;
        }
    }

    public class TopicsBean {

        /**
         * Pages are appended and rows removed in place, so this is a mutable ArrayList.
         */
        private ArrayList<BaseTopicTree.EntriesBean> entries;
        /**
         * Null when the answer carries no paginate key, so check it before reading paging state.
         */
        private PaginateBean paginate;

        public ArrayList<BaseTopicTree.EntriesBean> getEntries() {
            return entries;
        }

        public PaginateBean getPaginate() {
            return paginate;
        }
    }
}
