/*
 * Shows the account's login settings: the starred email, plus WeChat and QQ binding state on two
 * switches that bind or unbind those logins. initData loads the login info behind a progress
 * dialog, and on success setData fills the views that findView looked up and attaches the switch
 * listeners. Turning a switch on runs bind, then oauthComplete (both through the Umeng API), then
 * authorizeAccount, which posts the bind form. Turning one off asks for confirmation, then unBind
 * posts the delete. Whenever a step fails or is cancelled, the switch is moved back through
 * resetSwitch, whose resetting flag keeps the listeners from reacting to that change.
 */
package com.seldelio.forum.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.AccountInfoLoginsBean;
import com.seldelio.forum.mode.AccountOauthAuthorizeBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.LogByForum;
import com.seldelio.forum.utils.RSAUtils;
import com.seldelio.forum.view.DialogContainerUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class AccountPasswordActivity extends BaseTopActivity {

    private RelativeLayout update_rl;
    private TextView qq_status, email, phoneNumber, weixin_status;
    /**
     * Shared by the initial load and the bind flow; it is shown while a request runs and dismissed
     * in that request's callbacks.
     */
    private ProgressDialog progressDialog;
    private CommonRequest commonRequest;
    private Switch qq_switch;

    private Switch weixin_switch;
    /**
     * Response of the login-info request. setData reads the binding flags from it and unBind reads
     * the stored strategy ids, with oauth entry 0 used for WeChat and entry 1 for QQ.
     */
    private AccountInfoLoginsBean loginsBean;
    // True while the screen itself moves a switch back, so the switch listeners start no bind or
    // unbind for it.
    private boolean resetting;

    @Override
    public void initData() {
        super.initData();
        title.setText("账号密码");
        umShareAPI = UMShareAPI.get(this);
        commonRequest = new CommonRequest(this);
        progressDialog = DialogContainerUtils.createProgressDialog(this, "请稍后...");
        DialogContainerUtils.showProgressDialog(progressDialog);
        // The login info is loaded once. setData runs on the UI thread only after success, so if
        // this request fails the switches never get listeners; either outcome dismisses the
        // dialog.
        commonRequest.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                loginsBean = (AccountInfoLoginsBean) obj;
                AccountPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                AccountPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, AccountInfoLoginsBean.class, "account/infos/login_infos.json");

    }

    private void setData() {
        // Any exception while reading the starred email leaves the label with its layout text.
        try {
            email.setText(loginsBean.getBody().getLogin_email().getValue_starred());
        } catch (Exception e) {
        }

        // The checked states are set here before the listeners below are attached, so showing the
        // stored state starts no bind or unbind. With fewer than two oauth entries, get throws
        // IndexOutOfBoundsException.
        if (loginsBean.getBody().getOauth_logins().get(0).isAlready()) {
            weixin_status.setText("已绑定");
            weixin_switch.setChecked(true);
        } else {
            weixin_status.setText("未绑定");
            weixin_switch.setChecked(false);
        }

        if (loginsBean.getBody().getOauth_logins().get(1).isAlready()) {
            qq_status.setText("已绑定");
            qq_switch.setChecked(true);
        } else {
            qq_status.setText("未绑定");
            qq_switch.setChecked(false);
        }
        if (!(loginsBean.getBody().getOauth_logins().get(0).isBindable() && loginsBean.getBody().getOauth_logins().get(0).isBindable())) {
            qq_switch.setEnabled(false);
        }
        if (!(loginsBean.getBody().getOauth_logins().get(1).isUnbindable() && loginsBean.getBody().getOauth_logins().get(1).isUnbindable())) {
            weixin_switch.setEnabled(false);
        }

        qq_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A revert made by resetSwitch also lands here; returning keeps a reverted switch
                // from starting another bind or unbind.
                if (resetting) {
                    return;
                }
                if (isChecked) {
                    bind(SHARE_MEDIA.QQ);
                } else {
                    // Unchecking only asks for confirmation at first. On confirm, the unbind
                    // request goes out and the switch stays off; on cancel, it is put back on
                    // without firing this listener.
                    DialogContainerUtils.createDialog(AccountPasswordActivity.this, "是否解除绑定", new DialogContainerUtils.AlertDialogDismissListener() {
                        @Override
                        public void dismiss(boolean isConfirm) {
                            if (isConfirm) {
                                unBind("qq");
                                qq_switch.setChecked(false);
                            } else {
                                resetSwitch(qq_switch, true);
                            }
                        }
                    });
                }
            }
        });
        weixin_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (resetting) {
                    return;
                }
                if (isChecked) {
                    bind(SHARE_MEDIA.WEIXIN);
                } else {
                    DialogContainerUtils.createDialog(AccountPasswordActivity.this, "是否解除绑定", new DialogContainerUtils.AlertDialogDismissListener() {
                        @Override
                        public void dismiss(boolean isConfirm) {
                            if (isConfirm) {
                                unBind("wechat");
                                weixin_switch.setChecked(false);
                            } else {
                                resetSwitch(weixin_switch, true);
                            }
                        }
                    });
                }
            }
        });
        // The row opens the password change screen.
        update_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Sends an unbind as a POST with _method set to delete. "wechat" reads oauth entry 0 and "qq"
     * entry 1. The stored id goes through decryptByPublic and then encryptByPublic; if either
     * throws, the body is sent without form[strategy_id].
     */
    private void unBind(String loginType) {
        HashMap<String, String> body = new HashMap<>();
        body.put("_method", "delete");
        body.put("form[strategy_type_key]", loginType);
        try {
            if (loginType.equals("wechat")) {
                body.put("form[strategy_id]", RSAUtils.encryptByPublic(RSAUtils.decryptByPublic(loginsBean.getBody().getOauth_logins().get(0).getOauth_info().getStrategy_id())));
            } else if (loginType.equals("qq")) {
                body.put("form[strategy_id]", RSAUtils.encryptByPublic(RSAUtils.decryptByPublic(loginsBean.getBody().getOauth_logins().get(1).getOauth_info().getStrategy_id())));
            }
        } catch (Exception e) {
        }
        // Any login type other than "qq" updates the WeChat switch and label.
        final Switch unbindSwitch = loginType.equals("qq") ? qq_switch : weixin_switch;
        final TextView unbindStatus = loginType.equals("qq") ? qq_status : weixin_status;
        // No response type is passed, so loadSuccess ignores its argument and treats any success
        // as unbound.
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                AccountPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the label changes here, because the switch was already turned off
                        // when the user confirmed. A failed request turns the switch back on.
                        unbindStatus.setText("未绑定");
                    }
                });
            }

            @Override
            public void loadFailure(final String msg) {
                AccountPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetSwitch(unbindSwitch, true);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, null, "account/oauth/unbind.json", body);
    }


    @Override
    public void findView() {
        super.findView();
        email = (TextView) findViewById(R.id.email);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        qq_status = (TextView) findViewById(R.id.qq_status);
        weixin_status = (TextView) findViewById(R.id.weixin_status);
        update_rl = (RelativeLayout) findViewById(R.id.update_rl);
        qq_switch = (Switch) findViewById(R.id.qq_switch);
        weixin_switch = (Switch) findViewById(R.id.weixin_switch);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_account_password;
    }

    /**
     * Set in initData, and used by bind and oauthComplete, so neither may run before initData.
     */
    protected UMShareAPI umShareAPI;

    /** Moves a switch back to the state shown before the user's change, without its listener. */
    private void resetSwitch(Switch bindSwitch, boolean checked) {
        // setChecked calls the listener synchronously, so raising the flag around this one call is
        // enough. A call with the switch's current state fires no listener at all.
        resetting = true;
        bindSwitch.setChecked(checked);
        resetting = false;
    }


    /**
     * Starts Umeng OAuth for the platform. A result map hands its access_token and unionid to
     * oauthComplete; a null map does nothing and leaves the switch on. An error or cancel turns
     * the QQ or WeChat switch off quietly, and any other platform changes nothing.
     */
    private void bind(SHARE_MEDIA platform) {
        umShareAPI.doOauthVerify(AccountPasswordActivity.this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (map != null) {
                    LogByForum.i(map.toString());
                    oauthComplete(share_media, map.get("access_token"), map.get("unionid"));
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                LogByForum.i("bind error");
                if (share_media == SHARE_MEDIA.QQ) {
                    resetSwitch(qq_switch, false);
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    resetSwitch(weixin_switch, false);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LogByForum.i("bind cancel");
                if (share_media == SHARE_MEDIA.QQ) {
                    resetSwitch(qq_switch, false);
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    resetSwitch(weixin_switch, false);
                }
            }
        });
    }

    /**
     * Fetches the platform profile and then sends the bind request. An error or a cancel at this
     * step turns that platform's switch back off.
     */
    private void oauthComplete(SHARE_MEDIA platform, final String access_token, final String unionid) {

        umShareAPI.getPlatformInfo(AccountPasswordActivity.this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int i, Map<String, String> map) {
                if (map != null) {
                    LogByForum.i(map.toString());
                    // WeChat binds with the unionid from the OAuth step, QQ with the openid from
                    // this profile map; both send the OAuth access token. The progress dialog is
                    // posted to the UI thread after the request is sent, and authorizeAccount's
                    // callbacks dismiss it.
                    if (SHARE_MEDIA.WEIXIN == shareMedia) {//微信
                        authorizeAccount("wechat", unionid, access_token);
                        AccountPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogContainerUtils.showProgressDialog(progressDialog);
                            }
                        });

                    } else if (SHARE_MEDIA.QQ == shareMedia) {//qq
                        authorizeAccount("qq", map.get("openid"), access_token);
                        AccountPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogContainerUtils.showProgressDialog(progressDialog);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int i, Throwable throwable) {
                resetSwitch(shareMedia == SHARE_MEDIA.QQ ? qq_switch : weixin_switch, false);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int i) {
                resetSwitch(shareMedia == SHARE_MEDIA.QQ ? qq_switch : weixin_switch, false);
            }
        });
    }


    /**
     * Posts a bind form with the login type and the RSA-encrypted strategy id and token, then sets
     * that type's switch and label from the reply. Any type other than "qq" maps to the WeChat
     * views.
     */
    private void authorizeAccount(String loginType, String strategyId, String token) {
        HashMap<String, String> body = new HashMap<>();
        body.put("form[usage_key]", "bind");
        body.put("form[strategy_type_key]", loginType);
        body.put("form[strategy_id]", RSAUtils.encryptByPublic(strategyId));
        body.put("form[access_token]", RSAUtils.encryptByPublic(token));
        final Switch bindSwitch = loginType.equals("qq") ? qq_switch : weixin_switch;
        final TextView bindStatus = loginType.equals("qq") ? qq_status : weixin_status;
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                final AccountOauthAuthorizeBean bean = (AccountOauthAuthorizeBean) obj;
                AccountPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        // Only result_key "binded" counts as success. Any other key, like a failed
                        // request, turns the switch off quietly and shows the unbound label.
                        if (bean.getBody().getResult_key().equals("binded")) {
                            Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_LONG).show();
                            // The switch is already on from the user's tap, so this changes
                            // nothing and fires no listener.
                            bindSwitch.setChecked(true);
                            bindStatus.setText("已绑定");
                        } else {
                            resetSwitch(bindSwitch, false);
                            bindStatus.setText("未绑定");
                            Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            @Override
            public void loadFailure(String msg) {
                AccountPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetSwitch(bindSwitch, false);
                        bindStatus.setText("未绑定");
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_LONG).show();
                    }
                });

            }
        }, AccountOauthAuthorizeBean.class, "account/oauth/authorize.json", body);


    }
}
