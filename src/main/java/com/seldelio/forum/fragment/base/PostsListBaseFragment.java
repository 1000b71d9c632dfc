/*
 * Shows a paginated list of forum posts and lets a row open the post's details or its author's
 * profile. Each successful list page is stored in list: page 1 replaces it and later pages are
 * appended to it, and then loadDetailed fetches detail records for every loaded post into byUuid.
 * bindView fills each row from list. A row click reads the cached detail record, passes it on as
 * JSON, and marks the post read in ProjectSetingPreUtil. onResume rebinds the rows so the read
 * marks show.
 */
package com.seldelio.forum.fragment.base;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.posts.PostsDetailsActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.mode.PostListByUuidBean;
import com.seldelio.forum.mode.PostRecordsListBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.utils.SimpleDraweeViewUtil;
import com.seldelio.forum.utils.TimeUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * fragment基类
 * <p/>
 * 此类只能用于帖子列表的显示的fragment,不予其他fragment继承
 */

public abstract class PostsListBaseFragment extends ListBaseFragment {
     /**
      * Every page loaded so far; getListData returns its entry list itself, so entries appended
      * here are what the adapter sees.
      */
     protected PostRecordsListBean list;
     /**
      * Created on the first loadDetailed call and reused for later detail requests.
      */
     private CommonRequest request;
     /**
      * Set when a load fails and the error view replaced the list. The next success reads it to
      * put the list view back.
      */
     protected boolean isLoadError;
     //key为uuid
     private HashMap<String, PostListByUuidBean.Entrie> byUuid = new HashMap<>();
     /**
      * The body most recently built by getRequestBodyMap.
      */
     protected HashMap<String, String> bodyHashMap;


     @Override
     public void onActivityCreated(@Nullable Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          // A view rebuilt while the fragment is kept reloads from page 1, which replaces the list.
          page = 1;
          loadData();
          containList = (RelativeLayout) getView();
     }

     @Override
     public View getFragmentView() {
          // A view rebuilt while the fragment is kept (its page coming back into a pager) is the
          // kept one, which already holds the list.
          return containList;
     }

     @Override
     public void onDestroy() {
          super.onDestroy();
     }

     /**
      * Empties the container, which may be holding the error view, and fills it with the
      * refreshing list view.
      */
     private void initView() {
          containList.removeAllViews();
          ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT);
          containList.addView(refreshingListView, params);
     }

     /**
      * Stores the page, completes the pull-to-refresh, makes sure the list view is the one on
      * screen, and then requests details for the loaded posts.
      */
     @Override
     public void loadListSuccess(Object obj) {
          if (page == 1) {
               list = (PostRecordsListBean) obj;
          } else {
               if (list != null && page > 1) {
                    list.getBody().getPosts().getEntries().addAll(((PostRecordsListBean) obj).getBody().getPosts().getEntries());
               }
          }

          if (refreshingListView != null) {
               refreshingListView.onRefreshComplete();
          }

          // The first success builds the list views, since they do not exist yet.
          if (containList == null || adapter == null || refreshingListView == null) {
               initRecyclerView();
               initView();
          } else {
               if (isLoadError) {
                    initView();
               } else {
                    // Page 1 replaced the list, so it is always shown; an empty further page
                    // leaves the adapter alone.
                    if (page == 1 || ((PostRecordsListBean) obj).getBody().getPosts().getEntries().size() >= 1) {
                         adapter.notifyDataSetChanged();
                    }
               }
          }
          // Cleared only after the list view is back in place, so a failed load followed by a
          // success restores the list once.
          isLoadError = false;

          // Runs after every page, so detail records are fetched for every post loaded so far, not
          // only the new page.
          loadDetailed();
     }

     @Override
     public void loadListFailure(Object obj) {
          // Recorded so the next successful load calls initView to swap the error view back out.
          isLoadError = true;
          containList.removeAllViews();
          ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT);
          // The failure payload is cast to the message passed to getLoadErrorView.
          containList.addView(getLoadErrorView((String) obj), params);
     }

     @Override
     public int getTotal() {
          // Read from the paginate block of the last page-1 response.
          return list.getBody().getPosts().getPaginate().getTotal();
     }

     @Override
     public ArrayList<PostRecordsListBean.Entrie> getListData() {
          return list.getBody().getPosts().getEntries();
     }


     @Override
     protected View getItemView() {
          // Each row is inflated from item_common.
          return View.inflate(getContext(), R.layout.item_common, null);
     }

     @Override
     protected void bindView(View holder, int position) {
          // Binds a row with the avatar, nick name, discussion and praise counts, first topic
          // label, the title and outline, up to four thumbnails, and the read state, and sets the
          // click targets.
          final PostRecordsListBean.Entrie entrie = getListData().get(position);
          SimpleDraweeView draweeView = (SimpleDraweeView) holder.findViewById(R.id.header_iv);
          TextView item_name = (TextView) holder.findViewById(R.id.item_name);
          TextView item_time = (TextView) holder.findViewById(R.id.item_time);
          TextView right_top_textView = (TextView) holder.findViewById(R.id.right_top_textView);

          TextView right_buttom_textView = (TextView) holder.findViewById(R.id.right_buttom_textView);

          TextView content = (TextView) holder.findViewById(R.id.content);
          LinearLayout imagesLL = (LinearLayout) holder.findViewById(R.id.imagesLL);

          if (entrie.getAccount() != null && entrie.getAccount().getAvatar() != null
               && entrie.getAccount().getAvatar().getNormal() != null) {
               SimpleDraweeViewUtil.setSimpleDraweeImageURI(draweeView, entrie.getAccount().getAvatar().getNormal());
          } else {
               SimpleDraweeViewUtil.setSimpleDraweeDefaultHeader(draweeView);
          }
          item_name.setText(entrie.getAccount() != null ? entrie.getAccount().getNick_name() : null);
          // Any missing count or null link empties the label, so a recycled row does not keep
          // another post's counts. If replies and comments are numeric they are added together
          // before the text is appended.
          try {
               right_top_textView.setText(entrie.getAmounter().getReplies() + entrie.getAmounter().getComments() + "讨论    " + entrie.getEvaluations().getPraise().getAmount()+"赞");
          } catch (Exception e) {
               right_top_textView.setText("");
          }


          if (entrie.getAccept_topics() != null && entrie.getAccept_topics().getProperty() != null
               && !entrie.getAccept_topics().getProperty().isEmpty()) {
               right_buttom_textView.setVisibility(View.VISIBLE);
               right_buttom_textView.setText(entrie.getAccept_topics().getProperty().get(0).getName());
          } else {
               // INVISIBLE rather than GONE, so the label keeps its space when there is no topic.
               right_buttom_textView.setVisibility(View.INVISIBLE);
          }
          // The title is bold and the outline plain; see convertTextView for how the text is cut
          // to length.
          content.setText(convertTextView(entrie.getTitle(), entrie.getOutline()));


          //最多显示四张图片
          imagesLL.removeAllViews();
          // Rows are recycled, so the image strip is cleared before it is refilled. For example,
          // with 7 images only indices 0 to 3 are added, and the fourth shows the overlay "共7张".
          for (int i = 0; i < entrie.getImages().getWhole().size() && i < 4; i++) {
               PostRecordsListBean.Whole whole = entrie.getImages().getWhole().get(i);
               View imageItemView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_list_single_image, null);
               SimpleDraweeView image = (SimpleDraweeView) imageItemView.findViewById(R.id.image);
               TextView image_num = (TextView) imageItemView.findViewById(R.id.image_num);

               image.setImageURI(whole.getSizes().getSmall().getUrl());

               if (i == 3) {
                    image_num.setVisibility(View.VISIBLE);
                    image_num.setText("共" + entrie.getImages_amount() + "张");
               }
               imagesLL.addView(imageItemView);
          }

          // The click reads the uuid from the view's tag rather than from the captured entry.
          holder.setTag(R.id.ViewTag_UUID, entrie.getUuid());
          holder.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    jumpToPostsDetails("" + v.getTag(R.id.ViewTag_UUID));
                    // Marks the post as read once it is opened. Because of this, onResume's
                    // refresh then shows "已读" for it.
                    ProjectSetingPreUtil.getInstance(getContext()).setPostsStatus("" + v.getTag(R.id.ViewTag_UUID));
               }
          });
          // With no account the tag is null, and the string concatenation in the listener turns it
          // into the text "null".
          draweeView.setTag(R.id.ViewTag_UUID, entrie.getAccount() != null ? entrie.getAccount().getUuid() : null);
          draweeView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    jumpToUser("" + v.getTag(R.id.ViewTag_UUID));
               }
          });

          // The read state is read from preferences each time a row is bound, so it follows
          // whatever the last click stored.
          boolean isRead = ProjectSetingPreUtil.getInstance(getContext()).getPostsStatus(entrie.getUuid());
          if (isRead) {
               item_time.setText(TimeUtils.getTodayOrYesterday(entrie.getCreated_at()) + "  已读");
          } else {
               item_time.setText(TimeUtils.getTodayOrYesterday(entrie.getCreated_at()) + "  未读");
          }

     }

     @Override
     public void onResume() {
          super.onResume();
          // Rebinds every row when the user comes back, for example from the details screen, so
          // new read marks appear.
          if (adapter != null)
               adapter.notifyDataSetChanged();

     }

     /**
      * Opens the profile of the account whose uuid was stored on the avatar.
      */
     private void jumpToUser(String uuid) {
          Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
          intent.putExtra("uuid", uuid);
          startActivity(intent);
     }

     private void jumpToPostsDetails(String uuid) {
          Gson gson = new Gson();
          // This is null until loadDetailed's response has arrived for this uuid. In that case
          // Gson serializes the null as the text "null" for the "post" extra.
          PostListByUuidBean.Entrie post = byUuid.get(uuid);

          Intent intent = new Intent(getActivity(), PostsDetailsActivity.class);
          intent.putExtra("uuid", uuid);
          intent.putExtra("post", gson.toJson(post));

          startActivity(intent);
     }

     /**
      * 将标题和内容合并在一个文本框显示(标题加粗显示)
      *
      * @param title
      * @param content
      * @return
      */
     private SpannableString convertTextView(String title, String content) {
          SpannableString spannableString = null;
          StyleSpan titleStyle = new StyleSpan(Typeface.BOLD);
          StyleSpan contentStyle = new StyleSpan(Typeface.NORMAL);
          if (title == null) {
               title = "";
          }
          if (content == null) {
               content = "";
          }
          //过滤掉换行和制表符
          title = title.replaceAll("(\r\n|\r|\n|\n\r|\t)", "");
          content = content.replaceAll("(\r\n|\r|\n|\n\r|\t)", "");

          // A space always separates title and outline, so an empty title yields a leading space.
          String s = title + " " + content;
          if (s.length() > 45) {
               s = s.substring(0, 45) + "...";
          }
          if (!TextUtils.isEmpty(title) && title.length() < 45) {
               spannableString = new SpannableString(s);
               spannableString.setSpan(titleStyle, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
               spannableString.setSpan(contentStyle, title.length(), s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          } else if (!TextUtils.isEmpty(title) && title.length() == 45) {
               spannableString = new SpannableString(s);
               spannableString.setSpan(titleStyle, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          } else {
               spannableString = new SpannableString(s);
               spannableString.setSpan(titleStyle, 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          }


          return spannableString;
     }


     @Override
     public int getFragmentViewById() {
          return R.layout.fragment_discuss_single_list;
     }


     @Override
     public String getRequestUrl() {
          // List endpoint relative to the shared base URL.
          return RequestUrl.baseUrl + "post/records/list.json";
     }

     @Override
     public Type getParseRequestType() {
          // Type that the list response is parsed into; loadListSuccess casts to it.
          return PostRecordsListBean.class;
     }

     @Override
     public HashMap<String, String> getRequestBodyMap() {
          // Also kept in bodyHashMap. Page size is fixed at 20.
          bodyHashMap = new HashMap<>();
          bodyHashMap.put("query[page]", "" + page);
          bodyHashMap.put("query[per_page]", "20");
          return bodyHashMap;
     }

     /**
      * Asks the server for detail-level records of all loaded posts in one request and merges them
      * into byUuid by uuid.
      */
     private void loadDetailed() {
          if (request == null) {
               request = new CommonRequest(getActivity());
          }
          //唯一标识串接
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < list.getBody().getPosts().getEntries().size(); i++) {
               // Joins uuids with commas; the trailing comma is removed below, so a, b, c becomes
               // "a,b,c". An empty list sends an empty string.
               sb.append(list.getBody().getPosts().getEntries().get(i).getUuid() + ",");
          }
          if (sb.length() > 0) {
               sb.deleteCharAt(sb.length() - 1);
          }
          HashMap<String, String> body = new HashMap<>();
          body.put("query[fields_level]", "detail");
          body.put("query[uuids]", sb.toString());

          request.postCommonRequest(new CommonRequestDelegate() {
               @Override
               public void loadSuccess(Object obj) {
                    PostListByUuidBean byUuidBean = (PostListByUuidBean) obj;
                    if (byUuidBean != null) {
                         for (int i = 0; i < byUuidBean.getBody().getPosts().getEntries().size(); i++) {
                              byUuid.put(byUuidBean.getBody().getPosts().getEntries().get(i).getUuid(), byUuidBean.getBody().getPosts().getEntries().get(i));
                         }
                    }
               }

               @Override
               public void loadFailure(String msg) {

               }
          }, PostListByUuidBean.class, "post/records/list_by_uuids.json", body);
     }
}
