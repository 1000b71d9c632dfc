/*
 * Reads a post's replies from JSON through Gson, following body to replies and then to an
 * ArrayList of EntriesBean with a PaginateBean beside it. Each EntriesBean can carry a
 * CommentsBean, whose entries are again EntriesBean, and a refer that is itself an EntriesBean.
 * The same class therefore describes a reply at any depth of nesting. Evaluations, amounter and
 * account reuse classes from PostDetailsBean and PostRecordsListBean. PostRepliesShowBean borrows
 * CommentsBean and EntriesBean from here, so changes to them reach that response too.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.PaginateBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostRepliesListBean extends BaseResponseHeader {

    /**
     * Public as well as exposed through accessors, so code may read or assign it either way. Gson
     * fills it from the key body just the same.
     */
    public BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public class BodyBean {

        private RepliesBean replies;

        public RepliesBean getReplies() {
            return replies;
        }

        public void setReplies(RepliesBean replies) {
            this.replies = replies;
        }
    }

    /**
     * entries is null, not empty, when the JSON omits it, so loops over getEntries need a null
     * check.
     */
    public class RepliesBean {

        private PaginateBean paginate;
        private ArrayList<EntriesBean> entries;

        public PaginateBean getPaginate() {
            return paginate;
        }

        public void setPaginate(PaginateBean paginate) {
            this.paginate = paginate;
        }

        public ArrayList<EntriesBean> getEntries() {
            return entries;
        }

        public void setEntries(ArrayList<EntriesBean> entries) {
            this.entries = entries;
        }
    }

    /**
     * Gson matches keys to fields by name, not by position, so the fields spread between the
     * accessors below are filled the same way as those grouped at the top.
     */
    public class EntriesBean {

        /**
         * The key nil? cannot be a Java name, so this annotation is what links it to the boolean.
         * Without the key, the field stays false.
         */
        @SerializedName("nil?")
        private boolean nil;
        private String wap_url;
        private CommentsBean comments;
        private String uuid;
        private String created_at;
        private String updated_at;
        private String outline;
        private String plain;
        /**
         * floor_number and the other int fields fall back to 0 when their keys are missing, so a 0
         * cannot be told apart from an absent value.
         */
        private int floor_number;
        @SerializedName("favorited?")
        private boolean favorited;
        private int images_amount;
        private int words_amount;
        private String html;

        public String getWap_url() {
            return wap_url;
        }

        public void setWap_url(String wap_url) {
            this.wap_url = wap_url;
        }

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

        /**
         * refer points back to this same class, so the object under refer is parsed with all of
         * these fields, including its own refer and comments, for as many levels as the JSON
         * nests.
         */
        public EntriesBean getRefer() {
            return refer;
        }

        public void setRefer(EntriesBean refer) {
            this.refer = refer;
        }

        private EntriesBean refer;

        public boolean isNil() {
            return nil;
        }

        public void setNil(boolean nil) {
            this.nil = nil;
        }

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

        private PostDetailsBean.EvaluationsBean evaluations;
        private PostRecordsListBean.Amounter amounter;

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

        private PostRecordsListBean.Account account;

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public CommentsBean getComments() {
            return comments;
        }

        public void setComments(CommentsBean comments) {
            this.comments = comments;
        }

    }

    /**
     * Shares PaginateBean with RepliesBean, so the entries under comments are paged with the same
     * fields as the reply list itself.
     */
    public class CommentsBean {

        private PaginateBean paginate;
        private ArrayList<EntriesBean> entries;

        public ArrayList<EntriesBean> getEntries() {
            return entries;
        }

        public void setEntries(ArrayList<EntriesBean> entries) {
            this.entries = entries;
        }


        public PaginateBean getPaginate() {
            return paginate;
        }

        public void setPaginate(PaginateBean paginate) {
            this.paginate = paginate;
        }

    }
}
