/*
 * Loads the followed labels list once from the self list endpoint and keeps the parsed bean as the
 * data behind the base adapter. The first success builds the list and places it in the container;
 * a failure swaps in an error view, and the isLoadError flag tells the next success to put the
 * list back. Each row carries its topic uuid on the remove control. A tap posts a delete, and on
 * success matching entries leave the backing list and the adapter is redrawn.
 */
package com.seldelio.forum.fragment.myfollow;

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
import com.seldelio.forum.fragment.base.ListBaseFragment;
import com.seldelio.forum.mode.DeleteMyLabel;
import com.seldelio.forum.mode.LabelListBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.view.library.PullToRefreshBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MyLabelFragment extends ListBaseFragment {

    /**
     * Read by getListData and bindView, so it stays null until the first success; page 1 replaces
     * it and later pages append to its entries list.
     */
    private LabelListBean beans;
    /**
     * Set only by loadListFailure and cleared at the end of every success.
     */
    private boolean isLoadError;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
        // The fragment root must be a RelativeLayout, or this cast throws; error and list views
        // are swapped inside it.
        containList = (RelativeLayout) getView();
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_my_follow_label;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "follow/topics/self_list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        return null;
    }

    @Override
    public Type getParseRequestType() {
        return LabelListBean.class;
    }

    @Override
    public ArrayList<BaseTopicTree.EntriesBean> getListData() {
        // Valid only after a success has set beans, otherwise this dereferences null.
        return beans.getBody().getTopics().getEntries();
    }

    @Override
    public void loadListSuccess(Object json) {

        // A later page that arrives while beans is still null matches neither branch and is
        // dropped.
        if(page == 1)
            beans = (LabelListBean) json;
        else if (beans!=null && page >1) {
            beans.getBody().getTopics().getEntries().addAll(((LabelListBean) json).getBody().getTopics().getEntries());
        }
        if (refreshingListView != null) {
            refreshingListView.onRefreshComplete();
        }

        // No adapter yet means this is the first success, so the list is built here rather than
        // just redrawn.
        if (containList == null || adapter == null) {
            initRecyclerView();
            // Every answer is the whole list, so a pull up would only append it again.
            refreshingListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            initView();
        } else {
            // After a failure the container shows the error view, so the list is put back.
            if (isLoadError)
                initView();
            // Page 1 replaced the data, so even an empty one is redrawn.
            if (page == 1 || ((LabelListBean) json).getBody().getTopics().getEntries().size() >= 1)
                adapter.notifyDataSetChanged();
        }
        // Cleared last so the check above still saw the failure.
        isLoadError = false;
    }

    @Override
    public int getTotal() {
        // Requested whole (no paging params): no next page, even once a removal leaves fewer rows than the loaded total.
        return 0;
    }

    private void initView() {
        // Clears the error view, if any, before the list is added again, so only one child fills
        // the container.
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    @Override
    public void loadListFailure(Object json) {
        // Marked so the next success restores the list in place of the error view.
        isLoadError = true;
        containList.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        // The failure payload is cast to String here, so callers must pass the message text.
        containList.addView(getLoadErrorView((String) json),params);
    }

    /**
     * 初始化每一个item的view,
     *
     * @return view
     */
    @Override
    protected View getItemView() {
        // With a null root the layout_ attributes of the row's root are not applied.
        return LayoutInflater.from(getContext()).inflate(R.layout.item_my_follow_label, null);
    }

    /**
     * 给每一个view填充数据
     */
    @Override
    protected void bindView(View layout, final int position) {
        BaseTopicTree.EntriesBean bean = beans.getBody().getTopics().getEntries().get(position);
        SimpleDraweeView userAvatar = (SimpleDraweeView)layout.findViewById(R.id.image);
        TextView username = (TextView)layout.findViewById(R.id.name);
        TextView removeIcon = (TextView)layout.findViewById(R.id.removeIcon);
        // The uuid travels on the view, so the click handler reads it back instead of capturing
        // the bean.
        removeIcon.setTag(bean.getUuid());

        // A field that is null is left unset, so the view keeps whatever it showed before.
        if(bean.getAvatar().getThumb()!=null)
            userAvatar.setImageURI(bean.getAvatar().getThumb()); //图像设置
        if(bean.getName()!=null)
            username.setText(bean.getName()); //名称设置
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns a null tag into the text "null".
                deleteLabel(v.getTag()+"");
            }
        });
    }

    /**
     * Sends a POST whose _method field asks for a delete of the topic named by form[topic_uuid];
     * the reply is parsed as DeleteMyLabel.
     */
    private void deleteLabel(final String uuid){
        HashMap<String, String> map = new HashMap<>();
        map.put("form[topic_uuid]", uuid);
        map.put("_method", "delete");

        CommonRequest commonRequest = new CommonRequest(getContext());
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object json) {
                // With the fragment detached there is no activity, and the removal is skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The list backs the adapter, so it changes on the UI thread too.
                            ArrayList<BaseTopicTree.EntriesBean> list = beans.getBody().getTopics().getEntries();
                            // Every entry whose uuid matches the deleted one is taken out before
                            // one redraw.
                            for (int i=0;i<list.size();i++){
                                if((uuid).equals(list.get(i).getUuid())){
                                    list.remove(i);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            // A failed delete changes nothing, so the row stays on screen.
            @Override
            public void loadFailure(String errorStr) {

            }
        }, DeleteMyLabel.class, "follow/topics/destroy.json", map);
    }


    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }
}
