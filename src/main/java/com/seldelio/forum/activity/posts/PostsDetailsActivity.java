/*
 * Shows one forum post with its paged replies, and lets the user praise, share, report, reply to
 * the post with images, quote a floor, or comment on a floor. A preview built from the "post"
 * intent extra, when present, is shown at once. show.json then supplies the full details, and on
 * success the replies are requested 20 floors per page, with each reply's HTML split into a native
 * image strip and a WebView with JavaScript turned off. Replies live in repliesListBean and are
 * drawn by bindView and commentList, while the target of the input bar is carried by the editMsg
 * hint, the flag view and tags on commentName. A reply send waits until every attached thumbnail
 * has an uploaded uuid: commitReplies defers itself with isCommit, and updateSuccess resends it
 * once the counts match.
 */
package com.seldelio.forum.activity.posts;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.common.WebActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.adapter.CategoryRowAdapter;
import com.seldelio.forum.listener.InputWindowListener;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.PostDetailsBean;
import com.seldelio.forum.mode.PostListByUuidBean;
import com.seldelio.forum.mode.PostRecordsListBean;
import com.seldelio.forum.mode.PostRepliesListBean;
import com.seldelio.forum.mode.UpdateImageBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.mode.common.RepliesImageBean;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.DensityUtil;
import com.seldelio.forum.utils.LogByForum;
import com.seldelio.forum.utils.SimpleDraweeViewUtil;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.utils.TimeUtils;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.PostedDetailsHeadView;
import com.seldelio.forum.view.ViewReportWrap;
import com.seldelio.forum.view.WebViewNoTonch;
import com.seldelio.forum.view.popup.CommonPopupWindow;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 帖子详情界面
 */

public class PostsDetailsActivity extends PostBaseDetailsActivity {
    /**
     * The uuid of the reply (floor) that the next comment goes under. A tap on a reply row, on a
     * nested comment, or on popup items 0 and 1 sets it. commitCommentSuccess looks for it in the
     * loaded list, and getReplyUuid hands it out.
     */
    private String replyUuid;

    /**
     * Full post details from show.json. It stays null until that request succeeds, so until then
     * share, copy-link and report fall back to the tags setData put on btn_praise, and praise
     * sends nothing.
     */
    private PostDetailsBean postDetailsBean;

    /**
     * Built in code rather than found in the layout, and returned by getHeaderView unless
     * isUpdateComment is set. It is filled twice, first from the intent preview and then from the
     * full details.
     */
    private PostedDetailsHeadView headView;

    private TextView commentPosts;

    private ImageView btn_share;

    private ImageView btn_praise,addImage;

    /**
     * Post uuid from the "uuid" intent extra. It is sent as query[uuid] to show.json, as
     * query[post_uuid] for each replies page, and as form[post_uuid] when a reply is created.
     */
    private String uuid;

    /**
     * This is the number of 20-reply pages, computed from the total on page 1 and again for the
     * new reply after a send.
     */
    private int totalPage;

    /**
     * Shows "page/totalPage". A page-1 load resets it to page 0, and bindView updates it from the
     * position of each bound row.
     */
    private TextView btn_page;

    /**
     * All replies loaded so far, in server order. Page 1 replaces it and later pages append their
     * entries. A send on a thread of more than one page sets it to null, so the last page becomes
     * the whole list.
     */
    private PostRepliesListBean repliesListBean;

    /**
     * Badge with the number of attached thumbnails, hidden when none are attached.
     */
    private TextView unReadNum;
    /**
     * Rebuilt on every showPopupWindow call, and dismissed by repliesBtnListener before it handles
     * the chosen item.
     */
    private CommonPopupWindow commonPopupWindow;
    /**
     * imageContainer holds one thumbnail per attached image; while its child count exceeds the
     * size of uploadImageUuid, some upload is still running. addImageLinearLayout is the panel
     * that holds the add-image button.
     */
    private LinearLayout imageContainer,addImageLinearLayout;
    /**
     * True while the load error view fills containList in place of the list.
     */
    protected boolean isLoadError;
    /**
     * Uploaded image uuids, in upload completion order. Each child of imageContainer carries its
     * own uuid in its ViewTag_UUID tag once its upload has finished.
     */
    private ArrayList<String> uploadImageUuid = new ArrayList();
    /**
     * The uuid of the upload updateSuccess has just handled, for toBitmap.
     */
    private String lastUploadUuid;
    /**
     * isHideSendMsgRl decides whether a keyboard hide collapses the input bar. isExit decides
     * whether back leaves the screen. isUpdateComment suppresses the header view once. isCommit
     * marks a send waiting for uploads.
     */
    private boolean isHideSendMsgRl = true, isExit = true, isUpdateComment = false,isCommit=false;
    /**
     * Local copy of the comment being sent. tempData builds it and commitCommentSuccess appends it
     * to its floor, so the list shows it without a reload.
     */
    private PostRepliesListBean.EntriesBean tempComment;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Wires the whole screen, using inherited fields such as title, editMsg, sendMsg, image,
     * sendMsgRl and rootView after super.findView has run.
     */
    @Override
    public void findView() {
        super.findView();
        // commitReplies replaces this dialog with a new one for each send. updateSuccess checks
        // that it is not null before dismissing.
        progressDialog = DialogContainerUtils.createProgressDialog(this);
        containList = (RelativeLayout) findViewById(R.id.containList);
        title.setText("主题详情");
        headView = new PostedDetailsHeadView(this);
        commentPosts = (TextView) findViewById(R.id.commentPosts);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_praise = (ImageView) findViewById(R.id.btn_praise);
        addImage = (ImageView) findViewById(R.id.addImage);
        btn_page = (TextView) findViewById(R.id.btn_page);
        imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
        unReadNum = (TextView) findViewById(R.id.unReadNum);
        addImageLinearLayout = (LinearLayout) findViewById(R.id.addImageLinearLayout);
        btn_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any part of the praise state is missing, the exception path treats the post
                // as not praised and sends a praise. Before the details have loaded, or after they
                // failed, there is no post to praise yet and nothing is sent.
                try {
                    if (postDetailsBean.getBody().getEvaluations().getPraise().isChecked()) {
                        headView.praisePosted(postDetailsBean.getBody().getUuid(), false);
                    } else {
                        headView.praisePosted(postDetailsBean.getBody().getUuid(), true);
                    }
                } catch (Exception e) {
                    if (postDetailsBean != null)
                        headView.praisePosted(postDetailsBean.getBody().getUuid(), true);
                }
            }
        });
        // The input bar starts hidden, and bottomBar stays visible until the input window shows.
        sendMsgRl.setVisibility(View.GONE);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images are only offered when the hint is a reply to the post; floor comments
                // hide this button. Clearing isHideSendMsgRl and isExit keeps the input bar open
                // while the keyboard hides for the image picker.
                if (editMsg.getHint() != null && editMsg.getHint().toString() != null
                        && editMsg.getHint().toString().contains("回复")) {
                    isHideSendMsgRl = false;
                    addImageLinearLayout.setVisibility(View.VISIBLE);
                    isExit = false;
                    hideKeyboard();
                }
            }
        });
        // Tapping the text field closes the image panel, so the panel and the keyboard are not
        // open together.
        editMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImageLinearLayout.setVisibility(View.GONE);
            }
        });
        // show swaps bottomBar for the input bar and sets isHideSendMsgRl back to true, so an
        // earlier image-button tap keeps the bar open for one hide only.
        rootView.setListener(new InputWindowListener() {
            @Override
            public void show() {

                LogByForum.i("show");
                isHideSendMsgRl = true;
                findViewById(R.id.bottomBar).setVisibility(View.GONE);
                sendMsgRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void hidden() {
                // After a hide, a worker thread waits 100 ms and then, on the UI thread, sets the
                // list's height to the display height. The resize therefore runs after the current
                // hide has been handled.
                if (refreshingListView != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshingListView.getLayoutParams();
                                    params.height = getWindowManager().getDefaultDisplay().getHeight();
                                    refreshingListView.setLayoutParams(params);
                                }
                            });
                        }
                    }).start();
                }
                // When the image button has cleared isHideSendMsgRl, this hide leaves the input
                // bar and the image panel on screen.
                if (isHideSendMsgRl) {
                    findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
                    sendMsgRl.setVisibility(View.GONE);
                    addImageLinearLayout.setVisibility(View.GONE);
                    LogByForum.i("hidden");
                }
            }
        });
        // Sends only if there is text or at least one finished upload; a thumbnail that is still
        // uploading does not count yet. A hint containing "评论" makes a comment under replyUuid,
        // and any other hint makes a reply to the post. A visible flag means a target was chosen,
        // and its uuid is read from the ViewTag_UUID tag on commentName.
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editMsg.getText().toString()) || uploadImageUuid.size() > 0) {
                    if (editMsg.getHint() != null && editMsg.getHint().toString().contains("评论")) {
                        // The local copy must be built before sending, because
                        // commitCommentSuccess appends tempComment after the request succeeds.
                        tempData();
                        // In a comment with the flag visible, the target is the nested comment
                        // whose uuid commentList stored in the ViewTag_UUID tag on commentName.
                        if (findViewById(R.id.flag).getVisibility() == View.GONE) {
                            commitComment(null, editMsg.getText().toString());
                        } else {
                            commitComment(findViewById(R.id.commentName).getTag(R.id.ViewTag_UUID) + "", editMsg.getText().toString());
                        }
                    } else {
                        // In a reply with the flag visible, the quoted floor is the one whose uuid
                        // popup item 2 stored in the same tag. With the flag gone, the refer is
                        // null and no refer field is sent.
                        if (findViewById(R.id.flag).getVisibility() == View.GONE) {
                            commitReplies(null, editMsg.getText().toString());
                        } else {
                            commitReplies(findViewById(R.id.commentName).getTag(R.id.ViewTag_UUID) + "", editMsg.getText().toString());
                        }
                    }
                }
            }
        });
        // Puts the input bar into post-reply mode. The "回复楼主" hint routes sending to
        // commitReplies, the hidden flag drops any quote target, and the image button is offered
        // again.
        commentPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMsg.setHint("回复楼主");
                findViewById(R.id.flag).setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                showKeyboard();
            }
        });
        // Same post-reply mode, for the reply button inside the header view.
        headView.setOnReplyBtnListener(new PostedDetailsHeadView.OnReplyBtnListener() {
            @Override
            public void OnReplyBtn() {
                editMsg.setHint("回复楼主");
                findViewById(R.id.flag).setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                showKeyboard();
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectImage();
            }
        });
      
        // Opens the share board with five platforms plus two custom buttons, copy_link and
        // report_post. The board callback below tells them apart by the button's mShowWord.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               final  SHARE_MEDIA displaylist[] = new SHARE_MEDIA[]{ SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

                // Until show.json returns, the URL comes from the tag that setData put on
                // btn_praise, and the title is left out.
                final String wapUrl = postDetailsBean == null ? btn_praise.getTag(R.id.ViewTag_Url) + "" : postDetailsBean.getBody().getWap_url();
                final String shareTitle = postDetailsBean == null ? null : postDetailsBean.getBody().getTitle();
                // The app icon is the share thumbnail, and its target URL is the same wap URL that
                // the text links to.
                final UMImage image = new UMImage(PostsDetailsActivity.this, R.mipmap.app_icon);//资源文件
                image.setTargetUrl(wapUrl);
                ShareAction shareAction=new ShareAction(PostsDetailsActivity.this).setDisplayList(displaylist)
                        .withText(shareTitle)
                        .withTitle(shareTitle)
                        .withTargetUrl(wapUrl)
                        .setListenerList(umShareListener)
                        .addButton("copy_link", "copy_link", "share_link_btn", "share_link_btn")
                        .addButton("report_post", "report_post", "share_report_btn", "share_report_btn")
                        .withMedia(image);
                // With this callback set, a platform tap goes to the else branch, which builds a
                // one-platform ShareAction with the same media, title, URL and listener.
                shareAction.setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Copies the same wap URL as the share, falling back to the btn_praise tag
                        // before the details have loaded.
                        if (snsPlatform.mShowWord.equals("copy_link")){
                            String copyUrl;
                            if (postDetailsBean==null){
                                copyUrl=btn_praise.getTag(R.id.ViewTag_Url)+"";
                            }else {
                                copyUrl =postDetailsBean.getBody().getWap_url();
                            }
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(copyUrl);
                            Toast.makeText(getApplicationContext(), "复制成功.", Toast.LENGTH_SHORT).show();

                        }else if (snsPlatform.mShowWord.equals("report_post")){
                            // Reports the post as type "post-record". The uuid comes from the
                            // details or, before they load, from the tag on btn_praise.
                            String uuid;
                            if (postDetailsBean==null){
                                uuid=btn_praise.getTag(R.id.ViewTag_UUID)+"";
                            }else {
                                uuid =postDetailsBean.getBody().getUuid();
                            }
                            ViewReportWrap viewReportWrap=new ViewReportWrap();
                            viewReportWrap.getReportList(PostsDetailsActivity.this,uuid,"post-record",commonRequest,findViewById(R.id.rootView));
                        }else {
                            new ShareAction(PostsDetailsActivity.this).setPlatform(share_media).setCallback(umShareListener).withMedia(image)
                                    .withTitle(shareTitle)
                                    .withTargetUrl(wapUrl)
                                    .withText(shareTitle)
                                    .share();
                        }
                    }
                });
                shareAction.open();

            }
        });
    }

    /**
     * Builds the local copy of a comment from the sender's uuid in preferences, their nick name
     * from the stored user, and the typed text. Its refer is nil when there is no target;
     * otherwise it carries the target account's uuid and nick name from the ViewTag_Obj and
     * ViewTag_Name tags on commentName. It reads editMsg, so it must run before the field is
     * cleared.
     */
    private void tempData() {
        tempComment = new PostRepliesListBean(). new EntriesBean();
        PostRecordsListBean. Account account = (new PostRecordsListBean()). new Account();
        account.setUuid(UserInfoPreUtil.getInstance(getApplicationContext()).getUserUuid());
        // A missing local user leaves the nick name unset instead of stopping the send.
        try {
            account.setNick_name(UserBean.getLocalInstance(getApplicationContext()).getBody().getAccount().getNick_name());
        } catch (Exception e) {
        }
        tempComment.setAccount(account);
        tempComment.setPlain(editMsg.getText().toString());
        if (findViewById(R.id.flag).getVisibility() == View.GONE) {
            PostRepliesListBean.EntriesBean refer = (new PostRepliesListBean()). new EntriesBean();
            refer.setNil(true);
            tempComment.setRefer(refer);
        } else {
            PostRepliesListBean.EntriesBean refer = (new PostRepliesListBean()). new EntriesBean();
            PostRecordsListBean. Account referAccount = (new PostRecordsListBean()). new Account();
            // Tags are read through string concatenation, so an unset tag becomes the text "null".
            referAccount.setUuid(findViewById(R.id.commentName).getTag(R.id.ViewTag_Obj)+"");
            referAccount.setNick_name(findViewById(R.id.commentName).getTag(R.id.ViewTag_Name)+"");
            refer.setNil(false);
            refer.setAccount(referAccount);
            tempComment.setRefer(refer);
        }
    }

    /**
     * After a comment succeeds, the first loaded floor whose uuid equals replyUuid gets
     * tempComment appended, and the list is redrawn. If that floor is not in repliesListBean,
     * nothing is added.
     */
    @Override
    protected void commitCommentSuccess() {
        super.commitCommentSuccess();
        ArrayList<PostRepliesListBean.EntriesBean> list =repliesListBean.getBody().getReplies().getEntries();
        for (int i=0;i<list.size();i++){
            if (replyUuid.equals(list.get(i).getUuid())){
                ArrayList<PostRepliesListBean.EntriesBean> comments=list.get(i).getComments().getEntries();
                comments.add(tempComment);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Result listener shared by the share board and the one-platform shares; each outcome only
     * shows a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(PostsDetailsActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(PostsDetailsActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(PostsDetailsActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Activity results are also passed to the share SDK, which uses them to complete shares
     * started from this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Form fields sent with each image upload: the way "file" and the file name "upload.jpg", the
     * same for every image.
     */
    @Override
    protected HashMap<String, String> getUpdateHashMapBody() {
        HashMap<String, String> body = new HashMap();
        body.put("image[upload_way]", "file");
        body.put("image[file]", "upload.jpg");
        return body;
    }

    /**
     * Returned without RequestUrl.baseUrl, unlike getRequestUrl, which joins the base itself.
     */
    @Override
    protected String getUpdateImageUrl() {
        return "upload/images/create.json";
    }

    /**
     * Each finished upload appends its uuid. toBitmap, which follows for the same upload, tags the
     * view of that image with it.
     */
    @Override
    protected void updateSuccess(Object obj) {
        UpdateImageBean bean = (UpdateImageBean) obj;
        uploadImageUuid.add(bean.getBody().getImage().getUuid());
        lastUploadUuid = bean.getBody().getImage().getUuid();
        super.updateSuccess(bean);
        // A send pressed while uploads were pending is resent by the upload that completes the
        // set. For example, with three thumbnails the third success makes 3 equal 3, and
        // commitReplies runs with the saved refer and text. Only commitReplies sets isCommit, so a
        // floor comment is never resent here.
        if (progressDialog!=null&&isCommit&&imageContainer.getChildCount() == uploadImageUuid.size()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogContainerUtils.dismissProgressDialog(progressDialog);
                    commitReplies(tempReferReplyUuid,tempContent);
                }
            });
        }
    }

    /**
     * The first view of this image that has no uuid yet gets the uuid updateSuccess has just
     * added, whichever upload finishes first.
     */
    @Override
    protected void toBitmap(Bitmap bitmap, String imagePath) {
        super.toBitmap(bitmap, imagePath);
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            View child = imageContainer.getChildAt(i);
            // When the same path is attached twice, container order, not the order in which
            // uploads started, decides which view is tagged first.
            if (imagePath.equals(child.getTag(R.id.ViewTag_Url)) && child.getTag(R.id.ViewTag_UUID) == null) {
                child.setTag(R.id.ViewTag_UUID, lastUploadUuid);
                break;
            }
        }
    }

    /**
     * The badge shows how many images are attached. It stays hidden when there are none. Each view
     * keeps the path of its image, for toBitmap.
     */
    protected void toImageView(View view) {
        super.toImageView(view);
        view.setTag(R.id.ViewTag_Url, camera_pic_path);
        imageContainer.addView(view);
        if (imageContainer.getChildCount() > 0) {
            unReadNum.setVisibility(View.VISIBLE);
            unReadNum.setText(imageContainer.getChildCount() + "");
        } else {
            unReadNum.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the intent's preview first, then asks show.json for the full post. On success the
     * header and the praise icon are refreshed and the first replies page is requested. On failure
     * the error view takes the place of the list.
     */
    @Override
    public void initData() {
        super.initData();
        setData();
        uuid = getIntent().getStringExtra("uuid");
        HashMap<String, String> bodyHashMap = new HashMap<String, String>();
        bodyHashMap.put("query[uuid]", uuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                postDetailsBean = (PostDetailsBean) obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        headView.setData(postDetailsBean);
                        updatePraise();
                        initRepliesList();

                    }
                });
            }

            @Override
            public void loadFailure(final String msg) {
                // The error view takes the place of the replies; its retry loads them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadListFailure(msg);
                    }
                });
            }


        }, PostDetailsBean.class, "post/records/show.json", bodyHashMap);

    }

    public void updatePraise() {
        // The header's praise can finish before the details have loaded; they bring the state.
        if (postDetailsBean == null)
            return;
        if (postDetailsBean.getBody().getEvaluations().getPraise().isChecked()) {
            btn_praise.setImageResource(R.mipmap.btn_like_s);
        } else {
            btn_praise.setImageResource(R.mipmap.btn_like_n);
        }
    }

    /**
     * Turns the "post" extra, a list entry in JSON, into a details bean that holds only the fields
     * copied below, so the header and praise icon show before show.json returns. It also tags
     * btn_praise with the post's wap URL and uuid, for the share and report fallbacks. With no
     * extra, or JSON that parses to null, nothing is shown until the details load.
     */
    private void setData() {
        String json = getIntent().getStringExtra("post");
        if (json != null) {
            Gson gson = new Gson();
            PostListByUuidBean.Entrie post = gson.fromJson(json, PostListByUuidBean.Entrie.class);
            if (post != null) {
                PostDetailsBean. BodyBean postDetailsBeanBody = (new PostDetailsBean()). new BodyBean();
                postDetailsBeanBody.setFavorited(post.isFavorited());
                postDetailsBeanBody.setFollowed(post.isFollowed());
                postDetailsBeanBody.setAccept_topics(post.getAccept_topics());
                postDetailsBeanBody.setAccount(post.getAccount());
                postDetailsBeanBody.setEvaluations(post.getEvaluations());
                postDetailsBeanBody.setUuid(post.getUuid());
                postDetailsBeanBody.setCreated_at(post.getCreated_at());
                postDetailsBeanBody.setTitle(post.getTitle());
                postDetailsBeanBody.setHtml(post.getHtml());
                postDetailsBeanBody.setOutline(post.getOutline());
                postDetailsBeanBody.setAmounter(post.getAmounter());
                PostDetailsBean bean = new PostDetailsBean();
                bean.setBody(postDetailsBeanBody);
                headView.setData(bean);

                // The preview entry must carry evaluations with a praise part, because the icon
                // reads it without a null check.
                if (post.getEvaluations().getPraise().isChecked()) {
                    btn_praise.setImageResource(R.mipmap.btn_like_s);
                } else {
                    btn_praise.setImageResource(R.mipmap.btn_like_n);
                }
                btn_praise.setTag(R.id.ViewTag_Url,post.getWap_url());
                btn_praise.setTag(R.id.ViewTag_UUID,post.getUuid());
                // The list is built and placed into containList here, so the preview is visible
                // before any reply has loaded.
                initRecyclerView();
                initView();


            }
        }

    }

    /**
     * Called only from the details success callback.
     */
    private void initRepliesList() {
        loadData();
    }


    @Override
    public int getContentView() {
        return R.layout.activity_posts_details;
    }

    /**
     * Null until the first page has arrived.
     */
    @Override
    public ArrayList getListData() {
        return repliesListBean == null ? null : repliesListBean.getBody().getReplies().getEntries();
    }

    @Override
    public void loadListSuccess(Object obj) {
        // The flag is read before it is reset, so the branch below can still tell that the error
        // view had replaced the list and the list must be put back.
        boolean wasLoadError = isLoadError;
        isLoadError = false;
        // Page 1 replaces the list and sets the floor count in commentPosts and the page total.
        // With 45 replies, 45 % 20 is 5, so totalPage is 45 / 20 + 1 = 3. With 40 it is exactly 2,
        // and with none it is 0, so the indicator reads "0/0".
        if (page == 1) {
            repliesListBean = (PostRepliesListBean) obj;
            commentPosts.setText("回复楼主(已有" + repliesListBean.getBody().getReplies().getPaginate().getTotal() + "楼)");
            int total = repliesListBean.getBody().getReplies().getPaginate().getTotal();
            totalPage = total % 20 == 0 ? total / 20 : (total / 20 + 1);
            btn_page.setText("0/" + totalPage);
        } else {
            if (repliesListBean == null || page <= 1) {
                //nothing.
            } else {
                // Later pages append their entries to the list built from page 1.
                repliesListBean.getBody().getReplies().getEntries().addAll(((PostRepliesListBean)
                        obj).getBody().getReplies().getEntries());
            }
        }
        // After a send on a multi-page thread has reset repliesListBean to null, the response for
        // the last page becomes the whole list.
        if (repliesListBean == null) {
            repliesListBean = (PostRepliesListBean) obj;
        }
        // When the list's inner view reports exactly one header view, the adapter and the list are
        // dropped, which sends this call to the rebuild branch below.
        if (refreshingListView != null && refreshingListView.getRefreshableView().getHeaderViewsCount() == 1) {
            adapter = null;
            refreshingListView = null;
        }

        if (refreshingListView != null)
            refreshingListView.onRefreshComplete();
        // If the list, the adapter and the container are all present, the existing list is kept.
        // It is put back after an error; otherwise it is redrawn only when this response brought
        // at least one entry. If any of them is absent, the list is built again and attached.
        if (containList != null && adapter != null && refreshingListView != null) {
            if (wasLoadError) {
                initView();
            } else {
                if (((PostRepliesListBean) obj).getBody().getReplies().getEntries().size() >= 1) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            initRecyclerView();
            initView();
        }
    }

    /**
     * Total reply count from the current list, or 0 when any part of it is absent, for example
     * before the first page or after the list was reset.
     */
    @Override
    public int getTotal() {
        int total = 0;
        try {
            total = repliesListBean.getBody().getReplies().getPaginate().getTotal();
        } catch (Exception e) {

        }
        return total;
    }

    /**
     * Replaces whatever containList shows, including the error view, with the list filling the
     * container.
     */
    private void initView() {
        containList.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(refreshingListView, params);
    }

    /**
     * The message is cast to String, so callers must pass text. The error view stays in place of
     * the list until a later successful load puts the list back.
     */
    @Override
    public void loadListFailure(Object obj) {
        isLoadError = true;
        containList.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) obj), params);
    }

    /**
     * Inflated without a parent; bindView fills it.
     */
    protected View getItemView(int position) {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_post_details_replies, null);
    }


    /**
     * Binds one floor row: author, floor number and time, praise state and count, the HTML body,
     * nested comments and any quoted floor. The handlers capture entriesBean and position, so each
     * acts on the entry the row shows at that time.
     */
    protected void bindView(View convertView, final int position) {
        final PostRepliesListBean.EntriesBean entriesBean = repliesListBean.getBody().getReplies().getEntries().get
                (position);
        SimpleDraweeView header_iv = (SimpleDraweeView) convertView.findViewById(R.id.header_iv);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView referText = (TextView) convertView.findViewById(R.id.referText);
        TextView praiseTextView = (TextView) convertView.findViewById(R.id.praiseTextView);
        ImageView praiseImg = (ImageView) convertView.findViewById(R.id.praiseImg);
        RelativeLayout praiseRe = (RelativeLayout) convertView.findViewById(R.id.praiseRe);
        ImageView commentTextView = (ImageView) convertView.findViewById(R.id.commentTextView);
        WebViewNoTonch content = (WebViewNoTonch) convertView.findViewById(R.id.content);
        final LinearLayout repliesList = (LinearLayout) convertView.findViewById(R.id.repliesList);
        LinearLayout imagesLL = (LinearLayout) convertView.findViewById(R.id.imagesLL);
        // The avatar and the name both open the author's profile.
        header_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", entriesBean.getAccount().getUuid());
                startActivity(intent);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", entriesBean.getAccount().getUuid());
                startActivity(intent);
            }
        });
        // Uses the default avatar when the account has no avatar or no normal URL.
        if (entriesBean.getAccount().getAvatar() != null && entriesBean.getAccount().getAvatar().getNormal() != null) {
            SimpleDraweeViewUtil.setSimpleDraweeImageURI(header_iv, entriesBean.getAccount().getAvatar().getNormal());
        } else {
            SimpleDraweeViewUtil.setSimpleDraweeDefaultHeader(header_iv);
        }
        name.setText(entriesBean.getAccount().getNick_name());
        // For floor 7 this reads "7楼 ", followed by TimeUtils' formatting of updated_at.
        time.setText(entriesBean.getFloor_number() + "楼 " + TimeUtils.getTodayOrYesterday(entriesBean.getUpdated_at()));
        if (entriesBean.getEvaluations().getPraise().isChecked()) {
            praiseImg.setImageResource(R.mipmap.icon_liked);
        } else {
            praiseImg.setImageResource(R.mipmap.icon_like);
        }
        bindItemContent(entriesBean.getHtml(), content, imagesLL);
        praiseTextView.setText(entriesBean.getEvaluations().getPraise().getAmount() + "");
        // positionCurrent records which row the popup belongs to, because repliesBtnListener takes
        // the floor from it and not from the tapped item. The button's tag becomes the text of the
        // third item.
        commentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionCurrent = position;
                showPopupWindow(v.getTag() + "");
            }
        });
        // Asks for the opposite of the current praise state; the row changes only after the
        // request succeeds.
        praiseRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praisePosted(entriesBean.getUuid(), !entriesBean.getEvaluations().getPraise().isChecked(), entriesBean);
            }
        });
        final TextView more_comment = (TextView) convertView.findViewById(R.id.more_comment);
        // Rows are reused, so the old comment views are removed before this entry's comments are
        // added.
        repliesList.removeAllViews();
        if (entriesBean.getComments().getEntries() != null && entriesBean.getComments().getEntries().size() > 0) {
            repliesList.setVisibility(View.VISIBLE);
            commentList(entriesBean, repliesList, more_comment);
        } else {
            repliesList.setVisibility(View.GONE);
        }
        // commentList hides every comment after the tenth. With 14 comments the button reads
        // "查看更多4条评论" and reveals children 10 to 13.
        if (repliesList.getChildCount() > 10) {
            more_comment.setText("查看更多" + (repliesList.getChildCount() - 10) + "条评论");
            more_comment.setVisibility(View.VISIBLE);
        } else {
            more_comment.setVisibility(View.GONE);
        }
        more_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button keeps its state in its own text. "收起" means all comments are shown,
                // so a tap hides the extra ones again; any other text expands them.
                if (((TextView) v).getText().toString().equals("收起")) {
                    for (int i = 10; i < repliesList.getChildCount(); i++) {
                        repliesList.getChildAt(i).setVisibility(View.GONE);
                    }
                    ((TextView) v).setText("查看更多" + (repliesList.getChildCount() - 10) + "条评论");
                } else {
                    for (int i = 10; i < repliesList.getChildCount(); i++) {
                        repliesList.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    ((TextView) v).setText("收起");
                }
            }
        });

        // A quoted floor shows "引用", its floor number, the author and the outline. An outline
        // longer than 15 characters is cut to its first 16 and followed by "...", so a
        // 20-character outline shows 16 characters plus "...".
        if (entriesBean.getRefer().isNil()) {
            referText.setVisibility(View.GONE);
        } else {
            referText.setVisibility(View.VISIBLE);
            String outLine = entriesBean.getRefer().getOutline();
            String s = outLine;
            if (outLine.length() > 15)
                s = outLine.substring(0, 16) + "...";
            referText.setText(new StringBuilder().append("引用").append(entriesBean.getRefer().getFloor_number()).append("楼 ").append(entriesBean.getRefer().getAccount().getNick_name()).append(" ").append(s).toString());
        }
        // Tapping the row body starts a comment on this floor. replyUuid and the "评论N楼" hint route
        // sending to commitComment, with no target and no image button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyUuid = entriesBean.getUuid();
                editMsg.setHint("评论" + entriesBean.getFloor_number() + "楼");
                findViewById(R.id.flag).setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                showKeyboard();
            }
        });
        // The page indicator uses the same 20-per-page rule. For example, position 19 shows page
        // 1, position 20 shows page 2, and position 0 shows 0.
        if (position != 0) {
            int i = position / 20 + 1;
            btn_page.setText(i + "/" + totalPage);
        } else {
            btn_page.setText("0/" + totalPage);
        }
    }

    /**
     * Splits a reply's HTML in two. Elements with a small-src attribute become RepliesImageBean
     * entries built from their small-src, great-src and src values; they are shown natively in ll
     * and then removed from the document. Paragraphs with blank text are dropped, and what remains
     * is loaded into the WebView.
     */
    private void bindItemContent(String html, WebViewNoTonch webView, LinearLayout ll) {
        Document document = Jsoup.parse(html);
        Elements elements = document.getElementsByAttribute("small-src");
        if (elements == null || elements.size() <= 0) {
            ll.setVisibility(View.GONE);
        } else {
            ll.removeAllViews();
            ll.setVisibility(View.VISIBLE);
            ArrayList<RepliesImageBean> images = new ArrayList();
            for (int i = 0; i < elements.size(); i++) {
                images.add(new RepliesImageBean(elements.get(i).attr("small-src"), elements.get(i).attr("great-src"), elements.get(i).attr("src")));
            }
            CategoryRowAdapter. setAdapterByImageView(getApplicationContext(), ll, images);
        }
        // Removal runs whether or not ll was filled; when nothing matched, the loop does nothing.
        for (int i = 0; i < elements.size(); i++) {
            elements.get(i).remove();
        }
        elements = document.getElementsByTag("p");
        for (int i = 0; i < elements.size(); i++) {
            // text() ignores tags, so a paragraph that holds only markup without text, such as an
            // image without small-src, is removed as well.
            if (TextUtils.isEmpty(elements.get(i).text().trim())) {
                elements.get(i).remove();
            }
        }
        webView.loadData(document.outerHtml(), "text/html; charset=UTF-8", null);
        webView.getSettings().setJavaScriptEnabled(false);
        // Every link tap is handled here, and the WebView never navigates by itself. A URL that is
        // not http or https goes to a VIEW intent limited to browsable activities, with component
        // and selector cleared. An http or https URL opens in WebActivity.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ((!url.startsWith("http://")) && (!url.startsWith("https://"))) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    protected boolean isReuse() {
        return true;
    }

    /**
     * The replies list endpoint, joined to RequestUrl.baseUrl here.
     */
    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "post/replies/list.json";
    }

    /**
     * Each page asks for 20 replies and up to 20 comments per reply, both in ascending publish
     * time. The 20 must match the page arithmetic in loadListSuccess, bindView and commitReplies.
     */
    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("query[post_uuid]", uuid);
        hashMap.put("query[page]", page + "");
        hashMap.put("query[per_page]", "20");
        hashMap.put("query[comments_per_page]", "20");
        hashMap.put("query[sort_field]", "published_at");
        hashMap.put("query[sort_type]", "asc");
        hashMap.put("query[comments_sort_field]", "published_at");
        hashMap.put("query[comments_sort_type]", "asc");
        return hashMap;
    }

    /**
     * isUpdateComment is cleared as it is read, so only the first list build after a multi-page
     * send goes without the header.
     */
    @Override
    protected View getHeaderView() {
        if (isUpdateComment) {
            isUpdateComment = false;
            return null;
        }
        return headView;
    }

    @Override
    public Type getParseRequestType() {
        return PostRepliesListBean.class;
    }

    /**
     * Adds one TextView per comment to ll. A comment without a refer reads "name: text" with the
     * name clickable. One with a refer reads "name回复referName: text" with both names clickable,
     * and each name opens that user's profile. The 11th and later comments start hidden.
     */
    private void commentList(PostRepliesListBean.EntriesBean entriesBean, LinearLayout ll, TextView more_comment) {
        PostRepliesListBean.CommentsBean commentsBean = entriesBean.getComments();
        for (int i = 0; i < commentsBean.getEntries().size(); i++) {
            TextView textView = new TextView(getApplicationContext());
            String name = commentsBean.getEntries().get(i).getAccount().getNick_name();
            final String accountUuid = commentsBean.getEntries().get(i).getAccount().getUuid();
            final String plain = commentsBean.getEntries().get(i).getPlain();
            textView.setTextColor(Color.parseColor("#333333"));
            if (commentsBean.getEntries().get(i).getRefer().isNil()) {
                String content = name + ": " + plain;
                SpannableStringBuilder builder;
                builder = new SpannableStringBuilder(content);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#367BBE"));
                    }

                    @Override
                    public void onClick(View widget) {
                        // A span tap sets this flag, so the row's click listener skips that one
                        // tap instead of choosing the comment as a target.
                        isInterceptOnclick = true;
                        Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                        intent.putExtra("uuid", accountUuid);
                        startActivity(intent);
                    }
                }, 0, name == null ? 0 : name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(builder);


            } else {
                String referName = commentsBean.getEntries().get(i).getRefer().getAccount().getNick_name();
                final String referUuid = commentsBean.getEntries().get(i).getRefer().getAccount().getUuid();
                String content = name + "回复" + referName + ": " + plain;
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                textView.setText(builder);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#367BBE"));
                    }

                    @Override
                    public void onClick(View widget) {
                        isInterceptOnclick = true;
                        Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                        intent.putExtra("uuid", accountUuid);
                        startActivity(intent);
                    }
                }, 0, name == null ? 0 : name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For name "Ann" and referName "Bo", the text is "Ann回复Bo: hi"; the first span
                // covers 0 to 3 and this one covers 5 to 7. A null name gives the first span zero
                // length.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#367BBE"));
                    }

                    @Override
                    public void onClick(View widget) {
                        isInterceptOnclick = true;
                        Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                        intent.putExtra("uuid", referUuid);
                        startActivity(intent);
                    }
                }, (name + "回复").length(), (name + "回复").length() + (referName == null ? 0 : referName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(builder);
            }
            // LinkMovementMethod is what lets the ClickableSpans receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.dip2px(getApplicationContext(), 5f), 0, 0);
            // These tags pass the parent floor's uuid and number, the comment itself and its index
            // to the click listener below.
            textView.setTag(R.id.ViewTag_UUID, entriesBean.getUuid());
            textView.setTag(R.id.ViewTag_Position, entriesBean.getFloor_number());
            textView.setTag(R.id.ViewTag_Obj, commentsBean.getEntries().get(i));
            textView.setTag(R.id.ViewTag_Index, i);
            // Tapping another user's comment makes it the target. The "评论N楼" hint routes sending
            // to commitComment, and the flag shows "回复" plus the nick name, coloured from index 2.
            // The tags on commentName hold the comment uuid, nick name and account uuid for
            // sendMsg and tempData, and replyUuid becomes the parent floor. Tapping one's own
            // comment does nothing.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInterceptOnclick) {
                        isInterceptOnclick = false;
                    } else {
                        PostRepliesListBean.EntriesBean bean = (PostRepliesListBean.EntriesBean) v.getTag(R.id.ViewTag_Obj);
                        if (!bean.getAccount().getUuid().equals(
                                UserInfoPreUtil.getInstance(getApplicationContext()).getUserUuid())) {
                            editMsg.setHint("评论" + v.getTag(R.id.ViewTag_Position) + "楼");
                            image.setVisibility(View.GONE);
                            findViewById(R.id.flag).setVisibility(View.VISIBLE);
                            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#367BBE"));
                            SpannableStringBuilder builder = new SpannableStringBuilder("回复" + bean.getAccount().getNick_name());
                            builder.setSpan(span, 2, ("回复" + bean.getAccount().getNick_name()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            TextView commentName = (TextView) findViewById(R.id.commentName);
                            commentName.setTag(R.id.ViewTag_UUID, bean.getUuid());
                            commentName.setTag(R.id.ViewTag_Name, bean.getAccount().getNick_name());
                            commentName.setTag(R.id.ViewTag_Obj, bean.getAccount().getUuid());
                            commentName.setText(builder);
                            replyUuid = v.getTag(R.id.ViewTag_UUID) + "";
                            showKeyboard();
                        }
                    }

                }
            });
            // The delete icon hides the flag, so the next send goes without a target. The same
            // listener is set again for every comment.
            findViewById(R.id.deleteIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.flag).setVisibility(View.GONE);
                }
            });
            // Children from index 10 on start hidden until more_comment expands them.
            if (ll.getChildCount() >= 10) {
                textView.setVisibility(View.GONE);
            }
            ll.addView(textView);
        }
    }

    /**
     * A thumbnail is removed only when its upload has finished, that is, when it carries a uuid
     * found in uploadImageUuid; the badge is then updated and hidden at zero. A thumbnail that is
     * still uploading stays, and a toast asks the user to wait. super.deleteImageView runs in both
     * cases.
     */
    @Override
    protected void deleteImageView(View delView) {
        super.deleteImageView(delView);
        if (uploadImageUuid.contains(delView.getTag(R.id.ViewTag_UUID))) {
            imageContainer.removeView(delView);
            unReadNum.setText(imageContainer.getChildCount() + "");
            if (imageContainer.getChildCount() == 0) {
                unReadNum.setVisibility(View.GONE);
            }
            for (int i = 0; i < uploadImageUuid.size(); i++) {
                if (uploadImageUuid.get(i).equals(delView.getTag(R.id.ViewTag_UUID))) {
                    uploadImageUuid.remove(i);
                    break;
                }
            }
            LogByForum.i("img size : " + uploadImageUuid.size());
        } else {
            Toast.makeText(getApplicationContext(), "还未上传成功, 请稍等再删除", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Praises or unpraises one reply, with target type "post-reply". On success the local state is
     * flipped from its current value rather than from ispraise, so an unpraised reply with 5
     * praises becomes praised with 6. A failure changes nothing and shows nothing.
     */
    public void praisePosted(String uuid, boolean ispraise, final PostRepliesListBean.EntriesBean entriesBean) {
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("form[target_uuid]", uuid);
        hashMap.put("form[target_type]", "post-reply");
        if (ispraise) {
            hashMap.put("form[usage_key]", "praise");
        } else {
            hashMap.put("form[usage_key]", "unpraise");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                if (entriesBean.getEvaluations().getPraise().isChecked()) {
                    entriesBean.getEvaluations().getPraise().setChecked(false);
                    entriesBean.getEvaluations().getPraise().setAmount(entriesBean.getEvaluations().getPraise().getAmount() - 1);
                } else {
                    entriesBean.getEvaluations().getPraise().setChecked(true);
                    entriesBean.getEvaluations().getPraise().setAmount(entriesBean.getEvaluations().getPraise().getAmount() + 1);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {

            }
        }, null, "evaluation/records/toggle.json", hashMap);
    }

    /**
     * Five items, whose list order is the index that repliesBtnListener switches on: 0 details, 1
     * comment, 2 quote, 3 copy, 4 report. Only the quote item carries text.
     */
    private void showPopupWindow(String content) {
        ArrayList<ListItemBean> listItemBeans = new ArrayList<>();
        listItemBeans.add(new ListItemBean("详情", null));
        listItemBeans.add(new ListItemBean("评论", null));
        listItemBeans.add(new ListItemBean("引用", content));
        listItemBeans.add(new ListItemBean("复制", null));
        listItemBeans.add(new ListItemBean("举报", null));

        commonPopupWindow = new CommonPopupWindow(getApplicationContext(), repliesBtnListener, listItemBeans);
        commonPopupWindow.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View.OnClickListener repliesBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any tap closes the popup, but only views with id R.id.name are handled, and their
            // ViewTag_Index tag gives the item index. The floor comes from the positionCurrent set
            // in bindView.
            if (commonPopupWindow != null)
                commonPopupWindow.dismiss();
            if (v.getId() == R.id.name) {
                int index = Integer.valueOf(v.getTag(R.id.ViewTag_Index) + "");
                final PostRepliesListBean.EntriesBean entriesBean = repliesListBean.getBody().getReplies().getEntries().get(positionCurrent);
                switch (index) {
                    case 0:
                        // Opens the floor's comment page. The position is the floor number minus
                        // one, so floor 1 is position 0.
                        replyUuid = entriesBean.getUuid();
                        Intent intent = new Intent(PostsDetailsActivity.this, PostedCommentDetailsActivity.class);
                        intent.putExtra("uuid", entriesBean.getUuid());
                        intent.putExtra("isLoad", true);
                        intent.putExtra("position", entriesBean.getFloor_number() - 1);
                        startActivity(intent);
                        break;
                    case 1:
                        // The same comment mode as tapping the row.
                        replyUuid = entriesBean.getUuid();
                        editMsg.setHint("评论" + entriesBean.getFloor_number() + "楼");
                        findViewById(R.id.flag).setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        showKeyboard();
                        break;
                    case 2:
                        // Quoting one's own floor is refused. Otherwise the "回复楼主" hint routes
                        // sending to commitReplies, and the visible flag makes the ViewTag_UUID on
                        // commentName, the floor's uuid, the refer.
                        if (!entriesBean.getAccount().getUuid().equals(
                                UserInfoPreUtil.getInstance(getApplicationContext()).getUserUuid())) {
                            editMsg.setHint("回复楼主");
                            image.setVisibility(View.VISIBLE);
                            findViewById(R.id.flag).setVisibility(View.VISIBLE);
                            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#367BBE"));
                            StringBuffer sb = new StringBuffer();
                            sb.append("引用" + entriesBean.getFloor_number() + "楼");
                            String name = entriesBean.getAccount().getNick_name();
                            sb.append(name + ": ");
                            String s = entriesBean.getHtml();
                            s = StringUtils.convertStrByP(s);
                            // The quote preview is "引用N楼", the name, ": " and the text from
                            // StringUtils.convertStrByP, cut like the row's quote text. For floor
                            // 3 and name "Ann", "引用3楼" has length 4, so the colour spans 4 to 7.
                            if (s.length() > 15) {
                                s = s.substring(0, 16) + "...";
                            }
                            sb.append(s);
                            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
                            builder.setSpan(span, ("引用" + entriesBean.getFloor_number() + "楼").length(), ("引用" + entriesBean.getFloor_number() + "楼" + name).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            TextView commentName = (TextView) findViewById(R.id.commentName);
                            commentName.setTag(R.id.ViewTag_UUID, entriesBean.getUuid());
                            commentName.setTag(R.id.ViewTag_Name, entriesBean.getAccount().getNick_name());
                            commentName.setText(builder);
                            showKeyboard();
                        } else {
                            Toast.makeText(getApplicationContext(), "不能引用自己的跟帖", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        // Jsoup's text() copies the reply without its tags, with whitespace
                        // normalised.
                        String strContent = Jsoup.parse(entriesBean.getHtml()).text();
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(strContent);
                        Toast.makeText(getApplicationContext(), "复制成功.", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        ViewReportWrap viewReportWrap=new ViewReportWrap();
                        // Reports the floor as type "post-reply".
                        viewReportWrap.getReportList(PostsDetailsActivity.this,entriesBean.getUuid(),"post-reply",commonRequest,findViewById(R.id.rootView));

                        break;
                }


            }
        }
    };

    @Override
    public void onBackPressed() {
        // isExit is false only after the image button has opened the panel. The first back then
        // closes the input bar, shows bottomBar again and lets the next back leave.
        if (isExit) {
            super.onBackPressed();
        } else {
            sendMsgRl.setVisibility(View.GONE);
            findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
            isExit = true;
        }
    }

    /**
     * Shared by all comment rows; a span tap sets it and the row click that follows clears it.
     */
    private boolean isInterceptOnclick = false;
    /**
     * The refer and text of a send that is waiting for uploads; updateSuccess passes them back to
     * commitReplies.
     */
    private String tempReferReplyUuid,tempContent;
    /**
     * The floor uuid that the base class asks for when it sends a comment.
     */
    @Override
    protected String getReplyUuid() {
        return replyUuid;
    }

    protected void commitReplies(String referReplyUuid, String content) {
        // A child count that differs from the count of finished uploads means an upload is
        // pending. The send is saved and a "正在上传图片" dialog is shown, and updateSuccess resends
        // once the counts match.
        if (imageContainer.getChildCount() != uploadImageUuid.size()){
            this.tempReferReplyUuid=referReplyUuid;
            this.tempContent=content;
            isCommit=true;
            progressDialog = DialogContainerUtils.createProgressDialog(this, "正在上传图片");
            DialogContainerUtils.showProgressDialog(progressDialog);
        }else {
            tempReferReplyUuid=null;
            tempContent=null;
            isCommit=false;
            progressDialog = DialogContainerUtils.createProgressDialog(this);
            DialogContainerUtils.showProgressDialog(progressDialog);
            HashMap<String, String> hashMap = new HashMap();
            hashMap.put("form[post_uuid]", uuid);
            hashMap.put("form[format_key]", "plain");
            hashMap.put("form[content_value]", content);
            if (referReplyUuid!=null){
                hashMap.put("form[refer_reply_uuid]", referReplyUuid);
            }
            // Finished uploads are joined with commas in completion order, for example "a,b,c"
            // once the trailing comma is removed. With none, the field is sent empty.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < uploadImageUuid.size(); i++) {
                sb.append(uploadImageUuid.get(i) + ",");
            }
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
            hashMap.put("form[upload_image_uuids]", sb.toString());
            // The attachments and the badge are cleared when the request is sent, before its
            // result is known.
            uploadImageUuid.clear();
            unReadNum.setVisibility(View.GONE);
            imageContainer.removeAllViews();
            commonRequest.postCommonRequest(new CommonRequestDelegate() {
                @Override
                public void loadSuccess(Object obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a successful reply, a single-page thread reloads page 1. Otherwise the
                            // list and adapter are discarded and only the last page is loaded, with
                            // isUpdateComment set so that rebuild gets no header view. The page count
                            // includes the new reply: 40 replies before it give 3 pages.
                            totalPage = getTotal() / 20 + 1;
                            if (totalPage <= 1) {
                                page = 1;
                                loadData();
                            } else {
                                isUpdateComment = true;
                                page = totalPage;
                                repliesListBean=null;
                                adapter.notifyDataSetChanged();
                                adapter = null;
                                loadData();

                            }
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                            if (editMsg.getHint().toString().contains("回复")) {
                                Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                            }
                            // Resets the input state: the next keyboard hide collapses the bar
                            // again, the text is cleared and bottomBar returns.
                            isHideSendMsgRl = true;
                            editMsg.setText("");
                            sendMsgRl.setVisibility(View.GONE);
                            findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
                            hideKeyboard();
                        }
                    });


                }

                @Override
                public void loadFailure(final String msg) {
                    // On failure the typed text stays in the field, so the user can send again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }, null, "/post/replies/create.json", hashMap);
        }

    }
}
