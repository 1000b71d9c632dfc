package com.seldelio.forum.fragment.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.chat.ChatActivity;
import com.seldelio.forum.activity.notice.NoticeListActivity;
import com.seldelio.forum.activity.userguide.UserScoresActivity;
import com.seldelio.forum.fragment.base.ListBaseFragment;
import com.seldelio.forum.mode.ChatListBean;
import com.seldelio.forum.mode.NoticeItemsUnreadBean;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The messages tab: a header of rows that open the notice lists (flag 1 与我相关, 2 赞了我, 3 关注了我)
 * and the scores page (unread score changes and lucky packs), each with its unread count from
 * ChatService's broadcast, and below it the chat dialogs, whose rows open ChatActivity.
 */
public class MessageFragment extends ListBaseFragment {

    private ChatListBean chatListBean;
    private View headView;
    private int luckyPackAmount;
    private int scoreAmount;
    private int chatAmount = -1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        containList = (RelativeLayout) getView();
        getActivity().registerReceiver(unreadReceiver, new IntentFilter("com.seldelio.forum.NoticeItemUnread"));
        getActivity().registerReceiver(scoreReceiver, new IntentFilter("com.seldelio.forum.jifen"));
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(unreadReceiver);
            getActivity().unregisterReceiver(scoreReceiver);
        }
    }

    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("NoticeItemsUnreadBean");
            if (TextUtils.isEmpty(json) || headView == null) {
                return;
            }
            NoticeItemsUnreadBean.AmountGroupsBean groups = new Gson().fromJson(json, NoticeItemsUnreadBean.class).getBody().getAmount_groups();
            setAmount(R.id.aboutMeNum, groups.getForum_about_me().getAmount());
            setAmount(R.id.praiseMeNum, groups.getForum_praise_me().getAmount());
            setAmount(R.id.followMeNum, groups.getFun_account().getAmount());
            luckyPackAmount = groups.getForum_lucky_pack().getAmount();
            scoreAmount = groups.getScore_changed().getAmount();
            setAmount(R.id.scoresNum, scoreAmount + luckyPackAmount);
            NoticeItemsUnreadBean.UnreadChatBean chat = groups.getChat_messages().getCatelog_keys();
            int amount = chat.getFriend() + chat.getStranger() + chat.getParticipated();
            // New chat messages change the dialogs' last messages and unread amounts.
            if (chatAmount >= 0 && amount != chatAmount) {
                page = 1;
                loadData();
            }
            chatAmount = amount;
        }
    };

    /** Sent when the lucky pack notices are opened: their count is read. */
    private BroadcastReceiver scoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            luckyPackAmount = 0;
            if (headView != null) {
                setAmount(R.id.scoresNum, scoreAmount);
            }
        }
    };

    private void setAmount(int id, int amount) {
        TextView num = (TextView) headView.findViewById(id);
        num.setText(capped(amount));
        num.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
    }

    /** A count as shown on a badge: "99+" above 99. */
    private static String capped(int amount) {
        return amount > 99 ? "99+" : String.valueOf(amount);
    }

    @Override
    protected View getHeaderView() {
        headView = LayoutInflater.from(getContext()).inflate(R.layout.view_head_message, null);
        int[] rows = {R.id.aboutMe, R.id.praiseMe, R.id.followMe};
        for (int i = 0; i < rows.length; i++) {
            final int flag = i + 1;
            headView.findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), NoticeListActivity.class).putExtra("flag", flag));
                }
            });
        }
        headView.findViewById(R.id.scores).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UserScoresActivity.class)
                        .putExtra("unread_msg", capped(luckyPackAmount)));
            }
        });
        return headView;
    }

    @Override
    public void loadListSuccess(Object t) {
        if (page == 1)
            chatListBean = (ChatListBean) t;
        else if (chatListBean != null)
            chatListBean.getBody().getDialogs().getEntries().addAll(((ChatListBean) t).getBody().getDialogs().getEntries());
        if (refreshingListView != null)
            refreshingListView.onRefreshComplete();
        if (adapter == null) {
            initRecyclerView();
            containList.removeAllViews();
            containList.addView(refreshingListView);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadListFailure(Object t) {
        if (adapter == null) {
            containList.removeAllViews();
            containList.addView(getLoadErrorView((String) t));
        }
    }

    @Override
    public ArrayList getListData() {
        return chatListBean.getBody().getDialogs().getEntries();
    }

    @Override
    public int getTotal() {
        return chatListBean.getBody().getDialogs().getPaginate().getTotal();
    }

    @Override
    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.item_chat_dialog, null);
    }

    @Override
    protected void bindView(View view, int pos) {
        ChatListBean.EntriesBean entry = chatListBean.getBody().getDialogs().getEntries().get(pos);
        // The peer is whichever side of the last message is not the signed-in account.
        ChatListBean.LastMessaeBean last = entry.getLast_message();
        final ChatListBean.AccountsIndexBean peer = ChatListBean.parseJson(chatListBean.getBody().getAccounts_index(),
                last.isMine() ? last.getTo_account_uuid() : last.getAccount_uuid());
        ((SimpleDraweeView) view.findViewById(R.id.avatar)).setImageURI(peer.getAvatar().getNormal());
        ((TextView) view.findViewById(R.id.name)).setText(peer.getNick_name());
        ((TextView) view.findViewById(R.id.content)).setText(last.getContent().getOutline());
        ((TextView) view.findViewById(R.id.time)).setText(TimeUtils.getTodayOrYesterday(last.getCreated_at()));
        TextView unread = (TextView) view.findViewById(R.id.unReadNum);
        unread.setText(String.valueOf(entry.getAmountNum()));
        unread.setVisibility(entry.getAmountNum() > 0 ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ChatActivity.class)
                        .putExtra("uuid", peer.getUuid()).putExtra("name", peer.getNick_name()));
            }
        });
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_discuss_single_list;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "chat/dialogs/list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> body = new HashMap<>();
        body.put("query[page]", "" + page);
        body.put("query[per_page]", "20");
        return body;
    }

    @Override
    public Type getParseRequestType() {
        return ChatListBean.class;
    }
}
