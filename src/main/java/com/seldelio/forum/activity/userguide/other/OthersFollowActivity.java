/*
 * Shows a paged list of the accounts another user follows, whose uuid arrives as the "uuid" intent
 * extra, and lets the viewer act on each one. The overrides give ListBaseActivity the GET URL,
 * query map and parse type. loadListSuccess stores or appends each page in accountsListBean, which
 * getListData, getTotal and bindView all read. Tapping a row's image stores its index in
 * currentPosition and opens a four-item menu, whose listener runs the report, block, blacklist or
 * follow action on the entry at that index. Each action posts a request, changes the entry's flag
 * on success and redraws the list.
 */
package com.seldelio.forum.activity.userguide.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.ListBaseActivity;
import com.seldelio.forum.mode.ContactGroupsBean;
import com.seldelio.forum.mode.FollowAccountsBean;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.ViewReportWrap;
import com.seldelio.forum.view.popup.CommonPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class OthersFollowActivity extends ListBaseActivity {

    /**
     * Index of the row whose menu was opened last; the menu builder, the menu listener and all
     * four actions read the entry at this index.
     */
    private int currentPosition;
    private CommonRequest commonRequest;
    private CommonPopupWindow commonPopupWindow;
    /**
     * Parsed first page with the entries of later pages appended; stays null until a first page
     * arrives.
     */
    private FollowAccountsBean accountsListBean;
    /**
     * One dialog shared by every action: shown when a request starts and dismissed on its reply.
     */
    private ProgressDialog progressDialog;

    /**
     * The picked view's index tag follows the order in which showPopupWindow adds items: 0 report,
     * 1 block toggle, 2 blacklist toggle, 3 follow toggle.
     */
    private View.OnClickListener popup = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (commonPopupWindow != null) {
                commonPopupWindow.dismiss();
            }
            // The tag is turned into text and parsed back, so it must hold an integer.
            int tag = Integer.valueOf(view.getTag(R.id.ViewTag_Index) + "");
            String uuid = view.getTag(R.id.ViewTag_UUID) + "";
            ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollow_accounts().getEntries().get(currentPosition);
            switch (tag) {
                case 0:
                    // Only the report path uses the uuid carried on the menu item; the three
                    // toggles take the uuid from the entry itself.
                    new ViewReportWrap().getReportList(OthersFollowActivity.this, uuid, "account", commonRequest, findViewById(R.id.rootView));
                    break;
                case 1:
                    // Each toggle sends the opposite of the entry's current flag, so a blocked
                    // entry is unblocked and any other entry is blocked.
                    if (accountsBean.isBlock()) {
                        blockItemCreate(accountsBean.getUuid(), false);
                    } else {
                        blockItemCreate(accountsBean.getUuid(), true);
                    }
                    break;
                case 2:
                    if (accountsBean.isBlack()) {
                        blackItemCreate(accountsBean.getUuid(), false);
                    } else {
                        blackItemCreate(accountsBean.getUuid(), true);
                    }
                    break;
                case 3:
                    if (accountsBean.isFollow()) {
                        unFollowOperation(accountsBean.getUuid());
                    } else {
                        followOperation(accountsBean.getUuid());
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containList = (RelativeLayout) findViewById(R.id.containList);
        commonRequest = new CommonRequest(this);
        commonRequest = new CommonRequest(this);
        title.setText("他关注的");
        // Built once here and reused by every action below.
        progressDialog = DialogContainerUtils.createProgressDialog(this);
        loadData();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_mine_follow;
    }

    @Override
    public ArrayList getListData() {
        // Returns the stored entries list itself, so pages appended in loadListSuccess show up in
        // the list returned here.
        return accountsListBean.getBody().getFollow_accounts().getEntries();
    }

    @Override
    public void loadListSuccess(Object obj) {
        // Page 1 replaces the whole bean, which drops older pages on a refresh. A later page adds
        // its entries to the stored list, e.g. page 2 with 20 entries grows 20 to 40. A later page
        // that arrives before any page 1 is dropped.
        if (page == 1) {
            accountsListBean = (FollowAccountsBean) obj;
        } else if (accountsListBean != null && page > 1) {
            accountsListBean.getBody().getFollow_accounts().getEntries().addAll(((FollowAccountsBean) obj).getBody().getFollow_accounts().getEntries());
        }
        if (refreshingListView != null) {
            refreshingListView.onRefreshComplete();
        }
        // The first successful load builds the list view. Later loads only notify the adapter, and
        // only when the new page replaced the list or has at least one entry.
        if (containList == null || adapter == null || refreshingListView == null) {
            initRecyclerView();
            initView();
        } else {
            if (page == 1 || ((FollowAccountsBean) obj).getBody().getFollow_accounts().getEntries().size() >= 1) {
                adapter.notifyDataSetChanged();
            }
        }
        // A retry after a failed reload finds the error view in containList; the list goes back.
        if (refreshingListView.getParent() == null) {
            initView();
        }
    }

    @Override
    public int getTotal() {
        // Total comes from the paginate block of the stored page-1 bean; later pages keep only
        // their entries, so they never change it.
        return accountsListBean.getBody().getFollow_accounts().getPaginate().getTotal();
    }

    /**
     * Makes refreshingListView the only child of containList, replacing an error view if one is
     * there.
     */
    private void initView() {
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    @Override
    public void loadListFailure(Object obj) {
        // Swaps the list for a full-size error view built from the failure message, which must be
        // a String.
        containList.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) obj), params);
    }

    @Override
    protected View getItemView(int position) {
        // Inflated without a parent, so the inflater applies no layout params from the item's
        // root.
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_mine_follow, null);
    }

    @Override
    protected void bindView(View view, int position) {
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollow_accounts().getEntries().get(position);
        SimpleDraweeView header_iv = (SimpleDraweeView) view.findViewById(R.id.header_iv);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Uses the avatar URL only when an avatar object exists and its normal URL is non-empty;
        // otherwise Fresco gets a res: URI built from the default avatar's resource id.
        if (accountsBean.getAvatar() != null && !StringUtils.isEmpty(accountsBean.getAvatar().getNormal())) {
            header_iv.setImageURI(accountsBean.getAvatar().getNormal());
        } else {
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.default_avatar)).build();
            header_iv.setImageURI(uri);
        }
        name.setText(accountsBean.getNick_name());
        // The position is kept on the view so the click reads the row this view shows at that
        // moment.
        image.setTag(R.id.ViewTag_Position, position);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before showPopupWindow, which reads the entry at currentPosition to
                // choose the toggle labels.
                currentPosition = Integer.valueOf(v.getTag(R.id.ViewTag_Position) + "");
                showPopupWindow(accountsBean.getUuid());
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap opens the profile of that followed account, passing its uuid under the
                // same "uuid" key this screen reads.
                Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", accountsBean.getUuid());
                startActivity(intent);
            }
        });
    }

    private void showPopupWindow(String uuid) {
        ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollow_accounts().getEntries().get(currentPosition);
        ArrayList<ListItemBean> listItemBeans = new ArrayList<>();
        // Item order here must match the case numbers in the popup listener. Each toggle's label
        // names the action it will take, chosen from the entry's current flags.
        listItemBeans.add(new ListItemBean("举报TA", uuid));
        if (accountsBean.isBlock()) {
            listItemBeans.add(new ListItemBean("取消屏蔽", uuid));
        } else {
            listItemBeans.add(new ListItemBean("屏蔽TA", uuid));
        }
        if (accountsBean.isBlack()) {
            listItemBeans.add(new ListItemBean("移除黑名单", uuid));
        } else {
            listItemBeans.add(new ListItemBean("加入黑名单", uuid));
        }
        if (accountsBean.isFollow()) {
            listItemBeans.add(new ListItemBean("取消关注", uuid));
        } else {
            listItemBeans.add(new ListItemBean("关注", uuid));
        }
        // A new window is built on every open; the field keeps it so the menu listener can dismiss
        // it.
        commonPopupWindow = new CommonPopupWindow(this, popup, listItemBeans);
        commonPopupWindow.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "follow/accounts/list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> bodyMap = new HashMap<>();
        // Asks for avatar, introduction and nick name fields of each followed account, 20 per
        // page, for the page number held by the base class.
        bodyMap.put("fields[follow_accounts][avatar]", "true");
        bodyMap.put("fields[follow_accounts][introduction]", "true");
        bodyMap.put("fields[follow_accounts][nick_name]", "true");
        // The account whose followings are listed; if the extra is missing, null goes into the
        // map.
        bodyMap.put("query[account_uuid]", getIntent().getStringExtra("uuid"));
        bodyMap.put("query[page]", page + "");
        bodyMap.put("query[per_page]", "20");
        return bodyMap;
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

    @Override
    public Type getParseRequestType() {
        return FollowAccountsBean.class;
    }

    /**
     * true posts to the block create endpoint; false posts to destroy with a _method=delete field
     * in the body. The entry's isBlock flag changes only on success, and failure only closes the
     * dialog.
     */
    private void blockItemCreate(final String uuid, final boolean isCreate) {//屏蔽创建
        DialogContainerUtils.showProgressDialog(progressDialog);
        // The row the request is for, taken now: another row's menu may be opened before the reply.
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollow_accounts().getEntries().get(currentPosition);
        String url;
        HashMap<String, String> body = new HashMap<>();
        body.put("form[account_uuid]", uuid);
        if (isCreate) {
            url = "account/block_items/create.json";
        } else {
            url = "account/block_items/destroy.json";
            body.put("_method", "delete");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                // The flag is set before the hop to the UI thread, so the redraw and the next menu
                // both see the new state.
                accountsBean.setBlock(isCreate);
                // UI work is skipped once the activity is finishing.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                            adapter.notifyDataSetChanged();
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
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        }, null, url, body);
    }

    /**
     * Same flow as blockItemCreate, but for the blacklist endpoints and the isBlack flag.
     */
    private void blackItemCreate(final String uuid, final boolean isCreate) {//黑名单创建
        DialogContainerUtils.showProgressDialog(progressDialog);
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollow_accounts().getEntries().get(currentPosition);
        HashMap<String, String> body = new HashMap<>();
        String url;
        body.put("form[account_uuid]", uuid);
        if (isCreate) {
            url = "account/black_items/create.json";
        } else {
            url = "account/black_items/destroy.json";
            body.put("_method", "delete");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                accountsBean.setBlack(isCreate);
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                            adapter.notifyDataSetChanged();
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
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        }, null, url, body);
    }

    //取消关注
    private void unFollowOperation(final String uuid) {
        // Unfollows with a delete-overridden POST to follow/accounts/destroy.json; on success
        // clears isFollow on the entry captured here and redraws.
        DialogContainerUtils.showProgressDialog(progressDialog);
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollow_accounts().getEntries().get(currentPosition);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[account_uuid]", uuid);
        hashMap.put("_method", "delete");
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                accountsBean.setFollow(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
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

    //关注
    private void followOperation(final String uuid) {
        // Follows with a plain POST to follow/accounts/create.json, mirroring unFollowOperation
        // but setting isFollow to true.
        DialogContainerUtils.showProgressDialog(progressDialog);
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollow_accounts().getEntries().get(currentPosition);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[account_uuid]", uuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                accountsBean.setFollow(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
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

}
