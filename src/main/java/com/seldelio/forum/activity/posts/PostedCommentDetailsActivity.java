/*
 * Shows one reply of a forum post with its paged list of comments. From this screen the user can
 * comment on the reply or on one of its comments, praise comments, and report them. findView first
 * fetches the reply by the uuid extra. Only when that succeeds does getDetailsAfter build the
 * header, wire the input bar and request the first comment page through loadData, whose results
 * arrive in loadListSuccess or loadListFailure. commentListBean holds every loaded page, and
 * positionCurrent, set by tapping a row, picks which comment the popup actions act on, with -1
 * meaning the reply itself.
 */
package com.seldelio.forum.activity.posts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.listener.InputWindowListener;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.PostCommentListBean;
import com.seldelio.forum.mode.PostRepliesListBean;
import com.seldelio.forum.mode.PostRepliesShowBean;
import com.seldelio.forum.mode.ReportListBean;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.LogByForum;
import com.seldelio.forum.utils.SimpleDraweeViewUtil;
import com.seldelio.forum.utils.TimeUtils;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.RepliesPostedDetailsHeadView;
import com.seldelio.forum.view.popup.CommonPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @descrip : 回复帖的评论详情
 */
public class PostedCommentDetailsActivity extends PostBaseDetailsActivity {
    /**
     * Holds the loaded comment pages: page 1 replaces it and later pages are appended to its entry
     * list, so a row position indexes its entries directly.
     */
    private PostCommentListBean commentListBean;//评论列表数据
    /**
     * Reply fetched in findView; the header and the link back to the post both read from it.
     */
    private PostRepliesShowBean replyBean;
    /**
     * Only the most recently shown popup is kept, so either click handler dismisses that one
     * before acting.
     */
    private CommonPopupWindow commonPopupWindow;//悬浮窗口
    private RepliesPostedDetailsHeadView headView;
    /**
     * Report topics, null until getReportList succeeds; after that the report menu is built from
     * it without another request.
     */
    private ReportListBean reportBean;
    /**
     * Set while the error view fills containList, so the next successful load knows it must put
     * the list back.
     */
    protected boolean isLoadError;

    /**
     * 初始化控件
     */
    @Override
    public void findView() {
        super.findView();
        progressDialog = DialogContainerUtils.createProgressDialog(this);
        // -1 means no comment is selected, so the send button comments on the reply itself rather
        // than on a listed comment.
        positionCurrent = -1;
        // The title stays blank until the reply is loaded; getDetailsAfter then sets the floor
        // number.
        title.setText("");
        HashMap<String, String> body = new HashMap<>();
        // The uuid extra is the reply's id; the same value also keys the comment list request and
        // is returned by getReplyUuid.
        body.put("query[uuid]", getIntent().getStringExtra("uuid"));
        commonRequest.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object result) {
                // The result arrives in a request callback, so the screen is built on the UI
                // thread. getDetailsAfter needs replyBean to be set first, for both the header
                // and the post link.
                replyBean = (PostRepliesShowBean) result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDetailsAfter();
                    }
                });
            }

            @Override
            public void loadFailure(final String error) {
                // Without the reply the screen is not built; the error view shows the message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On this path getDetailsAfter has not run, so containList is looked up
                        // here before loadListFailure uses it.
                        containList = (RelativeLayout) findViewById(R.id.containList);
                        loadListFailure(error);
                    }
                });
            }
        }, PostRepliesShowBean.class, "post/replies/show.json", body);

    }

    @Override
    protected void commitCommentSuccess() {
        super.commitCommentSuccess();
        // Resetting to page 1 makes loadListSuccess replace commentListBean rather than append, so
        // the new comment shows up in a fresh first page.
        page = 1;
        loadData();
    }

    /**
     * Builds the screen once the reply is in hand: title, input bar listeners, send handling, the
     * first comment page request and the header.
     */
    private void getDetailsAfter() {
        containList = (RelativeLayout) findViewById(R.id.containList);
        headView = new RepliesPostedDetailsHeadView(getApplicationContext());
        // The position extra is zero based, so position 0 shows as 1楼.
        title.setText(getIntent().getIntExtra("position", 0) + 1 + "楼");
        image.setVisibility(View.GONE);
        rootView.setListener(new InputWindowListener() {
            @Override
            public void show() {
                LogByForum.i("show");
            }

            @Override
            public void hidden() {
                // After the keyboard hides, a worker thread waits 100 ms and then, on the UI
                // thread, sets the list's height to the display height; the hint is reset at once
                // to the default for commenting on the reply.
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
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshingListView.getLayoutParams();
                                    lp.height = getWindowManager().getDefaultDisplay().getHeight();
                                    refreshingListView.setLayoutParams(lp);
                                }
                            });
                        }
                    }).start();
                }
                editMsg.setHint("评论回帖");
                LogByForum.i("hidden");
            }
        });

        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends nothing. With no row selected the comment targets the reply
                // with a null parent; otherwise the selected comment's uuid is passed, so the new
                // comment replies to it.
                if (!TextUtils.isEmpty(editMsg.getText().toString())) {
                    if (positionCurrent < 0) {
                        commitComment(null, editMsg.getText().toString());
                    } else {
                        PostRepliesListBean.EntriesBean commentBase = commentListBean.getBody().getComments().getEntries().get(positionCurrent);
                        commitComment(commentBase.getUuid(), editMsg.getText().toString());
                    }
                }
            }
        });
        // The comment list is requested before headView gets its data; headView reaches the list
        // through getHeaderView.
        loadData();
        headView.setData(replyBean, getIntent().getStringExtra("uuid"));
        headView.setOnClickPosts(new RepliesPostedDetailsHeadView.OnClickPosts() {
            @Override
            public void OnClick() {
                // When the isLoad extra is true this screen just closes; otherwise the post is
                // opened by the uuid of the post record inside the reply.
                if (getIntent().getBooleanExtra("isLoad", false)) {
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), PostsDetailsActivity.class);
                    intent.putExtra("uuid", replyBean.getBody().getPost_record().getUuid());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected String getReplyUuid() {
        return getIntent().getStringExtra("uuid");
    }

    @Override
    public void initData() {
        super.initData();


    }

    @Override
    public ArrayList getListData() {

        // Backs the adapter; it reads commentListBean, which is set only after the first page has
        // loaded.
        return commentListBean.getBody().getComments().getEntries();
    }

    @Override
    public void loadListSuccess(Object result) {
        // The old flag is saved before clearing so the branch below can tell whether the error
        // view must be swapped out for the list.
        boolean wasLoadError = isLoadError;
        isLoadError = false;
        // Page 1 replaces all data; a later page appends its entries, so 20 loaded rows plus 20
        // from page 2 give 40 rows.
        if (page == 1) {
            commentListBean = (PostCommentListBean) result;
        } else {
            if (commentListBean != null && page > 1) {
                commentListBean.getBody().getComments().getEntries().addAll(((PostCommentListBean) result).getBody().getComments().getEntries());
            }
        }


        if (refreshingListView != null) {
            refreshingListView.onRefreshComplete();
        }
        // If the list view and adapter already exist they are only refreshed, and only when this
        // page brought at least one entry; otherwise they are created and the list is put into
        // containList.
        if (containList != null && adapter != null && refreshingListView != null) {
            // the error view replaced the list, put the list back
            if (wasLoadError) {
                initView();
            } else if (((PostCommentListBean) result).getBody().getComments().getEntries().size() >= 1) {
                adapter.notifyDataSetChanged();
            }
        } else {
            initRecyclerView();
            initView();
        }
    }

    @Override
    public int getTotal() {
        // Total count from the paginate block of the last page-1 response, since later pages only
        // append entries and leave the rest of commentListBean unchanged.
        return commentListBean.getBody().getComments().getPaginate().getTotal();
    }

    private void initView() {
        // Clears whatever containList holds, the error view included, and adds the list view to
        // fill it.
        containList.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(refreshingListView, params);
    }

    @Override
    public void loadListFailure(Object info) {
        // The flag is set first so the next success restores the list; the error view then takes
        // the whole container. info is cast to String, so callers must pass the message text.
        this.isLoadError = true;
        containList.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) info), params);
    }

    @Override
    protected View getItemView(int position) {
        // A new row view is inflated with no parent on every call; bindView fills it.
        View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_post_replies_details_replies, null);
        return convertView;
    }

    @Override
    protected void bindView(View convertView, int position) {
        // Fills one row from the entry at position: avatar, nick name, time, praise state and
        // count, comment text, and the tap handlers.
        final PostRepliesListBean.EntriesBean commentBase = commentListBean.getBody().getComments().getEntries().get(position);
        SimpleDraweeView header_iv = (SimpleDraweeView) convertView.findViewById(R.id.header_iv);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
        TextView praiseTextView = (TextView) convertView.findViewById(R.id.praiseTextView);
        ImageView praiseImg = (ImageView) convertView.findViewById(R.id.praiseImg);
        // The avatar is loaded only when both the avatar object and its normal URL are non-null;
        // otherwise the default header image is shown.
        if (commentBase.getAccount().getAvatar() != null && commentBase.getAccount().getAvatar().getNormal() != null) {
            SimpleDraweeViewUtil.setSimpleDraweeImageURI(header_iv, commentBase.getAccount().getAvatar().getNormal());
        } else {
            SimpleDraweeViewUtil.setSimpleDraweeDefaultHeader(header_iv);
        }
        name.setText(commentBase.getAccount().getNick_name());
        time.setText(TimeUtils.getTodayOrYesterday(commentBase.getUpdated_at()));
        if (commentBase.getEvaluations().getPraise().isChecked()) {
            praiseImg.setImageResource(R.mipmap.icon_liked);
        } else {
            praiseImg.setImageResource(R.mipmap.icon_like);
        }
        praiseTextView.setText("" + commentBase.getEvaluations().getPraise().getAmount());
        praiseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praisePosted(commentBase);
            }
        });
        // When the comment refers to another, the text gets the prefix 回复 plus that account's
        // name, and only the name is coloured: for the name Ann, "回复Ann: hi" colours characters 2
        // to 5.
        if (commentBase.getRefer().isNil()) {
            commentTextView.setText(commentBase.getPlain());
        } else {
            String strName = commentBase.getRefer().getAccount().getNick_name();
            SpannableStringBuilder builder = new SpannableStringBuilder("回复" + strName + ": " + commentBase.getPlain());
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#367BBE"));
            builder.setSpan(span, 2, ("回复" + strName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentTextView.setText(builder);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag, set just below, holds its position; it becomes positionCurrent so
                // the popup actions act on this comment.
                positionCurrent = Integer.valueOf(v.getTag() + "");
                showPopupWindow();
            }
        });
        convertView.setTag(position);
        header_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", commentBase.getAccount().getUuid());
                startActivity(intent);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", commentBase.getAccount().getUuid());
                startActivity(intent);
            }
        });

    }

    /**
     * 评论操作菜单的点击处理
     */
    private View.OnClickListener commentBtnList = new View.OnClickListener() {
        // Only views with id name are menu items. Their index tag follows the order built in
        // showPopupWindow: 0 toggles praise, 1 replies, 2 reports.
        public void onClick(View v) {
            if (commonPopupWindow != null) {
                commonPopupWindow.dismiss();
            }
            if (v.getId() == R.id.name) {
                int index = Integer.valueOf(v.getTag(R.id.ViewTag_Index) + "");
                PostRepliesListBean.EntriesBean commentBase = commentListBean.getBody().getComments().getEntries().get(positionCurrent);
                switch (index) {
                    case 0:
                        praisePosted(commentBase);
                        break;
                    case 1:
                        // Replying to one's own comment is refused with a toast. Otherwise the
                        // keyboard opens and the hint names the author, while positionCurrent
                        // keeps the target for the send button.
                        if (!commentBase.getAccount().getUuid().equals(UserInfoPreUtil.getInstance(getApplicationContext()).getUserUuid())) {
                            showKeyboard();
                            editMsg.setHint("回复" + commentBase.getAccount().getNick_name());
                        } else {
                            Toast.makeText(getApplicationContext(), "不能给自己回复", Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case 2:
                        // The first report fetches the topics, and their arrival shows the dialog;
                        // later reports reuse the cached topics.
                        if (reportBean == null) {
                            getReportList();
                        } else {
                            showReportDialog();
                        }

                        break;

                }

            }
        }
    };

    private void showPopupWindow() {
        // The first item reads 取消赞 or 赞 depending on the current praise state, which keeps index 0
        // for praise in commentBtnList.
        PostRepliesListBean.EntriesBean commentBase = commentListBean.getBody().getComments().getEntries().get(positionCurrent);
        ArrayList<ListItemBean> listItemBeans = new ArrayList<ListItemBean>();
        if (commentBase.getEvaluations().getPraise().isChecked()) {
            listItemBeans.add(new ListItemBean("取消赞", null));
        } else {
            listItemBeans.add(new ListItemBean("赞", null));
        }
        listItemBeans.add(new ListItemBean("回复", null));
        listItemBeans.add(new ListItemBean("举报", null));
        commonPopupWindow = new CommonPopupWindow(getApplicationContext(), commentBtnList, listItemBeans);
        commonPopupWindow.showAtLocation(this.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //显示举报的dialog
    private void showReportDialog() {
        if (reportBean != null) {
            ArrayList<ListItemBean> listItemBeans = new ArrayList<ListItemBean>();
            // Each topic becomes an item with its name as text and its uuid as the second value,
            // in list order, so an item's index matches the topic's index.
            for (int i = 0; i < reportBean.getBody().getComplaint_topics().getEntries().size(); i++) {
                ReportListBean.EntriesBean entriesBean = reportBean.getBody().getComplaint_topics().getEntries().get(i);
                listItemBeans.add(new ListItemBean(entriesBean.getName(), entriesBean.getUuid()));
            }
            commonPopupWindow = new CommonPopupWindow(getApplicationContext(), reportBtnList, listItemBeans);
            commonPopupWindow.showAtLocation(this.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    private View.OnClickListener reportBtnList = new View.OnClickListener() {
        public void onClick(View v) {
            if (commonPopupWindow != null) {
                commonPopupWindow.dismiss();
            }
            if (v.getId() == R.id.name) {
                // The tapped index picks the topic at the same position and sends the complaint
                // for it; an index past the end sends nothing.
                int index = Integer.valueOf(v.getTag(R.id.ViewTag_Index) + "");
                for (int i = 0; i < reportBean.getBody().getComplaint_topics().getEntries().size(); i++) {
                    if (index == i) {
                        String reportUuid = reportBean.getBody().getComplaint_topics().getEntries().get(i).getUuid();
                        reportReplies(reportUuid);
                        return;
                    }
                }

            }

        }
    };

    /**
     * Toggles praise on a comment. The usage key is praise or unpraise depending on the current
     * state. Only on success is the local state flipped and the count moved by one, so 3 unchecked
     * becomes 4 checked. A failure leaves the row unchanged.
     */
    public void praisePosted(final PostRepliesListBean.EntriesBean commentBase) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[target_uuid]", commentBase.getUuid());
        hashMap.put("form[target_type]", "post-comment");
        if (!commentBase.getEvaluations().getPraise().isChecked()) {
            hashMap.put("form[usage_key]", "praise");
        } else {
            hashMap.put("form[usage_key]", "unpraise");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object result) {
                if (commentBase.getEvaluations().getPraise().isChecked()) {
                    commentBase.getEvaluations().getPraise().setChecked(false);
                    commentBase.getEvaluations().getPraise().setAmount(commentBase.getEvaluations().getPraise().getAmount() - 1);
                } else {
                    commentBase.getEvaluations().getPraise().setChecked(true);
                    commentBase.getEvaluations().getPraise().setAmount(commentBase.getEvaluations().getPraise().getAmount() + 1);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void loadFailure(String error) {

            }
        }, null, "evaluation/records/toggle.json", hashMap);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_posts_comment_details;
    }

    @Override
    public String getRequestUrl() {
        // Comment list endpoint for this reply, paged with the body built below.
        return RequestUrl.baseUrl + "post/comments/list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("query[reply_uuid]", getIntent().getStringExtra("uuid"));
        hashMap.put("query[page]", page + "");
        // 20 comments per page; the page value comes from the page counter that
        // commitCommentSuccess resets.
        hashMap.put("query[per_page]", "20");
        return hashMap;
    }

    @Override
    protected HashMap<String, String> getUpdateHashMapBody() {
        return null;
    }

    @Override
    public Type getParseRequestType() {
        return PostCommentListBean.class;
    }

    @Override
    protected View getHeaderView() {
        // Stays null until getDetailsAfter has run.
        return headView;
    }

    @Override
    protected String getUpdateImageUrl() {
        return null;
    }

    private void reportReplies(String reportUuid) {
        // A progress dialog stays up while the complaint is sent; both callbacks dismiss it on the
        // UI thread and report the outcome with a toast.
        final ProgressDialog dialog = DialogContainerUtils.createProgressDialog(this, "请稍等");
        DialogContainerUtils.showProgressDialog(dialog);
        // The target is the comment chosen by positionCurrent when the popup was opened.
        PostRepliesListBean.EntriesBean commentBase = commentListBean.getBody().getComments().getEntries().get(positionCurrent);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form[target_type]", "post-comment");
        hashMap.put("form[target_uuid]", commentBase.getUuid());
        hashMap.put("form[complaint_topic_uuid]", reportUuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(dialog);
                        Toast.makeText(getApplicationContext(),"举报成功",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void loadFailure(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(dialog);
                        Toast.makeText(getApplicationContext(),"举报失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, ReportListBean.class, "complaint/records/create.json", hashMap);
    }

    private void getReportList() {
        final ProgressDialog dialog = DialogContainerUtils.createProgressDialog(this, "请稍等");
        DialogContainerUtils.showProgressDialog(dialog);
        // Candidate topics are requested for this comment's uuid, but the result is then cached in
        // reportBean for every later report on this screen.
        PostRepliesListBean.EntriesBean commentBase = commentListBean.getBody().getComments().getEntries().get(positionCurrent);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("query[target_type]", "post-comment");
        hashMap.put("query[target_uuid]", commentBase.getUuid());
        commonRequest.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object result) {
                reportBean = (ReportListBean) result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(dialog);
                        showReportDialog();
                    }
                });
            }

            @Override
            public void loadFailure(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(dialog);
                        Toast.makeText(getApplicationContext(),"请求举报列表失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, ReportListBean.class, "complaint/records/candidate.json", hashMap);
    }
}
