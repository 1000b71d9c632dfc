/*
 * Shows one kind of notice as a paged pull-to-refresh list, with the kind chosen by the int flag
 * given at construction. Each request sends the title's body fields plus page, a page size of 20
 * and auto_set_read to notice/items/list.json. loadListSuccess keeps page 1 as the whole data set
 * and appends the entries of later pages to it, while loadListFailure swaps the list for an error
 * view until the next success. getListData, getTotal and bindView all read the shared
 * noticeListBean, so they work only once a first page has loaded. Tapping a row opens the screen
 * for its target and marks it read locally.
 */
package com.seldelio.forum.fragment.notice;

import android.annotation.SuppressLint;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.common.WebActivity;
import com.seldelio.forum.activity.posts.PostedCommentDetailsActivity;
import com.seldelio.forum.activity.posts.PostsDetailsActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.fragment.base.BaseHorizontalTitleFragment;
import com.seldelio.forum.fragment.base.ListBaseFragment;
import com.seldelio.forum.mode.MobileSystemInitBean;
import com.seldelio.forum.mode.NoticeListBean;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class NoticeListFragment extends ListBaseFragment {

    /**
     * Holds every loaded entry: page 1 replaces it and later pages append to its entry list.
     */
    private NoticeListBean noticeListBean;
    /**
     * Selects the row layout, the bound fields and the click target: 1 opens a reply, 2 opens a
     * post or comment, 3 opens the sender's profile, and 4 opens the lucky-pack web page.
     */
    private int flag;
    private BaseHorizontalTitleFragment.FragmentTitle titleMsg;
    /**
     * Set by loadListFailure so that the next success knows the error view must be swapped back
     * for the list.
     */
    private boolean isLoadError;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment's root view is the container that holds either the list or the error view,
        // so it is cast here before the first request.
        containList = (RelativeLayout) getView();
        loadData();
    }

    public NoticeListFragment() {

    }

    /**
     * This is the only way flag and titleMsg get set. The no-arg constructor leaves flag at 0 and
     * titleMsg null, which getItemView treats like flag 4 and getRequestBodyMap answers with an
     * empty base map.
     */
    public NoticeListFragment(BaseHorizontalTitleFragment.FragmentTitle titleMsg, int flag) {
        this.flag = flag;
        this.titleMsg = titleMsg;
    }

    @Override
    public ArrayList getListData() {
        return noticeListBean.getBody().getEntries();
    }

    @Override
    public void loadListSuccess(Object t) {
        // A later page that arrives with no page-1 data yet is dropped, since there is nothing to
        // append it to.
        if (page == 1)
            noticeListBean = (NoticeListBean) t;
        else if (noticeListBean != null && page > 1)
            noticeListBean.getBody().getEntries().addAll(((NoticeListBean) t).getBody().getEntries());
        if (refreshingListView != null)
            refreshingListView.onRefreshComplete();

        if (containList != null && adapter != null && refreshingListView != null) {
            // After a failure the container shows the error view, so the list is put back.
            if (isLoadError)
                initView();
            // The list already exists here. Page 1 replaced the data, so even an empty one is
            // redrawn; an empty later page skips the redraw.
            if (page == 1 || ((NoticeListBean) t).getBody().getEntries().size() >= 1)
                adapter.notifyDataSetChanged();
        } else {
            // On the first success there is no adapter or list yet, so the list is built, placed
            // in the container and given 1-pixel gray dividers.
            initRecyclerView();
            initView();
            refreshingListView.getRefreshableView().setDivider(new ColorDrawable(Color.GRAY));
            refreshingListView.getRefreshableView().setDividerHeight(1);
        }
        // Cleared last, so the flag only marks a failure that no success has followed.
        isLoadError = false;
    }


    @Override
    public int getTotal() {
        return noticeListBean.getBody().getPaginate().getTotal();
    }

    private void initView() {
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    @Override
    public void loadListFailure(Object t) {
        // Replaces everything in the container, including the list, with a full-size error view
        // built from the message string. The next successful load puts the list back.
        isLoadError = true;
        containList.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) t), layoutParams);
    }

    @Override
    protected View getItemView() {
        // Flags 1 and 2 share one row layout and 3 has its own. Any other value, including 0, uses
        // the third layout.
        if (flag == 1 || flag == 2)
            return LayoutInflater.from(getContext()).inflate(R.layout.item_notice_list_fragment, null);
        else if (flag == 3)
            return LayoutInflater.from(getContext()).inflate(R.layout.item_notice_follow_list_fragment, null);
        else
            return LayoutInflater.from(getContext()).inflate(R.layout.item_notice_red_fragment, null);
    }

    @Override
    protected void bindView(View view, int i) {
        // Rows are bound by position from the shared entry list, so i must be below its current
        // size.
        final NoticeListBean.EntriesBean entriesBean = noticeListBean.getBody().getEntries().get(i);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView catelog = (TextView) view.findViewById(R.id.catelog);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView content = (TextView) view.findViewById(R.id.content);
        SimpleDraweeView header_iv = (SimpleDraweeView) view.findViewById(R.id.header_iv);
        final TextView red = (TextView) view.findViewById(R.id.red);

        // Any status key other than "read" shows the unread dot. The click handlers set the key to
        // "read" on the shared entry, so a later rebind of the row keeps the dot hidden.
        if (entriesBean.getStatus().getKey().equals("read"))
            red.setVisibility(View.GONE);
        else
            red.setVisibility(View.VISIBLE);

        if (flag == 1 || flag == 2) {
            name.setText(entriesBean.getSource_account().getNick_name());
            catelog.setText(entriesBean.getCatelog().getDescription());
            time.setText(TimeUtils.getTodayOrYesterday(entriesBean.getCreated_at()));
            // Outlines over 25 characters are cut to their first 20 plus "...", so a 30-character
            // outline shows as 23 characters. Outlines of 21 to 25 characters show in full.
            if (entriesBean.getOutline().length() > 25)
                content.setText(entriesBean.getOutline().substring(0, 20) + "...");
            else
                content.setText(entriesBean.getOutline());

            if (flag == 1) {
                // The id is stored as a view tag and read back inside the listener from the
                // clicked view.
                view.setTag(R.id.ViewTag_UUID, entriesBean.getTarget().getReply_uuid());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), PostedCommentDetailsActivity.class);
                        intent.putExtra("uuid", "" + view.getTag(R.id.ViewTag_UUID));
                        startActivity(intent);
                        entriesBean.getStatus().setKey("read");
                        red.setVisibility(View.GONE);
                    }
                });
            } else if (flag == 2) {
                view.setTag(R.id.ViewTag_UUID, entriesBean.getTarget().getUuid());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        // A target of type "post-record" opens the post itself; any other type
                        // opens the comment details.
                        if (entriesBean.getTarget().getType().equals("post-record"))//内容
                            intent = new Intent(getActivity(), PostsDetailsActivity.class);
                        else
                            intent = new Intent(getActivity(), PostedCommentDetailsActivity.class);
                        intent.putExtra("uuid", "" + view.getTag(R.id.ViewTag_UUID));
                        startActivity(intent);
                        entriesBean.getStatus().setKey("read");
                        red.setVisibility(View.GONE);
                    }
                });
            }
        } else if (flag == 3) {
            name.setText(entriesBean.getSource_account().getNick_name());
            catelog.setText(entriesBean.getCatelog().getDescription());
            time.setText(TimeUtils.getTodayOrYesterday(entriesBean.getCreated_at()));
            // Only this layout binds the avatar, using the sender's normal-size image URL.
            header_iv.setImageURI(entriesBean.getSource_account().getAvatar().getNormal());
            view.setTag(R.id.ViewTag_UUID, entriesBean.getSource_account().getUuid());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                    intent.putExtra("uuid", "" + view.getTag(R.id.ViewTag_UUID));
                    startActivity(intent);
                    entriesBean.getStatus().setKey("read");
                    red.setVisibility(View.GONE);
                }
            });
        } else if (flag == 4) {
            catelog.setText(entriesBean.getCatelog().getDescription());
            time.setText(TimeUtils.getTodayOrYesterday(entriesBean.getCreated_at()));
            // Flag 4 rows bind no name or outline and carry no id, since the click always goes to
            // the same configured page.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobileSystemInitBean systemBean = MobileSystemInitBean.getLocalInstance(getContext());
                    // Without locally stored system init data the click does nothing, and the row
                    // stays unread.
                    if (systemBean != null) {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("url", systemBean.getBody().getLucky().getPacks_url());
                        startActivity(intent);
                        // The app-defined broadcast is sent alongside opening the page.
                        Intent intent2 = new Intent("com.seldelio.forum.jifen");
                        getActivity().sendBroadcast(intent2);
                        entriesBean.getStatus().setKey("read");
                        red.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "notice/items/list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> bodyHashMap;
        try {
            // titleMsg is null after the no-arg constructor, and the resulting exception falls
            // back to an empty map, so the request then carries only the paging keys.
            bodyHashMap = titleMsg.getBody();
        } catch (Exception e) {
            bodyHashMap = new HashMap<>();
        }
        // The paging keys are put into whatever map titleMsg supplied, on top of its own fields.
        bodyHashMap.put("query[page]", "" + page);
        bodyHashMap.put("query[per_page]", "20");
        bodyHashMap.put("query[auto_set_read]", "true");
        return bodyHashMap;
    }


    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discuss_single_list;
    }

    @Override
    public Type getParseRequestType() {
        // The response is parsed into NoticeListBean, the type that loadListSuccess casts its
        // argument to.
        return NoticeListBean.class;
    }
}
