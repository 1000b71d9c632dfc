/*
 * Loads, page by page with a GET request, the favorited replies of the account whose uuid is
 * stored in the user preferences, and shows each as a row with avatar, nickname, time, counters
 * and text. onActivityCreated starts loading through the inherited loadData and then takes the
 * fragment's root view as the container. Each successful page goes through loadListSuccess, which
 * keeps every loaded entry in one accumulated response object. bindView, getListData and getTotal
 * all read that object. A failed load replaces the container's content with an error view.
 */
package com.seldelio.forum.fragment.collect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.fragment.base.ListBaseFragment;
import com.seldelio.forum.mode.PostRepliesListBean;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MyCollectReplyFragment extends ListBaseFragment {

    /**
     * Response of page 1 with the entries of every later page appended to it; replaced whole
     * whenever page 1 is loaded again.
     */
    private PostRepliesListBean beans;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
        containList = (RelativeLayout) getView();
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_my_follow_label;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "post/replies/favorited_list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> bodyHashMap = new HashMap<>();
        bodyHashMap.put("query[account_uuid]", UserInfoPreUtil.getInstance(getContext()).getUserUuid());
        // page comes from the base class, so on page 3 this sends query[page]=3, always with a
        // page size of 20.
        bodyHashMap.put("query[page]", "" + page);
        bodyHashMap.put("query[per_page]", "20");
        return bodyHashMap;
    }

    @Override
    public Type getParseRequestType() {
        return PostRepliesListBean.class;
    }

    @Override
    public ArrayList<PostRepliesListBean.EntriesBean> getListData() {
        return beans.getBody().getReplies().getEntries();
    }

    @Override
    public void loadListSuccess(Object obj) {

        // Page 1 replaces the stored response, so a reload drops earlier entries; a later page
        // only appends its entries, and is ignored if no page-1 response is stored yet.
        if (page == 1) {
            beans = (PostRepliesListBean) obj;
        } else if (beans != null && page > 1) {
            beans.getBody().getReplies().getEntries().addAll(((PostRepliesListBean)obj).getBody().getReplies().getEntries());
        }

        if(refreshingListView != null){
            refreshingListView.onRefreshComplete();
        }

        // A missing container or adapter means the list has not been built yet, so this success
        // builds it and puts it into the container.
        if(containList == null || adapter == null){
            initRecyclerView();
            initView();
        }else {
            // An empty later page adds nothing, so the adapter is not notified.
            if(((PostRepliesListBean)obj).getBody().getReplies().getEntries().size() >= 1){
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * The total comes from the paginate block of the page-1 response, since later pages only
     * contribute their entries.
     */
    @Override
    public int getTotal() {
        return beans.getBody().getReplies().getPaginate().getTotal();
    }

    /**
     * Clears whatever the container holds, such as an error view, before adding the list view.
     */
    private void initView() {
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    /**
     * obj is taken as the error message string; the error view fills the whole container in place
     * of its current content.
     */
    @Override
    public void loadListFailure(Object obj) {
        containList.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) obj), params);
    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.item_collect_reply, null);
    }

    @Override
    protected void bindView(View convertView, int position) {
        // position indexes the accumulated entry list, so it covers every page loaded so far.
        PostRepliesListBean.EntriesBean bean = beans.getBody().getReplies().getEntries().get(position);
        SimpleDraweeView header_iv = (SimpleDraweeView) convertView.findViewById(R.id.header_iv);
        TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
        TextView item_time = (TextView) convertView.findViewById(R.id.item_time);
        TextView right_top_textView = (TextView) convertView.findViewById(R.id.right_top_textView);
        TextView content = (TextView) convertView.findViewById(R.id.content);

        // Avatar and nickname are only set when present; otherwise the row keeps what it already
        // shows.
        if (bean.getAccount().getAvatar().getNormal() != null) {
            header_iv.setImageURI(bean.getAccount().getAvatar().getNormal());
        }
        if (bean.getAccount().getNick_name() != null) {
            item_name.setText(bean.getAccount().getNick_name());
        }
        item_time.setText(TimeUtils.getTodayOrYesterday(bean.getCreated_at()));

        // Joins the comment count and the praise count; for example, 4 comments and 9 praises give
        // "4讨论 9赞".
        right_top_textView.setText(bean.getAmounter().getComments() + "讨论 " + bean.getEvaluations().getPraise().getAmount() + "赞");
        content.setText(StringUtils.convertStrByP(bean.getHtml()));
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }
}
