/*
 * Completes a third-party sign-in by binding the external account to a forum account, either by
 * registering a new one or by logging into an existing one. findView reads the intent extras
 * (headUrl, other_name, loginType, openid, token) and shows the avatar and external nickname. It
 * also wires two top tabs that swap between the register form and the login form and relabel the
 * single submit button. The submit handler picks registerBind or loginBind from that label. Both
 * post a form to their own endpoint, store the returned account uuid and logged-in flag in
 * UserInfoPreUtil, and finish with RESULT_OK.
 */
package com.seldelio.forum.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.LoginUserBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.RSAUtils;
import com.seldelio.forum.view.DialogContainerUtils;

import java.util.HashMap;

/**
 * 第三方登录绑定
 */
public class RegisterBindActivity extends BaseTopActivity {

    /**
     * Created anew by each bind request and dismissed from that request's success or failure
     * callback; a second request replaces the reference.
     */
    private ProgressDialog progressDialog;

    private TextView home_top_left;

    private Button btn_register;

    private TextView home_top_right;

    private EditText nickname;

    private EditText name;

    private EditText password;

    /**
     * Shown in register mode (layout id linearLayout1); loginForm (linearLayout2) is its
     * counterpart, and each tab switch leaves exactly one of the two visible.
     */
    private LinearLayout registerForm;

    private LinearLayout loginForm;

    //第三方登录得到的昵称
    private TextView other_name;

    private SimpleDraweeView header_iv;

    /**
     * Built in findView and shared by registerBind and loginBind.
     */
    private CommonRequest request;

    public void findView() {
        super.findView();
        title.setText("第三方登录绑定");
        request = new CommonRequest(this);
        header_iv = (SimpleDraweeView) findViewById(R.id.header_iv);
        home_top_left = (TextView) findViewById(R.id.home_top_left);
        home_top_right = (TextView) findViewById(R.id.home_top_right);
        nickname = (EditText) findViewById(R.id.nickname);
        name = (EditText) findViewById(R.id.name);

        password = (EditText) findViewById(R.id.password);
        other_name = (TextView) findViewById(R.id.other_name);
        btn_register = (Button) findViewById(R.id.btn_register);
        registerForm = (LinearLayout) findViewById(R.id.linearLayout1);
        loginForm = (LinearLayout) findViewById(R.id.linearLayout2);
        // Register tab: the label set here must keep containing "注册", because the submit handler
        // chooses registerBind by that substring.
        home_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewSelect(v.getId());
                registerForm.setVisibility(View.VISIBLE);
                loginForm.setVisibility(View.GONE);
                btn_register.setText("注册并绑定");
            }
        });
        header_iv.setImageURI(getIntent().getStringExtra("headUrl"));
        other_name.setText(getIntent().getStringExtra("other_name"));
        // The nickname field is prefilled with the external nickname, so register mode submits
        // that name unless the user edits it.
        nickname.setText(getIntent().getStringExtra("other_name"));
        home_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewSelect(v.getId());
                registerForm.setVisibility(View.GONE);
                loginForm.setVisibility(View.VISIBLE);
                btn_register.setText("登录并绑定");
            }
        });
        // Starts in register mode with the left tab selected. The button text is not set here, so
        // until a tab is tapped the mode comes from whatever label the layout gives the button.
        setViewSelect(R.id.home_top_left);
        registerForm.setVisibility(View.VISIBLE);
        loginForm.setVisibility(View.GONE);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read back from the button label: "注册并绑定" contains "注册" and calls
                // registerBind, while "登录并绑定" does not and calls loginBind. The three OAuth values
                // are read from the launching intent on every press.
                if (btn_register.getText().toString().contains("注册")) {
                    registerBind(getIntent().getStringExtra("loginType"), getIntent().getStringExtra("openid"), getIntent().getStringExtra("token"));
                } else {
                    loginBind(getIntent().getStringExtra("loginType"), getIntent().getStringExtra("openid"), getIntent().getStringExtra("token"));
                }
            }
        });
    }

    public void initData() {
        super.initData();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_register_bind;
    }

    /**
     * Marks one tab selected and paints it white (#ffffff) and the other dark grey (#333333); an
     * id matching neither tab clears both selections and leaves the colours unchanged.
     */
    private void setViewSelect(int selectViewId) {
        home_top_left.setSelected(selectViewId == R.id.home_top_left);
        home_top_right.setSelected(selectViewId == R.id.home_top_right);
        if (selectViewId == R.id.home_top_left) {
            home_top_left.setTextColor(Color.parseColor("#ffffff"));
            home_top_right.setTextColor(Color.parseColor("#333333"));
        } else if (selectViewId == R.id.home_top_right) {
            home_top_left.setTextColor(Color.parseColor("#333333"));
            home_top_right.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    //注册并绑定
    private void registerBind(final String loginType, final String openid, final String token) {
        progressDialog = DialogContainerUtils.createProgressDialog(this, "正在登录,请稍后...");
        DialogContainerUtils.showProgressDialog(progressDialog);
        // Sends the strategy key as given, the openid and access token passed through
        // RSAUtils.encryptByPublic, the nickname field's text and accepted set to "true" to
        // account/oauth/register_and_bind.json.
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("form[strategy_type_key]", loginType);
        requestBody.put("form[strategy_id]", RSAUtils.encryptByPublic(openid));
        requestBody.put("form[access_token]", RSAUtils.encryptByPublic(token));
        requestBody.put("form[nick_name]", nickname.getText().toString());
        requestBody.put("form[accepted]", "true");
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // The cast relies on LoginUserBean.class being passed to postCommonRequest; the
                // uuid and logged-in flag are stored before the UI work is posted.
                LoginUserBean loginUserBean = (LoginUserBean) obj;
                UserInfoPreUtil.getInstance(getApplicationContext()).setUserUuid(loginUserBean.getHeader().getCurrent_account().getUuid());
                UserInfoPreUtil.getInstance(getApplicationContext()).setLogin(true);
                // Dialog dismissal and finish are posted to the UI thread so they run there
                // whatever thread calls the delegate.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        // Returns the launching intent itself as the result, so the caller gets
                        // back the extras it sent.
                        Intent it = RegisterBindActivity.this.getIntent();
                        RegisterBindActivity.this.setResult(RESULT_OK, it);
                        RegisterBindActivity.this.finish();
                    }
                });
            }

            @Override
            public void loadFailure(final String msg) {
                // On failure the server message is toasted and the dialog closed, but the activity
                // stays open so the user can try again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, LoginUserBean.class, "account/oauth/register_and_bind.json", requestBody);
    }

    //登录并绑定
    private void loginBind(final String loginType, final String openid, final String token) {
        progressDialog = DialogContainerUtils.createProgressDialog(this, "正在登录,请稍后...");
        DialogContainerUtils.showProgressDialog(progressDialog);
        // Login mode replaces the nickname and accepted flag with the name field as input_value
        // and the password passed through RSAUtils.encryptByPublic. It posts to
        // account/oauth/login_and_bind.json; success and failure handling match registerBind.
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("form[strategy_type_key]", loginType);
        requestBody.put("form[strategy_id]", RSAUtils.encryptByPublic(openid));
        requestBody.put("form[access_token]", RSAUtils.encryptByPublic(token));
        requestBody.put("form[input_value]", name.getText().toString());
        requestBody.put("form[password]", RSAUtils.encryptByPublic(password.getText().toString()));
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                LoginUserBean loginUserBean = (LoginUserBean) obj;
                UserInfoPreUtil.getInstance(getApplicationContext()).setUserUuid(loginUserBean.getHeader().getCurrent_account().getUuid());
                UserInfoPreUtil.getInstance(getApplicationContext()).setLogin(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        Intent it = RegisterBindActivity.this.getIntent();
                        RegisterBindActivity.this.setResult(RESULT_OK, it);
                        RegisterBindActivity.this.finish();
                    }
                });
            }

            @Override
            public void loadFailure(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, LoginUserBean.class, "account/oauth/login_and_bind.json", requestBody);
    }

}
