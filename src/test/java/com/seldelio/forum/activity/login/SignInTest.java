/*
 * Covers signing in through LoginActivity and through a third-party identity on
 * RegisterBindActivity, and signing out from the settings screen. Each path is checked against
 * what it stores locally: the login flag, the user uuid, the cached UserBean and the session
 * cookie. For the bind screen the tests take the intent that LoginActivity started, open it
 * themselves, then hand its result back with receiveResult as the framework would. Sign-out is
 * reached from the mine tab through settings, and the old cookie is then sent again to show the
 * server ended that session.
 */
package com.seldelio.forum.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.seldelio.forum.ForumTestCase;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.MainActivity;
import com.seldelio.forum.activity.setting.SettingActivity;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.server.Store;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: sign in, third-party sign-in with register-and-bind / login-and-bind, sign out. */
public class SignInTest extends ForumTestCase {

    private static LoginActivity login(String name, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.name, name);
        type(login, R.id.password, password);
        // Nothing waits here: callers check either a toast shown at once or what the server
        // answers later.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static void assertSignedIn(String uuid) {
        // The login flag, the stored uuid and the cached account must all agree on the same
        // account.
        assertTrue(UserInfoPreUtil.getInstance(context()).isLogin());
        assertEquals(uuid, UserInfoPreUtil.getInstance(context()).getUserUuid());
        assertEquals(uuid, UserBean.getLocalInstance(context()).getBody().getAccount().getUuid());
    }

    @Test
    public void signInOpensMainAndStoresTheAccount() {
        LoginActivity login = login("alice", "secret");
        started(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertSignedIn("acc-alice");
    }

    @Test
    public void emptyFieldIsRefusedOnTheScreen() {
        LoginActivity login = login("alice", "");
        // An empty field is refused before any request, so the toast is already there and no
        // session cookie is stored.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UserInfoPreUtil.getInstance(context()).getSessionCookie());
    }

    @Test
    public void unknownLoginNameShowsTheServerMessage() {
        LoginActivity login = login("nobody", "secret");
        // The toast text comes from the server's answer, so the test waits for it.
        waitToast("账号不存在");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing() || UserInfoPreUtil.getInstance(context()).isLogin());
    }

    /** WeChat sign-in of an identity bound to nobody → RegisterBindActivity; its RESULT_OK → MainActivity. */
    private static RegisterBindActivity bindScreen(LoginActivity login) {
        login.findViewById(R.id.login_weixin).performClick();
        Intent bind = started(login, RegisterBindActivity.class);
        assertEquals("wechat", bind.getStringExtra("loginType"));
        // The identity's openid, token and name must reach the bind screen filled in, or binding
        // has nothing to send.
        assertFalse(bind.getStringExtra("openid").isEmpty() || bind.getStringExtra("token").isEmpty());
        assertFalse(bind.getStringExtra("other_name").isEmpty());
        return open(RegisterBindActivity.class, bind);
    }

    private static void bindAndReturn(LoginActivity login, RegisterBindActivity bind) {
        commit(bind, R.id.btn_register);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Delivers the bind screen's result to the login screen, with the bind intent as the
        // request, as the framework would when that screen finishes.
        shadowOf(login).receiveResult(bind.getIntent(), Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        started(login, MainActivity.class);
    }

    @Test
    public void thirdPartySignInRegistersANewAccountAndBindsIt() {
        LoginActivity login = open(LoginActivity.class, null);
        RegisterBindActivity bind = bindScreen(login);
        type(bind, R.id.nickname, "新朋友");
        bindAndReturn(login, bind);
        // A new account is appended to the store, so the last one is the account just registered.
        Store.Account created = server.store().accounts.get(server.store().accounts.size() - 1);
        assertEquals("新朋友", created.nick_name);
        assertSignedIn(created.uuid);
        // The binding must point the WeChat strategy at the new account.
        assertTrue(server.store().oauth_bindings.stream().anyMatch(b -> created.uuid.equals(b.account_uuid) && "wechat".equals(b.strategy_type)));
    }

    @Test
    public void thirdPartySignInBindsAnExistingAccount() {
        LoginActivity login = open(LoginActivity.class, null);
        RegisterBindActivity bind = bindScreen(login);
        // After the top-right button the screen takes the name and password of an existing account
        // to bind to.
        bind.findViewById(R.id.home_top_right).performClick();
        type(bind, R.id.name, "bob");
        type(bind, R.id.password, "secret");
        bindAndReturn(login, bind);
        assertSignedIn("acc-bob");
    }

    @Test
    public void signOutEndsTheSessionAndShowsLogin() {
        signIn("alice");
        post(null, "mobile/system/init.json");
        // Kept so that the ended session can be replayed at the end.
        String cookie = UserInfoPreUtil.getInstance(context()).getSessionCookie();
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.set_rl).performClick();
        SettingActivity setting = openNext(main, SettingActivity.class);
        commit(setting, R.id.quit);
        started(setting, LoginActivity.class);
        // The main screen gets the settings result and finishes, leaving only the login screen.
        shadowOf(main).receiveResult(setting.getIntent(), Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        assertTrue(main.isFinishing());
        assertFalse(UserInfoPreUtil.getInstance(context()).isLogin());
        assertNull(UserBean.getLocalInstance(context()));
        // a later request with the ended session is refused
        UserInfoPreUtil.getInstance(context()).setSessionCookie(cookie);
        assertEquals("请先登录", post(null, "notice/items/unread_amounts.json"));
    }
}
