/*
 * Adds only a body holding one accounts wrapper. Paging, entry parsing and the followed setter all
 * come from AccountBlackBean.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

/**
 * Account search result, read as body.accounts.entries with body.accounts.paginate. The entries
 * have the shape of AccountBlackBean.EntriesBean.
 */
public class AccountRecordsSearchBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * This type is shared, so any change to AccountBlackBean.AccountsBean changes this parse
         * as well.
         */
        private AccountBlackBean.AccountsBean accounts;

        public AccountBlackBean.AccountsBean getAccounts() {
            return accounts;
        }
    }
}
