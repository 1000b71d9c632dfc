/*
 * Reads a paginated list of posts from a JSON response with Gson. The path runs from body to
 * posts, then to entries, an ArrayList of Entrie, with a PaginateBean beside it for paging. Each
 * Entrie reuses PostDetailsBean.EvaluationsBean and the PostRecordsListBean types for amounter,
 * account and accept_topics, so a post in this list is read with nearly the same fields as the
 * single post response. The classes hold values only.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.PaginateBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostListByUuidBean extends BaseResponseHeader {

    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * A non-static inner class, like the others in this file, so building one by hand takes an
     * enclosing PostListByUuidBean instance.
     */
    public class Body {

        private Posts posts;

        public Posts getPosts() {
            return posts;
        }

        public void setPosts(Posts posts) {
            this.posts = posts;
        }
    }

    /**
     * entries and paginate are filled from the same JSON object. If the key entries is missing,
     * the getter returns null rather than an empty list, so callers that iterate it need a null
     * check.
     */
    public class Posts {

        private ArrayList<Entrie> entries;
        private PaginateBean paginate;

        public PaginateBean getPaginate() {
            return paginate;
        }

        public void setPaginate(PaginateBean paginate) {
            this.paginate = paginate;
        }

        public ArrayList<Entrie> getEntries() {
            return entries;
        }

        public void setEntries(ArrayList<Entrie> entries) {
            this.entries = entries;
        }
    }

    /**
     * Holds one post of the list. Its followed? and favorited? keys carry question marks, hence
     * the annotations, while the other fields match their JSON keys by name.
     */
    public class Entrie {

        private String wap_url;
        private String created_at;
        @SerializedName("followed?")
        private boolean followed;
        @SerializedName("favorited?")
        private boolean favorited;
        private String title;
        /**
         * Typed with PostDetailsBean's nested class, so the praise amount and checked flag are
         * read here exactly as in the post detail response.
         */
        private PostDetailsBean.EvaluationsBean evaluations;
        private String uuid;
        /**
         * outline and html appear both directly on the entry and inside content. Gson fills each
         * from its own key, and setting one copy never changes the other.
         */
        private String outline;
        private String html;
        private int images_amount;
        private String updated_at;
        private PostRecordsListBean.Amounter amounter;
        /**
         * May be null when the JSON has no content object, even if the top-level outline and html
         * are present.
         */
        private ContentBean content;
        private PostRecordsListBean.Account account;
        private PostRecordsListBean.AcceptTopics accept_topics;

        public String getWap_url() {
            return wap_url;
        }

        public void setWap_url(String wap_url) {
            this.wap_url = wap_url;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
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

        public PostDetailsBean.EvaluationsBean getEvaluations() {
            return evaluations;
        }

        public void setEvaluations(PostDetailsBean.EvaluationsBean evaluations) {
            this.evaluations = evaluations;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        public ContentBean getContent() {
            return content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public PostRecordsListBean.AcceptTopics getAccept_topics() {
            return accept_topics;
        }

        public void setAccept_topics(PostRecordsListBean.AcceptTopics accept_topics) {
            this.accept_topics = accept_topics;
        }

        public PostRecordsListBean.Account getAccount() {
            return account;
        }

        public void setAccount(PostRecordsListBean.Account account) {
            this.account = account;
        }

        public PostRecordsListBean.Amounter getAmounter() {
            return amounter;
        }

        public void setAmounter(PostRecordsListBean.Amounter amounter) {
            this.amounter = amounter;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getOutline() {
            return outline;
        }

        public void setOutline(String outline) {
            this.outline = outline;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getImages_amount() {
            return images_amount;
        }

        public void setImages_amount(int images_amount) {
            this.images_amount = images_amount;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

    }

    /**
     * plain_words_amount is an int, so when the key is absent it reads as 0, the same as an
     * explicit 0.
     */
    public class ContentBean {

        private String outline;
        private String html;
        private int plain_words_amount;

        public int getPlain_words_amount() {
            return plain_words_amount;
        }

        public void setPlain_words_amount(int plain_words_amount) {
            this.plain_words_amount = plain_words_amount;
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
    }

}
