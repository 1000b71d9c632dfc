/*
 * Tests the mine tab and the screens it leads to: profile fields, avatar, birthday, area, levels,
 * settings, account bindings and password, and push switches. Each test runs signed in, with the
 * store's account object kept in a field. A change is checked where it must land: the server
 * store, the locally cached UserBean and the reopened screen. Setup posts the system-init request
 * because the settings screen reads its stored answer; one test deletes that answer to see the
 * screen without it.
 */
package com.seldelio.forum.social;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.seldelio.forum.FormApplication;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.MainActivity;
import com.seldelio.forum.activity.common.WebActivity;
import com.seldelio.forum.activity.posts.*;
import com.seldelio.forum.activity.setting.*;
import com.seldelio.forum.activity.userguide.*;
import com.seldelio.forum.adapter.CalendarAdapter;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.server.Store;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.sharepreferences.SerializableUtile;
import com.seldelio.forum.utils.ChineseCalendarTwo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Issue 13: the mine tab, profile edits, levels, settings, account and password, push settings. */
public class MineTest extends SocialTestCase {

    /**
     * The store's own account object, so assertions read what the server saved rather than what
     * the app cached.
     */
    private Store.Account alice;

    @Before
    public void signInAlice() {
        signIn("alice");
        alice = server.store().account("acc-alice");
        post(null, "mobile/system/init.json");
    }

    private static UserBean.AccountInfoBean cached() {
        // Reads the profile the app keeps locally, the copy that screens show without asking the
        // server.
        return UserBean.getLocalInstance(context()).getBody().getAccount_info();
    }

    /** Taps the row, then builds the screen it started. */
    private static <T extends Activity> T edit(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        // openNext builds the activity that the tap started, so the row must start exactly the
        // given type.
        return openNext(from, type);
    }

    @Test
    public void mineTabShowsTheProfileAndEachRowOpensItsScreen() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_mine).performClick();
        View mine = main.mineFragment.getView();
        // The profile loads asynchronously, so the name is awaited before the counts and level are
        // read.
        waitUntil(() -> "爱丽丝".equals(text(mine, R.id.name)));
        assertEquals(asList("关注了1", "被关注2", "积分等级(初级会员)"),
                asList(text(mine, R.id.followNum), text(mine, R.id.reverseFollowNum), text(mine, R.id.jifenName)));
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i]. The two
        // follow counts act as rows too.
        int[] rows = {R.id.header_iv_rl, R.id.theme_rl, R.id.follow_rl, R.id.followNum, R.id.reverseFollowNum,
                R.id.props_rl, R.id.collect_rl, R.id.level_rl, R.id.set_rl};
        Class<?>[] screens = {MineAcivity.class, MyThemeActivity.class, MyFollowActivity.class, MineFollowActivity.class,
                FollowMineActivity.class, WebActivity.class, MyCollectActivity.class, UserLevelActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            Intent intent = started(main, screens[i]);
            // Only the theme row (i == 1) passes the account uuid, and only the row at i == 5
            // passes a url. Every other screen gets neither extra.
            assertEquals(i == 1 ? "acc-alice" : null, intent.getStringExtra("uuid"));
            assertEquals(i == 5 ? server.baseUrl() + "pages/lucky_recipes" : null, intent.getStringExtra("url"));
        }
    }

    @Test
    public void profileEditsReachTheServerTheCacheAndTheProfile() {
        // a profile with no signature, introduction or job yet
        alice.title = null;
        alice.introduction = null;
        // Signing in again refreshes the cached profile with the emptied fields. Job info is
        // cleared only in the cache, which is written back before the screen is built.
        signIn("alice");
        UserBean user = UserBean.getLocalInstance(context());
        user.getBody().getAccount_info().setJob_info(null);
        UserBean.setLocalInstance(context(), user);
        // The controller is kept so the same screen can be paused and resumed later to re-read the
        // cache.
        ActivityController<MineAcivity> controller = Robolectric.buildActivity(MineAcivity.class).setup();
        MineAcivity mine = controller.get();
        assertEquals(asList("女", "", ""), asList(text(mine, R.id.gay_name), text(mine, R.id.autograph), text(mine, R.id.briefing)));
        mine.findViewById(R.id.gay_rl).performClick();
        tapPopupItem("男");
        // Gender is sent as soon as it is picked in the popup; the toast comes before both store
        // and cache are checked.
        waitToast("修改成功");
        assertEquals("male", alice.gender);
        assertEquals("male", cached().getGender().getKey());

        SignatureActivity signature = edit(mine, R.id.autograph_rl, SignatureActivity.class);
        type(signature, R.id.editText1, "今天也要开心");
        commit(signature, R.id.commitBtn);
        WorkEducationActivity work = edit(mine, R.id.work_rl, WorkEducationActivity.class);
        type(work, R.id.editText1, "甲公司");
        type(work, R.id.editText2, "工程师");
        commit(work, R.id.commitBtn);
        // The QQ editor is two screens deep, under contacts. private_rl switches its visibility
        // before the commit.
        UpdateContactsActivity qq = edit(edit(mine, R.id.contacts_rl, ContactsActivity.class), R.id.qq_rl, UpdateContactsActivity.class);
        type(qq, R.id.value, "54321");
        qq.findViewById(R.id.private_rl).performClick();
        commit(qq, R.id.commitBtn);

        assertEquals(asList("今天也要开心", "甲公司", "工程师", "54321", "private"), asList(alice.title, alice.job_info.agency_name,
                alice.job_info.profession_name, alice.contact_infos.get("qq").value, alice.contact_infos.get("qq").visibility_key));
        assertEquals("private", cached().getContact_infos().getQq().getVisibility().getKey());
        // Pausing and resuming makes the screen reload its fields. The work text puts the
        // profession before the agency.
        controller.pause().resume();
        assertEquals(asList("今天也要开心", "工程师甲公司", "男"),
                asList(text(mine, R.id.autograph), text(mine, R.id.work_name), text(mine, R.id.gay_name)));
        // the server's profile, as others see it: the private QQ number is hidden
        signIn("bob");
        // Fetched as another account: the signature shows, but the private QQ value comes back as
        // an empty string.
        String seen = (String) post(null, "account/infos/show.json", "query[account_uuid]", "acc-alice");
        assertTrue(seen.contains("\"title\":\"今天也要开心\"") && seen.contains("\"qq\":{\"value\":\"\""));
    }

    @Test
    public void aPickedAndCroppedAvatarBecomesTheAccountsAvatar() throws Exception {
        MineAcivity mine = open(MineAcivity.class, null);
        // Picking one image starts a crop intent.
        pickImages(mine, mine.findViewById(R.id.head_rl), 1);
        Intent crop = shadowOf(mine).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 30×30 PNG is written at the crop intent's EXTRA_OUTPUT path, and RESULT_OK is
        // returned, so the screen uploads that file.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png",
                new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The cached TempHead being set marks the upload as done; only then is avatar_uuid read
        // from the store.
        waitUntil(() -> UserBean.getLocalInstance(context()).getBody().getAccount().getTempHead() != null);
        Store.Upload avatar = server.store().upload(alice.avatar_uuid);
        assertEquals("acc-alice", avatar.account_uuid);
        assertTrue(avatar.bytes.length > 0);
    }

    @Test
    public void aLunarBirthdayWithItsVisibilityIsStoredShownAndReopened() {
        SetBirthdayActivity birthday = open(SetBirthdayActivity.class, null);
        birthday.findViewById(R.id.lunar_rl).performClick();
        birthday.findViewById(R.id.private_rl).performClick();
        birthday.findViewById(R.id.birthday_rl).performClick();
        // The month the calendar opens on is kept to check later that a new calendar opens on it
        // again.
        String thisMonth = text(popup(), R.id.tv_month);
        // Stepping back one month means the picked day is not in the opening month.
        popup().findViewById(R.id.pre_month).performClick();
        int[] day = pickTheFifteenth();
        // The expected lunar date comes from the same converter, fed the shown solar year and
        // month and day 15.
        int[] lunar = ChineseCalendarTwo.solarToLunar(day[0], day[1], 15);
        commit(birthday, R.id.commitBtn);

        Store.Birthday b = alice.birthday;
        assertEquals(asList("lunar", "private", lunar[0], lunar[1], lunar[2]),
                asList(b.type_key, b.visibility_key, b.lunar_year, b.lunar_month, b.lunar_day));
        // Under the lunar type, the stored solar year is expected to stay 1995, not the picked
        // year.
        assertEquals(1995, b.year);
        MineAcivity mine = open(MineAcivity.class, null);
        // The profile shows the lunar date followed by the private-visibility suffix.
        assertEquals(lunar[0] + "年" + lunar[1] + "月" + lunar[2] + "日(仅自己可见)", text(mine, R.id.birthday));
        SetBirthdayActivity again = open(SetBirthdayActivity.class, null);
        // On reopening, the lunar and private choices show as dayImage2 and image3 visible, with
        // dayImage1 and image1 hidden.
        assertEquals(asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE), asList(
                again.findViewById(R.id.dayImage1).getVisibility(), again.findViewById(R.id.dayImage2).getVisibility(),
                again.findViewById(R.id.image1).getVisibility(), again.findViewById(R.id.image3).getVisibility()));

        // a new calendar opens on this month again, whichever month the last one showed
        again.findViewById(R.id.birthday_rl).performClick();
        assertEquals(thisMonth, text(popup(), R.id.tv_month));
        // a day picked under lunar, then solar chosen: the solar day is sent
        int[] solar = pickTheFifteenth();
        // GMT_rl chooses solar, which is stored as the "default" type with the picked solar date.
        again.findViewById(R.id.GMT_rl).performClick();
        commit(again, R.id.commitBtn);
        assertEquals(asList("default", solar[0], solar[1], 15), asList(b.type_key, b.year, b.month, b.day));
        // the type alone switched back to lunar: the profile shows the lunar day
        SetBirthdayActivity typeOnly = open(SetBirthdayActivity.class, null);
        // Only the type changes. The lunar fields from the first commit still stand and are what
        // the profile displays.
        typeOnly.findViewById(R.id.lunar_rl).performClick();
        commit(typeOnly, R.id.commitBtn);
        assertEquals("lunar", b.type_key);
        assertEquals(lunar[0] + "年" + lunar[1] + "月" + lunar[2] + "日(仅自己可见)", text(open(MineAcivity.class, null), R.id.birthday));
    }

    /** Taps the 15th of the month that the open birthday calendar shows; returns that year and month. */
    private static int[] pickTheFifteenth() {
        GridView days = (GridView) popup().findViewById(R.id.gridview);
        CalendarAdapter month = (CalendarAdapter) days.getAdapter();
        // getStartPosition minus 7 is taken as the cell of the 1st, then 14 days are added. For
        // example, a start position of 10 puts the 1st at cell 3 and the 15th at cell 17.
        int fifteenth = month.getStartPosition() - 7 + 14;
        days.performItemClick(month.getView(fifteenth, null, days), fifteenth, fifteenth);
        // Year and month come from the adapter, so the caller gets the month actually shown,
        // whichever page the calendar is on.
        return new int[]{Integer.parseInt(month.getShowYear()), Integer.parseInt(month.getShowMonth())};
    }

    @Test
    public void theAreaDrillsDownToItsLastLevelAndBecomesTheAddress() {
        // Emptying the app's activity list first lets the end of the test show that saving
        // finished every level screen it tracked.
        FormApplication.activities.clear();
        Activity level = open(UpdateUserAddressActivity.class, null);
        String[] picks = {"中国", "广东省", "深圳市", "南山区"};
        for (int i = 0; i < picks.length; i++) {
            ListView list = list(level.findViewById(R.id.containList), 1);
            // Each row is found by its name, so the order in which a level lists its places does
            // not matter.
            int row = items(list).indexOf(picks[i]);
            row(list, row).performClick();
            // The first three picks open a deeper level. The fourth is at the last level and must
            // start nothing but show the save button instead.
            if (i < 3) {
                level = openNext(level, UpdateUserAddressActivity.class);
            }
        }
        assertEquals(null, shadowOf(level).getNextStartedActivity());
        assertEquals(View.VISIBLE, level.findViewById(R.id.rightText).getVisibility());
        level.findViewById(R.id.rightText).performClick();
        waitToast("修改成功");
        // The area code comes from the last pick. The address joins all four names with hyphens.
        assertEquals("440305", alice.area_code);
        assertEquals("中国-广东省-深圳市-南山区", alice.address);
        assertEquals("中国-广东省-深圳市-南山区", cached().getAddress());
        assertTrue(level.isFinishing());
        assertTrue(FormApplication.activities.isEmpty());
    }

    @Test
    public void levelsShowTheGroupsAndAPickedOneBecomesPrimary() {
        UserLevelActivity levels = open(UserLevelActivity.class, null);
        assertEquals(asList("初级会员", "初级会员(120分)", "贡献等级"),
                asList(text(levels, R.id.levelName), text(levels, R.id.basicValue), text(levels, R.id.devoteName)));
        // The tap is retried inside the wait, because the groups popup only shows once the groups
        // have loaded.
        waitUntil(() -> {
            levels.findViewById(R.id.name_rl).performClick();
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        tapPopupItem("新手上路");
        waitUntil(() -> "新手上路".equals(text(levels, R.id.levelName)));
        // Picking a group sets it as the account's primary policy group in the store and in the
        // cache.
        assertEquals("pg-basic-1", alice.primary_policy_group_uuid);
        assertEquals("新手上路", UserBean.getLocalInstance(context()).getBody().getAccount().getPrimary_policy_group().getName());
    }

    @Test
    public void settingsShowCacheVersionAboutAndClearTheRedDot() {
        // before the system-init data is stored there is no newer version to offer
        SerializableUtile.deleteObject(context(), String.valueOf((RequestUrl.baseUrl + "mobile/system/init.json").hashCode()));
        // Without the stored init answer, the notice reads as up to date.
        assertEquals("已经是最新版本", text(open(SettingActivity.class, null), R.id.updateNotice));
        post(null, "mobile/system/init.json");
        ProjectSetingPreUtil pre = ProjectSetingPreUtil.getInstance(context());
        // This flag is what shows the red dot, which the update row is expected to clear.
        pre.setShowUpdate(true);
        SettingActivity settings = open(SettingActivity.class, null);
        // The cache size is computed asynchronously, so it is awaited before the other checks.
        waitUntil(() -> !text(settings, R.id.cache_size).isEmpty());
        assertEquals("已经是最新版本", text(settings, R.id.updateNotice));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notice).getVisibility());
        settings.findViewById(R.id.update_rl).performClick();
        // Tapping the update row hides the dot and also resets the stored flag.
        assertEquals(View.GONE, settings.findViewById(R.id.notice).getVisibility());
        assertFalse(pre.isShowUpdate());
        settings.findViewById(R.id.clear_cache_rl).performClick();
        // Clearing the cache updates the size text at once, with no wait.
        assertEquals("0KB", text(settings, R.id.cache_size));
        settings.findViewById(R.id.about_rl).performClick();
        assertEquals(server.baseUrl() + "pages/about", shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void anUnboundLoginBindsAgainAndAMistypedPasswordConfirmationGoesThrough() throws Exception {
        AccountPasswordActivity account = open(AccountPasswordActivity.class, null);
        // The binding statuses load asynchronously.
        waitUntil(() -> "已绑定".equals(text(account, R.id.weixin_status)));
        assertEquals(asList("未绑定", "al***@example.com"), asList(text(account, R.id.qq_status), text(account, R.id.email)));
        Switch wechat = (Switch) account.findViewById(R.id.weixin_switch);
        // Switching off asks for confirmation. The positive button removes the binding from the
        // store.
        wechat.setChecked(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "未绑定".equals(text(account, R.id.weixin_status)));
        assertTrue(server.store().oauth_bindings.isEmpty());
        // Switching on binds the account again, as the new record's account and strategy show.
        wechat.setChecked(true);
        waitUntil(() -> "已绑定".equals(text(account, R.id.weixin_status)));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        Store.OauthBinding b = server.store().oauth_bindings.get(0);
        assertEquals(asList("acc-alice", "wechat"), asList(b.account_uuid, b.strategy_type));
        // cancelling an unbind turns the switch back on and binds nothing anew
        wechat.setChecked(false);
        // The negative button cancels. settle lets any pending work run before the switch and the
        // store are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(wechat.isChecked());
        assertEquals(asList(b), server.store().oauth_bindings);

        // the passwords travel RSA-encrypted: neither the screen nor the server can compare them
        UpdatePasswordActivity password = edit(account, R.id.update_rl, UpdatePasswordActivity.class);
        type(password, R.id.old_password, "alice123");
        type(password, R.id.new_password, "secret1");
        type(password, R.id.confirm_password, "secret2");
        commit(password, R.id.btn_login);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // a bind the server refuses (the session has ended) turns the switch back off and asks nothing
        server.store().sessions.clear();
        Switch qq = (Switch) account.findViewById(R.id.qq_switch);
        qq.setChecked(true);
        waitToast("绑定失败");
        assertFalse(qq.isChecked());
        // A failed bind asks nothing: the latest dialog is the earlier one, already closed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pushSwitchesAreStoredPerAccount() throws Exception {
        PushSettingActivity push = open(PushSettingActivity.class, null);
        ListView list = list(push.findViewById(R.id.containList), 4);
        // settle lets the list load. No values are stored for the account yet, so the switches
        // show their defaults: the first row on, row 3 off.
        settle();
        assertFalse(server.store().push_values.containsKey("acc-alice"));
        // getChildAt past the header count is the first data row as laid out on screen.
        Switch reply = (Switch) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.switchBtn);
        assertTrue(reply.isChecked());
        assertFalse(((Switch) row(list, 3).findViewById(R.id.switchBtn)).isChecked());
        reply.performClick();
        waitUntil(() -> server.store().push_values.containsKey("acc-alice"));
        // Only the switch that changed is stored, not every switch in the list.
        assertEquals(singletonMap("forum_reply", false), server.store().push_values.get("acc-alice"));
        // A freshly opened screen reads the stored value back, so the first row is now off.
        ListView again = list(open(PushSettingActivity.class, null).findViewById(R.id.containList), 4);
        assertFalse(((Switch) row(again, 0).findViewById(R.id.switchBtn)).isChecked());
    }
}
