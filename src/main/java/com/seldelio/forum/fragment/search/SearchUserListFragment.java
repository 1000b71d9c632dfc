/*
 * Shows keyword search results for user accounts as a paged list whose rows can follow or unfollow
 * an account. onActivityCreated creates the progress dialog and request helper, starts the first
 * load and takes the root view as the container. loadListSuccess and loadListFailure share
 * searchBean, isLoadError and that container: page 1 replaces searchBean, later pages append to
 * its entry list, and a failure shows an error view until the next success. Follow and unfollow
 * show the dialog themselves, post to the server and, on success, flip the entry's flag and redraw
 * on the UI thread.
 */
package com.seldelio.forum.fragment.search;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.fragment.base.ListBaseFragment;
import com.seldelio.forum.mode.AccountBlackBean;
import com.seldelio.forum.mode.AccountRecordsSearchBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.view.DialogContainerUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint check is suppressed because the one-argument constructor sets state that is lost when
 * the system recreates a fragment through its empty constructor.
 */
@SuppressLint("ValidFragment")
public class SearchUserListFragment extends ListBaseFragment{

    /**
     * Holds every loaded page: set by a page-1 success and grown by later ones. getListData,
     * getTotal and bindView dereference it, so they need a page-1 success first.
     */
    private AccountRecordsSearchBean searchBean;

    private CommonRequest commonRequest;

    /**
     * Sent as query[keywords]; it stays null if the empty constructor is used and neither setter
     * is called.
     */
    private String keyWords;

    /**
     * Set by loadListFailure when the error view replaces the list and cleared at the end of each
     * success; while set, the next success re-adds the list.
     */
    private boolean isLoadError;

    public SearchUserListFragment(){

    }


    /**
     * Only stores the words: unlike updateKeyWords it neither resets the page nor starts a load.
     */
    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * Resets to page 1 so the next success replaces searchBean. The list view exists only after a
     * first successful load.
     */
    public void updateKeyWords(String keyWords){
        this.keyWords = keyWords;
        page = 1;
        if (refreshingListView != null) {
            refreshingListView.setRefreshing();
        }
        loadData();
    }
    public SearchUserListFragment(String keyWords){
        this.keyWords = keyWords;
    }
    private ProgressDialog progressDialog;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before any row is bound, since follow and unFollow show this dialog and send
        // through this helper.
        progressDialog = DialogContainerUtils.createProgressDialog(getActivity());
        commonRequest = new CommonRequest(getContext());
        loadData();
        // The root view becomes the container that initView and loadListFailure refill, so the
        // layout's root must be a RelativeLayout.
        containList = (RelativeLayout) getView();
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discuss_single_list;
    }

    @Override
    public ArrayList getListData() {
        // Returns the list that loadListSuccess appends to and bindView reads by position.
        return searchBean.getBody().getAccounts().getEntries();
    }

    @Override
    public void loadListSuccess(Object object) {
        if (page == 1) {
            searchBean = (AccountRecordsSearchBean) object;
        } else {
            // A later page arriving before any page-1 success has nothing to append to and is
            // dropped.
            if (searchBean != null && page > 1) {
                searchBean.getBody().getAccounts().getEntries().addAll(((AccountRecordsSearchBean) object).getBody().getAccounts().getEntries());
            }
        }
        if (refreshingListView != null)
            refreshingListView.onRefreshComplete();

        // The first success builds and attaches the list; after that the adapter is notified when
        // page 1 replaced the data or a later page returned entries, and after a failure the list
        // is put back in place of the error view.
        if (containList == null || adapter == null || refreshingListView == null) {
            initRecyclerView();
            initView();
        } else {
            if (isLoadError) {
                initView();
            }
            if (page == 1 || ((AccountRecordsSearchBean) object).getBody().getAccounts().getEntries().size()>=1) {
                adapter.notifyDataSetChanged();
            }
        }
        isLoadError = false;
    }

    @Override
    public int getTotal() {
        // Read from the paginate block of the page-1 response; appended pages do not change it.
        return searchBean.getBody().getAccounts().getPaginate().getTotal();
    }


    private void initView() {
        // Removing all children first detaches the error view or an earlier copy of the list, so
        // the list can be added again without already having a parent.
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    @Override
    public void loadListFailure(Object object) {
        // Recorded so the next success calls initView to swap the list back in.
        isLoadError = true;
        containList.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT);

        // The failure payload is cast to String, so errors must arrive as a message; the error
        // view fills the whole container.
        containList.addView(getLoadErrorView((String) object), layoutParams);
    }

    @Override
    protected View getItemView() {
        // Uses the label row layout; inflated without a parent, so the row root's XML layout
        // params are not applied.
        return LayoutInflater.from(getContext()).inflate(R.layout.item_posts_property_label,null);
    }

    @Override
    protected void bindView(View view, int position) {
        SimpleDraweeView image = (SimpleDraweeView)view.findViewById(R.id.image);
        TextView name = (TextView)view.findViewById(R.id.name);
        TextView catelog = (TextView)view.findViewById(R.id.catelog);
        final TextView removeIcon = (TextView)view.findViewById(R.id.removeIcon);

        // Rows are reused, so every field and both listeners are reset on each bind; the entry is
        // captured here so clicks act on the entry bound at this position.
        final AccountBlackBean.EntriesBean entriesBean = searchBean.getBody().getAccounts().getEntries().get(position);
        image.setImageURI(entriesBean.getAvatar().getNormal());
        name.setText(entriesBean.getNick_name());
        // Accounts carry no category, so the tag view is always hidden in this list.
        catelog.setVisibility(View.GONE);
        // The button's look comes from the entry's followed flag, and the click handler reads its
        // text back to choose the action.
        if(entriesBean.isFollowed()) {
            removeIcon.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.card_icon_remove), null, null);
            removeIcon.setText("取关");
            removeIcon.setTextColor(Color.parseColor("#666666"));
        }else{
            removeIcon.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.card_icon_addtogroup), null, null);
            removeIcon.setText("关注");
            removeIcon.setTextColor(Color.parseColor("#09BB07"));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account's detail screen, passing only its uuid.
                Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                intent.putExtra("uuid",entriesBean.getUuid());
                startActivity(intent);
            }
        });

        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action follows the text now on the button, not isFollowed: the unfollowed
                // label leads to follow, any other text to unFollow. The dialog is shown inside
                // those methods, not here.
                if(removeIcon.getText().toString().equals("关注")) {
                    follow((TextView) v,entriesBean);
                }else {
                    unFollow((TextView) v,entriesBean);
                }
            }
        });
    }

    @Override
    public String getRequestUrl() {
        // The path is appended to RequestUrl.baseUrl with no leading slash.
        return RequestUrl.baseUrl+"account/records/search.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: on page 2 with keywords abc the map holds query[keywords]=abc, query[page]=2
        // and query[per_page]=20.
        params.put("query[keywords]", keyWords);
        params.put("query[page]", page + "");
        params.put("query[per_page]", "20");
        return params;
    }

    @Override
    public Type getParseRequestType() {
        return AccountRecordsSearchBean.class;
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

    private void follow(final TextView view, final AccountBlackBean.EntriesBean entriesBean){
        // Shown before the request so one follow is in flight per visible dialog; every callback
        // path below dismisses it.
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String,String>map = new HashMap<>();
        // Posts the account's uuid as form[account_uuid]; a null response type is passed, and the
        // response is not read.
        map.put("form[account_uuid]",entriesBean.getUuid());
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                // Nothing runs once the activity is gone or finishing; the UI changes are posted
                // to the main thread.
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.card_icon_remove),null,null);
                            view.setText("取关");
                            view.setTextColor(Color.parseColor("#666666"));
                            // The row may show another entry by now: the rebind shows each its own state.
                            entriesBean.setFollowed(true);
                            adapter.notifyDataSetChanged();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });

                }
            }

            @Override
            public void loadFailure(String error) {
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    // Failure only hides the dialog, on the main thread; the button and the
                    // followed flag stay as they were.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        }, null,"follow/accounts/create.json",map);
    }

    private void unFollow(final TextView view,final AccountBlackBean.EntriesBean entriesBean){
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String,String>map = new HashMap<>();
        map.put("form[account_uuid]",entriesBean.getUuid());
        // Same uuid field as follow, plus _method=delete, so the POST is marked as a delete of the
        // follow.
        map.put("_method","delete");
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.card_icon_addtogroup),null,null);
                            view.setText("关注");
                            view.setTextColor(Color.parseColor("#09BB07"));
                            // Clearing the flag makes the rebind below show the follow label for
                            // this entry wherever its row now is.
                            entriesBean.setFollowed(false);
                            adapter.notifyDataSetChanged();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }

            @Override
            public void loadFailure(String error) {
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        }, null,"follow/accounts/destroy.json",map);
    }
}
