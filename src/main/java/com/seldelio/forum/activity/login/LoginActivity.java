/*
 * Both sign-in paths end either in signedIn or in the bind screen. Password login posts the name
 * and the RSA-encrypted password. The platform path runs doOauthVerify, then getPlatformInfo, then
 * authorize, which posts the encrypted id and token. When the server answers with a current
 * account, signedIn stores it and loadProfile fetches the profile before toMainActivity. Otherwise
 * RegisterBindActivity starts for a result, and RESULT_OK resumes at loadProfile.
 */
package com.seldelio.forum.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.MainActivity;
import com.seldelio.forum.activity.base.BaseActivity;
import com.seldelio.forum.mode.AccountOauthAuthorizeBean;
import com.seldelio.forum.mode.LoginUserBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.AccountInfoShowWrap;
import com.seldelio.forum.utils.RSAUtils;
import com.seldelio.forum.view.DialogContainerUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign in with a login name and password, or with WeChat / QQ / Weibo. A third-party identity that
 * is bound to no account goes through RegisterBindActivity. On success the uuid, the login flag and
 * the profile are stored and MainActivity starts; the splash and main screens are finished by then.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The request code for RegisterBindActivity, checked in onActivityResult next to the codes the
     * platform SDK uses.
     */
    private static final int REQUEST_BIND = 1;

    private EditText name;
    private EditText password;
    /**
     * One dialog is shared by every step. It is dismissed in toMainActivity, in showFailure, or
     * just before the bind screen opens.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in initData, after findView has set the listeners. Taps can only arrive once
     * onCreate has returned, so it is always set by then.
     */
    private CommonRequest request;

    @Override
    public void findView() {
        name = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        View.OnClickListener platformListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any id other than the WeChat and QQ buttons maps to SINA. Only the three
                // platform buttons get this listener.
                oauthLogin(v.getId() == R.id.login_weixin ? SHARE_MEDIA.WEIXIN : v.getId() == R.id.login_qq ? SHARE_MEDIA.QQ : SHARE_MEDIA.SINA);
            }
        };
        findViewById(R.id.login_weixin).setOnClickListener(platformListener);
        findViewById(R.id.login_qq).setOnClickListener(platformListener);
        findViewById(R.id.login_sina).setOnClickListener(platformListener);
    }

    @Override
    public void initData() {
        request = new CommonRequest(this);
        progressDialog = DialogContainerUtils.createProgressDialog(this, "正在登录,请稍后...");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    private void login() {
        // Both fields must be non-empty. Input made only of spaces still passes, because isEmpty
        // checks length only.
        if (TextUtils.isEmpty(name.getText().toString()) || TextUtils.isEmpty(password.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String, String> body = new HashMap<>();
        body.put("form[input_value]", name.getText().toString());
        // The password is sent encrypted by RSAUtils.encryptByPublic, not as typed.
        body.put("form[password]", RSAUtils.encryptByPublic(password.getText().toString()));
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // The cast holds because the answer is parsed as LoginUserBean.class, the type
                // passed below.
                signedIn((LoginUserBean) obj);
            }

            @Override
            public void loadFailure(String msg) {
                showFailure(msg);
            }
        }, LoginUserBean.class, "account/sessions/create.json", body);
    }

    /** The platform authorizes, then its profile gives the name and avatar, then the server signs in. */
    private void oauthLogin(final SHARE_MEDIA platform) {
        final UMShareAPI umShareAPI = UMShareAPI.get(this);
        // The nested listener captures the auth map from this first callback and uses it inside
        // the profile callback.
        umShareAPI.doOauthVerify(this, platform, new AuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, final Map<String, String> auth) {
                umShareAPI.getPlatformInfo(LoginActivity.this, platform, new AuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA media, int action, Map<String, String> info) {
                        // WeChat identifies the user by unionid, the others by openid, as AccountPasswordActivity binds them.
                        String openid = platform == SHARE_MEDIA.WEIXIN ? auth.get("unionid") : info.get("openid");
                        String loginType = platform == SHARE_MEDIA.WEIXIN ? "wechat" : platform == SHARE_MEDIA.QQ ? "qq" : "sina";
                        // access_token comes from the auth map, and iconurl and name from the
                        // profile map. A missing key gives null for that value.
                        authorize(loginType, openid, auth.get("access_token"), info.get("iconurl"), info.get("name"));
                    }
                });
            }
        });
    }

    private void authorize(final String loginType, final String openid, final String token, final String headUrl, final String otherName) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String, String> body = new HashMap<>();
        body.put("form[usage_key]", "login");
        body.put("form[strategy_type_key]", loginType);
        // The platform id and token are encrypted the same way as the password in login.
        body.put("form[strategy_id]", RSAUtils.encryptByPublic(openid));
        body.put("form[access_token]", RSAUtils.encryptByPublic(token));
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                AccountOauthAuthorizeBean bean = (AccountOauthAuthorizeBean) obj;
                // A current account in the header means the identity is already bound, so sign-in
                // finishes directly.
                if (bean.getHeader().getCurrent_account() != null) {
                    signedIn(bean);
                    return;
                }
                // Both the dialog and startActivityForResult are touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        // The bind screen gets the type, id, token, avatar and name, so it can
                        // register or bind without asking the platform again.
                        Intent intent = new Intent(LoginActivity.this, RegisterBindActivity.class);
                        intent.putExtra("loginType", loginType);
                        intent.putExtra("openid", openid);
                        intent.putExtra("token", token);
                        intent.putExtra("headUrl", headUrl);
                        intent.putExtra("other_name", otherName);
                        startActivityForResult(intent, REQUEST_BIND);
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                showFailure(msg);
            }
        }, AccountOauthAuthorizeBean.class, "account/oauth/authorize.json", body);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the platform SDK, because its authorization screens also
        // report back through this method.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // RegisterBindActivity has stored the uuid and the login flag already.
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            DialogContainerUtils.showProgressDialog(progressDialog);
            loadProfile();
        }
    }

    private void signedIn(BaseResponseHeader bean) {
        // LoginUserBean and AccountOauthAuthorizeBean both arrive here as BaseResponseHeader. The
        // uuid is read from the header's current account.
        UserInfoPreUtil.getInstance(getApplicationContext()).setUserUuid(bean.getHeader().getCurrent_account().getUuid());
        UserInfoPreUtil.getInstance(getApplicationContext()).setLogin(true);
        loadProfile();
    }

    /** Caches the signed-in profile, which the profile screens read, then opens the main screen. */
    private void loadProfile() {
        AccountInfoShowWrap.infoShow(getApplicationContext(), new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                UserBean.setLocalInstance(getApplicationContext(), (UserBean) obj);
                toMainActivity();
            }

            @Override
            public void loadFailure(String msg) {
                // A failed profile fetch still opens the main screen, because the uuid and login
                // flag are already stored.
                toMainActivity();
            }
        });
    }

    private void toMainActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogContainerUtils.dismissProgressDialog(progressDialog);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // finish removes the login screen, so back from MainActivity does not return to
                // it.
                finish();
            }
        });
    }

    private void showFailure(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogContainerUtils.dismissProgressDialog(progressDialog);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Errors and cancels of the platform leave the screen as it is. */
    private abstract static class AuthListener implements UMAuthListener {
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    }
}
