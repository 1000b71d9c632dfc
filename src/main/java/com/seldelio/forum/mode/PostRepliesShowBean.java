/*
 * Reads one reply from a JSON response with Gson. body holds a BodyBean whose fields repeat those
 * of PostRepliesListBean.EntriesBean, plus post_record, a PostRecordsListBean.Entrie. Its comments
 * and refer use the CommentsBean and EntriesBean classes from PostRepliesListBean. Nested comments
 * and the object under refer are therefore parsed with the list's shape rather than with this
 * BodyBean. The class only stores what Gson sets.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.google.gson.annotations.SerializedName;

public class PostRepliesShowBean extends BaseResponseHeader {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Inner rather than static, so creating one outside Gson needs an enclosing
     * PostRepliesShowBean, as in show.new BodyBean().
     */
    public class BodyBean {

        /**
         * Comes from PostRecordsListBean and is null whenever the response has no post_record key.
         */
        private PostRecordsListBean.Entrie post_record;
        private PostRepliesListBean.CommentsBean comments;
        /**
         * Typed as the list's EntriesBean, not this BodyBean, so the refer object has no
         * post_record field and Gson skips any such key inside it.
         */
        private PostRepliesListBean.EntriesBean refer;
        private String outline;
        private String plain;

        public String getOutline() {
            return outline;
        }

        public void setOutline(String outline) {
            this.outline = outline;
        }

        public String getPlain() {
            return plain;
        }

        public void setPlain(String plain) {
            this.plain = plain;
        }

        public boolean isNil() {
            return nil;
        }

        public void setNil(boolean nil) {
            this.nil = nil;
        }

        /**
         * The key nil? needs this annotation because a question mark cannot be part of a field
         * name. The field's place after the accessors has no effect on parsing.
         */
        @SerializedName("nil?")
        private boolean nil;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public boolean isFavorited() {
            return favorited;
        }

        public void setFavorited(boolean favorited) {
            this.favorited = favorited;
        }

        public int getWords_amount() {
            return words_amount;
        }

        public void setWords_amount(int words_amount) {
            this.words_amount = words_amount;
        }

        private String uuid;
        /**
         * The JSON key favorited? is mapped here by annotation for the same reason as nil?. uuid
         * and words_amount above match their keys by name.
         */
        @SerializedName("favorited?")
        private boolean favorited;

        private int words_amount;
        private String html;
        private String created_at;
        private int images_amount;
        /**
         * Ints read as 0, and the object fields below as null, when their keys are absent.
         */
        private int floor_number;
        private PostDetailsBean.EvaluationsBean evaluations;
        private PostRecordsListBean.Amounter amounter;
        private PostRecordsListBean.Account account;
        private String updated_at;

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public int getImages_amount() {
            return images_amount;
        }

        public void setImages_amount(int images_amount) {
            this.images_amount = images_amount;
        }

        public int getFloor_number() {
            return floor_number;
        }

        public void setFloor_number(int floor_number) {
            this.floor_number = floor_number;
        }

        public PostDetailsBean.EvaluationsBean getEvaluations() {
            return evaluations;
        }

        public void setEvaluations(PostDetailsBean.EvaluationsBean evaluations) {
            this.evaluations = evaluations;
        }

        public PostRecordsListBean.Amounter getAmounter() {
            return amounter;
        }

        public void setAmounter(PostRecordsListBean.Amounter amounter) {
            this.amounter = amounter;
        }

        public PostRecordsListBean.Account getAccount() {
            return account;
        }

        public void setAccount(PostRecordsListBean.Account account) {
            this.account = account;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public PostRecordsListBean.Entrie getPost_record() {
            return post_record;
        }

        public void setPost_record(PostRecordsListBean.Entrie post_record) {
            this.post_record = post_record;
        }

        public PostRepliesListBean.CommentsBean getComments() {
            return comments;
        }

        public void setComments(PostRepliesListBean.CommentsBean comments) {
            this.comments = comments;
        }

        public PostRepliesListBean.EntriesBean getRefer() {
            return refer;
        }

        public void setRefer(PostRepliesListBean.EntriesBean refer) {
            this.refer = refer;
        }

    }
}
