/*
 * Gson maps a server answer listing chat dialogs onto these classes. body holds a paged list of
 * dialog entries, each carrying its last message, plus accounts_index, which is left as a raw
 * JsonObject keyed by account. parseJson turns one member of that index into an AccountsIndexBean
 * and remembers it in a static cache, so a later answer that leaves an account out can still
 * resolve it. Message content points to image sizes typed by PostRecordsListBean.Small, and
 * MessageListBean reuses LastMessaeBean for its own entries.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.PaginateBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatListBean extends BaseResponseHeader {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public class BodyBean {
        private DialogsBean dialogs;
        /**
         * accounts_index stays a raw JsonObject; single members become AccountsIndexBean objects
         * through parseJson, called with the member's key.
         */
        private JsonObject accounts_index;

        public DialogsBean getDialogs() {
            return dialogs;
        }

        public void setDialogs(DialogsBean dialogs) {
            this.dialogs = dialogs;
        }

        public JsonObject getAccounts_index() {
            return accounts_index;
        }

        public void setAccounts_index(JsonObject accounts_index) {
            this.accounts_index = accounts_index;
        }
    }

    public class DialogsBean {
        private ArrayList<EntriesBean> entries;
        private PaginateBean paginate;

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

    public class EntriesBean {
        private LastMessaeBean last_message;
        /**
         * Both uuids are plain strings copied from the answer; nothing here checks that they match
         * a key in accounts_index.
         */
        private String account_uuid;
        private String to_account_uuid;
        /**
         * amountNum has no snake_case key like the other fields. Gson fills it only if the answer
         * holds a key named amountNum; otherwise it stays 0 until setAmountNum assigns it.
         */
        private int amountNum;

        public int getAmountNum() {
            return amountNum;
        }

        public void setAmountNum(int amountNum) {
            this.amountNum = amountNum;
        }

        public LastMessaeBean getLast_message() {
            return last_message;
        }

        public void setLast_message(LastMessaeBean last_message) {
            this.last_message = last_message;
        }

        public String getAccount_uuid() {
            return account_uuid;
        }

        public void setAccount_uuid(String account_uuid) {
            this.account_uuid = account_uuid;
        }

        public String getTo_account_uuid() {
            return to_account_uuid;
        }

        public void setTo_account_uuid(String to_account_uuid) {
            this.to_account_uuid = to_account_uuid;
        }
    }

    public class LastMessaeBean {
        /**
         * created_at is held as the raw string from the answer; no date parsing happens here.
         */
        private  String created_at;
        private ContentBean content;
        private String uuid;
        private String to_account_uuid;
        private String account_uuid;
        /**
         * The key mine? is bound through SerializedName because a Java name cannot hold a question
         * mark. When the key is absent, the flag stays false.
         */
        @SerializedName(value = "mine?")
        private boolean mine;//是否是我发的消息

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public ContentBean getContent() {
            return content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTo_account_uuid() {
            return to_account_uuid;
        }

        public void setTo_account_uuid(String to_account_uuid) {
            this.to_account_uuid = to_account_uuid;
        }

        public String getAccount_uuid() {
            return account_uuid;
        }

        public void setAccount_uuid(String account_uuid) {
            this.account_uuid = account_uuid;
        }

        public boolean isMine() {
            return mine;
        }

        public void setMine(boolean mine) {
            this.mine = mine;
        }
    }

    public class ContentBean {
        private String html;
        private String outline;
        /**
         * This list is null when the answer omits the key; each element carries three sizes of one
         * image.
         */
        private ArrayList<UploadImagesBean> upload_images;
        /**
         * Like amountNum, imagePath is null unless the answer has an imagePath key or setImagePath
         * has run.
         */
        private String imagePath;

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public ArrayList<UploadImagesBean> getUpload_images() {
            return upload_images;
        }

        public void setUpload_images(ArrayList<UploadImagesBean> upload_images) {
            this.upload_images = upload_images;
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

    public class UploadImagesBean {
        /**
         * All three sizes reuse PostRecordsListBean.Small, and each one is null on its own if the
         * answer leaves that size out.
         */
        private PostRecordsListBean.Small great;
        private PostRecordsListBean.Small preview;
        private PostRecordsListBean.Small thumb;

        public PostRecordsListBean.Small getGreat() {
            return great;
        }

        public void setGreat(PostRecordsListBean.Small great) {
            this.great = great;
        }

        public PostRecordsListBean.Small getPreview() {
            return preview;
        }

        public void setPreview(PostRecordsListBean.Small preview) {
            this.preview = preview;
        }

        public PostRecordsListBean.Small getThumb() {
            return thumb;
        }

        public void setThumb(PostRecordsListBean.Small thumb) {
            this.thumb = thumb;
        }
    }

    /**
     * In this file, instances are built only by parseJson, from members of accounts_index.
     */
    public class AccountsIndexBean {
        /**
         * The four status flags map keys ending in a question mark; any missing key leaves its
         * flag false.
         */
        @SerializedName(value = "me?")
        private boolean me;
        @SerializedName(value = "blocked?")
        private boolean blocked;
        @SerializedName(value = "blacked?")
        private boolean blacked;
        @SerializedName(value = "followed?")
        private boolean followed;
        private String nick_name;
        private String gender;//m-男 f-女
        private String uuid;
        private PostRecordsListBean.Avatar avatar;


        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public boolean isMe() {
            return me;
        }

        public void setMe(boolean me) {
            this.me = me;
        }

        public boolean isBlocked() {
            return blocked;
        }

        public void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }

        public boolean isBlacked() {
            return blacked;
        }

        public void setBlacked(boolean blacked) {
            this.blacked = blacked;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public PostRecordsListBean.Avatar getAvatar() {
            return avatar;
        }

        public void setAvatar(PostRecordsListBean.Avatar avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * The map is static, so every call in the process shares it. Each parsed member adds or
     * replaces an entry, and nothing here removes entries, so the map grows with each new key.
     */
    private static HashMap<String,ChatListBean.AccountsIndexBean> accountsIndexCache = new HashMap<>();

    /**
     * Looks up key in accountsIndexData. If a member exists, it is written back to a string, a new
     * Gson parses that string, and the result is stored under key. For example, a first answer
     * with member "a" returns a fresh bean and caches it. A later answer without "a" returns that
     * cached bean. A key never seen in any answer returns null. accountsIndexData must not be
     * null, and a member that is not a JSON object makes the cast inside getAsJsonObject fail.
     */
    public static ChatListBean.AccountsIndexBean parseJson(JsonObject accountsIndexData, String key) {
        ChatListBean.AccountsIndexBean accountsIndexBean = null;
        // The entry in this answer wins; the one kept from an earlier answer is only a fallback.
        JsonObject object = accountsIndexData.getAsJsonObject(key);
        if(object == null){
            accountsIndexBean = accountsIndexCache.get(key);
        }else {
            Gson gson = new Gson();
            accountsIndexBean = gson.fromJson(object.toString(), ChatListBean.AccountsIndexBean.class);
            // put replaces any earlier bean for the same key, so the cache always holds the latest
            // one parsed.
            accountsIndexCache.put(key,accountsIndexBean);
        }
        return accountsIndexBean;
    }
}
