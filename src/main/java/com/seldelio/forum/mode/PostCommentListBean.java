/*
 * Parses the comments of one reply. It reuses the CommentsBean wrapper of PostRepliesListBean for
 * both entries and paging.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

/**
 * Comments of a reply, read as body.comments.entries with body.comments.paginate.
 */
public class PostCommentListBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * Any change to PostRepliesListBean.CommentsBean changes this parse as well.
         */
        private PostRepliesListBean.CommentsBean comments;

        public PostRepliesListBean.CommentsBean getComments() {
            return comments;
        }
    }
}
