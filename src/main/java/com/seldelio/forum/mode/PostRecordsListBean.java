/*
 * Parses a paged post list and defines the shared post pieces. Each Entrie carries text fields, an
 * image tree, an author Account, an Amounter of counts, praise data and the topics the post is
 * filed under. The image tree nests Images, Whole, Sizes and Small, so reaching one image URL
 * takes four getters, and any of them may return null. Account and Small have setters and can be
 * filled by hand; every other type here is filled only by Gson.
 */
package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.mode.common.AvatarBean;
import com.seldelio.forum.mode.common.PaginateBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Paginated post list, read as body.posts.entries with body.posts.paginate. Its nested types
 * (Account, Avatar, Amounter, AcceptTopics, Small, Entrie) are shared by the other post, reply
 * and chat beans. They are non-static inner classes, so code outside creates one as
 * (new PostRecordsListBean()).new Account().
 */
public class PostRecordsListBean extends BaseResponseHeader {

    /**
     * Null when the answer lacks a body key, so check it before calling getPosts.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public class BodyBean {

        /**
         * This wrapper matches the posts key. Its entries and paginate fields arrive in the same
         * object.
         */
        private Posts posts;

        public Posts getPosts() {
            return posts;
        }
    }

    public class Posts {

        /**
         * Later pages are appended to this list, so it is a mutable ArrayList. It stays null when
         * the key is absent.
         */
        private ArrayList<Entrie> entries;
        /**
         * Parsed from each response, so every page answer carries its own paging state.
         */
        private PaginateBean paginate;

        public ArrayList<Entrie> getEntries() {
            return entries;
        }

        public PaginateBean getPaginate() {
            return paginate;
        }
    }

    /**
     * One post of a list. PostRepliesShowBean reads its post_record through this type too.
     */
    public class Entrie {

        private String uuid;
        /**
         * Title and outline are plain strings as sent. No length rule is applied here.
         */
        private String title;
        private String outline;
        /**
         * Kept as the raw server string.
         */
        private String created_at;
        /**
         * An absent key reads as 0.
         */
        private int images_amount;
        /**
         * Nothing ties images_amount to the size of the whole list. Each value is read as sent.
         */
        private Images images;
        private Account account;
        private Amounter amounter;
        /**
         * Borrows the praise wrapper from PostDetailsBean.
         */
        private PostDetailsBean.EvaluationsBean evaluations;
        /**
         * Null when the key is absent. When present, either inner list can still be null.
         */
        private AcceptTopics accept_topics;

        public String getUuid() {
            return uuid;
        }

        public String getTitle() {
            return title;
        }

        public String getOutline() {
            return outline;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getImages_amount() {
            return images_amount;
        }

        public Images getImages() {
            return images;
        }

        public Account getAccount() {
            return account;
        }

        public Amounter getAmounter() {
            return amounter;
        }

        public PostDetailsBean.EvaluationsBean getEvaluations() {
            return evaluations;
        }

        public AcceptTopics getAccept_topics() {
            return accept_topics;
        }
    }

    /**
     * The author of a post, reply or comment.
     */
    public class Account {

        private String uuid;
        private String nick_name;
        private Avatar avatar;

        public String getUuid() {
            return uuid;
        }

        /**
         * There is no constructor with arguments, so a hand-built Account starts with every field
         * null and is filled field by field. avatar has no setter, so it stays null on an Account
         * built this way.
         */
        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public Avatar getAvatar() {
            return avatar;
        }
    }

    /**
     * Avatar of an account. Accounts show the normal size; topics use AvatarBean.
     */
    public class Avatar {

        /**
         * Only the normal size is mapped. Gson drops any other size keys in the JSON.
         */
        private String normal;

        public String getNormal() {
            return normal;
        }
    }

    /**
     * Counters of a post or reply. Both are ints, so an absent key reads as 0.
     */
    public class Amounter {

        private int replies;
        private int comments;

        public int getReplies() {
            return replies;
        }

        public int getComments() {
            return comments;
        }
    }

    /**
     * Topics a post is filed under. Either list stays null when its key is absent.
     */
    public class AcceptTopics {

        /**
         * Both lists hold Property objects. A property topic and a category topic differ only by
         * the list that holds them.
         */
        private ArrayList<Property> property;
        private ArrayList<Property> category;

        public ArrayList<Property> getProperty() {
            return property;
        }

        public ArrayList<Property> getCategory() {
            return category;
        }
    }

    /**
     * One topic a post is filed under.
     */
    public class Property {

        private String uuid;
        private String name;
        /**
         * Repeats the topic kind as text. Nothing here checks that it matches the list holding the
         * topic.
         */
        private String catelog;
        /**
         * Topic avatars use AvatarBean rather than the account Avatar type.
         */
        private AvatarBean avatar;
        /**
         * The "?" key cannot be a Java name. A missing key leaves this false.
         */
        @SerializedName("followed?")
        private boolean followed;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getCatelog() {
            return catelog;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        /**
         * Unlike the topic search entry, this type has no setter, so the flag stays as parsed.
         */
        public boolean isFollowed() {
            return followed;
        }
    }

    /**
     * Images of a post: {"whole": [{"sizes": {"small": {url, width, height}}}]}.
     */
    public class Images {

        /**
         * Null when images or whole is absent. Walk whole, then sizes, then small, and check each
         * step.
         */
        private ArrayList<Whole> whole;

        public ArrayList<Whole> getWhole() {
            return whole;
        }
    }

    public class Whole {

        private Sizes sizes;

        public Sizes getSizes() {
            return sizes;
        }
    }

    public class Sizes {

        /**
         * Only the small size is mapped here. Gson drops other size keys.
         */
        private Small small;

        public Small getSmall() {
            return small;
        }
    }

    /**
     * One size of an image. Chat messages also use it for their great, preview and thumb sizes.
     */
    public class Small {

        private String url;
        /**
         * Width and height are ints and read 0 when missing. Code that divides one by the other
         * must guard against zero: for example, width 0 and height 300 give a division by zero.
         */
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        /**
         * Every field has a setter, so a Small can be built or changed after parsing.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
