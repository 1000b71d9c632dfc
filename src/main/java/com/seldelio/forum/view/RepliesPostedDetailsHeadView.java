/*
 * Builds the header for a reply-detail screen from a PostRepliesShowBean. It shows the replier's
 * avatar, up to four thumbnails of the parent post's images, a bold-title-plus-outline summary,
 * counts, and the reply's HTML body in a WebView. init binds the views at construction, and
 * setData must then be called to fill them and wire every click. The praise icon calls
 * praisePosted, whose network callback updates the shared bean and posts a message to the handler,
 * which redraws the praise count and icon. Inside the WebView, links go to WebActivity or an
 * external app, and an injected script reports image taps to PostContentJavascriptInterface, which
 * opens ImageActivity.
 */
package com.seldelio.forum.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.common.WebActivity;
import com.seldelio.forum.activity.posts.ImageActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.mode.PostRecordsListBean;
import com.seldelio.forum.mode.PostRepliesShowBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.TimeUtils;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 回复帖子的内容布局
 */
public class RepliesPostedDetailsHeadView extends LinearLayout {


    private SimpleDraweeView header_iv;
    private TextView title;
    private TextView postsName;
    private TextView commentNum;
    private TextView commentName;
    private TextView praiseTextView;

    /**
     * Created once in init and reused for every praise toggle.
     */
    private CommonRequest commonRequest;
    private WebView postedContent;
    private TextView createPostsTime;
    private LinearLayout imagesLL; //多图图片布局容器

    private ImageView praiseImg;//点赞按钮

    public RepliesPostedDetailsHeadView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates into this view itself so findViewById resolves the children. It clears any children
     * the layout declares in imagesLL, so only thumbnails added by setData appear.
     */
    private void init(Context context) {
        commonRequest = new CommonRequest(context);
        LayoutInflater.from(context).inflate(R.layout.view_replies_post_details_head, this);

        header_iv = (SimpleDraweeView) findViewById(R.id.header_iv);
        title = (TextView) findViewById(R.id.title);
        postsName = (TextView) findViewById(R.id.postsName);
        commentNum = (TextView) findViewById(R.id.commentNum);
        commentName = (TextView) findViewById(R.id.commentName);
        praiseTextView = (TextView) findViewById(R.id.praiseTextView);
        postedContent = (WebView) findViewById(R.id.postedContent);
        createPostsTime = (TextView) findViewById(R.id.createPostsTime);
        praiseImg = (ImageView) findViewById(R.id.praiseImg);
        imagesLL = (LinearLayout) findViewById(R.id.imagesLL);
        imagesLL.removeAllViews();
    }

    /**
     * 初始化数据
     */
    public void setData(final PostRepliesShowBean entriesBean, String commentId) {
        // The avatar is set only when both the avatar object and its normal URL are non-null;
        // otherwise the view keeps what the layout gives it.
        if (entriesBean.getBody().getAccount().getAvatar() != null) {
            if (entriesBean.getBody().getAccount().getAvatar().getNormal() != null) {
                header_iv.setImageURI(entriesBean.getBody().getAccount().getAvatar().getNormal());
            }
        }

        // The loop breaks at index 4, so at most four thumbnails (indexes 0–3) are added. imagesLL
        // is cleared only in init, so a second setData call appends to the existing thumbnails.
        for (int i = 0; i < entriesBean.getBody().getPost_record().getImages().getWhole().size(); i++) {

            if (i >= 4) {
                break;
            }
            PostRecordsListBean.Whole whole = entriesBean.getBody().getPost_record().getImages().getWhole().get(i);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_list_single_image, null);
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
            TextView image_num = (TextView) view.findViewById(R.id.image_num);
            image.setImageURI(whole.getSizes().getSmall().getUrl());
            // Only the fourth thumbnail carries the total-count label. For example, with 7 images
            // it reads "共7张"; with three or fewer images no label is shown.
            if (i == 3) {
                image_num.setVisibility(VISIBLE);
                image_num.setText("共" + entriesBean.getBody().getPost_record().getImages_amount() + "张");
            }
            imagesLL.addView(view);
        }


        // The title text is the post's title in bold followed by its outline, both built by
        // convertTextView.
        title.setText(convertTextView(entriesBean.getBody().getPost_record().getTitle(), entriesBean.getBody().getPost_record().getOutline()));

        postsName.setText(entriesBean.getBody().getPost_record().getAccount().getNick_name());
        createPostsTime.setText("创建于:" + TimeUtils.getTodayOrYesterday(entriesBean.getBody().getCreated_at()));

        // Java evaluates left to right, so with numeric counts of 3 comments and 2 replies this
        // gives "5", not "32".
        String num = entriesBean.getBody().getPost_record().getAmounter().getComments()
                + entriesBean.getBody().getPost_record().getAmounter().getReplies() + "";
        String praise = entriesBean.getBody().getEvaluations().getPraise().getAmount() + "";

        // This label mixes the post's comment/reply total with the reply's praise amount. The
        // handler refreshes only praiseTextView, so this label keeps the praise amount from
        // setData time.
        commentNum.setText("评论:" + num + "　　" + praise + "赞");
        commentName.setText(entriesBean.getBody().getAccount().getNick_name());
        praiseTextView.setText(entriesBean.getBody().getEvaluations().getPraise().getAmount() + "");
        // A stylesheet link is appended to the parsed HTML head. With the asset base URL passed
        // below, main.css from the app's assets styles the body.
        Document doc = Jsoup.parse(entriesBean.getBody().getHtml());
        doc.head().appendElement("link")
                .attr("rel", "stylesheet")
                .attr("type", "text/css")
                .attr("href", "file:///android_asset/main.css");
        String baseUrl = "file:///android_asset";

        postedContent.loadDataWithBaseURL(baseUrl, doc.outerHtml(), "text/html; charset=UTF-8", "utf-8", null);

        // The initial icon reflects the reply's current checked praise state.
        if (entriesBean.getBody().getEvaluations().getPraise().isChecked()) {
            praiseImg.setImageResource(R.mipmap.icon_liked);
        } else {
            praiseImg.setImageResource(R.mipmap.icon_like);
        }
        praiseImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state is the negation of the bean's checked flag, read at click
                // time. Because the success callback updates the bean, repeated taps alternate
                // between praise and unpraise.
                praisePosted(entriesBean.getBody().getUuid(), !entriesBean.getBody().getEvaluations().getPraise().isChecked(), entriesBean);
            }
        });

        // Enables JavaScript and registers the bridge under "imagelistner", the exact name the
        // injected script calls as window.imagelistner.
        postedContent.getSettings().setJavaScriptEnabled(true);
        postedContent.addJavascriptInterface(new PostContentJavascriptInterface(), "imagelistner");

        postedContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links open inside WebActivity; every other scheme goes to an
                // external ACTION_VIEW intent.
                if (url.startsWith("http://") || url.startsWith("https://")) {

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context
                    // is not an Activity.
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    // The BROWSABLE category plus cleared component and selector limit resolution
                    // to apps that accept browsable links. When none exists,
                    // ActivityNotFoundException is caught and a "no app can open this link" toast
                    // is shown.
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
                // Returning true means the WebView itself never navigates; every link tap is
                // handled by the intents above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after each page load, when the img elements exist. It joins every img
                // src into a comma-terminated list, such as "a.jpg,b.jpg,", and gives each image
                // an onclick that passes its own src and that list to openImage.
                postedContent.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "var json = \"\";for(var i=0;i<objs.length;i++){json=json+objs[i].src+\",\"}" +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{    objs[i].onclick=function()     " +
                        " {          " +
                        "window.imagelistner.openImage(this.src,json);     " +
                        " }  }" +
                        "})()");
            }
        });

        //点击题图的头像，进入个人信息详情
        header_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the replier's profile, identified by the reply account's uuid.
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", entriesBean.getBody().getAccount().getUuid());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and thumbnail taps are delegated to the callback set through
                // setOnClickPosts, which must be set before these views are tapped.
                posts.OnClick();
            }
        });
        imagesLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                posts.OnClick();
            }
        });
    }

    public void setOnClickPosts(OnClickPosts posts) {
        this.posts = posts;
    }

    private OnClickPosts posts;

    public interface OnClickPosts {
        void OnClick();
    }

    /**
     * 帖子点赞
     */
    public void praisePosted(String uuid, final boolean isPraise, final PostRepliesShowBean entriesBean) {

        // target_type is always "post-reply"; usage_key is "praise" when isPraise is true,
        // otherwise "unpraise".
        HashMap<String, String> praiseParams = new HashMap<>();
        praiseParams.put("form[target_uuid]", uuid);
        praiseParams.put("form[target_type]", "post-reply");
        if (isPraise) {
            praiseParams.put("form[usage_key]", "praise");
        } else {
            praiseParams.put("form[usage_key]", "unpraise");
        }

        // Posts to evaluation/records/toggle.json. On failure nothing is changed, so the bean and
        // the icon keep their previous state.
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                //改变点赞状态（已是请求的状态时不再改变）
                if (entriesBean.getBody().getEvaluations().getPraise().isChecked() != isPraise) {
                    // The count moves by one with the flag. For example, an unchecked amount of 10
                    // becomes checked 11, and a checked 11 becomes unchecked 10.
                    if (entriesBean.getBody().getEvaluations().getPraise().isChecked()) {
                        entriesBean.getBody().getEvaluations().getPraise().setChecked(false);
                        entriesBean.getBody().getEvaluations().getPraise().setAmount(entriesBean.getBody().getEvaluations().getPraise().getAmount() - 1);
                    } else {
                        entriesBean.getBody().getEvaluations().getPraise().setChecked(true);
                        entriesBean.getBody().getEvaluations().getPraise().setAmount(entriesBean.getBody().getEvaluations().getPraise().getAmount() + 1);
                    }
                }

                // The view is updated through the handler (what 1, bean as obj) rather than
                // directly from the callback.
                handler.sendMessage(handler.obtainMessage(1, entriesBean));
            }

            @Override
            public void loadFailure(String msg) {
            }
        }, null, "evaluation/records/toggle.json", praiseParams);

    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only praiseTextView and praiseImg are refreshed here.
            if (msg.what == 1) {
                praiseTextView.setText(((PostRepliesShowBean) msg.obj).getBody().getEvaluations().getPraise().getAmount() + "");
                if (((PostRepliesShowBean) msg.obj).getBody().getEvaluations().getPraise().isChecked()) {
                    praiseImg.setImageResource(R.mipmap.icon_liked);
                } else {
                    praiseImg.setImageResource(R.mipmap.icon_like);
                }

            }
        }
    };

    final class PostContentJavascriptInterface {

        public PostContentJavascriptInterface() {
        }

        @JavascriptInterface
        public void openImage(String img, String urls) {
            // Calls where either string is 10 characters or shorter are ignored. The trailing
            // comma from the script is removed, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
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
     * 标题与正文拼接
     */
    private SpannableString convertTextView(String title, String content) {

        // Null inputs become empty strings, and line breaks and tabs are removed before joining.
        SpannableString spanString = null;
        StyleSpan span_bold = new StyleSpan(android.graphics.Typeface.BOLD);
        StyleSpan span_normal = new StyleSpan(android.graphics.Typeface.NORMAL);

        title = title != null ? title : "";
        content = content != null ? content : "";

        title = title.replaceAll("(\r\n|\r|\n|\n\r|\t)", "");
        content = content.replaceAll("(\r\n|\r|\n|\n\r|\t)", "");


        // Title and content are joined with one space, then cut to 45 characters plus "...". For
        // example, a 10-character title with 50 characters of content gives 61 characters, cut to
        // 48: bold covers 0–10 and normal covers 10–48.
        String newString = title + " " + content;
        if (newString.length() > 45) {
            newString = newString.substring(0, 45) + "...";
        }
        // A non-empty title shorter than 45 characters is bold, and the rest, starting at the
        // separating space, is normal.
        if (!TextUtils.isEmpty(title) && title.length() < 45) {
            spanString = new SpannableString(newString);
            spanString.setSpan(span_bold, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanString.setSpan(span_normal, title.length(), newString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        } else if (!TextUtils.isEmpty(title) && title.length() == 45) {
            // A title of exactly 45 characters fills the cut text, so newString is the title plus
            // "..." and only the title is bold.
            spanString = new SpannableString(newString);
            spanString.setSpan(span_bold, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // This branch covers an empty title or one longer than 45 characters, and the whole
            // string is bold. With an empty title that means " " plus the outline is bold.
            spanString = new SpannableString(newString);
            spanString.setSpan(span_bold, 0, newString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spanString;
    }


}
