/*
 * Gson maps a server answer of unread counts, grouped by kind, onto nested classes.
 * body.amount_groups holds five single-counter groups, a chat group and a friend-posts group. The
 * chat group adds one more level, catelog_keys, which splits its count three ways and lists a
 * count per account. Every group is null when its key is missing, so callers must null-check body,
 * amount_groups and each group before reading a number.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeItemsUnreadBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public class BodyBean {
        /**
         * amount_groups is null when the answer lacks it, and all the counters sit below it.
         */
        private AmountGroupsBean amount_groups;


        public AmountGroupsBean getAmount_groups() {
            return amount_groups;
        }

        public void setAmount_groups(AmountGroupsBean amount_groups) {
            this.amount_groups = amount_groups;
        }
    }

    public class AmountGroupsBean {
        /**
         * These five share UnreadMessageBean, so each one is a single amount; a group that is
         * present but has no amount reads 0.
         */
        private UnreadMessageBean forum_praise_me;//赞了我
        private UnreadMessageBean fun_account;//被关注了
        private UnreadMessageBean score_changed;//有人花费了幸运币
        private UnreadMessageBean forum_about_me;//收到的@
        private UnreadMessageBean forum_lucky_pack;//红包
        /**
         * chat_messages is not a counter itself; its numbers live one level down in catelog_keys.
         */
        private CatelogKeysBean chat_messages;//历史会话
        private FriendPostsBean friend_posts;//朋友动态

        public UnreadMessageBean getFun_account() {
            return fun_account;
        }

        public void setFun_account(UnreadMessageBean fun_account) {
            this.fun_account = fun_account;
        }

        public UnreadMessageBean getForum_about_me() {
            return forum_about_me;
        }

        public void setForum_about_me(UnreadMessageBean forum_about_me) {
            this.forum_about_me = forum_about_me;
        }

        public UnreadMessageBean getForum_praise_me() {
            return forum_praise_me;
        }

        public void setForum_praise_me(UnreadMessageBean forum_praise_me) {
            this.forum_praise_me = forum_praise_me;
        }

        public UnreadMessageBean getScore_changed() {
            return score_changed;
        }

        public void setScore_changed(UnreadMessageBean score_changed) {
            this.score_changed = score_changed;
        }

        public UnreadMessageBean getForum_lucky_pack() {
            return forum_lucky_pack;
        }

        public void setForum_lucky_pack(UnreadMessageBean forum_lucky_pack) {
            this.forum_lucky_pack = forum_lucky_pack;
        }

        public CatelogKeysBean getChat_messages() {
            return chat_messages;
        }

        public void setChat_messages(CatelogKeysBean chat_messages) {
            this.chat_messages = chat_messages;
        }

        public FriendPostsBean getFriend_posts() {
            return friend_posts;
        }

        public void setFriend_posts(FriendPostsBean friend_posts) {
            this.friend_posts = friend_posts;
        }
    }

    public class UnreadMessageBean {
        /**
         * amount is an int, so a missing amount reads 0, and callers cannot tell absence from
         * zero.
         */
        private int amount;//未读数量

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }

    public class CatelogKeysBean {
        private UnreadChatBean catelog_keys;

        public UnreadChatBean getCatelog_keys() {
            return catelog_keys;
        }

        public void setCatelog_keys(UnreadChatBean catelog_keys) {
            this.catelog_keys = catelog_keys;
        }
    }

    public class UnreadChatBean {
        /**
         * These are three separate ints; nothing here sums them, so any total across friend,
         * stranger and participated must be computed by the caller.
         */
        private int friend;//朋友消息数量
        private int stranger;//陌生人消息数量
        private int participated;//活动私信数量
        /**
         * accounts is null when the key is absent; each element pairs one account uuid with its
         * own count.
         */
        private ArrayList<IMPrivateMsgBean> accounts;

        public int getFriend() {
            return friend;
        }

        public void setFriend(int friend) {
            this.friend = friend;
        }

        public int getStranger() {
            return stranger;
        }

        public void setStranger(int stranger) {
            this.stranger = stranger;
        }

        public int getParticipated() {
            return participated;
        }

        public void setParticipated(int participated) {
            this.participated = participated;
        }

        public ArrayList<IMPrivateMsgBean> getAccounts() {
            return accounts;
        }

        public void setAccounts(ArrayList<IMPrivateMsgBean> accounts) {
            this.accounts = accounts;
        }
    }

    public class FriendPostsBean {
        /**
         * This group pairs a counter with avatar_url, unlike the single-field UnreadMessageBean; a
         * missing amount reads 0.
         */
        private int amount;//朋友新帖数量
        private String avatar_url;//用户头像

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }
    }

    /**
     * Serializable on its own; each instance holds one account uuid with its unread amount.
     */
    public class IMPrivateMsgBean implements Serializable {
        private String uuid;
        /**
         * amount is a String here while every other count in this file is an int, so callers must
         * parse it. A non-numeric value fails at that parse, not during Gson mapping.
         */
        private String amount;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
