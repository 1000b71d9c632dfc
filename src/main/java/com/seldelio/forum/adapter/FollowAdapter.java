package com.seldelio.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.utils.SimpleDraweeViewUtil;

import java.util.ArrayList;

/**
 * Grid of followed topics: thumb and name. Each cell's root carries the tags ViewTag_UUID and
 * ViewTag_Url of its topic; an item without image (the "查看更多" tile) shows the logo.
 */
public class FollowAdapter extends BaseAdapter {

    private ArrayList<ListItemBean> list;
    private Context mContext;

    public FollowAdapter(ArrayList<ListItemBean> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_follow_grid, parent, false);
        }
        ListItemBean bean = list.get(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        if (bean.getImageUrl() != null) {
            SimpleDraweeViewUtil.setSimpleDraweeImageURI(image, bean.getImageUrl());
        } else {
            SimpleDraweeViewUtil.setSimpleDraweeDefaultLogo(image);
        }
        name.setText(bean.getName());
        convertView.setTag(R.id.ViewTag_UUID, bean.getUuid());
        convertView.setTag(R.id.ViewTag_Url, bean.getWap_url());
        return convertView;
    }
}
