/*
 * Parses the list of report reasons under the standard header, with no paging. Each reason is a
 * uuid and a name.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

import java.util.ArrayList;

/**
 * Reasons a user can report content for, read as body.complaint_topics.entries.
 */
public class ReportListBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * This wrapper matches the complaint_topics key. When the key is absent, this field and
         * the entries beneath it stay null.
         */
        private ComplaintTopicsBean complaint_topics;

        public ComplaintTopicsBean getComplaint_topics() {
            return complaint_topics;
        }
    }

    public class ComplaintTopicsBean {

        private ArrayList<EntriesBean> entries;

        public ArrayList<EntriesBean> getEntries() {
            return entries;
        }
    }

    public class EntriesBean {

        /**
         * The uuid identifies the chosen reason. name is only its text.
         */
        private String uuid;
        private String name;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }
    }
}
