/*
 * Models the JSON body of an account-profile response as nested Gson-mapped holder types and keeps
 * one serialized copy of it through SerializableUtile. The top-level class carries a single body,
 * and BodyBean branches into account identity, profile details, score data, visibility and
 * anonymity flags, and related topics. The three static methods turn the whole object into JSON
 * text and back with Gson, and they save, read or delete that text under keys built from the path
 * account/infos/show.json. No state is shared between calls except what SerializableUtile keeps,
 * so callers see a saved profile only through getLocalInstance.
 */
package com.seldelio.forum.mode;

import android.content.Context;

import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.sharepreferences.SerializableUtile;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson fills the inherited header fields and body by reflection, matching each unannotated field
 * name exactly to a JSON key. Renaming a field silently changes the key it reads and writes. Every
 * nested type here is a non-static inner class with only fields and accessors, so the nesting
 * mirrors the JSON tree one level per class.
 */
public class UserBean extends BaseResponseHeader {

    /**
     * Stays null when the response has no body key or the key holds null, so callers must check it
     * before descending.
     */
    private BodyBean body;

    /**
     * Returns null when nothing is cached; otherwise it parses the cached text into a fresh
     * UserBean. The key handed to readCacheObject is the bare relative path, not a hash.
     */
    public static UserBean getLocalInstance(Context context) {
        // The cast throws ClassCastException if the cached object under this key is not a String;
        // the method does not catch it.
        String json = (String) SerializableUtile.readCacheObject(context, "account/infos/show.json");
        UserBean userBean = null;
        // Only a missing entry is screened out here; cached text of "null" reaches fromJson and
        // also yields null.
        if (json != null) {
            Gson gson = new Gson();
            // Malformed or wrongly shaped JSON makes Gson throw JsonSyntaxException, which
            // propagates to the caller. JSON keys with no matching field are ignored, and fields
            // with no JSON key keep their Java defaults.
            userBean = gson.fromJson(json, UserBean.class);
        }
        return userBean;
    }

    /**
     * The key is the decimal text of the String hashCode of baseUrl plus the path. hashCode is a
     * signed int, so the key can start with a minus sign, for example "-1234567".
     */
    public static void delLocalInstance(Context context) {
        SerializableUtile.deleteObject(context, String.valueOf((RequestUrl.baseUrl + "account/infos/show.json").hashCode()));
    }

    /**
     * Serializes the whole object, including nested beans, and stores the text. A null instance is
     * written as the text "null". Gson omits null fields by default, so unset objects, strings and
     * lists vanish from the stored text and come back as null. Booleans and ints are always
     * written, even at false or 0.
     */
    public static void setLocalInstance(Context context, UserBean instance) {
        Gson gson = new Gson();
        String json = gson.toJson(instance);
        // Builds the same key expression as delLocalInstance, so a later delete reaches this entry
        // as long as RequestUrl.baseUrl holds the same value between the two calls.
        SerializableUtile.saveObject(context, json, String.valueOf((RequestUrl.baseUrl + "account/infos/show.json").hashCode()));
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Root of the profile payload; every member is optional in the JSON, so any object or list
     * here may be null after parsing.
     */
    public class BodyBean {

        /**
         * The JSON key "myself?" contains a question mark that no Java identifier can hold, so the
         * annotation maps it; a missing key leaves false.
         */
        @SerializedName("myself?")
        private boolean myself;
        private AccountBean account;
        private AccountInfoBean account_info;
        /**
         * Holds structured score groups, while score_data_html beside it carries a separate HTML
         * string; the two are parsed independently.
         */
        private ScoreData score_data;
        private VisibleAbilitiesBean visible_abilities;
        private ScoreDataHtmlBean score_data_html;
        private AllowAnonymityBean allow_anonymity;
        /**
         * Null rather than an empty list when the key is absent, so iterating callers need a null
         * check.
         */
        private ArrayList<RelatedTopicsBean> related_topics;


        public boolean isMyself() {
            return myself;
        }

        public void setMyself(boolean myself) {
            this.myself = myself;
        }

        public AccountBean getAccount() {
            return account;
        }

        public void setAccount(AccountBean account) {
            this.account = account;
        }

        public AccountInfoBean getAccount_info() {
            return account_info;
        }

        public void setAccount_info(AccountInfoBean account_info) {
            this.account_info = account_info;
        }

        public AllowAnonymityBean getAllow_anonymity() {
            return allow_anonymity;
        }

        public void setAllow_anonymity(AllowAnonymityBean allow_anonymity) {
            this.allow_anonymity = allow_anonymity;
        }

        public VisibleAbilitiesBean getVisible_abilities() {
            return visible_abilities;
        }

        public void setVisible_abilities(VisibleAbilitiesBean visible_abilities) {
            this.visible_abilities = visible_abilities;
        }

        public ScoreData getScore_data() {
            return score_data;
        }

        public void setScore_data(ScoreData score_data) {
            this.score_data = score_data;
        }

        public ScoreDataHtmlBean getScore_data_html() {
            return score_data_html;
        }

        public void setScore_data_html(ScoreDataHtmlBean score_data_html) {
            this.score_data_html = score_data_html;
        }

        public ArrayList<RelatedTopicsBean> getRelated_topics() {
            return related_topics;
        }

        public void setRelated_topics(ArrayList<RelatedTopicsBean> related_topics) {
            this.related_topics = related_topics;
        }
    }

    /**
     * Identity and relationship flags for one account, as distinct from the profile details in
     * AccountInfoBean.
     */
    public class AccountBean {

        private String uuid;
        private String nick_name;
        private String wap_url;
        private String gender;
        /**
         * Kept as raw text; no date parsing happens here, so any format the server sends passes
         * through unchanged.
         */
        private String created_at;
        /**
         * Unlike its snake_case neighbours this field maps to the JSON key "tempHead" exactly as
         * written.
         */
        private String tempHead;
        /**
         * The three flag keys end in a question mark and need explicit names. Each missing key
         * reads as false, so false cannot tell an absent flag from a real false.
         */
        @SerializedName("blocked?")
        private boolean blocked;
        @SerializedName("blacked?")
        private boolean blacked;
        @SerializedName("followed?")
        private boolean followed;

        /**
         * The avatar shape is declared in PostRecordsListBean in this package, so changes there
         * alter how this key parses.
         */
        private PostRecordsListBean.Avatar avatar;

        /**
         * A single object; a JSON array under this key would make parsing fail.
         */
        private PrimaryPolicyGroup primary_policy_group;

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

        public String getTempHead() {
            return tempHead;
        }

        public void setTempHead(String tempHead) {
            this.tempHead = tempHead;
        }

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

        public PrimaryPolicyGroup getPrimary_policy_group() {
            return primary_policy_group;
        }

        public void setPrimary_policy_group(PrimaryPolicyGroup primary_policy_group) {
            this.primary_policy_group = primary_policy_group;
        }
    }

    /**
     * Describes one policy group by uuid and name, with timestamps kept as plain strings and a
     * key/description category.
     */
    public class PrimaryPolicyGroup {

        private String uuid;
        private String name;
        private String created_at;
        private String updated_at;
        private CategoryBean category;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public CategoryBean getCategory() {
            return category;
        }

        public void setCategory(CategoryBean category) {
            this.category = category;
        }
    }

    /**
     * A key/description pair reused for the category of policy groups, score entries and verify
     * entries, so changing it affects all three.
     */
    public class CategoryBean {

        private String key;
        private String description;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Profile details; unlike AccountBean, gender here is an object, so the same JSON key "gender"
     * has a different shape at each level.
     */
    public class AccountInfoBean {

        private GenderBean gender;
        /**
         * The count fields are ints that read as 0 when absent, so 0 cannot tell a missing count
         * from a true zero. A non-numeric value makes parsing throw.
         */
        private int posts_amount;
        private BirthdayBean birthday;
        private int followed_amount;
        private int follow_amount;
        private PolicyScoresBean policy_scores;
        /**
         * Mapped from the camelCase key "addressCode", while address beside it holds separate
         * text; the two are not kept in sync here.
         */
        private String addressCode;
        private String address;
        private String title;
        private String introduction;
        private ShopBean shop;
        /**
         * Each contact channel inside carries its own visibility, so visibility is per channel,
         * not per profile.
         */
        private ContactInfosBean contact_infos;
        private EducationInfo education_info;
        private JobInfo job_info;
        /**
         * Null when absent; each entry describes one area record by code and level.
         */
        private ArrayList<AreasListBean> areas;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddressCode() {
            return addressCode;
        }

        public void setAddressCode(String addressCode) {
            this.addressCode = addressCode;
        }

        public ShopBean getShop() {
            return shop;
        }

        public void setShop(ShopBean shop) {
            this.shop = shop;
        }

        public PolicyScoresBean getPolicy_scores() {
            return policy_scores;
        }

        public void setPolicy_scores(PolicyScoresBean policy_scores) {
            this.policy_scores = policy_scores;
        }

        public int getPosts_amount() {
            return posts_amount;
        }

        public void setPosts_amount(int posts_amount) {
            this.posts_amount = posts_amount;
        }

        public int getFollowed_amount() {
            return followed_amount;
        }

        public void setFollowed_amount(int followed_amount) {
            this.followed_amount = followed_amount;
        }

        public int getFollow_amount() {
            return follow_amount;
        }

        public void setFollow_amount(int follow_amount) {
            this.follow_amount = follow_amount;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public ContactInfosBean getContact_infos() {
            return contact_infos;
        }

        public void setContact_infos(ContactInfosBean contact_infos) {
            this.contact_infos = contact_infos;
        }

        public BirthdayBean getBirthday() {
            return birthday;
        }

        public void setBirthday(BirthdayBean birthday) {
            this.birthday = birthday;
        }

        public GenderBean getGender() {
            return gender;
        }

        public void setGender(GenderBean gender) {
            this.gender = gender;
        }

        public ArrayList<AreasListBean> getAreas() {
            return areas;
        }

        public void setAreas(ArrayList<AreasListBean> areas) {
            this.areas = areas;
        }


        public EducationInfo getEducation_info() {
            return education_info;
        }

        public void setEducation_info(EducationInfo education_info) {
            this.education_info = education_info;
        }

        public JobInfo getJob_info() {
            return job_info;
        }

        public void setJob_info(JobInfo job_info) {
            this.job_info = job_info;
        }


    }

    /**
     * Same two-field shape as EducationInfo but a distinct type, so the two are not
     * interchangeable in code even though their JSON looks alike.
     */
    public class JobInfo {

        private String agency_name;
        private String profession_name;

        public String getAgency_name() {
            return agency_name;
        }

        public void setAgency_name(String agency_name) {
            this.agency_name = agency_name;
        }

        public String getProfession_name() {
            return profession_name;
        }

        public void setProfession_name(String profession_name) {
            this.profession_name = profession_name;
        }
    }

    /**
     * Mirrors JobInfo field for field and is read from the education_info key.
     */
    public class EducationInfo {

        private String agency_name;
        private String profession_name;

        public String getAgency_name() {
            return agency_name;
        }

        public void setAgency_name(String agency_name) {
            this.agency_name = agency_name;
        }

        public String getProfession_name() {
            return profession_name;
        }

        public void setProfession_name(String profession_name) {
            this.profession_name = profession_name;
        }
    }

    /**
     * One topic linked to the profile; catelog is spelled as the JSON key expects, and correcting
     * the spelling would stop it mapping.
     */
    public class RelatedTopicsBean {
        private String name;
        private String uuid;
        private String catelog;
        private String wap_url;
        /**
         * Reads as 0 when absent.
         */
        private int display_amount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getCatelog() {
            return catelog;
        }

        public void setCatelog(String catelog) {
            this.catelog = catelog;
        }

        public String getWap_url() {
            return wap_url;
        }

        public void setWap_url(String wap_url) {
            this.wap_url = wap_url;
        }

        public int getDisplay_amount() {
            return display_amount;
        }

        public void setDisplay_amount(int display_amount) {
            this.display_amount = display_amount;
        }
    }


    /**
     * A key/description pair; key is the stable value and description the display text, so
     * comparisons should use key.
     */
    public class GenderBean {

        private String key;
        private String description;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Every date part is a string, not a number, so values such as "05" keep their leading zero
     * and are never checked as real dates. Lunar parts are held separately from the solar ones,
     * and nothing here converts between them.
     */
    public class BirthdayBean {

        private String year;
        private String month;
        private String day;
        private String lunar_year;
        private String lunar_month;
        private String lunar_day;
        /**
         * visibility, show and type all reuse the key/description VisibilityBean shape, and each
         * is parsed independently.
         */
        private VisibilityBean visibility;
        private VisibilityBean show;
        private VisibilityBean type;

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getLunar_year() {
            return lunar_year;
        }

        public void setLunar_year(String lunar_year) {
            this.lunar_year = lunar_year;
        }

        public String getLunar_month() {
            return lunar_month;
        }

        public void setLunar_month(String lunar_month) {
            this.lunar_month = lunar_month;
        }

        public String getLunar_day() {
            return lunar_day;
        }

        public void setLunar_day(String lunar_day) {
            this.lunar_day = lunar_day;
        }

        public VisibilityBean getVisibility() {
            return visibility;
        }

        public void setVisibility(VisibilityBean visibility) {
            this.visibility = visibility;
        }

        public VisibilityBean getShow() {
            return show;
        }

        public void setShow(VisibilityBean show) {
            this.show = show;
        }

        public VisibilityBean getType() {
            return type;
        }

        public void setType(VisibilityBean type) {
            this.type = type;
        }
    }

    /**
     * The key/description shape used for contact visibility and the three birthday settings.
     */
    public class VisibilityBean {

        private String key;
        private String description;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Holds a shop name and link as plain strings with no URL validation.
     */
    public class ShopBean {

        private String name;
        private String href;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }

    /**
     * Five contact channels, each its own ContactBean; any channel absent from the JSON stays null
     * rather than holding an empty bean.
     */
    public class ContactInfosBean {

        private ContactBean telephone;
        private ContactBean wechat;
        private ContactBean qq;
        private ContactBean weibo;
        private ContactBean email;

        public ContactBean getTelephone() {
            return telephone;
        }

        public void setTelephone(ContactBean telephone) {
            this.telephone = telephone;
        }

        public ContactBean getWechat() {
            return wechat;
        }

        public void setWechat(ContactBean wechat) {
            this.wechat = wechat;
        }

        public ContactBean getQq() {
            return qq;
        }

        public void setQq(ContactBean qq) {
            this.qq = qq;
        }

        public ContactBean getWeibo() {
            return weibo;
        }

        public void setWeibo(ContactBean weibo) {
            this.weibo = weibo;
        }

        public ContactBean getEmail() {
            return email;
        }

        public void setEmail(ContactBean email) {
            this.email = email;
        }
    }

    /**
     * A contact value paired with its visibility; value is kept as text even for a telephone
     * number, so formatting and leading zeros survive.
     */
    public class ContactBean {

        private String value;
        private VisibilityBean visibility;

        public VisibilityBean getVisibility() {
            return visibility;
        }

        public void setVisibility(VisibilityBean visibility) {
            this.visibility = visibility;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * One area entry; level_value and children_amount are ints that default to 0 when absent.
     */
    public class AreasListBean {

        private String code;
        private String name;
        private String country_code;
        private int level_value;
        private int children_amount;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public int getLevel_value() {
            return level_value;
        }

        public void setLevel_value(int level_value) {
            this.level_value = level_value;
        }

        public int getChildren_amount() {
            return children_amount;
        }

        public void setChildren_amount(int children_amount) {
            this.children_amount = children_amount;
        }
    }

    /**
     * Two integer scores read from the policy_scores object.
     */
    public class PolicyScoresBean {

        /**
         * "default" is a Java keyword, so the field uses another name and the annotation maps it
         * back to the JSON key.
         */
        @SerializedName("default")
        private int defaultValue;
        private int devote;

        public int getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        public int getDevote() {
            return devote;
        }

        public void setDevote(int devote) {
            this.devote = devote;
        }
    }

    /**
     * Score groups for the profile; the three named groups share the CommonBean shape, so code can
     * treat them uniformly.
     */
    public class ScoreData {

        private CommonBean admin_policy_group;
        private CommonBean basic_policy_group;
        private CommonBean devote_policy_group;
        /**
         * Despite the plural key this is a single object; a JSON array here would make Gson throw.
         * Its entries list holds the individual groups.
         */
        private VerifyPolicyBean verify_policy_groups;
        /**
         * Further score groups in the same CommonBean shape, null when absent.
         */
        private ArrayList<CommonBean> extend_details;

        public CommonBean getAdmin_policy_group() {
            return admin_policy_group;
        }

        public void setAdmin_policy_group(CommonBean admin_policy_group) {
            this.admin_policy_group = admin_policy_group;
        }

        public CommonBean getBasic_policy_group() {
            return basic_policy_group;
        }

        public void setBasic_policy_group(CommonBean basic_policy_group) {
            this.basic_policy_group = basic_policy_group;
        }

        public CommonBean getDevote_policy_group() {
            return devote_policy_group;
        }

        public void setDevote_policy_group(CommonBean devote_policy_group) {
            this.devote_policy_group = devote_policy_group;
        }


        public VerifyPolicyBean getVerify_policy_groups() {
            return verify_policy_groups;
        }

        public void setVerify_policy_groups(VerifyPolicyBean verify_policy_groups) {
            this.verify_policy_groups = verify_policy_groups;
        }

        public ArrayList<CommonBean> getExtend_details() {
            return extend_details;
        }

        public void setExtend_details(ArrayList<CommonBean> extend_details) {
            this.extend_details = extend_details;
        }



    }

    /**
     * A recursive score node: each may hold child nodes of the same type in details, forming a
     * tree whose depth is set only by the data. Scores and amounts are strings, so arithmetic
     * needs explicit parsing.
     */
    public class CommonBean {
        private String total_score;
        private String name;
        private String uuid;
        private CategoryBean category;
        private String value;
        private String amount_text;
        /**
         * Null at leaf nodes when the key is absent. Walking the tree should treat null the same
         * as an empty list.
         */
        private ArrayList<CommonBean> details;

        public ArrayList<CommonBean> getDetails() {
            return details;
        }

        public void setDetails(ArrayList<CommonBean> details) {
            this.details = details;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public CategoryBean getCategory() {
            return category;
        }

        public void setCategory(CategoryBean category) {
            this.category = category;
        }

        public String getTotal_score() {
            return total_score;
        }

        public void setTotal_score(String total_score) {
            this.total_score = total_score;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getAmount_text() {
            return amount_text;
        }

        public void setAmount_text(String amount_text) {
            this.amount_text = amount_text;
        }
    }



    /**
     * Wraps a single HTML string with no parsing or escaping here.
     */
    public class ScoreDataHtmlBean {

        private String html;

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }

    /**
     * Three flags, one each for comments, records and replies; each reads false when missing, so
     * an absent key acts the same as refusal.
     */
    public class AllowAnonymityBean {

        private boolean create_post_comment;
        private boolean create_post_record;
        private boolean create_post_reply;

        public boolean isCreate_post_comment() {
            return create_post_comment;
        }

        public void setCreate_post_comment(boolean create_post_comment) {
            this.create_post_comment = create_post_comment;
        }

        public boolean isCreate_post_reply() {
            return create_post_reply;
        }

        public void setCreate_post_reply(boolean create_post_reply) {
            this.create_post_reply = create_post_reply;
        }

        public boolean isCreate_post_record() {
            return create_post_record;
        }

        public void setCreate_post_record(boolean create_post_record) {
            this.create_post_record = create_post_record;
        }
    }

    /**
     * Six per-section flags, each false when its key is missing, so a missing flag and an explicit
     * false cannot be told apart.
     */
    public class VisibleAbilitiesBean {

        private boolean post_records;
        private boolean post_replies;
        private boolean post_comments;
        private boolean favorites;
        private boolean followed_topics;
        private boolean reviews;

        public boolean isPost_records() {
            return post_records;
        }

        public void setPost_records(boolean post_records) {
            this.post_records = post_records;
        }

        public boolean isPost_replies() {
            return post_replies;
        }

        public void setPost_replies(boolean post_replies) {
            this.post_replies = post_replies;
        }

        public boolean isPost_comments() {
            return post_comments;
        }

        public void setPost_comments(boolean post_comments) {
            this.post_comments = post_comments;
        }

        public boolean isFavorites() {
            return favorites;
        }

        public void setFavorites(boolean favorites) {
            this.favorites = favorites;
        }

        public boolean isFollowed_topics() {
            return followed_topics;
        }

        public void setFollowed_topics(boolean followed_topics) {
            this.followed_topics = followed_topics;
        }

        public boolean isReviews() {
            return reviews;
        }

        public void setReviews(boolean reviews) {
            this.reviews = reviews;
        }
    }

    /**
     * Here category is a plain string, unlike the CategoryBean object used elsewhere, so the two
     * shapes cannot be swapped.
     */
    public class VerifyPolicyBean {

        private String category;
        private ArrayList<EntriesBean> entries;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public ArrayList<EntriesBean> getEntries() {
            return entries;
        }

        public void setEntries(ArrayList<EntriesBean> entries) {
            this.entries = entries;
        }
    }

    /**
     * One verify group entry by uuid and name, with a key/description category.
     */
    public class EntriesBean {

        private String uuid;
        private String name;
        private CategoryBean category;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public CategoryBean getCategory() {
            return category;
        }

        public void setCategory(CategoryBean category) {
            this.category = category;
        }
    }

}
