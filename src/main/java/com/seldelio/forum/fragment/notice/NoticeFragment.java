/*
 * Builds the tab set for a notice screen chosen by an integer flag, where each tab is a
 * FragmentTitle whose body is a map of query parameters for that tab's list. setFlag must be
 * called to fill the titles before the base horizontal-title setup runs, because that setup reads
 * getTitles. The base class then asks getListFragment for one NoticeListFragment per title,
 * passing it the title and the same flag. Values of the "query[scope_keys]" parameter are either
 * "read,unread" for all notices or "unread" alone.
 */
package com.seldelio.forum.fragment.notice;

import android.support.v4.app.Fragment;
import android.view.View;

import com.seldelio.forum.fragment.base.BaseHorizontalTitleFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeFragment extends BaseHorizontalTitleFragment implements View.OnClickListener {
    /**
     * Tabs appear in insertion order; the list is never cleared, so every setFlag call appends
     * another set.
     */
    private ArrayList<FragmentTitle> titles = new ArrayList<>();
    /**
     * Stored so that each list fragment created in getListFragment receives the same flag.
     */
    private int flag;

    // the base view setup runs from setFlag, once the titles are known
    @Override
    protected void initView() {

    }

    /**
     * Flags 1 to 4 select relations, praise, followers, and lucky packs, adding 7, 5, 2 and 2
     * tabs. Any other value adds nothing, yet the base setup still runs with whatever titles are
     * already present. Calling this twice with 2 leaves 10 titles.
     */
    public void setFlag(int v) {
        flag = v;
        if (v == 1)
            mineRelation();
        else if (v == 2)
            minePraise();
        else if (v == 3)
            mineFollowed();
        else if (v == 4)
            redEnvelope();
        super.initView();
    }

    /**
     * Two tabs on the same lucky-pack catalog key; only the scope differs, so the second tab lists
     * just unread notices.
     */
    private void redEnvelope() {
        FragmentTitle title_c = new FragmentTitle("全部", null);
        HashMap<String, String> stringStringHashMap_c = new HashMap<>();
        stringStringHashMap_c.put("query[catelog_keys]", "forum_lucky_pack_obtain");
        stringStringHashMap_c.put("query[scope_keys]", "read,unread");
        title_c.setBody(stringStringHashMap_c);
        titles.add(title_c);

        FragmentTitle title_w = new FragmentTitle("未读", null);
        HashMap<String, String> stringStringHashMap_w = new HashMap<>();
        stringStringHashMap_w.put("query[catelog_keys]", "forum_lucky_pack_obtain");
        stringStringHashMap_w.put("query[scope_keys]", "unread");
        title_w.setBody(stringStringHashMap_w);
        titles.add(title_w);

    }

    /**
     * Same two-tab pattern as redEnvelope, using the "fun_account" catalog key.
     */
    private void mineFollowed() {
        FragmentTitle title_c = new FragmentTitle("全部", null);
        HashMap<String, String> stringStringHashMap_c = new HashMap<>();
        stringStringHashMap_c.put("query[catelog_keys]", "fun_account");
        stringStringHashMap_c.put("query[scope_keys]", "read,unread");
        title_c.setBody(stringStringHashMap_c);
        titles.add(title_c);

        FragmentTitle title_w = new FragmentTitle("未读", null);
        HashMap<String, String> stringStringHashMap_w = new HashMap<>();
        stringStringHashMap_w.put("query[catelog_keys]", "fun_account");
        stringStringHashMap_w.put("query[scope_keys]", "unread");
        title_w.setBody(stringStringHashMap_w);
        titles.add(title_w);
    }

    /**
     * The first two tabs join three praise keys in one comma-separated value; each of the last
     * three tabs narrows to one key with both scopes.
     */
    private void minePraise() {
        FragmentTitle title_c = new FragmentTitle("全部", null);
        HashMap<String, String> stringStringHashMap_c = new HashMap<>();
        stringStringHashMap_c.put("query[catelog_keys]", "forum_praise_my_post,forum_praise_my_reply,forum_praise_my_comment");
        stringStringHashMap_c.put("query[scope_keys]", "read,unread");
        title_c.setBody(stringStringHashMap_c);
        titles.add(title_c);

        FragmentTitle title_w = new FragmentTitle("未读", null);
        HashMap<String, String> stringStringHashMap_w = new HashMap<>();
        stringStringHashMap_w.put("query[catelog_keys]", "forum_praise_my_post,forum_praise_my_reply,forum_praise_my_comment");
        stringStringHashMap_w.put("query[scope_keys]", "unread");
        title_w.setBody(stringStringHashMap_w);
        titles.add(title_w);

        FragmentTitle title_zt = new FragmentTitle("主题", null);
        HashMap<String, String> stringStringHashMap_zt = new HashMap<>();
        stringStringHashMap_zt.put("query[catelog_keys]", "forum_praise_my_post");
        stringStringHashMap_zt.put("query[scope_keys]", "read,unread");
        title_zt.setBody(stringStringHashMap_zt);
        titles.add(title_zt);

        FragmentTitle title_hp = new FragmentTitle("回帖", null);
        HashMap<String, String> stringStringHashMap_hp = new HashMap<>();
        stringStringHashMap_hp.put("query[catelog_keys]", "forum_praise_my_reply");
        stringStringHashMap_hp.put("query[scope_keys]", "read,unread");
        title_hp.setBody(stringStringHashMap_hp);
        titles.add(title_hp);

        FragmentTitle title_pl = new FragmentTitle("评论", null);
        HashMap<String, String> stringStringHashMap_pl = new HashMap<>();
        stringStringHashMap_pl.put("query[catelog_keys]", "forum_praise_my_comment");
        stringStringHashMap_pl.put("query[scope_keys]", "read,unread");
        title_pl.setBody(stringStringHashMap_pl);
        titles.add(title_pl);
    }

    /**
     * The first two tabs join all seven keys; the next four tabs use one key each, and the last
     * joins the three mention keys, all with both scopes.
     */
    private void mineRelation() {
        FragmentTitle title_c = new FragmentTitle("全部", null);
        HashMap<String, String> stringStringHashMap_c = new HashMap<>();
        stringStringHashMap_c.put("query[catelog_keys]", "forum_reply_on_followed_post,forum_comment_on_my_reply,forum_refer_on_my_reply,forum_refer_on_my_comment,forum_mention_on_post,forum_mention_on_reply,forum_mention_on_comment");
        stringStringHashMap_c.put("query[scope_keys]", "read,unread");
        title_c.setBody(stringStringHashMap_c);
        titles.add(title_c);

        FragmentTitle title_w = new FragmentTitle("未读", null);
        HashMap<String, String> stringStringHashMap_w = new HashMap<>();
        stringStringHashMap_w.put("query[catelog_keys]", "forum_reply_on_followed_post,forum_comment_on_my_reply,forum_refer_on_my_reply,forum_refer_on_my_comment,forum_mention_on_post,forum_mention_on_reply,forum_mention_on_comment");
        stringStringHashMap_w.put("query[scope_keys]", "unread");
        title_w.setBody(stringStringHashMap_w);
        titles.add(title_w);

        FragmentTitle title_zt = new FragmentTitle("主题", null);
        HashMap<String, String> stringStringHashMap_zt = new HashMap<>();
        // Each single-key tab names one catalog key; the keys used by the tabs that follow are not
        // in the same order as they appear in the combined list above.
        stringStringHashMap_zt.put("query[catelog_keys]", "forum_reply_on_followed_post");
        stringStringHashMap_zt.put("query[scope_keys]", "read,unread");
        title_zt.setBody(stringStringHashMap_zt);
        titles.add(title_zt);

        FragmentTitle title_hp = new FragmentTitle("回帖", null);
        HashMap<String, String> stringStringHashMap_hp = new HashMap<>();
        stringStringHashMap_hp.put("query[catelog_keys]", "forum_comment_on_my_reply");
        stringStringHashMap_hp.put("query[scope_keys]", "read,unread");
        title_hp.setBody(stringStringHashMap_hp);
        titles.add(title_hp);

        FragmentTitle title_pl = new FragmentTitle("评论", null);
        HashMap<String, String> stringStringHashMap_pl = new HashMap<>();
        stringStringHashMap_pl.put("query[catelog_keys]", "forum_refer_on_my_comment");
        stringStringHashMap_pl.put("query[scope_keys]", "read,unread");
        title_pl.setBody(stringStringHashMap_pl);
        titles.add(title_pl);

        FragmentTitle title_yy = new FragmentTitle("引用", null);
        HashMap<String, String> stringStringHashMap_yy = new HashMap<>();
        stringStringHashMap_yy.put("query[catelog_keys]", "forum_refer_on_my_reply");
        stringStringHashMap_yy.put("query[scope_keys]", "read,unread");
        title_yy.setBody(stringStringHashMap_yy);
        titles.add(title_yy);

        FragmentTitle title_tdw = new FragmentTitle("提到我", null);
        HashMap<String, String> stringStringHashMap_tdw = new HashMap<>();
        stringStringHashMap_tdw.put("query[catelog_keys]", "forum_mention_on_post,forum_mention_on_reply,forum_mention_on_comment");
        stringStringHashMap_tdw.put("query[scope_keys]", "read,unread");
        title_tdw.setBody(stringStringHashMap_tdw);
        titles.add(title_tdw);

    }

    @Override
    protected ArrayList<FragmentTitle> getTitles() {
        // Returns the field itself, so the base class sees the titles added by setFlag.
        return titles;
    }

    @Override
    public Fragment getListFragment(FragmentTitle title) {
        // A new list fragment is built for each title it is given, carrying that title's query map
        // and the current flag.
        return new NoticeListFragment(title, flag);
    }

    @Override
    protected boolean isByUuid() {
        return false;
    }
}
