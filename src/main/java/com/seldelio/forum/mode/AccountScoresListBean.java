/*
 * Parses a paged list of score records. Each record carries a timestamp, the policy that produced
 * it and the credits it gave. Nothing here sets a field, so the beans stay exactly as Gson filled
 * them.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.PaginateBean;

import java.util.ArrayList;

/**
 * Score records of the user, read as body.score_records.entries with body.score_records.paginate.
 */
public class AccountScoresListBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * This wrapper matches the score_records nesting. Without it, Gson would find no entries.
         */
        private ScoreRecordsBean score_records;

        public ScoreRecordsBean getScore_records() {
            return score_records;
        }
    }

    public class ScoreRecordsBean {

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
         * Raw server string, not parsed into a date here.
         */
        private String created_at;
        private PolicyBean policy;
        /**
         * One record may list several credits. This is null when the key is missing.
         */
        private ArrayList<CreditsBean> credits;

        public String getCreated_at() {
            return created_at;
        }

        public PolicyBean getPolicy() {
            return policy;
        }

        public ArrayList<CreditsBean> getCredits() {
            return credits;
        }
    }

    public class PolicyBean {

        private String name;
        private String introduction;

        public String getName() {
            return name;
        }

        public String getIntroduction() {
            return introduction;
        }
    }

    public class CreditsBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
