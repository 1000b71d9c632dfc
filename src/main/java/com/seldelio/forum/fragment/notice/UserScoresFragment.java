/*
 * Shows the user's score records as a paged list from account/scores/list.json, under a header
 * that reports unread score notices. Loading follows the same path as the notice list: page 1
 * replaces scoresListBean, later pages append their records, and a failure swaps the list for an
 * error view until the next success. Each row shows the policy introduction and name, the record
 * time and its credit names. Tapping the header opens the notice list with flag 4, sends the app
 * broadcast and hides the unread count.
 */
package com.seldelio.forum.fragment.notice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.notice.NoticeListActivity;
import com.seldelio.forum.fragment.base.ListBaseFragment;
import com.seldelio.forum.mode.AccountScoresListBean;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class UserScoresFragment extends ListBaseFragment {

    /**
     * Every loaded record is kept here. getListData, getTotal and bindView read it, so they depend
     * on a page having loaded.
     */
    private AccountScoresListBean scoresListBean;
    /**
     * Hidden when the unread count is zero or once the header is tapped.
     */
    private TextView unReadNum;
    private View headView;
    private boolean isLoadError;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        containList = (RelativeLayout) getView();
        loadData();
    }

    @Override
    public ArrayList getListData() {
        return scoresListBean.getBody().getScore_records().getEntries();
    }

    @Override
    public void loadListSuccess(Object t) {
        // A page beyond 1 that arrives with no loaded data is ignored.
        if (page == 1)
            scoresListBean = (AccountScoresListBean) t;
        else if (scoresListBean != null && page > 1)
            scoresListBean.getBody().getScore_records().getEntries().addAll(((AccountScoresListBean) t).getBody().getScore_records().getEntries());
        if (refreshingListView != null)
            refreshingListView.onRefreshComplete();

        if (containList != null && adapter != null && refreshingListView != null) {
            // After a failure the container shows the error view, so the list is put back.
            if (isLoadError)
                initView();
            // Page 1 replaced the records, so even an empty one is redrawn.
            if (page == 1 || ((AccountScoresListBean) t).getBody().getScore_records().getEntries().size() >= 1)
                adapter.notifyDataSetChanged();
        } else {
            // The first success builds the list, gives it 1-pixel gray dividers and puts it in the
            // container.
            initRecyclerView();
            initView();
            refreshingListView.getRefreshableView().setDivider(new ColorDrawable(Color.GRAY));
            refreshingListView.getRefreshableView().setDividerHeight(1);
        }
        isLoadError = false;
    }


    @Override
    public int getTotal() {
        return scoresListBean.getBody().getScore_records().getPaginate().getTotal();
    }

    private void initView() {
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    @Override
    public void loadListFailure(Object t) {
        isLoadError = true;
        containList.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) t), layoutParams);
    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.item_user_scores, null);
    }

    @Override
    protected void bindView(View view, int i) {
        AccountScoresListBean.EntriesBean entriesBean = scoresListBean.getBody().getScore_records().getEntries().get(i);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView jinbi = (TextView) view.findViewById(R.id.jinbi);
        TextView type = (TextView) view.findViewById(R.id.type);
        name.setText(entriesBean.getPolicy().getIntroduction());
        time.setText(TimeUtils.getTodayOrYesterday(entriesBean.getCreated_at()));
        StringBuffer sb = new StringBuffer();
        // Each credit name is followed by "+2" and a space, and the trailing space is then
        // removed, so credits A and B read "A+2 B+2". With no credits the text is empty.
        for (int j = 0; j < entriesBean.getCredits().size(); j++) {
            sb.append(entriesBean.getCredits().get(j).getName());
            sb.append("+2 ");
        }
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        jinbi.setText(sb.toString());
        type.setText(entriesBean.getPolicy().getName());
    }


    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discuss_single_list;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "account/scores/list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> bodyHashMap = new HashMap<>();
        bodyHashMap.put("query[page]", "" + page);
        bodyHashMap.put("query[per_page]", "20");
        bodyHashMap.put("query[auto_set_read]", "true");
        // Unlike the notice list, this request asks for read and unread records alike.
        bodyHashMap.put("query[only_unread]", "false");
        return bodyHashMap;
    }

    @Override
    public Type getParseRequestType() {
        return AccountScoresListBean.class;
    }

    @Override
    protected View getHeaderView() {
        // The header is built with its click handler and unread badge set from the hosting
        // activity's intent.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.view_head_user_scores, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), NoticeListActivity.class);
                intent.putExtra("flag", 4);
                startActivity(intent);
                Intent intent2 = new Intent("com.seldelio.forum.jifen");
                getActivity().sendBroadcast(intent2);
                unReadNum.setVisibility(View.GONE);
            }
        });
        unReadNum = (TextView) headView.findViewById(R.id.unReadNum);
        // Expects the hosting activity's intent to carry unread_msg as digits, optionally ending
        // in one "+". The last character is cut before parsing, so "99+" parses as 99 and the
        // badge shows, while its label keeps the original "99+".
        String unreadMsg = getActivity().getIntent().getStringExtra("unread_msg");
        if (unreadMsg.contains("+"))
            unreadMsg = unreadMsg.substring(0, unreadMsg.length() - 1);
        if (Integer.valueOf(unreadMsg) == 0)
            unReadNum.setVisibility(View.GONE);
        else {
            unReadNum.setVisibility(View.VISIBLE);
            unReadNum.setText(getActivity().getIntent().getStringExtra("unread_msg"));
        }
        return headView;
    }
}
