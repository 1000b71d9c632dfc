/*
 * Runs the startup chain: it refreshes cached topic data, fetches system settings, may offer an
 * app update, then opens the main or login screen. The navigation-tree check and the topic-tree
 * check start side by side in initData. Only the topic-tree branch (treeUpdateAt or getTree) goes
 * on to initSystem. initSystem's callbacks move to the UI thread and call checkUpdateApk. That
 * method either shows an update dialog, whose choices lead to updateAppBar or toMainActivity, or
 * goes straight to toMainActivity. The navigation-tree requests never move the chain forward.
 */
package com.seldelio.forum.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseActivity;
import com.seldelio.forum.activity.login.LoginActivity;
import com.seldelio.forum.listener.ReqProgressCallBack;
import com.seldelio.forum.mode.MobileSystemInitBean;
import com.seldelio.forum.mode.TopicNavigationsTreeBean;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.mode.TopicRecordsTreeUpdateBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.utils.DownFileUtils;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.utils.DeviceInfoUtil;
import com.seldelio.forum.utils.FileCache;
import com.seldelio.forum.utils.NetWorkUtil;
import com.seldelio.forum.utils.TimeUtils;
import com.seldelio.forum.utils.TopicTreeUtils;
import com.seldelio.forum.view.DialogContainerUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {

    private CommonRequest request;
    /**
     * Stays null until initSystem succeeds. checkUpdateApk treats null as having no version
     * information and goes straight to the next screen.
     */
    private MobileSystemInitBean mobileSystemInit;

    @Override
    public void findView() {

    }

    @Override
    public void initData() {
        request = new CommonRequest(getApplicationContext());
        // A cached tree that has a body is checked against the server's timestamp. Otherwise the
        // tree is fetched again in full. Neither path waits for the other branch.
        TopicNavigationsTreeBean bean = TopicTreeUtils.getNavigationsTree(getApplicationContext());
        if (bean != null && bean.getBody() != null){
            try {
                treeNavigationsUpdateAt(bean.getBody().getUpdated_at());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            getNavigationsTree();
        }

        // With no cached topic tree, getTree fetches one. With a cached tree, its category
        // timestamp decides whether to fetch again. Both routes end in initSystem.
        TopicRecordsTreeBean treeBean = TopicTreeUtils.getTree(getApplicationContext());
        if (treeBean == null){
            getTree();
        }else {
            try {
                treeUpdateAt(treeBean.getBody().getCategory().getUpdated_at());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void initSystem(){
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object data) {
                mobileSystemInit = (MobileSystemInitBean)data;

                // loadSuccess is not assumed to run on the main thread, and checkUpdateApk builds
                // dialogs, so the call is posted to the UI thread. The failure path does the same,
                // so startup still moves on when offline.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdateApk();
                    }
                });
            }

            @Override
            public void loadFailure(String errorMsg) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdateApk();
                    }
                });

            }
        }, MobileSystemInitBean.class, "mobile/system/init.json");
    }

    private void treeUpdateAt(final String localTime) throws ParseException {
        HashMap<String, String> param = new HashMap<>();
        // The cached updated_at string is sent as query[timestamp], and the same string is parsed
        // again when the reply is compared.
        param.put("query[timestamp]", localTime);
        request.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object data) {
                long oldTime = TimeUtils.getTimeMs(localTime);

                TopicRecordsTreeUpdateBean bean = (TopicRecordsTreeUpdateBean) data;
                String update = bean.getBody().getTree().getUpdated_at();
                long newTime = TimeUtils.getTimeMs(update);

                // The tree is fetched again only if the server's time is strictly later. For
                // example, a cached 10:00 against a server 10:05 calls getTree, which then calls
                // initSystem. Equal or earlier times skip straight to initSystem.
                if (newTime > oldTime){
                    getTree();
                }else {
                    initSystem();
                }
            }

            @Override
            public void loadFailure(String errorMsg) {
                // A failed check still moves the chain forward, keeping the cached tree.
                initSystem();
            }
        }, TopicRecordsTreeUpdateBean.class, "topic/records/tree_updated_at.json", param);
    }

    private void treeNavigationsUpdateAt(final String localTime) throws ParseException {
        HashMap<String, String> param = new HashMap<>();
        param.put("query[timestamp]", localTime);
        request.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object data) {
                // The same timestamp comparison as treeUpdateAt, but only a strictly newer server
                // time leads to a fetch. A failure does nothing, and neither outcome continues
                // startup.
                long oldTime = TimeUtils.getTimeMs(localTime);

                TopicRecordsTreeUpdateBean bean = (TopicRecordsTreeUpdateBean) data;
                String update = bean.getBody().getTree().getUpdated_at();
                long newTime = TimeUtils.getTimeMs(update);

                if (newTime > oldTime){
                    getNavigationsTree();
                }
            }

            @Override
            public void loadFailure(String errorMsg) {
            }
        }, TopicRecordsTreeUpdateBean.class, "topic/navigations/tree_updated_at.json", param);
    }

    //获取频道树形列表
    private void getTree(){
        HashMap<String, String> param = new HashMap<>();
        param.put("query[depth]", "-1");
        param.put("query[catelog_keys]", "category,property,quality");
        request.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object data) {
                // Both outcomes move on to initSystem, so a failed tree fetch does not block
                // startup.
                initSystem();
            }

            @Override
            public void loadFailure(String errorMsg) {
                initSystem();
            }
        }, TopicRecordsTreeBean.class, "topic/records/trees.json", param);
    }

    //获取全部频道
    private void getNavigationsTree(){
        // Both callbacks are empty, so the outcome of this request never reaches the startup
        // chain.
        request.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object data) {
            }

            @Override
            public void loadFailure(String errorMsg) {

            }
        }, TopicRecordsTreeBean.class, "topic/navigations/tree.json");
    }

    private void toMainActivity(){
        // preUtil comes from BaseActivity. A logged-in user goes to MainActivity, anyone else to
        // LoginActivity.
        if (preUtil.isLogin()){
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        // Finishing takes the splash screen off the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    @Override
    public int getContentView() {

        return R.layout.activity_splash;
    }

    private void checkUpdateApk(){
        if (mobileSystemInit != null){

            // If any part of the server data is missing, the lookup throws, the exception is
            // swallowed and the code stays 0. A 0 never exceeds a positive installed code, so no
            // update is offered.
            int netUpdateCode = 0;
            try {
                netUpdateCode = mobileSystemInit.getBody().getAndroid().getVersion_value();
            }catch (Exception e){

            }

            int localUpdateCode = DeviceInfoUtil.getAppVersionCode(getApplicationContext());

            // An update is offered only when the server's code is strictly higher: server 12
            // against installed 11 offers one, while 11 against 11 does not.
            if (netUpdateCode > localUpdateCode){
                //wifi 下弹框提示升级；非 wifi 下只有强制升级才弹框，否则进入主页后由红点提示手动升级
                if (NetWorkUtil.isWifiConnected(getApplicationContext())){
                    // The forced dialog has a single button, and its dismiss always starts the
                    // download, so this path never reaches toMainActivity.
                    if (mobileSystemInit.getBody().getAndroid().isForce_update()){
                        DialogContainerUtils.createSingleDialog(SplashActivity.this, "强制升级",mobileSystemInit.getBody().getAndroid().getDescription(), new DialogContainerUtils.AlertDialogDismissListener() {
                            @Override
                            public void dismiss(boolean isConfirm) {
                                updateAppBar(mobileSystemInit.getBody().getAndroid().getUrl());
                            }
                        });
                    }else {
                        DialogContainerUtils.createDialog(SplashActivity.this, "是否升级",mobileSystemInit.getBody().getAndroid().getDescription(), new DialogContainerUtils.AlertDialogDismissListener() {
                            @Override
                            public void dismiss(boolean isConfirm) {
                                // Confirming downloads the update. Declining carries on to the
                                // next screen, and the red dot set below stays as a reminder.
                                if (isConfirm){
                                    updateAppBar(mobileSystemInit.getBody().getAndroid().getUrl());
                                }else {
                                    toMainActivity();
                                }
                            }
                        });
                    }
                }else {
                    if (mobileSystemInit.getBody().getAndroid().isForce_update()){
                        DialogContainerUtils.createSingleDialog(SplashActivity.this, "强制升级",mobileSystemInit.getBody().getAndroid().getDescription(), new DialogContainerUtils.AlertDialogDismissListener() {
                            @Override
                            public void dismiss(boolean isConfirm) {
                                updateAppBar(mobileSystemInit.getBody().getAndroid().getUrl());
                            }
                        });
                    }else {
                        toMainActivity();
                    }
                }
                // Set whenever a newer version exists, whichever branch ran. The dialogs do not
                // block, so this is written before the user answers. MainActivity.onResume reads
                // the flag to show the red dot.
                ProjectSetingPreUtil.getInstance(getApplicationContext()).setShowUpdate(true);
            }else {
                // No newer version: a red dot left from an earlier offer goes away.
                ProjectSetingPreUtil.getInstance(getApplicationContext()).setShowUpdate(false);
                toMainActivity();
            }
        }else {
            toMainActivity();
        }

    }

    private void updateAppBar(String downUrl){

        // The bar runs from 0 to 100 to match the percentages from onProgress. Because it cannot
        // be cancelled, the user cannot back out of the download.
        final ProgressDialog dialog = new ProgressDialog(SplashActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
        dialog.setTitle("正在下载");
        dialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        dialog.setMax(100);// 设置进度条的最大值
        // The APK is saved in the same FileCache directory that FormApplication gives to the image
        // disk cache.
        DownFileUtils.downLoadFile(downUrl, FileCache.getCacheDir(this).getAbsolutePath(), new ReqProgressCallBack() {

            @Override
            public void onProgress(long total, long num) {
                // The "#" pattern rounds the percentage to a whole number. For example, 512 of
                // 2048 bytes gives 25.0, formatted as "25", so setProgress(25).
                DecimalFormat formatter = new DecimalFormat("#");
                String percent = formatter.format((float)num / total * 100);
                dialog.setProgress(Integer.parseInt(percent));
            }

            @Override
            public void onFinish(boolean success, File destFile) {
                dialog.dismiss();
                // The installer opens only when the download succeeded and the file passes the
                // signature check. Every other outcome shows a retry toast, which is posted to the
                // UI thread.
                if (success && isSignedLikeThisApp(destFile)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + destFile.getAbsolutePath()), "application/vnd.android.package-archive");
                    startActivity(intent);
                }else {
                    runOnUiThread(new Runnable() {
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

    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name and has a signature array equal to the installed one. Arrays.equals
     * requires the same length and order. An unparseable file gives a null archive and returns
     * false. A NameNotFoundException while reading this app's own package info also returns false.
     */
    private boolean isSignedLikeThisApp(File apk){
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
