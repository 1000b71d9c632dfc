/*
 * Lets a signed-in user change their password. findView binds the button with id btn_login to
 * updatePassword, which encrypts all three fields with RSAUtils.encryptByPublic. It posts them to
 * the password update endpoint through the CommonRequest created in initData, expecting a
 * BaseResponseHeader. On success a toast is shown and the screen closes; on failure the message is
 * shown and the screen stays open, so the user can edit and retry.
 */
package com.seldelio.forum.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.RSAUtils;

import java.util.HashMap;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseTopActivity {

    private EditText old_password;
    private EditText new_password;
    private EditText confirm_password;
    private Button btn_confirm;
    private CommonRequest commonRequest;

    @Override
    public void initData() {
        super.initData();
        commonRequest = new CommonRequest(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_update_password;
    }

    @Override
    public void findView() {
        super.findView();
        old_password = (EditText) findViewById(R.id.old_password);
        new_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        btn_confirm = (Button) findViewById(R.id.btn_login);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassword();
            }
        });
    }

    /**
     * All three values are sent as typed, each encrypted on its own, so whether they are empty or
     * match is judged only by the server's reply.
     */
    private void updatePassword() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[current_password]", RSAUtils.encryptByPublic(old_password.getText().toString()));
        hashMap.put("form[password]", RSAUtils.encryptByPublic(new_password.getText().toString()));
        hashMap.put("form[password_confirmation]", RSAUtils.encryptByPublic(confirm_password.getText().toString()));
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object t) {
                // The callback may run off the main thread, so the toast and finish are posted to
                // the UI thread.
                UpdatePasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void loadFailure(final String msg) {
                UpdatePasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, BaseResponseHeader.class, "account/passwords/update.json", hashMap);
    }
}
