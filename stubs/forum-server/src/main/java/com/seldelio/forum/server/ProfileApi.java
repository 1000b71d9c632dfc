// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An account's profile (UserBean) and the signed-in account's edits of it: fields, job, education, contacts,
 * avatar; the area list; the level groups it may pick as primary.
 */
public class ProfileApi implements ForumServer.Area {

    private static final List<String> CONTACT_TYPES = Arrays.asList("telephone", "wechat", "qq", "weibo");

    @Override
    public void register(ForumServer s) {
        s.route("account/infos/show.json", this::show);
        s.route("account/infos/update.json", this::update);
        s.route("account/infos/update_job_info.json", r -> updateOrg(r, r.requireAccount().job_info));
        s.route("account/infos/update_education_info.json", r -> updateOrg(r, r.requireAccount().education_info));
        s.route("account/avatars/create.json", this::avatar);
        s.route("account/contact_infos/update.json", this::contact);
        s.route("basic_info/areas/list.json", this::areas);
        s.route("account/policy_groups/profile_list.json", this::policyGroups);
        s.route("account/policy_groups/profile_update.json", this::policyUpdate);
    }

    /** query[account_uuid] (default: the signed-in account). The fields[...] selectors are ignored: all parts are sent. */
    private JsonObject show(Req r) {
        return profile(r, subject(r));
    }

    /** The account of query[account_uuid], default the signed-in one. */
    static Store.Account subject(Req r) {
        String uuid = r.param("query[account_uuid]", null);
        return uuid == null ? r.requireAccount() : Store.get(r.store.accounts, uuid, "账号不存在");
    }

    /**
     * The UserBean body as the viewer sees it: flags for the viewer; contact values and the birthday date
     * only where their visibility lets the viewer see them (the account itself sees everything).
     */
    static JsonObject profile(Req r, Store.Account a) {
        Store st = r.store;
        String me = r.accountUuid();
        boolean myself = a.uuid.equals(me);
        JsonObject account = Json.accountFlags(r, a);
        Store.PolicyGroup primary = Store.find(st.policy_groups, a.primary_policy_group_uuid);
        account.add("primary_policy_group", primary == null ? Json.nil() : policyGroup(primary));

        JsonObject info = new JsonObject();
        info.add("gender", Json.keyDesc(a.gender, genderDescription(a.gender)));
        int posts = 0;
        for (Store.Post p : st.posts) {
            if (p.account_uuid.equals(a.uuid) && (myself || p.anonymity_key == null)) {
                posts++;
            }
        }
        info.addProperty("posts_amount", posts);
        info.addProperty("follow_amount", followings(st, a.uuid).size());
        info.addProperty("followed_amount", followers(st, a.uuid).size());
        JsonObject scores = new JsonObject();
        scores.addProperty("default", a.basic_score);
        scores.addProperty("devote", a.devote_score);
        info.add("policy_scores", scores);
        info.addProperty("addressCode", a.area_code);
        info.addProperty("address", a.address);
        info.add("areas", Json.array(areaChain(st, a.area_code), x -> area(x)));
        info.addProperty("title", a.title);
        info.addProperty("introduction", a.introduction);
        JsonObject shop = new JsonObject();
        shop.addProperty("name", a.shop.name);
        shop.addProperty("href", a.shop.href);
        info.add("shop", shop);
        JsonObject contacts = new JsonObject();
        for (String type : CONTACT_TYPES) {
            Store.Contact c = a.contact_infos.get(type);
            contacts.add(type, contact(r, a, c == null ? "" : c.value, c == null ? "default" : c.visibility_key));
        }
        contacts.add("email", contact(r, a, a.email == null ? "" : a.email, "private"));
        info.add("contact_infos", contacts);
        info.add("job_info", org(a.job_info));
        info.add("education_info", org(a.education_info));
        info.add("birthday", birthday(r, a));

        JsonObject body = new JsonObject();
        body.addProperty("myself?", myself);
        body.add("account", account);
        body.add("account_info", info);
        body.add("score_data", scoreData(st, a));
        JsonObject abilities = new JsonObject();
        for (String k : new String[]{"post_records", "post_replies", "post_comments", "favorites", "followed_topics", "reviews"}) {
            abilities.addProperty(k, true);
        }
        body.add("visible_abilities", abilities);
        JsonObject html = new JsonObject();
        html.addProperty("html", "<p>积分 " + a.basic_score + "，贡献 " + a.devote_score + "</p>");
        body.add("score_data_html", html);
        JsonObject anonymity = new JsonObject();
        for (String k : new String[]{"create_post_comment", "create_post_record", "create_post_reply"}) {
            anonymity.addProperty(k, true);
        }
        body.add("allow_anonymity", anonymity);
        body.add("related_topics", relatedTopics(r, a, myself));
        return body;
    }

    static String genderDescription(String key) {
        return "male".equals(key) ? "男" : "female".equals(key) ? "女" : "保密";
    }

    private static JsonObject contact(Req r, Store.Account a, String value, String visibility) {
        JsonObject o = new JsonObject();
        o.addProperty("value", r.store.visible(a.uuid, visibility, r.accountUuid()) ? value : "");
        o.add("visibility", Json.keyDesc(visibility, Json.visibilityDescription(visibility)));
        return o;
    }

    private static JsonObject org(Store.Org o) {
        JsonObject j = new JsonObject();
        j.addProperty("agency_name", o.agency_name);
        j.addProperty("profession_name", o.profession_name);
        return j;
    }

    private static JsonObject birthday(Req r, Store.Account a) {
        Store.Birthday b = a.birthday;
        boolean visible = r.store.visible(a.uuid, b.visibility_key, r.accountUuid());
        JsonObject o = new JsonObject();
        String[] keys = {"year", "month", "day", "lunar_year", "lunar_month", "lunar_day"};
        int[] values = {b.year, b.month, b.day, b.lunar_year, b.lunar_month, b.lunar_day};
        for (int i = 0; i < keys.length; i++) {
            if (visible && values[i] > 0) {
                o.addProperty(keys[i], String.valueOf(values[i]));
            } else {
                o.add(keys[i], JsonNull.INSTANCE);
            }
        }
        o.add("visibility", Json.keyDesc(b.visibility_key, Json.visibilityDescription(b.visibility_key)));
        o.add("show", Json.keyDesc(b.show_key, "month_day".equals(b.show_key) ? "只显示月日" : "显示完整生日"));
        o.add("type", Json.keyDesc(b.type_key, "lunar".equals(b.type_key) ? "农历" : "公历"));
        return o;
    }

    /** The accounts this account follows, in the order it followed them. */
    static List<Store.Account> followings(Store st, String uuid) {
        List<Store.Account> out = new ArrayList<>();
        for (String target : st.targets(st.follows, uuid, "account")) {
            out.add(st.account(target));
        }
        return out;
    }

    /** The accounts following this account, in the order they followed it. */
    static List<Store.Account> followers(Store st, String uuid) {
        List<Store.Account> out = new ArrayList<>();
        for (Store.Mark m : st.follows) {
            if ("account".equals(m.target_type) && uuid.equals(m.target_uuid) && st.account(m.account_uuid) != null) {
                out.add(st.account(m.account_uuid));
            }
        }
        return out;
    }

    /** Topics of the account's posts the viewer may see, most used first, with display_amount = posts in it. */
    private static JsonArray relatedTopics(Req r, Store.Account a, boolean myself) {
        Map<Store.Topic, Integer> used = new LinkedHashMap<>();
        for (Store.Post p : r.store.posts) {
            if (p.account_uuid.equals(a.uuid) && (myself || p.anonymity_key == null) && r.store.canSee(p, r.accountUuid())) {
                for (String uuid : p.topic_uuids) {
                    Store.Topic t = r.store.topic(uuid);
                    if (t != null) {
                        used.merge(t, 1, Integer::sum);
                    }
                }
            }
        }
        List<Map.Entry<Store.Topic, Integer>> list = new ArrayList<>(used.entrySet());
        list.sort((x, y) -> y.getValue() - x.getValue());
        JsonArray out = new JsonArray();
        for (Map.Entry<Store.Topic, Integer> e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.getKey().uuid);
            o.addProperty("name", e.getKey().name);
            o.addProperty("catelog", e.getKey().catelog);
            o.addProperty("wap_url", r.url("wap/topics/" + e.getKey().uuid));
            o.addProperty("display_amount", e.getValue());
            out.add(o);
        }
        return out;
    }

    // ---- levels ----

    private static JsonObject policyGroup(Store.PolicyGroup g) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", g.uuid);
        o.addProperty("name", g.name);
        o.addProperty("created_at", g.created_at);
        o.addProperty("updated_at", g.created_at);
        o.add("category", Json.keyDesc(g.category_key, g.category_description));
        return o;
    }

    private static int score(Store.Account a, String category) {
        return "basic".equals(category) ? a.basic_score : "devote".equals(category) ? a.devote_score : 0;
    }

    /** The highest group of the category (basic / devote) the account's score has reached; null when none. */
    private static Store.PolicyGroup reached(Store st, Store.Account a, String category) {
        Store.PolicyGroup best = null;
        for (Store.PolicyGroup g : st.policy_groups) {
            if (category.equals(g.category_key) && g.min_score <= score(a, category) && (best == null || g.min_score > best.min_score)) {
                best = g;
            }
        }
        return best;
    }

    /** One score row: {name, amount_text} (+ the CommonBean keys left empty). */
    private static JsonObject row(String name, String amountText) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("amount_text", amountText);
        o.add("details", new JsonArray());
        return o;
    }

    /**
     * score_data: the reached basic and devote groups (total_score = the account's score, details = the
     * category's levels with the score each needs), extend_details = the two scores.
     */
    private static JsonObject scoreData(Store st, Store.Account a) {
        JsonObject o = new JsonObject();
        for (String category : new String[]{"basic", "devote"}) {
            Store.PolicyGroup g = reached(st, a, category);
            JsonObject c = new JsonObject();
            c.addProperty("uuid", g == null ? null : g.uuid);
            c.addProperty("name", g == null ? "" : g.name);
            c.addProperty("total_score", String.valueOf(score(a, category)));
            c.addProperty("value", String.valueOf(score(a, category)));
            c.addProperty("amount_text", score(a, category) + "分");
            c.add("category", Json.keyDesc(category, "basic".equals(category) ? "基础等级" : "贡献等级"));
            JsonArray details = new JsonArray();
            for (Store.PolicyGroup level : st.policy_groups) {
                if (category.equals(level.category_key)) {
                    details.add(row(level.name, level.min_score + "分"));
                }
            }
            c.add("details", details);
            o.add(category + "_policy_group", c);
        }
        Store.PolicyGroup primary = Store.find(st.policy_groups, a.primary_policy_group_uuid);
        o.add("admin_policy_group", primary != null && "admin".equals(primary.category_key) ? policyGroup(primary) : JsonNull.INSTANCE);
        JsonObject verify = new JsonObject();
        verify.addProperty("category", "verify");
        JsonArray entries = new JsonArray();
        if (primary != null && "verify".equals(primary.category_key)) {
            entries.add(policyGroup(primary));
        }
        verify.add("entries", entries);
        o.add("verify_policy_groups", verify);
        JsonArray extend = new JsonArray();
        extend.add(row("积分", String.valueOf(a.basic_score)));
        extend.add(row("贡献", String.valueOf(a.devote_score)));
        o.add("extend_details", extend);
        return o;
    }

    /** The groups the account may choose as primary: the basic and devote levels its scores have reached, and its current one. */
    private static List<Store.PolicyGroup> choosable(Store st, Store.Account a) {
        List<Store.PolicyGroup> out = new ArrayList<>();
        for (Store.PolicyGroup g : st.policy_groups) {
            if (g.uuid.equals(a.primary_policy_group_uuid)
                    || ("basic".equals(g.category_key) || "devote".equals(g.category_key)) && g.min_score <= score(a, g.category_key)) {
                out.add(g);
            }
        }
        return out;
    }

    private JsonObject policyGroups(Req r) {
        Store.Account me = r.requireAccount();
        JsonObject body = new JsonObject();
        body.add("policy_groups", Json.array(choosable(r.store, me), ProfileApi::policyGroup));
        return body;
    }

    /** form[uuid]: one of the choosable groups. */
    private JsonObject policyUpdate(Req r) {
        Store.Account me = r.requireAccount();
        String uuid = r.required("form[uuid]", "请选择等级");
        for (Store.PolicyGroup g : choosable(r.store, me)) {
            if (g.uuid.equals(uuid)) {
                me.primary_policy_group_uuid = uuid;
                return null;
            }
        }
        throw ApiError.invalid("不能选择该等级");
    }

    // ---- edits ----

    /**
     * One or more groups, each marked by its fields[...] flag as the app sends them: gender (form[gender_key]),
     * title, introduction, shop (form[shop_name], form[shop_href]), birthday (form[birthday_type_key],
     * optional form[birthday_visibility_key], optional form[birthday_year/month/day], stored in the lunar or
     * solar parts by the type), area (form[area_code]; the address becomes its names joined by "-").
     */
    private JsonObject update(Req r) {
        Store.Account me = r.requireAccount();
        if (r.boolParam("fields[gender_key]")) {
            me.gender = r.required("form[gender_key]", "请选择性别");
        }
        if (r.boolParam("fields[title]")) {
            me.title = r.param("form[title]", "");
        }
        if (r.boolParam("fields[introduction]")) {
            me.introduction = r.param("form[introduction]", "");
        }
        if (r.boolParam("fields[shop]")) {
            me.shop.name = r.param("form[shop_name]", "");
            me.shop.href = r.param("form[shop_href]", "");
        }
        if (r.boolParam("fields[birthday]")) {
            Store.Birthday b = me.birthday;
            String type = r.required("form[birthday_type_key]", "请选择生日类型");
            if (r.param("form[birthday_year]") != null) {
                int year = r.intParam("form[birthday_year]", 0);
                int month = r.intParam("form[birthday_month]", 0);
                int day = r.intParam("form[birthday_day]", 0);
                if ("lunar".equals(type)) {
                    b.lunar_year = year;
                    b.lunar_month = month;
                    b.lunar_day = day;
                } else {
                    b.year = year;
                    b.month = month;
                    b.day = day;
                }
            }
            b.type_key = type;
            b.visibility_key = r.param("form[birthday_visibility_key]", b.visibility_key);
        }
        if (r.boolParam("fields[area_code]")) {
            me.area_code = r.required("form[area_code]", "请选择所在地");
            StringBuilder names = new StringBuilder();
            for (Store.Area a : areaChain(r.store, me.area_code)) {
                names.append(names.length() == 0 ? "" : "-").append(a.name);
            }
            me.address = names.toString();
        }
        return null;
    }

    /** form[agency_name], form[profession_name] (either may be empty). */
    private JsonObject updateOrg(Req r, Store.Org org) {
        org.agency_name = r.param("form[agency_name]", "");
        org.profession_name = r.param("form[profession_name]", "");
        return null;
    }

    /** form[contact_type] telephone / wechat / qq / weibo, form[visibility_key] (kept when absent), form[value]. */
    private JsonObject contact(Req r) {
        Store.Account me = r.requireAccount();
        Store.Contact c = me.contact_infos.computeIfAbsent(r.required("form[contact_type]", "请选择联系方式"), k -> new Store.Contact());
        c.visibility_key = r.param("form[visibility_key]", c.visibility_key);
        c.value = r.param("form[value]", "");
        return null;
    }

    /** Multipart form[avatar_file]: becomes the account's avatar; answers body.image. */
    private JsonObject avatar(Req r) {
        Store.Account me = r.requireAccount();
        Req.FilePart file = r.file("form[avatar_file]");
        if (file == null || file.bytes.length == 0) {
            throw ApiError.invalid("请选择头像图片");
        }
        Store.Upload u = r.store.addUpload(me, file);
        me.avatar_uuid = u.uuid;
        JsonObject body = new JsonObject();
        body.add("image", Json.image(r, u));
        return body;
    }

    // ---- areas ----

    /** The area and its ancestors, top level first; empty for an unknown code. */
    static List<Store.Area> areaChain(Store st, String code) {
        List<Store.Area> out = new ArrayList<>();
        for (Store.Area a = code == null ? null : st.area(code); a != null; a = a.parent_code == null ? null : st.area(a.parent_code)) {
            out.add(0, a);
        }
        return out;
    }

    private static JsonObject area(Store.Area a) {
        JsonObject o = new JsonObject();
        o.addProperty("code", a.code);
        o.addProperty("name", a.name);
        o.addProperty("country_code", a.country_code);
        o.addProperty("level_value", a.level_value);
        o.addProperty("children_amount", a.children.size());
        return o;
    }

    /** query[parent_code] ("" = the top level) and query[level_value] (optional); paged by query[page], query[per_page]. */
    private JsonObject areas(Req r) {
        String parent = r.param("query[parent_code]", "");
        int level = r.intParam("query[level_value]", 0);
        List<Store.Area> found = new ArrayList<>();
        for (Store.Area a : r.store.allAreas) {
            boolean under = parent.isEmpty() ? a.parent_code == null : parent.equals(a.parent_code);
            if (under && (level == 0 || level == a.level_value)) {
                found.add(a);
            }
        }
        JsonObject body = new JsonObject();
        body.add("areas", Json.page(r, found, ProfileApi::area));
        return body;
    }
}
