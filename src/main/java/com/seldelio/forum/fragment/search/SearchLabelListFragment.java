/*
 * Shows keyword search results for topic labels as a paged list whose rows can follow or unfollow
 * a label. onActivityCreated creates the progress dialog and request helper, starts the first load
 * and takes the root view as the container. Each load ends in loadListSuccess or loadListFailure,
 * which share searchBean, isLoadError and that container. Page 1 replaces searchBean and later
 * pages append to its entry list, which bindView reads by position. Follow and unfollow post to
 * the server, then flip the entry's followed flag and redraw on the UI thread.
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
import com.seldelio.forum.activity.posts.ThemePostsListActivity;
import com.seldelio.forum.fragment.base.ListBaseFragment;
import com.seldelio.forum.mode.DeleteMyLabel;
import com.seldelio.forum.mode.TopicRecordSearchBean;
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
public class SearchLabelListFragment extends ListBaseFragment {
    /**
     * Holds every loaded page: set by a page-1 success and grown by later ones. getListData,
     * getTotal and bindView all dereference it, so they need a page-1 success first.
     */
    private TopicRecordSearchBean searchBean;

    /**
     * Sent as query[keywords]; it stays null if the empty constructor is used and neither setter
     * is called.
     */
    private String keyWords;
    private CommonRequest commonRequest;

    private ProgressDialog progressDialog;
    /**
     * Set by loadListFailure once the error view replaces the list and cleared at the end of each
     * success; while set, the next success puts the list back into the container.
     */
    private boolean isLoadError;
    public SearchLabelListFragment() {
    }

    public SearchLabelListFragment(String keyWords){
        this.keyWords = keyWords;
    }

    /**
     * Resetting to page 1 makes loadListSuccess replace searchBean instead of appending.
     * The list view exists only after a first successful load.
     */
    public void updateKeyWords(String keyWords){
        this.keyWords = keyWords;
        page = 1;
        if (refreshingListView != null) {
            refreshingListView.setRefreshing();
        }
        loadData();
    }

    /**
     * Only stores the words: unlike updateKeyWords it neither resets the page nor starts a load.
     */
    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both are created before any row can be bound, since the follow buttons show this dialog
        // and send through this helper.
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
        // Returns the same list that loadListSuccess appends to and bindView reads by position.
        return searchBean.getBody().getTopics().getEntries();
    }

    @Override
    public void loadListSuccess(Object object) {
        if (page == 1) {
            searchBean = (TopicRecordSearchBean) object;
        } else {
            // A later page arriving before any page-1 success has nothing to append to and is
            // dropped.
            if (searchBean != null && page > 1) {
                searchBean.getBody().getTopics().getEntries().addAll(((TopicRecordSearchBean) object).getBody().getTopics().getEntries());
            }
        }
        if (refreshingListView != null)
            refreshingListView.onRefreshComplete();

        // On the first success the list is built and placed into the container. After that the
        // adapter is notified, and after a failure the list is put back in place of the error view.
        if (containList == null || adapter == null || refreshingListView == null) {
            initRecyclerView();
            initView();
        } else {
            if (isLoadError) {
                initView();
            }
            // Page 1 replaced the data, so even an empty one is redrawn. A later page with no
            // entries leaves the adapter unnotified.
            if (page == 1 || ((TopicRecordSearchBean) object).getBody().getTopics().getEntries().size()>=1) {
                adapter.notifyDataSetChanged();
            }
        }
        isLoadError = false;
    }

    @Override
    public int getTotal() {
        // Read from the paginate block of the page-1 response; appended pages do not change it.
        return searchBean.getBody().getTopics().getPaginate().getTotal();
    }


    private void initView() {
        // Removing all children first detaches the error view or an earlier copy of the list, so
        // adding the list again does not fail for already having a parent.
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
        // Inflated without a parent, so the layout params on the row's root in the XML are not
        // applied.
        return LayoutInflater.from(getContext()).inflate(R.layout.item_posts_property_label, null);
    }

    @Override
    protected void bindView(View view, int position) {
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView catelog = (TextView) view.findViewById(R.id.catelog);
        final TextView removeIcon = (TextView) view.findViewById(R.id.removeIcon);

        // Rows are reused, so every field and both listeners are reset on each bind; the entry is
        // captured here so clicks act on the entry bound at this position.
        final TopicRecordSearchBean.EntriesBean entriesBean = searchBean.getBody().getTopics().getEntries().get(position);
        image.setImageURI(entriesBean.getAvatar().getThumb());
        name.setText(entriesBean.getName());
        catelog.setVisibility(View.VISIBLE);
        // Only the two known catelog_key values get a tag text; any other key hides the tag.
        // Calling equals on the literal keeps a null key from throwing.
        if ("property".equals(entriesBean.getCatelog_key())) {
            catelog.setText("属性标签");
        } else if ("category".equals(entriesBean.getCatelog_key())) {
            catelog.setText("种类标签");
        } else {
            catelog.setVisibility(View.GONE);
        }
        // The button's look comes from the entry's followed flag, and the click handler below
        // reads its text back to pick the action.
        if (entriesBean.isFollowed()) {
            removeIcon.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.card_icon_remove), null, null);
            removeIcon.setText("取关");
            removeIcon.setTextColor(Color.parseColor("#666666"));
        } else {
            removeIcon.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.card_icon_addtogroup), null, null);
            removeIcon.setText("关注");
            removeIcon.setTextColor(Color.parseColor("#09BB07"));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ThemePostsListActivity.class);
                intent.putExtra("uuid", entriesBean.getUuid());
                startActivity(intent);
            }
        });
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown here before either request; follow and unFollow dismiss it
                // in their callbacks.
                DialogContainerUtils.showProgressDialog(progressDialog);
                // The action is chosen from the text now on the button, not from isFollowed: the
                // unfollowed label leads to follow, any other text to unFollow.
                if (removeIcon.getText().toString().equals("关注")) {
                    follow((TextView) v,entriesBean);
                } else {
                    unFollow((TextView) v,entriesBean);
                }
            }
        });
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl+"/topic/records/search.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: on page 3 with keywords abc the map holds query[keywords]=abc, query[page]=3
        // and query[per_page]=20.
        params.put("query[keywords]", keyWords);
        params.put("query[page]", page + "");
        params.put("query[per_page]", "20");
        return params;
    }

    @Override
    public Type getParseRequestType() {
        return TopicRecordSearchBean.class;
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

    /**
     * Posts the entry's uuid as form[topic_uuid]; the response is parsed as DeleteMyLabel, but its
     * content is not read.
     */
    private void follow(final TextView view,final TopicRecordSearchBean.EntriesBean entriesBean){
        HashMap<String,String>map = new HashMap<>();
        map.put("form[topic_uuid]",entriesBean.getUuid());
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                // Nothing runs once the activity is gone or finishing, so no view or resource is
                // touched then; the UI changes are posted to the main thread.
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
                    // Failure only hides the dialog: the button and the followed flag stay as they
                    // were.
                    DialogContainerUtils.dismissProgressDialog(progressDialog);
                }
            }
        }, DeleteMyLabel.class,"follow/topics/create.json",map);
    }

    /**
     * Sends the same uuid field as follow, plus _method=delete, so the POST is marked as a delete
     * of the follow.
     */
    private void unFollow(final TextView view,final TopicRecordSearchBean.EntriesBean entriesBean){
        HashMap<String,String>map = new HashMap<>();
        map.put("form[topic_uuid]",entriesBean.getUuid());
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
                            entriesBean.setFollowed(false);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Here the dismissal runs on the calling thread right after the UI update is
                    // posted, not inside it.
                    DialogContainerUtils.dismissProgressDialog(progressDialog);
                }

            }

            @Override
            public void loadFailure(String error) {
                if(getActivity()!=null&&!getActivity().isFinishing()){
                    DialogContainerUtils.dismissProgressDialog(progressDialog);
                }
            }
        }, DeleteMyLabel.class,"follow/topics/destroy.json",map);
    }
}
