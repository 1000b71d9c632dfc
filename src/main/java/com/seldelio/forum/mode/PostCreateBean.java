/*
 * Parses the created post into the same Entrie type that post lists use, so every getter of a list
 * row is available on it.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

/**
 * Result of creating a post: body.post_record with the new post's uuid and author.
 */
public class PostCreateBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * Fields the create answer leaves out stay null, or 0 for ints.
         */
        private PostRecordsListBean.Entrie post_record;

        public PostRecordsListBean.Entrie getPost_record() {
            return post_record;
        }
    }
}
