/*
 * Reads the message list returned after an image is sent, using the message shape of the chat
 * list.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

import java.util.ArrayList;

/**
 * Result of sending an image in a chat: body.messages holds the created message first.
 */
public class CreateMessageImageBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * A caller reading index 0 must first check for null or an empty list, or it gets an
         * exception.
         */
        private ArrayList<ChatListBean.LastMessaeBean> messages;

        public ArrayList<ChatListBean.LastMessaeBean> getMessages() {
            return messages;
        }
    }
}
