/*
 * Static helpers that fill a LinearLayout with inflated grid rows, three cells per row or four in
 * the plain-name variant, appending rows after whatever the layout already holds. Each helper gets
 * its row count by ceiling division, then walks one running index across the rows and shows a cell
 * only when an item exists for it. Text and picture cells for child items carry tags such as uuid
 * and url, so one shared listener can tell them apart. Reply-image thumbnails instead open
 * ImageActivity on click, passing the tapped large image and a comma-joined list of all large
 * images.
 */
package com.seldelio.forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.posts.ImageActivity;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.common.RepliesImageBean;
import com.seldelio.forum.utils.SimpleDraweeViewUtil;

import java.util.ArrayList;

public class CategoryRowAdapter {

    /**
     * Lays out a bean's children as name cells. Each cell is tagged with its child object, its
     * index in the child list, the uuid and the wap url, so the shared clickListener can read
     * everything from the clicked view. No children means zero rows, and nothing is added.
     */
    public static void setAdapterByTextView(final Context context, LinearLayout ll, ListItemBean bean, View.OnClickListener clickListener, boolean isFirstSelect) {
        int rowCounts;
        // Ceiling of children / 3: with 7 children, 7 % 3 is 1, so rowCounts is 2 + 1 = 3,
        // covering indices 0-2, 3-5 and 6.
        if (bean.getChildren().size() % 3 == 0) {
            rowCounts = bean.getChildren().size() / 3;
        } else {
            rowCounts = (bean.getChildren().size() / 3) + 1;
        }
        int index = 0;
        for (int i = 0; i < rowCounts; i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_category_textview_corners, null);
            // The first cell needs no bounds check, because each row starts at index 3 * i, which
            // the ceiling above keeps below the size.
            TextView name = v.findViewById(R.id.name1);
            name.setText(bean.getChildren().get(index).getName());
            name.setVisibility(View.VISIBLE);
            name.setTag(R.id.ViewTag_Obj, bean.getChildren().get(index));
            name.setTag(R.id.ViewTag_Index, index);
            name.setTag(R.id.ViewTag_UUID, bean.getChildren().get(index).getUuid());
            name.setTag(R.id.ViewTag_Url, bean.getChildren().get(index).getWap_url());
            name.setOnClickListener(clickListener);
            // Only the very first child, in the first row, gets the selected background; every
            // other cell keeps the background it was inflated with.
            if(isFirstSelect && index==0){
                name.setBackgroundResource(R.drawable.btn_blue_bg);
            }
            index++;
            if (index < bean.getChildren().size()) {
                TextView name2 = v.findViewById(R.id.name2);
                name2.setText(bean.getChildren().get(index).getName());
                name2.setVisibility(View.VISIBLE);
                name2.setTag(R.id.ViewTag_Obj, bean.getChildren().get(index));
                name2.setTag(R.id.ViewTag_Index, index);
                name2.setTag(R.id.ViewTag_UUID, bean.getChildren().get(index).getUuid());
                name2.setTag(R.id.ViewTag_Url, bean.getChildren().get(index).getWap_url());
                name2.setOnClickListener(clickListener);
            }
            index++;
            if (index < bean.getChildren().size()) {
                TextView name3 = v.findViewById(R.id.name3);
                name3.setText(bean.getChildren().get(index).getName());
                name3.setVisibility(View.VISIBLE);
                name3.setTag(R.id.ViewTag_Obj, bean.getChildren().get(index));
                name3.setTag(R.id.ViewTag_Index, index);
                name3.setTag(R.id.ViewTag_UUID, bean.getChildren().get(index).getUuid());
                name3.setTag(R.id.ViewTag_Url, bean.getChildren().get(index).getWap_url());
                name3.setOnClickListener(clickListener);
            }
            ll.addView(v);
            // Third step of the index for this row, so the next row starts exactly three items
            // later even when this row was short.
            index++;
        }
    }

    /**
     * Lays out plain names four to a row. The cells get no tags or listeners; clickListener only
     * decides whether each row view is disabled, which happens when it is null. Five items give 5
     * / 4 + 1 = 2 rows, and the second row shows only item 4, in its first cell.
     */
    public static void setAdapterByTextView(final Context context, LinearLayout ll, ArrayList<ListItemBean> lists, View.OnClickListener clickListener) {
        int rowCounts;
        if (lists.size() % 4 == 0) {
            rowCounts = lists.size() / 4;
        } else {
            rowCounts = (lists.size() / 4) + 1;
        }
        int index = 0;
        for (int i = 0; i < rowCounts; i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_category_textview_corners, null);
            if(clickListener==null){
                v.setEnabled(false);
            }
            TextView name = v.findViewById(R.id.name1);
            name.setText(lists.get(index).getName());
            name.setVisibility(View.VISIBLE);
            index++;
            if (index < lists.size()) {
                TextView name2 = v.findViewById(R.id.name2);
                name2.setText(lists.get(index).getName());
                name2.setVisibility(View.VISIBLE);
            }
            index++;
            if (index < lists.size()) {
                TextView name3 = v.findViewById(R.id.name3);
                name3.setText(lists.get(index).getName());
                name3.setVisibility(View.VISIBLE);
            }
            index++;
            if (index < lists.size()) {
                TextView name4 = v.findViewById(R.id.name4);
                name4.setText(lists.get(index).getName());
                name4.setVisibility(View.VISIBLE);
            }
            ll.addView(v);
            // Fourth increment, which keeps each row's start at a multiple of four.
            index++;
        }
    }

    /**
     * Shows reply images as thumbnails, three to a row. A null or empty list returns before
     * anything is inflated, which also means the comma-trimming in the click handlers never runs
     * on an empty buffer.
     */
    public static void setAdapterByImageView(final Context context, LinearLayout ll, final ArrayList<RepliesImageBean> srcs) {
        if (srcs == null) {
            return;
        }
        if (srcs.size() == 0) {
            return;
        }
        int rowCounts;
        if (srcs.size() % 3 == 0) {
            rowCounts = srcs.size() / 3;
        } else {
            rowCounts = (srcs.size() / 3) + 1;
        }
        int index = 0;
        for (int i = 0; i < rowCounts; i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_row_imageview, null);
            SimpleDraweeView image = v.findViewById(R.id.image1);
            image.setVisibility(View.VISIBLE);
            // The thumbnail loads the small source, while the tag keeps the large source for the
            // viewer.
            SimpleDraweeViewUtil.setSimpleDraweeImageURI(image,srcs.get(index).small_src);
            image.setTag(R.id.ViewTag_Url, srcs.get(index).great_src);
            // The same handler body is used for all three slots. It reads the URL from the tapped
            // view's tag, so it needs no slot index.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < srcs.size(); i++) {
                        sb.append(srcs.get(i).great_src + ",");
                    }
                    // Drops the comma after the last URL: for sources a, b and c, the buffer
                    // a,b,c, becomes a,b,c.
                    sb.deleteCharAt(sb.length() - 1);
                    Intent intent = new Intent(context, ImageActivity.class);
                    // Appending an empty string turns the Object tag into a String extra.
                    intent.putExtra("url", view.getTag(R.id.ViewTag_Url) + "");
                    intent.putExtra("urls", sb.toString());
                    // Required for starting an activity from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            index++;
            // With 4 images, rowCounts is 2. Row 1 fills image1 from index 3, and both checks here
            // fail, so image2 and image3 stay as inflated.
            if (index < srcs.size()) {
                SimpleDraweeView image2 = v.findViewById(R.id.image2);
                image2.setVisibility(View.VISIBLE);
                SimpleDraweeViewUtil.setSimpleDraweeImageURI(image2,srcs.get(index).small_src);
                image2.setTag(R.id.ViewTag_Url, srcs.get(index).great_src);
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < srcs.size(); i++) {
                            sb.append(srcs.get(i).great_src + ",");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        Intent intent = new Intent(context, ImageActivity.class);
                        intent.putExtra("url", view.getTag(R.id.ViewTag_Url) + "");
                        intent.putExtra("urls", sb.toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
            index++;
            if (index < srcs.size()) {
                SimpleDraweeView image3 = v.findViewById(R.id.image3);
                image3.setVisibility(View.VISIBLE);
                SimpleDraweeViewUtil.setSimpleDraweeImageURI(image3,srcs.get(index).small_src);
                image3.setTag(R.id.ViewTag_Url, srcs.get(index).great_src);
                image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < srcs.size(); i++) {
                            sb.append(srcs.get(i).great_src + ",");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        Intent intent = new Intent(context, ImageActivity.class);
                        intent.putExtra("url", view.getTag(R.id.ViewTag_Url) + "");
                        intent.putExtra("urls", sb.toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
            ll.addView(v);
            index++;
        }
    }

    /**
     * Lays out a bean's children as picture-and-name cells, three per row. Tags and the shared
     * listener go on each cell's container LinearLayout, not on the name or image. Only uuid and
     * wap url are tagged, without the child object or index that the text variant adds.
     */
    public static void setAdapterByImageView(final Context context, LinearLayout ll, ListItemBean bean, View.OnClickListener clickListener) {
        int rowCounts;
        if (bean.getChildren().size() % 3 == 0) {
            rowCounts = bean.getChildren().size() / 3;
        } else {
            rowCounts = (bean.getChildren().size() / 3) + 1;
        }
        int index = 0;
        for (int i = 0; i < rowCounts; i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_category_row_imageview, null);
            LinearLayout ll1 = v.findViewById(R.id.linearLayout1);
            ll1.setVisibility(View.VISIBLE);
            TextView name1 = v.findViewById(R.id.name1);
            name1.setText(bean.getChildren().get(index).getName());
            SimpleDraweeView image1 = v.findViewById(R.id.image1);
            // Unlike the reply thumbnails, this image is loaded directly through setImageURI with
            // the child's image URL.
            image1.setImageURI(bean.getChildren().get(index).getImageUrl());
            ll1.setTag(R.id.ViewTag_UUID, bean.getChildren().get(index).getUuid());
            ll1.setTag(R.id.ViewTag_Url, bean.getChildren().get(index).getWap_url());
            ll1.setOnClickListener(clickListener);
            index++;
            if (index < bean.getChildren().size()) {
                LinearLayout ll2 = v.findViewById(R.id.linearLayout2);
                ll2.setVisibility(View.VISIBLE);
                TextView name2 = v.findViewById(R.id.name2);
                name2.setText(bean.getChildren().get(index).getName());
                SimpleDraweeView image2 = v.findViewById(R.id.image2);
                image2.setImageURI(bean.getChildren().get(index).getImageUrl());
                ll2.setTag(R.id.ViewTag_UUID, bean.getChildren().get(index).getUuid());
                ll2.setTag(R.id.ViewTag_Url, bean.getChildren().get(index).getWap_url());
                ll2.setOnClickListener(clickListener);
            }
            index++;
            if (index < bean.getChildren().size()) {
                LinearLayout ll3 = v.findViewById(R.id.linearLayout3);
                ll3.setVisibility(View.VISIBLE);
                TextView name3 = v.findViewById(R.id.name3);
                name3.setText(bean.getChildren().get(index).getName());
                SimpleDraweeView image3 = v.findViewById(R.id.image3);
                image3.setImageURI(bean.getChildren().get(index).getImageUrl());
                ll3.setTag(R.id.ViewTag_UUID, bean.getChildren().get(index).getUuid());
                ll3.setTag(R.id.ViewTag_Url, bean.getChildren().get(index).getWap_url());
                ll3.setOnClickListener(clickListener);
            }
            ll.addView(v);
            // Third increment, so the next row begins at the next multiple of three.
            index++;
        }
    }
}
