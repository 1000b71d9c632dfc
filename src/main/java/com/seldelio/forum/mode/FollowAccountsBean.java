/*
 * Parses one paged list of accounts, filed under follow_accounts or followed_accounts depending on
 * the request. The entries use the ContactGroupsBean.AccountsBean shape, so their relation flags
 * can be changed in place.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.PaginateBean;

import java.util.ArrayList;

/**
 * Accounts a user follows (body.follow_accounts) or that follow the user
 * (body.followed_accounts). Only the list that was asked for is present.
 */
public class FollowAccountsBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * There are two fields for the two possible keys. Gson fills whichever key is present and
         * leaves the other field null.
         */
        private AccountsListBean follow_accounts;
        private AccountsListBean followed_accounts;

        public AccountsListBean getFollow_accounts() {
            return follow_accounts;
        }

        public AccountsListBean getFollowed_accounts() {
            return followed_accounts;
        }
    }

    public class AccountsListBean {

        /**
         * Pages are appended to this list, so it is a mutable ArrayList.
         */
        private ArrayList<ContactGroupsBean.AccountsBean> entries;
        /**
         * Parsed from the same wrapper as entries, so each page answer brings its own paging
         * state.
         */
        private PaginateBean paginate;

        public ArrayList<ContactGroupsBean.AccountsBean> getEntries() {
            return entries;
        }

        public PaginateBean getPaginate() {
            return paginate;
        }
    }
}
