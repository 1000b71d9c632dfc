/*
 * Builds the settings screen, where findView binds each row to its handler and fills in the
 * version and cache labels. Cache size is measured on a worker thread and posted back to the UI
 * thread. The update row compares the server version from the stored MobileSystemInitBean with the
 * installed version code; checkUpdateApk then picks a forced or optional dialog, and updateAppBar
 * downloads the package behind a progress bar and passes it to the system installer. Logout posts
 * a session deletion through the CommonRequest made in initData. On success it clears local login
 * state, returns a result and opens the login screen.
 */
package com.seldelio.forum.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.activity.common.WebActivity;
import com.seldelio.forum.activity.login.LoginActivity;
import com.seldelio.forum.listener.ReqProgressCallBack;
import com.seldelio.forum.mode.MobileSystemInitBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.utils.DownFileUtils;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.DeviceInfoUtil;
import com.seldelio.forum.utils.FileCache;
import com.seldelio.forum.utils.LogByForum;
import com.seldelio.forum.view.DialogContainerUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class SettingActivity extends BaseTopActivity {

    private TextView notice;
    private TextView quit;
    private RelativeLayout about_rl;
    private RelativeLayout update_rl;
    private RelativeLayout clear_cache_rl;
    private RelativeLayout set_rl;
    private RelativeLayout push_rl;
    private RelativeLayout password_rl;
    private RelativeLayout blacklist_rl;

    private TextView cache_size;
    private TextView updateNotice;
    /**
     * Server init data read from local storage in findView; it is null when nothing was stored, in
     * which case checkUpdateApk tries to load it again.
     */
    private MobileSystemInitBean mobileSystemInit;
    /**
     * Created in initData with the application context and used only by the logout request.
     */
    private CommonRequest commonRequest;

    @Override
    public int getContentView() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData() {
        super.initData();
        commonRequest = new CommonRequest(getApplicationContext());
    }

    @Override
    public void findView() {
        super.findView();
        password_rl = (RelativeLayout) findViewById(R.id.password_rl);
        blacklist_rl = (RelativeLayout) findViewById(R.id.blacklist_rl);
        set_rl = (RelativeLayout) findViewById(R.id.set_rl);
        push_rl = (RelativeLayout) findViewById(R.id.push_rl);
        update_rl = (RelativeLayout) findViewById(R.id.update_rl);

        clear_cache_rl = (RelativeLayout) findViewById(R.id.clear_cache_rl);
        cache_size = (TextView) findViewById(R.id.cache_size);
        updateNotice = (TextView) findViewById(R.id.updateNotice);
        about_rl = (RelativeLayout) findViewById(R.id.about_rl);
        quit = (TextView) findViewById(R.id.quit);
        notice = (TextView) findViewById(R.id.notice);

        password_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AccountPasswordActivity.class);
                startActivity(intent);
            }
        });
        blacklist_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BlackListActivity.class);
                startActivity(intent);
            }
        });

        update_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row hides the notice and saves that it should no longer show,
                // whether or not an update is found.
                checkUpdateApk();
                notice.setVisibility(View.GONE);
                ProjectSetingPreUtil.getInstance(getApplicationContext()).setShowUpdate(false);
            }
        });
        // Measuring the cache runs off the main thread, and the label is set through runOnUiThread
        // because views may only be changed from the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String size = FileCache.getCacheSize(getApplicationContext());
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cache_size.setText(size);
                    }
                });
            }
        }).start();
        clear_cache_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set to 0KB directly rather than measured again after clearing.
                cache_size.setText("0KB");
                FileCache.clear(getApplicationContext());
            }
        });
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = DialogContainerUtils.createProgressDialog(SettingActivity.this);
                DialogContainerUtils.showProgressDialog(progressDialog);
                // The sessions endpoint is reached by POST with a _method override of delete, so
                // the server treats the request as a session deletion.
                HashMap<String, String> body = new HashMap<String, String>();
                body.put("_method", "delete");
                // Null is passed where UpdatePasswordActivity passes a response class.
                commonRequest.postCommonRequest(new CommonRequestDelegate() {
                    @Override
                    public void loadSuccess(Object t) {
                        // Callbacks may arrive off the main thread, so all UI work is posted back
                        // to it.
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The login flag and the stored user are cleared before the screen
                                // finishes, so the next screen sees a logged-out state.
                                UserInfoPreUtil.getInstance(getApplicationContext()).setLogin(false);
                                UserBean.delLocalInstance(getApplicationContext());
                                DialogContainerUtils.dismissProgressDialog(progressDialog);
                                // The launching intent is returned with isEdit set to true and
                                // RESULT_OK, so the caller can react to the logout.
                                Intent intent = getIntent();
                                intent.putExtra("isEdit", true);
                                setResult(RESULT_OK, intent);
                                finish();
                                DialogContainerUtils.dismissProgressDialog(progressDialog);
                                Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(loginIntent);
                            }
                        });
                    }

                    @Override
                    public void loadFailure(String msg) {
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogContainerUtils.dismissProgressDialog(progressDialog);
                            }
                        });
                    }
                }, null, "account/sessions/destroy.json", body);
            }
        });
        about_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached init data is read again on each click; if none is stored, the click
                // does nothing.
                MobileSystemInitBean systemInitBean = MobileSystemInitBean.getLocalInstance(getApplicationContext());
                if (systemInitBean != null) {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("url", systemInitBean.getBody().getAbout_url());
                    startActivity(intent);
                }
            }
        });
        push_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PushSettingActivity.class);
                startActivity(intent);
            }
        });
        title.setText("设置");
        TextView versionName = (TextView) findViewById(R.id.versionName);
        // Debug builds show the version name and code joined by &, for example v1.2&12; other
        // builds show only the name.
        if (LogByForum.DEBUG) {
            versionName.setText("v" + DeviceInfoUtil.getAppVersionName(this) + "&" + DeviceInfoUtil.getAppVersionCode(this));
        } else {
            versionName.setText(DeviceInfoUtil.getAppVersionName(this));
        }
        mobileSystemInit = MobileSystemInitBean.getLocalInstance(getApplicationContext());
        // A missing init record counts as version 0, so it never exceeds the installed code and
        // the label reads as up to date.
        int versionCode = mobileSystemInit == null ? 0 : mobileSystemInit.getBody().getAndroid().getVersion_value(); //从服务器获取的
        if (versionCode > DeviceInfoUtil.getAppVersionCode(getApplicationContext())) {
            updateNotice.setText("有最新版本,点击更新");
        } else {
            updateNotice.setText("已经是最新版本");
        }
        // The notice follows a stored flag, which the update row's click handler clears.
        boolean showUpdate = ProjectSetingPreUtil.getInstance(this).isShowUpdate();
        notice.setVisibility(showUpdate ? View.VISIBLE : View.GONE);
    }

    /**
     * If the stored server version is higher than the installed code, force_update chooses the
     * dialog. The single-button dialog starts the download on any dismissal, while the two-button
     * dialog downloads only when confirmed. For example, server 12 against installed 11 shows a
     * dialog, while 11 against 11 shows the toast.
     */
    private void checkUpdateApk() {
        if (mobileSystemInit == null) mobileSystemInit = MobileSystemInitBean.getLocalInstance(getApplicationContext());
        if (mobileSystemInit != null) {
            int versionCode = 0; //从服务器获取的
            // Any exception while reading the nested fields leaves versionCode at 0, which falls
            // through to the already-latest toast.
            try {
                versionCode = mobileSystemInit.getBody().getAndroid().getVersion_value();
            } catch (Exception e) {
                // ignore
            }
            if (versionCode > DeviceInfoUtil.getAppVersionCode(getApplicationContext())) {
                if (mobileSystemInit.getBody().getAndroid().isForce_update()) {
                    DialogContainerUtils.createSingleDialog(this, "强制升级", mobileSystemInit.getBody().getAndroid().getDescription(), new DialogContainerUtils.AlertDialogDismissListener() {
                        @Override
                        public void dismiss(boolean isConfirm) {
                            updateAppBar(mobileSystemInit.getBody().getAndroid().getUrl());
                        }
                    });
                } else {
                    DialogContainerUtils.createDialog(this, "是否升级", mobileSystemInit.getBody().getAndroid().getDescription(), new DialogContainerUtils.AlertDialogDismissListener() {
                        @Override
                        public void dismiss(boolean isConfirm) {
                            if (isConfirm) {
                                updateAppBar(mobileSystemInit.getBody().getAndroid().getUrl());
                            }
                        }
                    });
                }
            } else {
                Toast.makeText(getApplicationContext(), "已经是最新版本了", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "已经是最新版本了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param downUrl 下载地址
     */
    private void updateAppBar(String downUrl) {
        // The dialog is configured, the download is started, and the dialog is then shown. It
        // cannot be cancelled, so it stays until onFinish dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("正在下载");
        dialog.setCancelable(false);
        dialog.setMax(100);
        DownFileUtils.downLoadFile(downUrl, FileCache.getCacheDir(this).getAbsolutePath(), new ReqProgressCallBack() {
            @Override
            public void onProgress(long total, long progress) {
                DecimalFormat df = new DecimalFormat("#");
                // Progress becomes a whole percentage: 250 of 1000 bytes gives 25.0, which the #
                // pattern formats as 25 and which parses back to an int within the maximum of 100.
                String numPro = df.format(((float) progress / total) * 100);
                dialog.setProgress(Integer.parseInt(numPro));
            }

            @Override
            public void onFinish(boolean isSuccess, File downFile) {
                dialog.dismiss();
                if (isSuccess) {
                    // A successful download is opened with ACTION_VIEW and the package archive
                    // MIME type, so the system installer handles the file.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + downFile.getAbsolutePath()), "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    // The failure toast is posted to the UI thread because the callback may run on
                    // a worker thread.
                    SettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "网络貌似出了点小问题, 请稍后重试.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        dialog.show();
    }
}
