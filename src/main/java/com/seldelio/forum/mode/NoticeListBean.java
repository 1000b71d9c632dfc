/*
 * Parses the user's notices together with paging data. Each notice has a status and a catelog,
 * both parsed as UserBean.CategoryBean. It also has a source account, a timestamp, an outline and
 * a target that says what the notice points to. EntriesBean and TargetBean have no setters, so
 * their own fields stay as parsed.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.PaginateBean;

import java.util.ArrayList;

/**
 * Notices of the user, read as body.entries with body.paginate (no wrapper object).
 */
public class NoticeListBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * Pages are appended to this list, so it is a mutable ArrayList.
         */
        private ArrayList<EntriesBean> entries;
        private PaginateBean paginate;

        public ArrayList<EntriesBean> getEntries() {
            return entries;
        }

        public PaginateBean getPaginate() {
            return paginate;
        }
    }

    public class EntriesBean {

        /**
         * key "read" or "unread". The list sets it to "read" locally once the notice is opened.
         */
        private UserBean.CategoryBean status;
        private UserBean.CategoryBean catelog;
        /**
         * The account that caused the notice. It uses the same type as a post author.
         */
        private PostRecordsListBean.Account source_account;
        /**
         * Raw server string, not parsed into a date.
         */
        private String created_at;
        private String outline;
        /**
         * May be null when the key is absent, so check it before reading type.
         */
        private TargetBean target;

        public UserBean.CategoryBean getStatus() {
            return status;
        }

        public UserBean.CategoryBean getCatelog() {
            return catelog;
        }

        public PostRecordsListBean.Account getSource_account() {
            return source_account;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getOutline() {
            return outline;
        }

        public TargetBean getTarget() {
            return target;
        }
    }

    /**
     * What a notice points to. type is "post-record", "post-reply" or "post-comment".
     */
    public class TargetBean {

        private String type;
        /**
         * Held apart from reply_uuid, so a target can name two records at once. Either one may be
         * null.
         */
        private String uuid;
        private String reply_uuid;

        public String getType() {
            return type;
        }

        public String getUuid() {
            return uuid;
        }

        public String getReply_uuid() {
            return reply_uuid;
        }
    }
}
