/*
 * Shows a paged list of accounts, fetched by GET from one of two endpoints depending on whether a
 * uuid extra was passed, and offers per-row actions through a popup menu. The load flow started by
 * loadData and the page counter come from ListBaseActivity. The overrides here supply the URL,
 * query, request type and ContactGroupsBean parse type, and loadListSuccess receives each parsed
 * page. groupsBean is the shared model that every other method reads. Tapping a row's icon stores
 * its position in currentPosition and opens the menu. The menu handler and the block, blacklist,
 * follow and unfollow requests all fetch the row from groupsBean at that index, flip one flag on
 * it when the server succeeds, and redraw the list.
 */
package com.seldelio.forum.activity.userguide;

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
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.ListBaseActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.mode.ContactGroupsBean;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.FollowAccountUpdateDialog;
import com.seldelio.forum.view.ViewReportWrap;
import com.seldelio.forum.view.popup.CommonPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MineFollowActivity extends ListBaseActivity{
    /**
     * All accounts loaded so far: page 1 replaces it and later pages append to its account list.
     * It is null until the first page arrives, so getListData, bindView, the menu code and every
     * request method depend on at least one successful load.
     */
    private ContactGroupsBean groupsBean;
    private CommonPopupWindow commonPopupWindow;
    private ProgressDialog progressDialog;
    private CommonRequest commonRequest;
    /**
     * Adapter position of the row whose icon was tapped last. The popup handler and the request
     * methods index groupsBean with it, so it must be set before any of them runs.
     */
    private int currentPosition;
    /**
     * containList, commonRequest and the progress dialog are assigned before loadData, because the
     * load and request callbacks use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containList = (RelativeLayout) findViewById(R.id.containList);
        commonRequest = new CommonRequest(this);
        title.setText("关注列表");
        progressDialog = DialogContainerUtils.createProgressDialog(this);
        loadData();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_mine_follow;
    }

    /**
     * Reads groupsBean directly, so it is only valid once a first page has been stored.
     */
    @Override
    public ArrayList getListData() {
        return  groupsBean.getBody().getAccounts();
    }

    @Override
    public void loadListSuccess(Object obj) {
        // Every account on this list is followed, so each arrives flagged as followed and its menu
        // offers 取消关注 (unfollow) until an unfollow made here clears the flag.
        for (ContactGroupsBean.AccountsBean accountsBean : ((ContactGroupsBean) obj).getBody().getAccounts()) {
            accountsBean.setFollow(true);
        }
        // Page 1 discards earlier rows. A later page is appended, and is dropped if no first page
        // was ever stored.
        if(page == 1){
            groupsBean = (ContactGroupsBean) obj;
        }else{
            if(null != groupsBean && page >1){
                groupsBean.getBody().getAccounts().addAll(((ContactGroupsBean)obj).getBody().getAccounts());
            }
        }
        if(refreshingListView!=null) {
            refreshingListView.onRefreshComplete();
        }
        // The first successful load builds the list view and places it in containList. Later loads
        // only notify the adapter.
        if(containList == null || adapter == null || refreshingListView == null){
            initRecyclerView();
            initView();
        }else {
            // A later page with no accounts leaves the adapter untouched. On page 1, obj is the
            // same bean just stored in groupsBean.
            if (page == 1 || ((ContactGroupsBean)obj).getBody().getAccounts().size() >= 1) {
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
        return 0;
    }

    private void initView() {
        // removeAllViews also detaches refreshingListView when it is already inside containList,
        // so the following addView does not fail on a view that still has a parent.
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    /**
     * Replaces the whole list area with a full-size error view built from the failure payload,
     * which must be a String.
     */
    @Override
    public void loadListFailure(Object obj) {
        containList.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String)obj), params);
    }

    /**
     * Inflated with a null parent, so the root's layout_ attributes from the item layout are not
     * applied as layout params.
     */
    @Override
    protected View getItemView(int position) {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_mine_follow, null);
    }

    /**
     * Both click handlers capture this position's bean. The icon also carries the position as a
     * view tag, which is read back on click.
     */
    @Override
    protected void bindView(View convertView, final int position) {
        final ContactGroupsBean.AccountsBean accountsBean= groupsBean.getBody().getAccounts().get(position);
        SimpleDraweeView header_iv = (SimpleDraweeView)convertView.findViewById(R.id.header_iv);
        TextView name = (TextView)convertView.findViewById(R.id.name);
        ImageView image = (ImageView)convertView.findViewById(R.id.image);
        // A missing avatar object or an empty normal URL falls back to the bundled default avatar,
        // loaded through a res: URI built from its resource id.
        if(null == accountsBean.getAvatar() || StringUtils.isEmpty(accountsBean.getAvatar().getNormal())){
            header_iv.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.default_avatar)).build());
        }else{
            header_iv.setImageURI(accountsBean.getAvatar().getNormal());
        }
        name.setText(accountsBean.getNick_name());

        image.setTag(R.id.ViewTag_Position, position);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the int position, and the string round trip gives the same number.
                // currentPosition must be set before showPopupWindow, which reads the row at that
                // index.
                currentPosition  = Integer.valueOf(v.getTag(R.id.ViewTag_Position)+"");
                showPopupWindow(accountsBean.getUuid());
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineFollowActivity.this.getApplicationContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", accountsBean.getUuid());
                startActivity(intent);
            }
        });
    }

    /**
     * The case numbers follow the order in which showPopupWindow adds its five entries: 0 report,
     * 1 block, 2 blacklist, 3 group, 4 follow. The row comes from currentPosition, while the
     * report uses the uuid tagged on the tapped entry.
     */
    private View.OnClickListener popup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(commonPopupWindow!=null) commonPopupWindow.dismiss();
            int tag = Integer.valueOf(v.getTag(R.id.ViewTag_Index) + "");
            String itemUuid = v.getTag(R.id.ViewTag_UUID)+"";
            ContactGroupsBean.AccountsBean accountsBean  = groupsBean.getBody().getAccounts().get(currentPosition);
            switch (tag) {
                case 0:
                    new ViewReportWrap().getReportList(MineFollowActivity.this, itemUuid, "account", commonRequest, findViewById(R.id.rootView));
                    break;
                case 1:
                    // Each toggle sends the opposite of the current flag. For example, a row with
                    // isBlock false calls blockItemCreate(uuid, true), which posts to
                    // block_items/create.json.
                    if(accountsBean.isBlock()){
                        blockItemCreate(accountsBean.getUuid(), false);
                    }else{
                        blockItemCreate(accountsBean.getUuid(), true);
                    }
                    break;
                case 2:
                    if(accountsBean.isBlack()){
                        blackItemCreate(accountsBean.getUuid(), false);
                    }else{
                        blackItemCreate(accountsBean.getUuid(), true);
                    }

                    break;
                case 3:
                    // The group choices come from the groups list of the page-1 response. Appended
                    // pages do not change it.
                    new FollowAccountUpdateDialog(MineFollowActivity.this, groupsBean.getBody().getGroups(), accountsBean.getUuid());
                    break;
                case 4:
                    if (accountsBean.isFollow()) {
                        unFollowOperation(accountsBean.getUuid());
                    } else {
                        followOperation(accountsBean.getUuid());
                    }
                    break;
            }
        }
    };

    /**
     * Each label is chosen from the row's current flag, so every toggle entry offers the action
     * that reverses that state. A new popup is built on every call and kept in commonPopupWindow
     * so the handler can dismiss it.
     */
    private void showPopupWindow(final String uuid){
        ContactGroupsBean.AccountsBean accountsBean  = groupsBean.getBody().getAccounts().get(currentPosition);
        ArrayList<ListItemBean> listItemBeans = new ArrayList<ListItemBean>();
        listItemBeans.add(new ListItemBean("举报TA", uuid));
        if(accountsBean.isBlock()){
            listItemBeans.add(new ListItemBean("取消屏蔽", uuid));
        }else{
            listItemBeans.add(new ListItemBean("屏蔽TA", uuid));
        }
        if(accountsBean.isBlack()){
            listItemBeans.add(new ListItemBean("移除黑名单", uuid));
        }else{
            listItemBeans.add(new ListItemBean("加入黑名单", uuid));
        }
        listItemBeans.add(new ListItemBean("设置分组", uuid));
        if(accountsBean.isFollow()){
            listItemBeans.add(new ListItemBean("取消关注", uuid));
        }else{
            listItemBeans.add(new ListItemBean("关注", uuid));
        }
        commonPopupWindow =  new CommonPopupWindow(this,popup,listItemBeans);
        commonPopupWindow.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * With an empty uuid extra the request goes to the contact-groups data endpoint. With a uuid,
     * it goes to the follow list filtered by that account.
     */
    @Override
    public String getRequestUrl()  {
        if(StringUtils.isEmpty(getIntent().getStringExtra("uuid"))){
            return RequestUrl.baseUrl + "account/contact_groups/data.json";
        }else{
            return RequestUrl.baseUrl + "follow/accounts/list.json";
        }
    }

    /**
     * Both branches ask for 20 accounts per page, using the page counter for the page being
     * loaded. The field selectors name accounts for the first endpoint and follow_accounts for the
     * second, and only the second asks for nick_name and passes the account uuid as a filter.
     */
    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        if(StringUtils.isEmpty(getIntent().getStringExtra("uuid"))){
            map.put("fields[accounts][introduction]", "true");
            map.put("fields[accounts][avatar]", "true");
            map.put("query[per_page]", "20");
            map.put("query[page]", page + "");
        }else{
            map.put("query[account_uuid]", getIntent().getStringExtra("uuid"));
            map.put("fields[follow_accounts][avatar]", "true");
            map.put("fields[follow_accounts][introduction]", "true");
            map.put("fields[follow_accounts][nick_name]", "true");
            map.put("query[per_page]", "20");
            map.put("query[page]", page + "");
        }
        return map;
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

    @Override
    public Type getParseRequestType() {
        return ContactGroupsBean.class;
    }
    /**
     * isCreate true posts to block_items/create. False posts to destroy with _method=delete added
     * to the form. The progress dialog is shown before sending and dismissed in both callbacks.
     */
    private void blockItemCreate(final String accountUuid, final boolean isCreate){
        DialogContainerUtils.showProgressDialog(progressDialog);
        // The row the request is for, taken now: another row's menu may be opened before the reply.
        final ContactGroupsBean.AccountsBean accountsBean = groupsBean.getBody().getAccounts().get(currentPosition);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("form[account_uuid]", accountUuid);
        String url;
        if(isCreate) {
            url = "account/block_items/create.json";
        }else{
            url = "account/block_items/destroy.json";
            map.put("_method", "delete");
        }

        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // The flag is written to the row the request was made for. The model is updated
                // even if the activity is finishing, and only the UI work is skipped.
                accountsBean.setBlock(isCreate);
                if (!isFinishing()) {
                    // runOnUiThread makes the dialog and adapter calls run on the main thread,
                    // whichever thread calls the delegate.
                    MineFollowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                            adapter.notifyDataSetChanged();

                        }
                    });
                }
            }

            // On failure the block flag is left unchanged, so the menu keeps offering the same
            // action. No message is shown.
            @Override
            public void loadFailure(String msg) {
                if (!isFinishing()) {
                    MineFollowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        },null, url, map);
    }
    /**
     * Follows the same flow as blockItemCreate, using the black_items endpoints and writing
     * isBlack on success.
     */
    private void blackItemCreate(final String accountUuid, final boolean isCreate){
        DialogContainerUtils.showProgressDialog(progressDialog);
        final ContactGroupsBean.AccountsBean accountsBean = groupsBean.getBody().getAccounts().get(currentPosition);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("form[account_uuid]", accountUuid);
        String url;
        if(isCreate) {
            url = "account/black_items/create.json";
        }else{
            url = "account/black_items/destroy.json";
            map.put("_method", "delete");
        }

        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                accountsBean.setBlack(isCreate);
                if (!isFinishing()) {
                    MineFollowActivity.this.runOnUiThread(new Runnable() {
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
                    MineFollowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        },null, url, map);
    }
    /**
     * Sends the unfollow as a POST overridden to DELETE. On success the row that was at
     * currentPosition when sent is marked as not followed.
     */
    private void unFollowOperation(final String uuid) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        final ContactGroupsBean.AccountsBean accountsBean = groupsBean.getBody().getAccounts().get(currentPosition);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("form[account_uuid]", uuid);
        hashMap.put("_method", "delete");
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // Clearing the flag turns menu entry 4 into 关注, so the next tap on it calls
                // followOperation for this row.
                accountsBean.setFollow(false);
                MineFollowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);

                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                MineFollowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, null, "follow/accounts/destroy.json", hashMap);
    }

    /**
     * Counterpart of unFollowOperation, without the _method override. On success the row is
     * flagged as followed again. On failure the server message is shown as a toast before the
     * dialog is dismissed.
     */
    private void followOperation(final String uuid) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        final ContactGroupsBean.AccountsBean accountsBean = groupsBean.getBody().getAccounts().get(currentPosition);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("form[account_uuid]", uuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                accountsBean.setFollow(true);
                MineFollowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }

            @Override
            public void loadFailure(final String msg) {
                MineFollowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, null, "follow/accounts/create.json", hashMap);
    }
}
