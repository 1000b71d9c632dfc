// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The whole server state, in memory. Built from seed.json (Gson fills these public fields by name) at every start.
 * Field names follow the JSON keys of the seed. Callers lock on the store (the frame does for every request).
 */
public class Store {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    // ---- entities (field names = JSON keys of the seed) ----

    public static class Entity {
        public String uuid, created_at;
    }

    public static class Account extends Entity {
        public String login_name, email, nick_name, avatar_uuid, title, introduction, area_code, address;
        /** male / female / secret */
        public String gender;
        public Birthday birthday = new Birthday();
        public Org job_info = new Org(), education_info = new Org();
        /** telephone / wechat / qq / weibo -> value + visibility */
        public LinkedHashMap<String, Contact> contact_infos = new LinkedHashMap<>();
        public Shop shop = new Shop();
        public String primary_policy_group_uuid;
        public int basic_score, devote_score;
    }

    public static class Birthday {
        public int year, month, day, lunar_year, lunar_month, lunar_day;
        /** type default (solar) / lunar; visibility default / followed / private; show full / month_day */
        public String type_key = "default", visibility_key = "default", show_key = "full";
    }

    public static class Org {
        public String agency_name = "", profession_name = "";
    }

    public static class Contact {
        public String value = "", visibility_key = "default";
    }

    public static class Shop {
        public String name = "", href = "";
    }

    public static class OauthBinding {
        /** strategy_type wechat / qq / weibo */
        public String account_uuid, strategy_type, strategy_id;
    }

    public static class Topic extends Entity {
        /** catelog category / property / quality (inherited from the tree when absent) */
        public String name, short_name, url_name, catelog, avatar_uuid;
        public List<String> filter_topic_uuids = new ArrayList<>();
        public List<Topic> children = new ArrayList<>();
        public transient String parent_uuid;
    }

    public static class TopicTree {
        public String updated_at;
        public List<Topic> entries = new ArrayList<>();
    }

    public static class Navigation extends Entity {
        public String short_name, avatar_uuid, topic_uuid;
        public List<Navigation> children = new ArrayList<>();
    }

    public static class NavigationTree {
        public String updated_at;
        public List<Navigation> entries = new ArrayList<>();
    }

    public static class Post extends Entity {
        /** reply_at: time of the last reply (published_at while none); anonymity_key: null or "private" */
        public String account_uuid, title, published_at, updated_at, reply_at, anonymity_key;
        /** Plain text (format_key plain); the html is built from it and the images. */
        public String content = "";
        public List<String> image_uuids = new ArrayList<>();
        /** Category and property topics the post is filed under. */
        public List<String> topic_uuids = new ArrayList<>();
        /** default / followed / private */
        public String visible_status_key = "default";
    }

    public static class Reply extends Entity {
        public String post_uuid, account_uuid, refer_reply_uuid, updated_at;
        public int floor_number;
        public String content = "";
        public List<String> image_uuids = new ArrayList<>();
    }

    public static class Comment extends Entity {
        public String reply_uuid, account_uuid, refer_comment_uuid, updated_at;
        public String content = "";
    }

    /** A mark set by an account on a target (praise, favorite, follow, block, black); target_type account / post-record / post-reply / post-comment / topic. */
    public static class Mark {
        public String account_uuid, target_type, target_uuid, created_at;
    }

    public static class ContactGroup extends Entity {
        public String account_uuid, name;
        public List<String> account_uuids = new ArrayList<>();
    }

    public static class ComplaintTopic extends Entity {
        public String name;
        /** Target types it applies to; empty = all. */
        public List<String> target_types = new ArrayList<>();
    }

    public static class Complaint extends Entity {
        public String account_uuid, target_type, target_uuid, complaint_topic_uuid;
    }

    public static class Notice extends Entity {
        /** account_uuid = recipient; catelog_key = a key of notice_catelogs; target_type post-record / post-reply / post-comment / account */
        public String account_uuid, catelog_key, source_account_uuid, target_type, target_uuid, reply_uuid, outline;
        /** read / unread */
        public String status_key = "unread";
    }

    public static class PolicyGroup extends Entity {
        /** category_key basic / devote / admin / verify */
        public String name, category_key, category_description;
        public int min_score;
    }

    public static class ScoreRecord extends Entity {
        public String account_uuid, policy_name, policy_introduction;
        public List<String> credits = new ArrayList<>();
        public boolean read;
    }

    public static class Checkin {
        /** day: yyyy-MM-dd (the server's local date) */
        public String account_uuid, day;
    }

    public static class PushSetting {
        public String key, description, tip;
        /** Value for accounts that never changed it. */
        public boolean value;
    }

    public static class Upload extends Entity {
        /** color: seed images only, drawn at start as a solid PNG of this colour ("#RRGGBB") */
        public String account_uuid, file_name, content_type, color;
        public int width, height;
        public transient byte[] bytes;
    }

    public static class Message extends Entity {
        /** content: plain text, null for an image message; read: read by the recipient */
        public String account_uuid, to_account_uuid, content, image_uuid;
        public boolean read;
    }

    /** One side of a chat dialog that its owner removed. */
    public static class Dialog {
        public String account_uuid, to_account_uuid;
        /** Messages before this index of Store.messages were there at removal: hidden for the owner. */
        public int removed_before;
    }

    public static class Area {
        public String code, name, country_code;
        public int level_value;
        public List<Area> children = new ArrayList<>();
        public transient String parent_code;
    }

    public static class Page {
        public String title, html;
    }

    // ---- state ----

    public List<Upload> uploads = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    /** session token -> account uuid */
    public Map<String, String> sessions = new HashMap<>();
    public List<OauthBinding> oauth_bindings = new ArrayList<>();
    /** category / property / quality */
    public LinkedHashMap<String, TopicTree> topic_trees = new LinkedHashMap<>();
    public NavigationTree navigations = new NavigationTree();
    public List<Post> posts = new ArrayList<>();
    public List<Reply> replies = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Mark> praises = new ArrayList<>();
    public List<Mark> favorites = new ArrayList<>();
    /** target_type account / post-record / topic */
    public List<Mark> follows = new ArrayList<>();
    public List<Mark> blocks = new ArrayList<>();
    public List<Mark> blacks = new ArrayList<>();
    public List<ContactGroup> contact_groups = new ArrayList<>();
    public List<ComplaintTopic> complaint_topics = new ArrayList<>();
    public List<Complaint> complaints = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    /** catelog key -> readable description */
    public LinkedHashMap<String, String> notice_catelogs = new LinkedHashMap<>();
    public List<PolicyGroup> policy_groups = new ArrayList<>();
    public List<ScoreRecord> score_records = new ArrayList<>();
    public List<Checkin> checkins = new ArrayList<>();
    public List<PushSetting> push_settings = new ArrayList<>();
    /** account uuid -> setting key -> value (only changed values) */
    public Map<String, Map<String, Boolean>> push_values = new HashMap<>();
    public List<Message> messages = new ArrayList<>();
    public List<Dialog> dialogs = new ArrayList<>();
    /** Country level (China) with its provinces, cities and districts as children. */
    public List<Area> areas = new ArrayList<>();
    /** mobile/system/init.json body; "{base}" in its strings stands for the server's base URL. */
    public JsonObject system = new JsonObject();
    /** Small web pages (about, lucky packs ...) served under pages/<key>. */
    public LinkedHashMap<String, Page> pages = new LinkedHashMap<>();

    public transient List<Topic> allTopics = new ArrayList<>();
    public transient List<Area> allAreas = new ArrayList<>();

    public static Store fromSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the classpath");
            }
            Store s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
            s.index();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void index() {
        allTopics = new ArrayList<>();
        for (Map.Entry<String, TopicTree> e : topic_trees.entrySet()) {
            indexTopics(e.getValue().entries, e.getKey(), null);
        }
        allAreas = new ArrayList<>();
        indexAreas(areas, null, 1, "CN");
        for (Upload u : uploads) {
            if (u.bytes == null && u.color != null) {
                u.bytes = png(u.color, u.width, u.height);
                u.content_type = "image/png";
            }
        }
    }

    private void indexTopics(List<Topic> list, String catelog, String parent) {
        for (Topic t : list) {
            t.catelog = t.catelog == null ? catelog : t.catelog;
            t.parent_uuid = parent;
            allTopics.add(t);
            indexTopics(t.children, t.catelog, t.uuid);
        }
    }

    private void indexAreas(List<Area> list, String parent, int level, String country) {
        for (Area a : list) {
            a.parent_code = parent;
            a.level_value = a.level_value == 0 ? level : a.level_value;
            a.country_code = a.country_code == null ? country : a.country_code;
            allAreas.add(a);
            indexAreas(a.children, a.code, a.level_value + 1, a.country_code);
        }
    }

    private static byte[] png(String color, int w, int h) {
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.substring(1), 16);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers ----

    public static String now() {
        return TIME.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
    }

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

    /** Seconds since the epoch of a stored time ("yyyy-MM-ddTHH:mm:ssZ"); 0 when absent. */
    public static long seconds(String time) {
        return time == null ? 0 : Instant.parse(time).getEpochSecond();
    }

    public static <T extends Entity> T find(List<T> list, String uuid) {
        if (uuid != null) {
            for (T t : list) {
                if (uuid.equals(t.uuid)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The entity with this uuid; none -> 404 with the message. */
    public static <T extends Entity> T get(List<T> list, String uuid, String message) {
        T t = find(list, uuid);
        if (t == null) {
            throw ApiError.notFound(message);
        }
        return t;
    }

    public Account account(String uuid) {
        return find(accounts, uuid);
    }

    public Account accountByLogin(String login) {
        for (Account a : accounts) {
            if (login.equals(a.login_name)) {
                return a;
            }
        }
        return null;
    }

    public Topic topic(String uuid) {
        return find(allTopics, uuid);
    }

    public Area area(String code) {
        for (Area a : allAreas) {
            if (a.code.equals(code)) {
                return a;
            }
        }
        return null;
    }

    public Upload upload(String uuid) {
        return find(uploads, uuid);
    }

    public List<Reply> repliesOf(String postUuid) {
        List<Reply> out = new ArrayList<>();
        for (Reply r : replies) {
            if (r.post_uuid.equals(postUuid)) {
                out.add(r);
            }
        }
        return out;
    }

    public List<Comment> commentsOf(String replyUuid) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            if (c.reply_uuid.equals(replyUuid)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The targets of the type the account marked, in the order it marked them. */
    public List<String> targets(List<Mark> marks, String accountUuid, String type) {
        List<String> out = new ArrayList<>();
        for (Mark m : marks) {
            if (m.account_uuid.equals(accountUuid) && type.equals(m.target_type)) {
                out.add(m.target_uuid);
            }
        }
        return out;
    }

    public boolean has(List<Mark> marks, String accountUuid, String type, String target) {
        return find(marks, accountUuid, type, target) != null;
    }

    public Mark find(List<Mark> marks, String accountUuid, String type, String target) {
        if (accountUuid != null) {
            for (Mark m : marks) {
                if (accountUuid.equals(m.account_uuid) && type.equals(m.target_type) && m.target_uuid.equals(target)) {
                    return m;
                }
            }
        }
        return null;
    }

    public int count(List<Mark> marks, String type, String target) {
        int n = 0;
        for (Mark m : marks) {
            if (type.equals(m.target_type) && m.target_uuid.equals(target)) {
                n++;
            }
        }
        return n;
    }

    /** Sets the mark; false when it was already set. */
    public boolean mark(List<Mark> marks, String accountUuid, String type, String target) {
        if (has(marks, accountUuid, type, target)) {
            return false;
        }
        Mark m = new Mark();
        m.account_uuid = accountUuid;
        m.target_type = type;
        m.target_uuid = target;
        m.created_at = now();
        marks.add(m);
        return true;
    }

    /** Clears the mark; false when it was not set. */
    public boolean unmark(List<Mark> marks, String accountUuid, String type, String target) {
        return marks.remove(find(marks, accountUuid, type, target));
    }

    public String newSession(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.uuid);
        return token;
    }

    /** The account of a live session; null for no, unknown or ended sessions. */
    public Account sessionAccount(String token) {
        return token == null ? null : account(sessions.get(token));
    }

    /** Latest updated_at of the three topic trees. */
    public String treesUpdatedAt() {
        String max = null;
        for (TopicTree t : topic_trees.values()) {
            if (max == null || seconds(t.updated_at) > seconds(max)) {
                max = t.updated_at;
            }
        }
        return max;
    }

    /** Stores an uploaded file; width and height are read when the bytes are an image Java can decode. */
    public Upload addUpload(Account owner, Req.FilePart file) {
        Upload u = new Upload();
        u.uuid = newUuid();
        u.account_uuid = owner == null ? null : owner.uuid;
        u.file_name = file.fileName;
        u.bytes = file.bytes;
        u.created_at = now();
        String ext = extension(file.fileName);
        u.content_type = "jpg".equals(ext) ? "image/jpeg" : "image/" + ext;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(file.bytes));
            if (img != null) {
                u.width = img.getWidth();
                u.height = img.getHeight();
            }
        } catch (IOException | RuntimeException e) {
            // not an image Java decodes: kept with size 0 x 0
        }
        uploads.add(u);
        return u;
    }

    public static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "png" : fileName.substring(dot + 1).toLowerCase();
    }

    // ---- post visibility and notices (shared by the areas) ----

    /**
     * Whether the viewer (null = signed out) may see what the owner shows with this visibility: "default" everyone,
     * "followed" the accounts the owner follows, "private" the owner alone (the owner always sees it).
     */
    public boolean visible(String owner, String visibility, String viewer) {
        return owner.equals(viewer) || "default".equals(visibility)
                || "followed".equals(visibility) && has(follows, owner, "account", viewer);
    }

    public boolean canSee(Post p, String viewer) {
        return visible(p.account_uuid, p.visible_status_key, viewer);
    }

    /**
     * Adds an unread notice for the recipient (catelogKey: a key of notice_catelogs). None when there is no
     * recipient or the recipient caused it. replyUuid: the reply the target belongs to (flag-1 rows open it).
     */
    public Notice addNotice(String recipient, String catelogKey, String source, String targetType, String targetUuid,
                            String replyUuid, String outline) {
        if (recipient == null || recipient.equals(source)) {
            return null;
        }
        Notice n = new Notice();
        n.uuid = newUuid();
        n.account_uuid = recipient;
        n.catelog_key = catelogKey;
        n.source_account_uuid = source;
        n.target_type = targetType;
        n.target_uuid = targetUuid;
        n.reply_uuid = replyUuid;
        n.outline = outline;
        n.created_at = now();
        notices.add(n);
        return n;
    }

    // ---- scores, check-ins and friend posts (shared by the areas) ----

    /** account uuid -> when the account last opened the posts of the accounts it follows (friends circle). */
    public Map<String, String> friend_posts_seen_at = new HashMap<>();

    /**
     * Adds an unread score record (credits: names such as "积分") and the points to the account's basic score.
     */
    public ScoreRecord addScore(String accountUuid, int points, String policyName, String policyIntroduction, String... credits) {
        ScoreRecord s = new ScoreRecord();
        s.uuid = newUuid();
        s.account_uuid = accountUuid;
        s.policy_name = policyName;
        s.policy_introduction = policyIntroduction;
        s.credits.addAll(Arrays.asList(credits));
        s.created_at = now();
        score_records.add(s);
        Account a = account(accountUuid);
        if (a != null) {
            a.basic_score += points;
        }
        return s;
    }

    /** Call when the account lists the posts of the accounts it follows: the friend-posts badge clears. */
    public void seeFriendPosts(String accountUuid) {
        friend_posts_seen_at.put(accountUuid, now());
    }

    /** Posts by accounts the viewer follows, visible to it, published since it last saw them (newest first). */
    public List<Post> newFriendPosts(String viewer) {
        long seen = seconds(friend_posts_seen_at.get(viewer));
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            if (has(follows, viewer, "account", p.account_uuid) && p.anonymity_key == null && canSee(p, viewer)
                    && seconds(p.published_at) > seen) {
                out.add(p);
            }
        }
        out.sort((x, y) -> Long.compare(seconds(y.published_at), seconds(x.published_at)));
        return out;
    }
}
