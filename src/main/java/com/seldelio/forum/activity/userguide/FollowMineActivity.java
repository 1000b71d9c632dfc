/*
 * Lists the accounts that follow a user, 20 per page, and gives each row a menu to report, block,
 * blacklist or follow that account. The user is the current one when no uuid extra is given,
 * otherwise the account named by that extra. The overrides supply the request URL, the parameters
 * and the parse type for a paged list load, whose results arrive in loadListSuccess or
 * loadListFailure. currentPosition is set when a row's menu icon is tapped, and it is the shared
 * state that popup and the four request methods use to find the row being acted on. Each request
 * captures that row before sending, and on success it changes the row's flag and redraws the list.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.ListBaseActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.mode.ContactGroupsBean;
import com.seldelio.forum.mode.FollowAccountsBean;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.ViewReportWrap;
import com.seldelio.forum.view.popup.CommonPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class FollowMineActivity extends ListBaseActivity {
    /**
     * Holds every page loaded so far. Page 1 replaces it, and each later page appends its entries
     * to its list. It stays null until the first successful load.
     */
    private FollowAccountsBean accountsListBean;
    private ProgressDialog progressDialog;
    /**
     * Index into the loaded entries of the row whose menu icon was tapped last. bindView's icon
     * listener sets it, and popup, showPopupWindow and the request methods read it.
     */
    private int currentPosition;
    /**
     * The menu shown last, kept here so popup can dismiss it when an item is tapped.
     */
    private CommonPopupWindow commonPopupWindow;
    private CommonRequest commonRequest;
    /**
     * Handles a tap on a menu item. The cases line up with the order in which showPopupWindow adds
     * items: 0 report, 1 block, 2 blacklist, 3 follow. Each toggle reads the row's current flag to
     * choose between create and destroy. For example, isBlock() true leads to
     * blockItemCreate(uuid, false), which is a destroy request.
     */
    private View.OnClickListener popup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commonPopupWindow != null) {
                commonPopupWindow.dismiss();
            }
            int index = Integer.valueOf("" + v.getTag(R.id.ViewTag_Index));
            String uuid = "" + v.getTag(R.id.ViewTag_UUID);
            ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollowed_accounts().getEntries().get(currentPosition);
            switch (index) {
                case 0:
                    // Report uses the uuid tag of the tapped item. The other cases use the uuid of
                    // the row at currentPosition.
                    new ViewReportWrap().getReportList(FollowMineActivity.this, uuid, "account", commonRequest, findViewById(R.id.rootView));
                    break;
                case 1:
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
        // An empty or missing uuid extra means the list is for the current user, and the title is
        // chosen to match. getRequestBodyMap makes the same check.
        if (StringUtils.isEmpty(getIntent().getStringExtra("uuid"))) {
            title.setText("关注我的");
        } else {
            title.setText("关注他的");
        }
        // Created once here, then shown and dismissed around each menu request.
        progressDialog = DialogContainerUtils.createProgressDialog(this);
        loadData();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_mine_follow;
    }

    /**
     * Only valid after the first successful load, because accountsListBean is null until then.
     */
    @Override
    public ArrayList getListData() {
        return accountsListBean.getBody().getFollowed_accounts().getEntries();
    }

    @Override
    public void loadListSuccess(Object obj) {
        // Page 1 replaces the whole bean. A later page appends its entries, and it is dropped if
        // no bean exists yet. Any other page value with an existing bean changes nothing.
        if (page == 1) {
            accountsListBean = (FollowAccountsBean) obj;
        } else if (accountsListBean != null) {
            if (page > 1) {
                accountsListBean.getBody().getFollowed_accounts().getEntries().addAll(((FollowAccountsBean) obj).getBody().getFollowed_accounts().getEntries());
            }
        }
        // refreshingListView can be null before the list has been built, which is why it is
        // checked here.
        if (refreshingListView != null) {
            refreshingListView.onRefreshComplete();
        }
        // The first successful load builds the list view and puts it into containList. Later loads
        // only refresh the adapter, and only when the new page replaced the list or brought at
        // least one entry.
        if (containList == null || adapter == null || refreshingListView == null) {
            // initView adds refreshingListView to containList, so it runs after initRecyclerView.
            initRecyclerView();
            initView();
        } else if (page == 1 || ((FollowAccountsBean) obj).getBody().getFollowed_accounts().getEntries().size() >= 1) {
            adapter.notifyDataSetChanged();
        }
        // A retry after a failed reload finds the error view in containList; the list goes back.
        if (refreshingListView.getParent() == null) {
            initView();
        }
    }

    /**
     * The total comes from the latest page-1 response. Later pages only append entries and leave
     * the bean's paginate as it was.
     */
    @Override
    public int getTotal() {
        return accountsListBean.getBody().getFollowed_accounts().getPaginate().getTotal();
    }

    /**
     * Clears containList first so the error view, or an earlier copy of the list, is never shown
     * beside the list. A view can have only one parent, and removeAllViews detaches it so it can
     * be added again.
     */
    private void initView() {
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    /**
     * Replaces the list with an error view that fills containList. obj is cast to the String
     * message. Because the list is now detached, the next successful load puts it back.
     */
    @Override
    public void loadListFailure(Object obj) {
        containList.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) obj), params);
    }

    /**
     * Inflated with a null parent, so the root layout params of item_mine_follow are not applied.
     * bindView fills in the row afterwards.
     */
    @Override
    protected View getItemView(int position) {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_mine_follow, null);
    }

    /**
     * Fills one row from the entry at position: the avatar, the nick name, a menu icon, and a tap
     * on the row that opens the account's details.
     */
    @Override
    protected void bindView(View view, int position) {
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollowed_accounts().getEntries().get(position);
        SimpleDraweeView header_iv = (SimpleDraweeView) view.findViewById(R.id.header_iv);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Falls back to the default avatar when the avatar object is null or its normal URL is
        // empty. A res: URI with the resource id as its path lets the drawee load the bundled
        // image as if it were remote.
        if (accountsBean.getAvatar() != null && !StringUtils.isEmpty(accountsBean.getAvatar().getNormal())) {
            header_iv.setImageURI(accountsBean.getAvatar().getNormal());
        } else {
            header_iv.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.default_avatar)).build());
        }
        name.setText(accountsBean.getNick_name());
        // The position is stored on the icon and read back on tap, so currentPosition points to
        // the row whose menu is opening.
        image.setTag(R.id.ViewTag_Position, position);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition = Integer.valueOf("" + view.getTag(R.id.ViewTag_Position));
                // The uuid given to the menu comes from the entry bound to this row.
                showPopupWindow(accountsBean.getUuid());
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                // UserDetailsActivity receives the account through the same "uuid" extra key that
                // this screen reads.
                intent.putExtra("uuid", accountsBean.getUuid());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds four items in a fixed order, with labels that reflect the row's current flags. For
     * example, a blocked and followed row gets report, unblock, add to blacklist and unfollow.
     * Every item carries the same uuid, and popup reads a uuid tag back from the tapped view.
     */
    private void showPopupWindow(String uuid) {
        ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollowed_accounts().getEntries().get(currentPosition);
        ArrayList<ListItemBean> listItemBeans = new ArrayList<>();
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
        commonPopupWindow = new CommonPopupWindow(this, popup, listItemBeans);
        commonPopupWindow.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public String getRequestUrl() {
        // The endpoint is relative to RequestUrl.baseUrl, while the menu requests pass only
        // relative paths to commonRequest.
        return RequestUrl.baseUrl + "follow/accounts/followed_list.json";
    }

    /**
     * Asks for the avatar, introduction and nick name fields of each account, 20 per page. The
     * listed account is the uuid extra, or the stored user uuid when the extra is empty or
     * missing. The page field follows the current page, so page 3 sends query[page]=3.
     */
    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> body = new HashMap<>();
        body.put("fields[follow_accounts][avatar]", "true");
        body.put("fields[follow_accounts][introduction]", "true");
        body.put("fields[follow_accounts][nick_name]", "true");
        if (StringUtils.isEmpty(getIntent().getStringExtra("uuid"))) {
            body.put("query[account_uuid]", UserInfoPreUtil.getInstance(getApplicationContext()).getUserUuid());
        } else {
            body.put("query[account_uuid]", getIntent().getStringExtra("uuid"));
        }
        body.put("query[page]", page + "");
        body.put("query[per_page]", "20");
        return body;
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
     * Posts a create or destroy of a block item for uuid. A destroy uses the same POST with
     * _method=delete added. The dialog is shown before sending, and in either callback it is
     * dismissed only while the activity is not finishing. On success the captured row's block flag
     * is set to isCreate and the list is redrawn.
     */
    private void blockItemCreate(String uuid, final boolean isCreate) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        // The row the request is for, taken now: another row's menu may be opened before the reply.
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollowed_accounts().getEntries().get(currentPosition);
        HashMap<String, String> body = new HashMap<>();
        body.put("form[account_uuid]", uuid);
        String url = "";
        if (isCreate) {
            url = "account/block_items/create.json";
        } else {
            url = "account/block_items/destroy.json";
            body.put("_method", "delete");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // The flag is set even when the activity is finishing; only the UI work is
                // skipped.
                accountsBean.setBlock(isCreate);
                if (!isFinishing()) {
                    // Dialog and adapter work are posted with runOnUiThread, so they run on the UI
                    // thread whichever thread delivers the callback.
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
            public void loadFailure(String result) {
                // On failure the row keeps its old flag, so the menu offers the same action again.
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
     * Follows the same flow as blockItemCreate, but uses the black_items endpoints and sets the
     * black flag instead.
     */
    private void blackItemCreate(String uuid, final boolean isCreate) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        // Captured before sending, as in blockItemCreate, so opening another row's menu before the
        // reply cannot redirect the update.
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollowed_accounts().getEntries().get(currentPosition);
        HashMap<String, String> body = new HashMap<>();
        body.put("form[account_uuid]", uuid);
        String url = "";
        if (isCreate) {
            url = "account/black_items/create.json";
        } else {
            url = "account/black_items/destroy.json";
            body.put("_method", "delete");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // The menu built next for this row reads this flag, so its label switches between
                // add and remove.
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
            public void loadFailure(String result) {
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
     * Sent as a POST carrying _method=delete. On success it clears isFollow on the entry that was at
     * currentPosition when sent; on failure it only closes the dialog.
     */
    private void unFollowOperation(String uuid) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollowed_accounts().getEntries().get(currentPosition);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[account_uuid]", uuid);
        hashMap.put("_method", "delete");
        // These callbacks redraw first and then dismiss, the reverse of the block and blacklist
        // callbacks. Both steps run in the same runnable either way.
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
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
            public void loadFailure(String result) {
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
     * On success it sets isFollow on the entry that was at currentPosition when sent; on failure it
     * only closes the dialog.
     */
    private void followOperation(String uuid) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        final ContactGroupsBean.AccountsBean accountsBean = accountsListBean.getBody().getFollowed_accounts().getEntries().get(currentPosition);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[account_uuid]", uuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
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
            public void loadFailure(String result) {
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
