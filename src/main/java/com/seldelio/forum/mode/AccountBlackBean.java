/*
 * Maps one JSON answer onto nested beans. The header comes from BaseResponseHeader, and the body
 * holds two optional account lists, each pairing its entries with paging data. Callers pick
 * getBlock_accounts or getBlack_accounts to match the request and must expect the other one to be
 * null.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.PaginateBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Blocked or blacklisted accounts, read as body.block_accounts or body.black_accounts. Only the
 * list that was asked for is present. Account search (AccountRecordsSearchBean) reuses the
 * wrapper and entry types.
 */
public class AccountBlackBean extends BaseResponseHeader {

    /**
     * Stays null when the answer has no body key, so check it before reaching into either list.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * The field names are the JSON keys. Only the followed flag needs a SerializedName.
         */
        private AccountsBean block_accounts;
        private AccountsBean black_accounts;

        public AccountsBean getBlock_accounts() {
            return block_accounts;
        }

        public AccountsBean getBlack_accounts() {
            return black_accounts;
        }
    }

    public class AccountsBean {

        /**
         * Pages are appended and rows removed in place, so this is a mutable ArrayList.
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

        private String uuid;
        private String nick_name;
        private PostRecordsListBean.Avatar avatar;
        /**
         * The "?" key cannot be a Java name. A missing key leaves this false.
         */
        @SerializedName("followed?")
        private boolean followed;

        public String getUuid() {
            return uuid;
        }

        public String getNick_name() {
            return nick_name;
        }

        public PostRecordsListBean.Avatar getAvatar() {
            return avatar;
        }

        public boolean isFollowed() {
            return followed;
        }

        /**
         * This is the only setter, so followed is the one field that can change after parsing.
         * uuid, nick_name and avatar stay as the server sent them.
         */
        public void setFollowed(boolean followed) {
            this.followed = followed;
        }
    }
}
