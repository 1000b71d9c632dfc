/*
 * Shows another forum member's profile, fetched by the "uuid" intent extra, and lets the viewer
 * follow, block, blacklist, copy a link to, report, message or browse that member. findView binds
 * the views, opens a non-cancelable progress dialog and wires every click handler. initData then
 * asks AccountInfoShowWrap for the profile and, on success, stores it in userBean and fills the
 * views through setData on the UI thread. All handlers read userBean. The follow, block and
 * blacklist requests flip its flags only after the server answers, so each later toggle picks the
 * opposite endpoint. Network callbacks switch to the UI thread before touching views.
 */
package com.seldelio.forum.activity.userguide.other;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.activity.chat.ChatActivity;
import com.seldelio.forum.activity.posts.MyThemeActivity;
import com.seldelio.forum.activity.userguide.FollowMineActivity;
import com.seldelio.forum.adapter.CategoryRowAdapter;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.AccountInfoShowWrap;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.ViewReportWrap;
import com.seldelio.forum.view.popup.CommonPopupWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen built on BaseTopActivity, using the inherited title and rightText views and supplying its
 * layout through getContentView.
 */
public class UserDetailsActivity extends BaseTopActivity {
    private SimpleDraweeView header_iv;
    private TextView name;
    private ImageView sex;
    private TextView followNum, reverseFollowNum;
    private TextView userTitle;
    private TextView basic_level;
    private TextView devote_level;
    private LinearLayout userLabel;
    private Button sendMsgBtn;
    private Button followBtn;
    /**
     * Loaded profile, null until the load succeeds. It holds the follow, block and blacklist flags
     * that the handlers read and toggle.
     */
    private UserBean userBean;
    private CommonRequest commonRequest;
    /**
     * Rebuilt on each menu tap so its items match the current flags; popupOnclick dismisses it.
     */
    private CommonPopupWindow commonPopupWindow;
    /**
     * Shared by the initial load and every follow, block or blacklist request; findView makes it
     * non-cancelable so the user waits for each answer.
     */
    private ProgressDialog progressDialog;


    @Override
    public void initData() {
        super.initData();
        // The single request helper that the follow, block, blacklist and report actions all
        // reuse.
        commonRequest = new CommonRequest(this);
        // Without a uuid no profile can be requested, so only a toast is shown.
        if (getIntent().getStringExtra("uuid") == null) {
            Toast.makeText(getApplicationContext(), "UUID不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The profile arrives through a callback; both branches switch to the UI thread before
            // touching views or the dialog.
            AccountInfoShowWrap.infoShow(this, new CommonRequestDelegate() {
                @Override
                public void loadSuccess(Object obj) {
                    // Stored before posting to the UI thread, so setData reads this instance.
                    userBean = (UserBean) obj;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }

                @Override
                public void loadFailure(String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                            // Every button of this screen reads the profile, so without it the
                            // screen closes with the message it got back.
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }, getIntent().getStringExtra("uuid"));
        }
    }

    /**
     * Copies the profile into the views bound by findView, so it needs both findView and a set
     * userBean first. The avatar and nick name are written only when present, leaving the layout
     * defaults otherwise.
     */
    public void setData() {
        if (userBean.getBody().getAccount().getAvatar().getNormal() != null) {
            header_iv.setImageURI(userBean.getBody().getAccount().getAvatar().getNormal());
        }
        if (userBean.getBody().getAccount().getNick_name() != null) {
            name.setText(userBean.getBody().getAccount().getNick_name());
        }
        followNum.setText("关注了" + userBean.getBody().getAccount_info().getFollow_amount());
        reverseFollowNum.setText("被关注" + userBean.getBody().getAccount_info().getFollowed_amount());
        // The comparison is exact and case-sensitive, so a value such as "Female" falls through to
        // the unknown icon.
        if (userBean.getBody().getAccount().getGender().equals("female")) {
            sex.setImageResource(R.mipmap.sex_female);
        } else if (userBean.getBody().getAccount().getGender().equals("male")) {
            sex.setImageResource(R.mipmap.sex_male);
        } else {
            sex.setImageResource(R.mipmap.sex_unknow);
        }
        // An empty or null title hides the view instead of showing blank text.
        if (!TextUtils.isEmpty(userBean.getBody().getAccount_info().getTitle()))
            userTitle.setText(userBean.getBody().getAccount_info().getTitle());
        else {
            userTitle.setVisibility(View.GONE);
        }
        convertData();
        // Each level reads as the group name followed by its total score in brackets, e.g. a group
        // named Lv3 with 120 points gives "Lv3(120分)".
        basic_level.setText(userBean.getBody().getScore_data().getBasic_policy_group().getName() + "(" + userBean.getBody().getScore_data().getBasic_policy_group().getTotal_score() + "分)");
        devote_level.setText(userBean.getBody().getScore_data().getDevote_policy_group().getName() + "(" + userBean.getBody().getScore_data().getDevote_policy_group().getTotal_score() + "分)");
        // The viewer cannot message or follow their own account, so both buttons are hidden for
        // it.
        if (userBean.getBody().isMyself()) {
            sendMsgBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.GONE);
        } else {
            sendMsgBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.VISIBLE);
        }
        // The label tracks the followed flag; follow and unfollow rewrite it again after a
        // successful request.
        if (userBean.getBody().getAccount().isFollowed()) {
            followBtn.setText("取消关注");
        } else {
            followBtn.setText("+关注");
        }
    }

    /**
     * Turns at most the first eight related topics into name-only items and hands them to
     * CategoryRowAdapter to fill userLabel. With 11 topics count stays 8; with 3 it drops to 3;
     * with none, no item is built and an empty list is passed.
     */
    private void convertData() {
        ArrayList<ListItemBean> lists = new ArrayList<>();
        int count = 8;

        if (userBean.getBody().getRelated_topics().size() <= count) {
            count = userBean.getBody().getRelated_topics().size();
        }


        for (int i = 0; i < count; i++) {
            ListItemBean itemBean = new ListItemBean();
            itemBean.setName(userBean.getBody().getRelated_topics().get(i).getName());
            lists.add(itemBean);
        }
        CategoryRowAdapter.setAdapterByTextView(this, userLabel, lists, null);
    }

    /**
     * Shows the progress dialog that the profile load later dismisses, binds the views, and
     * attaches handlers that all read userBean when clicked, so they rely on the load having
     * succeeded.
     */
    @Override
    public void findView() {
        super.findView();
        progressDialog = DialogContainerUtils.createProgressDialog(this);
        progressDialog.setCancelable(false);
        DialogContainerUtils.showProgressDialog(progressDialog);
        title.setText("用户信息");
        header_iv = (SimpleDraweeView) findViewById(R.id.header_iv);
        name = (TextView) findViewById(R.id.name);
        sex = (ImageView) findViewById(R.id.sex);
        followNum = (TextView) findViewById(R.id.followNum);
        reverseFollowNum = (TextView) findViewById(R.id.reverseFollowNum);
        userTitle = (TextView) findViewById(R.id.userTitle);
        basic_level = (TextView) findViewById(R.id.basic_level);
        devote_level = (TextView) findViewById(R.id.devote_level);
        userLabel = (LinearLayout) findViewById(R.id.userLabel);
        sendMsgBtn = (Button) findViewById(R.id.sendMsgBtn);
        followBtn = (Button) findViewById(R.id.followBtn);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current flag picks the request, and the request updates the flag on success,
                // so a second tap undoes the first.
                if (userBean.getBody().getAccount().isFollowed()) {
                    unFollowOperation(userBean.getBody().getAccount().getUuid());
                } else {
                    followOperation(userBean.getBody().getAccount().getUuid());
                }
            }
        });
        findViewById(R.id.user_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole profile goes to the second detail screen as a Gson JSON string under
                // "jsonUser".
                Gson gson = new Gson();
                Intent intent = new Intent(getApplicationContext(), UserDetails2Activity.class);
                intent.putExtra("jsonUser", gson.toJson(userBean));
                startActivity(intent);
            }
        });
        findViewById(R.id.theme_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyThemeActivity.class);
                intent.putExtra("uuid", userBean.getBody().getAccount().getUuid());
                startActivity(intent);
            }
        });
        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen receives both the account uuid and the nick name.
                Intent intent = new Intent(UserDetailsActivity.this, ChatActivity.class);
                intent.putExtra("uuid", userBean.getBody().getAccount().getUuid());
                intent.putExtra("name", userBean.getBody().getAccount().getNick_name());
                startActivity(intent);
            }
        });
        // The two counters open separate lists for the same uuid: followNum the accounts this
        // member follows, reverseFollowNum the accounts following it.
        followNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OthersFollowActivity.class);
                intent.putExtra("uuid", userBean.getBody().getAccount().getUuid());
                startActivity(intent);
            }
        });
        reverseFollowNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FollowMineActivity.class);
                intent.putExtra("uuid", userBean.getBody().getAccount().getUuid());
                startActivity(intent);
            }
        });
        rightText.setVisibility(View.VISIBLE);
        rightText.setBackgroundResource(R.mipmap.message_menu);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built fresh from the current flags, so each label offers the
                // opposite of the present state; a blocked account, for example, shows the unblock
                // item. Copy link and report always come last.
                ArrayList<ListItemBean> items = new ArrayList<ListItemBean>();
                if (userBean.getBody().getAccount().isFollowed()) {
                    items.add(new ListItemBean("取消关注", null));
                } else {
                    items.add(new ListItemBean("关注", null));
                }
                if (userBean.getBody().getAccount().isBlocked()) {
                    items.add(new ListItemBean("取消屏蔽", null));
                } else {
                    items.add(new ListItemBean("屏蔽", null));
                }
                if (userBean.getBody().getAccount().isBlacked()) {
                    items.add(new ListItemBean("移除黑名单", null));
                } else {
                    items.add(new ListItemBean("加入黑名单", null));
                }
                items.add(new ListItemBean("复制链接", null));
                items.add(new ListItemBean("举报", null));
                commonPopupWindow = new CommonPopupWindow(UserDetailsActivity.this, popupOnclick, items);
                commonPopupWindow.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    private View.OnClickListener popupOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each popup item carries its position as a tag. The position maps to the order in
            // which the rightText handler builds items: 0 follow, 1 block, 2 blacklist, 3 copy
            // link, 4 report. Reordering that list means this switch must change with it.
            int index = Integer.valueOf(v.getTag(R.id.ViewTag_Index) + "");
            // Dismissed before acting so the menu is gone while the progress dialog shows.
            if (commonPopupWindow != null) {
                commonPopupWindow.dismiss();
            }
            switch (index) {
                case 0://关注
                    if (userBean.getBody().getAccount().isFollowed()) {
                        unFollowOperation(userBean.getBody().getAccount().getUuid());
                    } else {
                        followOperation(userBean.getBody().getAccount().getUuid());
                    }
                    break;
                case 1:
                    // The negated flag picks the endpoint: an unblocked account (false) sends
                    // true, so blockItemCreate calls create.json.
                    blockItemCreate(userBean.getBody().getAccount().getUuid(), !userBean.getBody().getAccount().isBlocked());
                    break;
                case 2:
                    blackItemCreate(userBean.getBody().getAccount().getUuid(), !userBean.getBody().getAccount().isBlacked());
                    break;
                case 3:
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the account's wap_url as plain text.
                    cm.setText(userBean.getBody().getAccount().getWap_url());
                    Toast.makeText(getApplicationContext(), "复制成功.", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Reporting is handed to ViewReportWrap with the type "account", the shared
                    // request helper and the root view as anchor.
                    new ViewReportWrap().getReportList(UserDetailsActivity.this, userBean.getBody().getAccount().getUuid(), "account", commonRequest, findViewById(R.id.rootView));
                    break;
            }
        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_user_details;
    }

    /**
     * Posts a follow request whose form field holds the loaded account's uuid. On success the
     * label and the followed flag change together, keeping button and menu in step. On failure
     * only the dialog closes, so the flag stays as before.
     */
    private void followOperation(String uuid) {    //关注
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[account_uuid]", userBean.getBody().getAccount().getUuid());
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        followBtn.setText("取消关注");
                        userBean.getBody().getAccount().setFollowed(true);
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, null, "follow/accounts/create.json", hashMap);
    }

    /**
     * Mirrors followOperation against the destroy endpoint. The extra _method field marks the POST
     * as a delete, the same marker the block and blacklist removals add.
     */
    private void unFollowOperation(String uuid) {    //取消关注
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[account_uuid]", userBean.getBody().getAccount().getUuid());
        hashMap.put("_method", "delete");
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        followBtn.setText("+关注");
                        userBean.getBody().getAccount().setFollowed(false);
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, null, "follow/accounts/destroy.json", hashMap);
    }

    /**
     * isCreate chooses between the create and destroy endpoints, adding the delete marker only for
     * destroy. The flag is set to isCreate only after success, so it follows the server's answer.
     * A failure shows the returned message and leaves the flag alone.
     */
    private void blockItemCreate(String uuid, boolean isCreate) { //屏蔽
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String, String> body = new HashMap<>();
        body.put("form[account_uuid]", uuid);
        String url;
        if (isCreate) {
            url = "account/block_items/create.json";
        } else {
            url = "account/block_items/destroy.json";
            body.put("_method", "delete");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // Once the activity is finishing, the callback skips all UI work.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userBean.getBody().getAccount().setBlocked(isCreate);
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }

            @Override
            public void loadFailure(String msg) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        }, null, url, body);
    }

    /**
     * Blacklist counterpart of blockItemCreate: the same endpoint choice and flag handling, but on
     * black_items and the blacked flag.
     */
    private void blackItemCreate(String uuid, boolean isCreate) { //黑名单
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String, String> body = new HashMap<>();
        body.put("form[account_uuid]", uuid);
        String url;
        if (isCreate) {
            url = "account/black_items/create.json";
        } else {
            url = "account/black_items/destroy.json";
            body.put("_method", "delete");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Updating the flag here lets the next menu open offer the opposite
                            // item.
                            userBean.getBody().getAccount().setBlacked(isCreate);
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }

            @Override
            public void loadFailure(String msg) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        }, null, url, body);
    }
}
