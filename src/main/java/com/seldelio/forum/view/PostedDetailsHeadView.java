/*
 * Builds and fills the header of a post-details screen: author avatar, name and time, reply and
 * comment counts, topic labels, title, and the post body rendered as sanitized HTML in a WebView.
 * The constructor inflates the layout and wires the WebView, then setData binds a PostDetailsBean
 * and attaches the collect, follow and praise handlers. Each button shows the shared progress
 * dialog and sends a POST through commonRequest. On success, collect and follow post a message to
 * the handler, while praise switches to the activity's UI thread; either path flips the flag in
 * the bean and updates the button label. The same bean holds the state that later clicks read.
 */
package com.seldelio.forum.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.common.WebActivity;
import com.seldelio.forum.activity.posts.ImageActivity;
import com.seldelio.forum.activity.posts.PostsDetailsActivity;
import com.seldelio.forum.activity.posts.PostsPropertyLabelActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.PostDetailsBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.DensityUtil;
import com.seldelio.forum.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * @Description: (帖子详情页头部)
 */
public class PostedDetailsHeadView extends LinearLayout {

    private Context mContext;
    private SimpleDraweeView header_iv;
    private TextView item_name, item_time, right_top_textView, right_bottom_textView, postedTitle,
            replyBtn, collectBtn, followBtn,praiseBtn;
    private WebView postedContent;
    private LinearLayout categoryLL;
    /**
     * Entries built from the post's property and category topics, in that order; the label row's
     * click handler reads this list when clicked, so it always holds the entries from the latest
     * setData.
     */
    private ArrayList<ListItemBean> propertyList = new ArrayList<>();
    private OnReplyBtnListener listener;
    /**
     * Kept to run request callbacks on its UI thread and to tell it when the praise state changes.
     */
    private PostsDetailsActivity activity;

    private CommonRequest  commonRequest;
    private PostDetailsBean postDetailsBean;
    private ProgressDialog progressDialog;

    public PostedDetailsHeadView(PostsDetailsActivity activity) {
        super(activity);
        this.activity=activity;
        // One dialog is created per view and shared by the collect, follow and praise requests;
        // each request shows it before sending and dismisses it on success or failure.
        progressDialog = DialogContainerUtils.createProgressDialog(activity);
        init(activity);
    }

    public void setOnReplyBtnListener(OnReplyBtnListener listener) {
        this.listener = listener;
    }

    /**
     * 帖子详情页面
     */
    private void init(Activity context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_post_details_head, this);
        categoryLL = (LinearLayout) findViewById(R.id.categoryLL);
        header_iv = (SimpleDraweeView) findViewById(R.id.header_iv);
        item_name = (TextView) findViewById(R.id.item_name);
        item_time = (TextView) findViewById(R.id.item_time);
        right_top_textView = (TextView) findViewById(R.id.right_top_textView);
        right_bottom_textView = (TextView) findViewById(R.id.right_buttom_textView);
        postedTitle = (TextView) findViewById(R.id.postedTitle);
        postedContent = (WebView) findViewById(R.id.postedContent);
        replyBtn = (TextView) findViewById(R.id.replyBtn);
        collectBtn = (TextView) findViewById(R.id.collectBtn);
        followBtn = (TextView) findViewById(R.id.followBtn);
        praiseBtn= (TextView) findViewById(R.id.praiseBtn);
        // The name passed to addJavascriptInterface must match window.imagelistner in the script
        // injected in onPageFinished, or image clicks reach nothing.
        postedContent.getSettings().setJavaScriptEnabled(true);
        postedContent.getSettings().setAllowFileAccess(true);
        postedContent.addJavascriptInterface(new PostContentJavascriptInterface(),
                "imagelistner");
        postedContent.setWebViewClient(new WebViewClient() {
            // http(s) 链接在 WebActivity 中打开，其他协议交给系统处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    // Builds a browsable VIEW intent and clears its component and selector, so it
                    // is resolved only by normal intent matching against the URL's scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "没有可用的应用打开此链接", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true stops the WebView from loading the link itself. Every link leaves
                // this view, either to WebActivity or to another app, if one handles it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script is injected after each page load because the img elements only exist
                // once the HTML has been parsed.
                super.onPageFinished(view, url);
                //注入js函数监听：所有图片的点击都调用 openImage
                postedContent.loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"img\"); "
                        + "var json = \"\";"
                        + "for(var i=0;i<objs.length;i++){"
                        + "json=json+objs[i].src+\",\""
                        + "}"
                        + "for(var i=0;i<objs.length;i++)  "
                        + "{    "
                        + "objs[i].onclick=function()  "
                        + "    {      "
                        + "    window.imagelistner.openImage(this.src,json);"
                        + "      }  "
                        + "}" + "})()");
            }
        });

        replyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setOnReplyBtnListener has been called.
                if (null != listener) {
                    listener.OnReplyBtn();
                }
            }
        });

    }

    /**
     * 设置数据
     */
    public void setData(final PostDetailsBean postDetailsBean) {
        this.postDetailsBean = postDetailsBean;
        // Clearing here stops labels and list entries from piling up when setData is called more
        // than once.
        categoryLL.removeAllViews();
        propertyList.clear();
        //点击头像进入个人资料
        header_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", postDetailsBean.getBody().getAccount().getUuid());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        // Each property topic becomes a gray label in categoryLL and a matching ListItemBean in
        // propertyList, so the label at a given position and the entry at the same index describe
        // the same topic.
        if (null != postDetailsBean.getBody().getAccept_topics()
                .getProperty()) {
            for (int i = 0; postDetailsBean.getBody().getAccept_topics()
                    .getProperty() != null
                    && i < postDetailsBean.getBody().getAccept_topics()
                    .getProperty().size(); i++) {
                categoryLL.addView(createView(postDetailsBean.getBody()
                        .getAccept_topics().getProperty().get(i).getName()));
                ListItemBean itemBean = new ListItemBean();
                itemBean.setName(postDetailsBean.getBody().getAccept_topics()
                        .getProperty().get(i).getName());
                itemBean.setUuid(postDetailsBean.getBody().getAccept_topics()
                        .getProperty().get(i).getUuid());
                itemBean.setCatelog(postDetailsBean.getBody().getAccept_topics()
                        .getProperty().get(i).getCatelog());
                // Any exception while reading the thumbnail is swallowed, so a topic without an
                // avatar is still listed, just with no image URL.
                try {
                    itemBean.setImageUrl(postDetailsBean.getBody()
                            .getAccept_topics().getProperty().get(i).getAvatar()
                            .getThumb());
                } catch (Exception e) {

                }
                itemBean.setFoolowed(postDetailsBean.getBody()
                        .getAccept_topics().getProperty().get(i).isFollowed());
                propertyList.add(itemBean);
            }
        }
        // Categories are appended after properties; with 2 properties and 1 category the row shows
        // 3 labels and propertyList holds 3 entries, the category last.
        for (int i = 0; postDetailsBean.getBody().getAccept_topics()
                .getCategory() != null
                && i < postDetailsBean.getBody().getAccept_topics()
                .getCategory().size(); i++) {
            categoryLL.addView(createView(postDetailsBean.getBody()
                    .getAccept_topics().getCategory().get(i).getName()));
            ListItemBean itemBean = new ListItemBean();
            itemBean.setName(postDetailsBean.getBody().getAccept_topics()
                    .getCategory().get(i).getName());
            itemBean.setUuid(postDetailsBean.getBody().getAccept_topics()
                    .getCategory().get(i).getUuid());
            itemBean.setCatelog(postDetailsBean.getBody().getAccept_topics()
                    .getCategory().get(i).getCatelog());
            try {
                itemBean.setImageUrl(postDetailsBean.getBody()
                        .getAccept_topics().getCategory().get(i).getAvatar()
                        .getThumb());
            } catch (Exception e) {

            }
            itemBean.setFoolowed(postDetailsBean.getBody().getAccept_topics()
                    .getCategory().get(i).isFollowed());
            propertyList.add(itemBean);
        }
        // The whole label row is one click target that opens the label screen with every entry,
        // not just the tapped label.
        categoryLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PostsPropertyLabelActivity.class);
                intent.putExtra("propertyList", propertyList);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        // The avatar is only set when both levels are non-null; otherwise the image view keeps
        // whatever it showed before.
        if (postDetailsBean.getBody().getAccount().getAvatar() != null && postDetailsBean.getBody().getAccount().getAvatar().getNormal() != null) {
            header_iv.setImageURI(postDetailsBean.getBody().getAccount().getAvatar().getNormal());
        }
        item_name.setText(postDetailsBean.getBody().getAccount().getNick_name());
        item_time.setText(TimeUtils.getTodayOrYesterday(postDetailsBean.getBody().getCreated_at()));
        // With 12 replies and 3 comments the label reads "12回帖   3评论".
        right_top_textView.setText(postDetailsBean.getBody().getAmounter().getReplies() + "回帖   " + postDetailsBean.getBody().getAmounter().getComments() + "评论");
        // Only the first property's name is shown here; with no properties the text is left
        // unchanged from any earlier call.
        if (postDetailsBean.getBody().getAccept_topics().getProperty() != null && postDetailsBean.getBody().getAccept_topics().getProperty().size() > 0) {
            right_bottom_textView.setText(postDetailsBean.getBody().getAccept_topics().getProperty().get(0).getName());
        }
        postedTitle.setText(postDetailsBean.getBody().getTitle());
        // The HTML is cleaned with Jsoup's relaxed whitelist plus a class attribute on every tag,
        // then parsed into a document, so tags outside that list are dropped before the WebView
        // sees them.
        Document htmlData = Jsoup.parse(Jsoup.clean(postDetailsBean.getBody().getHtml(),
                Whitelist.relaxed().addAttributes(":all", "class")));
        // A stylesheet link to main.css in the app assets is added to the document head so the
        // post body uses the app's styles.
        htmlData.head().appendElement("link").attr("rel", "stylesheet").attr("type", "text/css").attr("href", "file:///android_asset/main.css");
        String baseUrl = "file:///android_asset";
        postedContent.loadDataWithBaseURL(baseUrl, htmlData.outerHtml(), "text/html; charset=UTF-8", "utf-8", null);

        // The praise label combines the checked state with the count, e.g. checked with 5 praises
        // gives "已赞5", unchecked gives "赞5".
        if (postDetailsBean.getBody().getEvaluations().getPraise().isChecked()) {
            praiseBtn.setText("已赞" + postDetailsBean.getBody().getEvaluations().getPraise().getAmount());
        } else {
            praiseBtn.setText("赞" + postDetailsBean.getBody().getEvaluations().getPraise().getAmount());
        }

        // The labels show the action a click would take: a favorited post shows "取消收藏", otherwise
        // "收藏".
        if (postDetailsBean.getBody().isFavorited()){
            collectBtn.setText("取消收藏");
        }else {
            collectBtn.setText("收藏");
        }

        if (postDetailsBean.getBody().isFollowed()){
            followBtn.setText("取消关注");
        }else {
            followBtn.setText("关注");
        }

        // commonRequest is created only here, so setData must run before praisePosted or any
        // button request.
        commonRequest = new CommonRequest(getContext());
        // Collect always calls the toggle endpoint; the label and flag are switched in the handler
        // once the request succeeds, not here.
        collectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogContainerUtils.showProgressDialog(progressDialog);
                collectOperation(postDetailsBean.getBody().getUuid());
            }
        });

        followBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogContainerUtils.showProgressDialog(progressDialog);
                // The stored followed flag picks which endpoint to call, and the handler flips
                // that flag on success so the next click picks the other one.
                if (postDetailsBean.getBody().isFollowed()){
                    unFollowOperation(postDetailsBean.getBody().getUuid());
                }else{
                    followOperation(postDetailsBean.getBody().getUuid());
                }
            }
        });

        praiseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogContainerUtils.showProgressDialog(progressDialog);
                // An already praised post sends an unpraise request and any other sends a praise
                // request.
                if (postDetailsBean.getBody().getEvaluations().getPraise().isChecked()) {
                    praisePosted(postDetailsBean.getBody().getUuid(),false);
                } else {
                    praisePosted(postDetailsBean.getBody().getUuid(),true);
                }
            }
        });

    }

    final class PostContentJavascriptInterface {
        /**
         * 被JS调用
         *
         * @param img
         * @param urls
         */
        @JavascriptInterface
        public void openImage(String img, String urls) {
            // The script passes a comma-joined list of every img src with a trailing comma; with
            // images a and b the list is "a,b," and the substring strips the last character to
            // give "a,b". Both strings must be longer than 10 characters, or the click is ignored.
            if (img.length() > 10 && urls.length() > 10) {
                Intent intent = new Intent(getContext(), ImageActivity.class);
                intent.putExtra("url", img);
                intent.putExtra("urls", urls.substring(0, urls.length() - 1));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Builds one topic label: gray background, 10 dp horizontal and 5 dp vertical padding, a 5 dp
     * left margin to space it from the previous label, and wrap-content size, with each size
     * passed through DensityUtil.dip2px.
     */
    private TextView createView(String name) {
        TextView textView = new TextView(mContext);
        textView.setBackgroundResource(R.drawable.btn_gray_bg);
        textView.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 5));
        textView.setText(name);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlp.setMargins(DensityUtil.dip2px(mContext, 5), 0, 0, 0);
        textView.setLayoutParams(tlp);
        return textView;
    }

    /**
     * Lets the owner react to the reply button, which this view does not handle itself.
     */
    public interface OnReplyBtnListener {
        void OnReplyBtn();
    }

    /**
     * Must run on the UI thread because it sets button text; it reads the bean after loadSuccess
     * has flipped it, then tells the activity so it can refresh its own praise display.
     */
    private void updatePraise() {
        if (postDetailsBean.getBody().getEvaluations().getPraise().isChecked()) {
            praiseBtn.setText("已赞" + postDetailsBean.getBody().getEvaluations().getPraise().getAmount());
        } else {
            praiseBtn.setText("赞" + postDetailsBean.getBody().getEvaluations().getPraise().getAmount());
        }
        activity.updatePraise();
    }

    /**
     * Requires setData to have run, since commonRequest is created there. The request goes to the
     * evaluation toggle endpoint with target type post-record and usage key praise or unpraise.
     */
    public void praisePosted(String target_uuid, boolean isPraise) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("form[target_uuid]", target_uuid);
        map.put("form[target_type]", "post-record");
        if (isPraise) {
            map.put("form[usage_key]", "praise");
        } else {
            map.put("form[usage_key]", "unpraise");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                // The response object is ignored; on success the local state is inverted from its
                // current checked flag, e.g. unchecked with 5 becomes checked with 6, and checked
                // with 6 goes back to unchecked with 5.
                PostDetailsBean.PraiseBean praiseBean = postDetailsBean.getBody().getEvaluations().getPraise();
                if (postDetailsBean.getBody().getEvaluations().getPraise().isChecked()) {
                    postDetailsBean.getBody().getEvaluations().getPraise().setChecked(false);
                    praiseBean.setAmount(praiseBean.getAmount() - 1);
                } else {
                    postDetailsBean.getBody().getEvaluations().getPraise().setChecked(true);
                    praiseBean.setAmount(praiseBean.getAmount() + 1);
                }
                // Bean changes happen on the callback's thread, but the label update and dialog
                // dismissal are posted to the UI thread.
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePraise();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });

            }

            @Override
            public void loadFailure(final String error) {

                // On failure the bean is left as it was, so the label stays in step with the
                // stored praise state; only the error toast is shown and the dialog closed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });

            }
        }, null, "evaluation/records/toggle.json", map);
    }

    /**
     * Sends the post uuid to the follow-create endpoint; success posts message 2, whose handling
     * flips the followed flag and label.
     */
    private void followOperation(String uuid){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("form[post_uuid]", uuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            public void loadSuccess(Object object) {
                // The response is not read; the state change comes only from what==2 in the
                // handler.
                handler.sendMessage(handler.obtainMessage(2));
            }

            @Override
            public void loadFailure(final String error) {
                // Failure leaves the followed flag unchanged, so the next click retries the same
                // operation.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });

            }
        }, null,
                "follow/posts/create.json", map);
    }
    /**
     * Same form as followOperation but adds _method=delete to the POST, the usual way to ask a
     * server to treat a POST as a DELETE, and targets the destroy endpoint.
     */
    private void unFollowOperation(String uuid){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("form[post_uuid]", uuid);
        map.put("_method","delete");
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            public void loadSuccess(Object object) {
                handler.sendMessage(handler.obtainMessage(2));
            }

            @Override
            public void loadFailure(final String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });

            }
        }, null,
                "follow/posts/destroy.json", map);
    }

    /**
     * Created while the view is constructed, so it is bound to that thread's Looper and
     * handleMessage runs there; this lets the collect and follow success callbacks, whatever
     * thread they run on, update buttons safely. Message 1 is collect and message 2 is follow.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every message before the what code is checked, so even
            // an unknown code closes it.
            DialogContainerUtils.dismissProgressDialog(progressDialog);
            super.handleMessage(msg);
            if (msg.what==1){
                // The button label and the stored flag change together, so the next click and any
                // later setData see the same state.
                if (!postDetailsBean.getBody().isFavorited()){
                    collectBtn.setText("取消收藏");
                    postDetailsBean.getBody().setFavorited(true);
                }else{
                    collectBtn.setText("收藏");
                    postDetailsBean.getBody().setFavorited(false);
                }
            }else if (msg.what==2){
                // Unlike the follow click, which picks the endpoint from the flag, this branch
                // just inverts the flag, so a success always turns followed into unfollowed or
                // back.
                if (!postDetailsBean.getBody().isFollowed()){
                    followBtn.setText("取消关注");
                    postDetailsBean.getBody().setFollowed(true);
                }else{
                    followBtn.setText("关注");
                    postDetailsBean.getBody().setFollowed(false);
                }

            }
        }
    };

    /**
     * Sends target type post-record and the post uuid to the favorite toggle endpoint; one
     * endpoint both adds and removes, and success posts message 1 so the handler flips the
     * favorited flag and label.
     */
    private void collectOperation(String uuid){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("form[target_type]", "post-record");
        map.put("form[target_uuid]", uuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
                                            public void loadSuccess(Object object) {
                                                handler.sendMessage(handler.obtainMessage(1));
                                            }

                                            @Override
                                            public void loadFailure(final String error) {
                                                // On failure the favorited flag is not touched; the
                                                // toast shows the error text from the request layer.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                                                    }
                                                });
                                            }
                                        }, null,
                "favorite/items/toggle.json", map);
    }
}
