/*
 * Maps the JSON response for a single post onto Java objects through Gson. The header fields come
 * from BaseResponseHeader, and body holds a BodyBean with the post's text, flags and nested
 * objects. Its evaluations field leads to a PraiseBean. EvaluationsBean and PraiseBean are also
 * used as field types by the list and reply beans in this package, so a change to them alters how
 * those responses are read too. Every class here only stores values, with no checks or derived
 * fields.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.google.gson.annotations.SerializedName;

public class PostDetailsBean extends BaseResponseHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Declared without static, so it is an inner class, and code other than Gson that builds one
     * needs an enclosing instance, as in details.new BodyBean(). If the JSON omits a key, the
     * object and String fields stay null while the boolean and int fields keep false and 0. A
     * missing images_amount therefore reads the same as an explicit 0.
     */
    public class BodyBean {

        private String title;
        /**
         * The JSON key ends in a question mark, which a Java field name cannot contain, so the
         * annotation maps followed? to this field. Without it, Gson would look for a key named
         * followed instead and leave the field false when only followed? is present.
         */
        @SerializedName("followed?")
        private boolean followed;
        private String uuid;
        @SerializedName("favorited?")
        private boolean favorited;
        /**
         * Unannotated fields such as wap_url keep the underscore so their names match the JSON
         * keys under Gson's default naming. Renaming one to camel case would stop it from being
         * filled unless a SerializedName is added.
         */
        private String wap_url;
        private String html;
        private EvaluationsBean evaluations;
        private int images_amount;
        private String created_at;
        private String outline;
        private String updated_at;
        /**
         * These three types are nested in PostRecordsListBean and reused here, so amounter,
         * account and accept_topics are read with the same shape in both responses.
         */
        private PostRecordsListBean.Amounter amounter;
        private PostRecordsListBean.Account account;
        private PostRecordsListBean.AcceptTopics accept_topics;

        public String getWap_url() {
            return wap_url;
        }

        public void setWap_url(String wap_url) {
            this.wap_url = wap_url;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public boolean isFavorited() {
            return favorited;
        }

        public void setFavorited(boolean favorited) {
            this.favorited = favorited;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public PostRecordsListBean.AcceptTopics getAccept_topics() {
            return accept_topics;
        }

        public EvaluationsBean getEvaluations() {
            return evaluations;
        }

        public void setEvaluations(EvaluationsBean evaluations) {
            this.evaluations = evaluations;
        }

        public void setAccept_topics(PostRecordsListBean.AcceptTopics accept_topics) {
            this.accept_topics = accept_topics;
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

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        public String getOutline() {
            return outline;
        }

        public void setOutline(String outline) {
            this.outline = outline;
        }

        public PostRecordsListBean.Amounter getAmounter() {
            return amounter;
        }

        public void setAmounter(PostRecordsListBean.Amounter amounter) {
            this.amounter = amounter;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public PostRecordsListBean.Account getAccount() {
            return account;
        }

        public void setAccount(PostRecordsListBean.Account account) {
            this.account = account;
        }
    }

    /**
     * Wraps only praise. The reply and post list beans point their evaluations fields at this
     * class as well.
     */
    public class EvaluationsBean {

        private PraiseBean praise;

        public PraiseBean getPraise() {
            return praise;
        }

        public void setPraise(PraiseBean praise) {
            this.praise = praise;
        }
    }

    public class PraiseBean {

        private int amount;
        /**
         * As with the flags on BodyBean, the question mark in the JSON key is why this field needs
         * the annotation. amount has none and is read from the key amount.
         */
        @SerializedName("checked?")
        private boolean checked;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
