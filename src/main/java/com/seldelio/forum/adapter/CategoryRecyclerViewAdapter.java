/*
 * Builds a fixed list of left-hand category rows and shows each one as a single line of text in a
 * RecyclerView. The constructor fills the list once. It adds a fixed first entry, then a second
 * fixed entry only when the followed-topics bean has at least one entry, then one entry per topic
 * read from the stored topic tree. Binding highlights position 0 and passes each row's click, with
 * its item and position, to the listener.
 */
package com.seldelio.forum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.fragment.discover.dummy.DummyItem;
import com.seldelio.forum.mode.FollowTopicsSeftListBean;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.mode.common.BaseTopicTree;
import com.seldelio.forum.utils.TopicTreeUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> {

    /**
     * Filled only in the constructor and never changed afterwards, so a position captured at bind
     * time keeps pointing at the same item.
     */
    private final List<DummyItem> mValues = new ArrayList<>();
    private OnListFragmentListener listener;
    private Context mContext;

    /**
     * Expects bean, its body and its topics to be non-null. Entries may be null or empty, which
     * just skips the second fixed entry. With two followed topics and a tree of three topics, the
     * list holds 1 + 1 + 3 = 5 items.
     */
    public CategoryRecyclerViewAdapter(Context context, OnListFragmentListener listener, FollowTopicsSeftListBean bean) {
        this.listener = listener;
        mContext = context;
        TopicRecordsTreeBean tree = TopicTreeUtils.getTree(mContext);
        DummyItem item = new DummyItem("-1", "简版导航", null);
        mValues.add(item);
        if (bean.getBody().getTopics().getEntries() != null && bean.getBody().getTopics().getEntries().size() > 0) {
            DummyItem followItem = new DummyItem("-2", "我的关注", null);
            mValues.add(followItem);
        }
        if (tree != null && tree.getBody() != null) {
            // Once the body exists, its category and topics are read without further checks. A
            // null tree or body leaves only the fixed entries.
            for (int i = 0; i < tree.getBody().getCategory().getTopics().getEntries().size(); i++) {
                BaseTopicTree.EntriesBean sonBean = tree.getBody().getCategory().getTopics().getEntries().get(i);
                DummyItem categoryItem = new DummyItem(sonBean.getUuid(), sonBean.getName(), sonBean.getCatelog());
                mValues.add(categoryItem);
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_left_category_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mContentView.setText(mValues.get(position).content);
        // Only position 0 gets the green text and grey background; a recycled row gets the
        // unselected colors back.
        if (position == 0) {
            holder.mContentView.setTextColor(Color.parseColor("#09BB07"));
            holder.mContentView.setBackgroundColor(Color.parseColor("#aaaaaa"));
        } else {
            holder.mContentView.setTextColor(Color.parseColor("#666666"));
            holder.mContentView.setBackgroundColor(Color.parseColor("#efeff4"));
        }
        // A new listener is set on every bind and replaces the one from the row's previous use, so
        // a recycled view reports its current position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != listener) {
                    listener.onClick(mValues.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public DummyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }

    /**
     * Receives the clicked item and its adapter position. The adapter skips the call when no
     * listener was given.
     */
    public interface OnListFragmentListener {
        void onClick(DummyItem item, int position);
    }
}
