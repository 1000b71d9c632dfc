/*
 * Parses contact data into a flat list of accounts and a list of groups under the standard header.
 * Each account holds a uuid, a nickname, an avatar and three boolean relation flags. The flags are
 * the only fields with setters, so they are what changes after parsing while the identity fields
 * stay fixed. Paged follow lists elsewhere reuse this account shape.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's contacts, read as body.accounts (a flat list, not paged) and body.groups.
 * FollowAccountsBean reuses AccountsBean.
 */
public class ContactGroupsBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * Pages are appended to this list, so it is a mutable ArrayList.
         */
        private ArrayList<AccountsBean> accounts;
        /**
         * The contact groups an account can be put in.
         */
        private ArrayList<GroupsBean> groups;

        public ArrayList<AccountsBean> getAccounts() {
            return accounts;
        }

        public ArrayList<GroupsBean> getGroups() {
            return groups;
        }
    }

    public class AccountsBean {

        /**
         * The field names double as JSON keys. Only the three flags need SerializedName, because
         * their keys are not legal Java names.
         */
        private String uuid;
        private String nick_name;
        private PostRecordsListBean.Avatar avatar;
        /**
         * The flags use the same "?" keys as UserBean.AccountBean. A missing key leaves a flag
         * false; the setters keep them in step after a menu action.
         */
        @SerializedName("blocked?")
        private boolean block;
        /**
         * The Java field is black and is read through isBlack, but the JSON key is blacked?.
         * Renaming the field leaves parsing intact; changing the annotation breaks it.
         */
        @SerializedName("blacked?")
        private boolean black;
        @SerializedName("followed?")
        private boolean follow;

        public String getUuid() {
            return uuid;
        }

        public String getNick_name() {
            return nick_name;
        }

        public PostRecordsListBean.Avatar getAvatar() {
            return avatar;
        }

        public boolean isBlock() {
            return block;
        }

        public void setBlock(boolean block) {
            this.block = block;
        }

        public boolean isBlack() {
            return black;
        }

        public void setBlack(boolean black) {
            this.black = black;
        }

        public boolean isFollow() {
            return follow;
        }

        public void setFollow(boolean follow) {
            this.follow = follow;
        }
    }

    public class GroupsBean {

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
