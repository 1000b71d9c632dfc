/*
 * Gson maps a server answer holding the messages of one dialog. body.messages.entries reuses
 * ChatListBean.LastMessaeBean, so each message has the same fields as a dialog's last message in
 * ChatListBean. accounts_index stays a raw JsonObject, the same type ChatListBean.parseJson takes,
 * so its members can be resolved through that method and its shared cache.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MessageListBean extends BaseResponseHeader {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public class BodyBean {
        private MessageBean messages;
        private String to_account_uuid;
        private JsonObject accounts_index;

        public MessageBean getMessages() {
            return messages;
        }

        public void setMessages(MessageBean messages) {
            this.messages = messages;
        }

        public String getTo_account_uuid() {
            return to_account_uuid;
        }

        public void setTo_account_uuid(String to_account_uuid) {
            this.to_account_uuid = to_account_uuid;
        }

        public JsonObject getAccounts_index() {
            return accounts_index;
        }

        public void setAccounts_index(JsonObject accounts_index) {
            this.accounts_index = accounts_index;
        }
    }

    public class MessageBean {
        /**
         * entries is null when the answer has no entries key.
         */
        private ArrayList<ChatListBean.LastMessaeBean> entries;

        public ArrayList<ChatListBean.LastMessaeBean> getEntries() {
            return entries;
        }

        public void setEntries(ArrayList<ChatListBean.LastMessaeBean> entries) {
            this.entries = entries;
        }
    }
}
