/*
 * Runs a single pick-and-save flow: the constructor calls show, which lists the group names in a
 * single-choice dialog and records the tapped row in checkedIndex. 确定 maps that index back to the
 * group's uuid, and update posts it with the account uuid through CommonRequest; the result only
 * comes back as a toast. Each instance shows one dialog, so another attempt needs a new instance.
 */
package com.seldelio.forum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.mode.ContactGroupsBean;
import com.seldelio.forum.network.CommonRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Puts a followed account into one of the user's contact groups. The constructor shows the list
 * of groups; 确定 posts the choice to account/contact_groups/update_account.json.
 */
public class FollowAccountUpdateDialog {

    private Activity activity;
    private ArrayList<ContactGroupsBean.GroupsBean> groups;
    private String accountUuid;
    /**
     * -1 means nothing is picked yet. setSingleChoiceItems also receives this value, so no row
     * starts checked.
     */
    private int checkedIndex = -1;

    public FollowAccountUpdateDialog(Activity activity, ArrayList<ContactGroupsBean.GroupsBean> groups, String accountUuid) {
        this.activity = activity;
        this.groups = groups;
        this.accountUuid = accountUuid;
        show();
    }

    private void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("设置分组");
        // Null or empty groups get a dialog with only a message, and no request is ever sent.
        if (groups == null || groups.size() == 0) {
            builder.setMessage("暂无分组");
            builder.setPositiveButton("确定", null);
            builder.create().show();
            return;
        }
        String[] names = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            // names[i] lines up with groups.get(i), which lets the chosen index pick the uuid
            // later.
            names[i] = groups.get(i).getName();
        }
        builder.setSingleChoiceItems(names, checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedIndex = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With nothing picked, a toast appears and no request is sent.
                if (checkedIndex < 0) {
                    Toast.makeText(activity, "请选择分组", Toast.LENGTH_SHORT).show();
                    return;
                }
                update(groups.get(checkedIndex).getUuid());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void update(String groupUuid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("form[account_uuid]", accountUuid);
        map.put("form[group_uuid]", groupUuid);
        new CommonRequest(activity).postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                showToast("分组已更新");
            }

            @Override
            public void loadFailure(String msg) {
                // The failure message is shown exactly as the request reports it.
                showToast(msg);
            }
        }, null, "account/contact_groups/update_account.json", map);
    }

    private void showToast(final String msg) {
        // Request callbacks may arrive off the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
