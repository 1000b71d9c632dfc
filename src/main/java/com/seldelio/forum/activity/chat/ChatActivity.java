/*
 * Shows a one-to-one chat with the account whose uuid arrives in the launching intent, built on
 * the load, bind and update hooks of ListBaseActivity. Fetched pages arrive in loadListSuccess,
 * which keeps one MessageListBean whose entries list is the adapter's data; older pages are
 * prepended to it. A sent text or picked image is appended locally at once by addMsgToChat or
 * toImageView, and updateSuccess later puts the server's image message in place of the local image
 * placeholder. A broadcast naming this account clears the list and adapter and reloads from
 * scratch. The title-bar menu sends follow, block, blacklist and dialog-removal requests through
 * CommonRequest, and their callbacks update the shared accountsIndexBean flags on the UI thread.
 */
package com.seldelio.forum.activity.chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.ListBaseActivity;
import com.seldelio.forum.activity.userguide.other.UserDetailsActivity;
import com.seldelio.forum.mode.ChatListBean;
import com.seldelio.forum.mode.CreateMessageImageBean;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.MessageListBean;
import com.seldelio.forum.mode.NoticeItemsUnreadBean;
import com.seldelio.forum.mode.PostRecordsListBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.BitmapUtils;
import com.seldelio.forum.utils.DensityUtil;
import com.seldelio.forum.utils.ImageUtils;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.utils.TimeUtils;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.library.PullToRefreshBase;
import com.seldelio.forum.view.popup.CommonPopupWindow;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatActivity extends ListBaseActivity {

    /**
     * Account uuid of the other party, read from the "uuid" extra. It is the target of every
     * request built here and is matched against accounts named in the unread broadcast.
     */
    private String uuid;
    private String name;
    private ProgressDialog progressDialog;
    private CommonRequest commonRequest;
    /**
     * Null until the first page arrives, and null again after a broadcast reset. Its entries list
     * is handed out by getListData, so entries are changed in place and the adapter is then
     * notified.
     */
    private MessageListBean messageListBean;
    private ImageView image;
    private EditText editMsg;
    private Button sendMsg;
    private CommonPopupWindow commonPopupWindow;
    /**
     * Relation flags of the other party, parsed in initView and null until then. The menu labels
     * and the popupOnclick switch read these flags, and the request callbacks flip them, so the
     * next menu offers the opposite action.
     */
    private ChatListBean.AccountsIndexBean accountsIndexBean;
    /**
     * Picks the field getUpdateHashMapBody sends. The send button sets it to true; the picture
     * button sets it to false before image selection starts.
     */
    private boolean isSendText = true;

    @Override
    public void initData() {
        // The first page is fetched through the inherited loadData; its result is handled in
        // loadListSuccess or loadListFailure.
        loadData();
    }


    @Override
    public void findView() {
        super.findView();
        // This registration is paired with unregisterReceiver in onDestroy. The action string must
        // match the one the unread-count broadcaster uses.
        registerReceiver(msgReceiver, new IntentFilter("com.seldelio.forum.NoticeItemUnread"));
        progressDialog = DialogContainerUtils.createProgressDialog(this);
        commonRequest = new CommonRequest(this);
        uuid = getIntent().getStringExtra("uuid");
        name = getIntent().getStringExtra("name");
        containList =  (RelativeLayout) findViewById(R.id.containList);
        image = (ImageView) findViewById(R.id.image);
        editMsg = (EditText) findViewById(R.id.editMsg);
        sendMsg = (Button) findViewById(R.id.sendMsg);
        title.setText(name);
        rightText.setVisibility(View.VISIBLE);
        rightText.setBackgroundResource(R.drawable.tabbar_user);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Clearing the flag before the picker opens makes the upload form carry the image
                // field rather than the text field.
                isSendText = false;
                showSelectImage();
            }
        });

        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before updateImage so the form gets the text field. addMsgToChat
                // reads the input field, so the field is cleared only after that call.
                isSendText = true;
                updateImage();
                addMsgToChat();
                editMsg.setText("");
                hideKeyboard();
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_chat;
    }

    @Override
    public ArrayList getListData() {
        // Returns null before the first page, or after a reset; otherwise it returns the live
        // entries list, so local additions appear after notifyDataSetChanged.
        return messageListBean == null ? null :  messageListBean.getBody().getMessages().getEntries();
    }

    @Override
    public void loadListSuccess(Object obj) {
        // The first result becomes the held bean. Each later result is an older page from a pull
        // at the start, so its entries go in at index 0 to keep ascending order. For example,
        // holding 20 entries and receiving 20 more, the new ones take indexes 0 to 19 and the held
        // ones move to 20 to 39.
        if (messageListBean == null) {
            messageListBean = (MessageListBean)obj;
        } else {
            ArrayList<ChatListBean.LastMessaeBean> listsMsg = ((MessageListBean)obj).getBody().getMessages().getEntries();
            messageListBean.getBody().getMessages().getEntries().addAll(0,listsMsg);
        }

        // With no adapter yet, which is the first load or the first load after a broadcast reset,
        // the list view is built and put into the layout. Transcript mode NORMAL keeps the list at
        // the bottom when rows are added while it is already scrolled there.
        if (containList == null || adapter == null) {
            initRecyclerView();
            refreshingListView.getRefreshableView().setVerticalScrollBarEnabled(false);
            refreshingListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            initView();
            refreshingListView.getRefreshableView().setSelection(130);
        } else if (((MessageListBean)obj).getBody().getMessages().getEntries().size() >= 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getTotal() {
        return 0;
    }

    private void initView() {
        // Replaces whatever containList was showing, such as a loading or error view, with the
        // list.
        containList.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containList.addView(refreshingListView, params);
        // Looks up the other party's entry in accounts_index by uuid. Menu labels and actions
        // depend on this result.
        accountsIndexBean = ChatListBean.parseJson(messageListBean.getBody().getAccounts_index(), uuid);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four items are added in a fixed order: follow, block, blacklist, delete
                // messages. popupOnclick maps positions 0 to 3 to these actions, so the order here
                // must match its switch. While accountsIndexBean is null, each label shows the
                // adding choice.
                ArrayList<ListItemBean> items = new ArrayList<ListItemBean>();
                if (accountsIndexBean != null && accountsIndexBean.isFollowed()) {
                    items.add(new ListItemBean("取消关注", null));
                } else {
                    items.add(new ListItemBean("关注", null));
                }

                if (accountsIndexBean != null && accountsIndexBean.isBlocked()) {
                    items.add(new ListItemBean("取消屏蔽", null));
                } else {
                    items.add(new ListItemBean("屏蔽", null));
                }


                if (accountsIndexBean != null && accountsIndexBean.isBlacked()) {
                    items.add(new ListItemBean("移除黑名单", null));
                } else {
                    items.add(new ListItemBean("加入黑名单", null));
                }

                items.add(new ListItemBean("删除消息", null));


                commonPopupWindow = new CommonPopupWindow(ChatActivity.this, popupOnclick, items);
                commonPopupWindow.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM, 0, 0);

            }
        });

    }

    private View.OnClickListener popupOnclick = new View.OnClickListener() {

        // 实现onClick方法
        public void onClick(View v) {
            // The clicked item's position is read from its ViewTag_Index tag. The popup is
            // dismissed before the action runs.
            int index = Integer.valueOf(v.getTag(R.id.ViewTag_Index) + "");
            if (commonPopupWindow != null) {
                commonPopupWindow.dismiss();
            }

            switch (index) {
                case 0 :
                    // Index 0 toggles following: unfollow when the current flag is set, otherwise
                    // follow.
                    if (accountsIndexBean != null && accountsIndexBean.isFollowed()) {
                        unFollowOperation(uuid);
                    } else {
                        followOperation(uuid);
                    }
                    break;
                case 1 :
                    // Passes the inverse of the current flag, so true creates a block and false
                    // removes it. A null accountsIndexBean counts as not blocked, so a block is
                    // created.
                    blockItemCreate(uuid, !(accountsIndexBean != null && accountsIndexBean.isBlocked()));
                    break;
                case 2 :
                    blackItemCreate(uuid, !(accountsIndexBean != null && accountsIndexBean.isBlacked()));
                    break;
                case 3 :
                    // Index 3 deletes the whole dialog; on success removeDialog closes this
                    // screen.
                    removeDialog();
                    break;
            }
        }

    };

    @Override
    public void loadListFailure(Object obj) {
        // A failed first load shows the error and its retry button in place of the spinner; a
        // failed older page keeps the list.
        if (adapter == null) {
            containList.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            containList.addView(getLoadErrorView((String) obj), params);
        }
    }

    @Override
    protected View getItemView(int position) {
        // The layout depends on the entry at this position: the right-aligned layout for the
        // user's own messages, the left one otherwise. Local entries are marked mine, so they use
        // the right layout.
        return  messageListBean.getBody().getMessages().getEntries().get(position).isMine() ?
                    LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chat_msg_right, null) : LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chat_msg_left, null);
    }


    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds JSON. An empty or missing extra leaves the bean null, and the
            // broadcast is then ignored.
            String json = intent.getStringExtra("NoticeItemsUnreadBean");
            NoticeItemsUnreadBean noticeItemsUnreadBean = null;
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                noticeItemsUnreadBean = gson.fromJson(json, NoticeItemsUnreadBean.class);
            }

            if (noticeItemsUnreadBean != null) {
                NoticeItemsUnreadBean.AmountGroupsBean amount_groups = noticeItemsUnreadBean.getBody().getAmount_groups();
                ArrayList<NoticeItemsUnreadBean.IMPrivateMsgBean> accounts = amount_groups.getChat_messages().getCatelog_keys().getAccounts();
                // Having no accounts with unread chat messages means there is nothing to reload.
                if (accounts == null || accounts.size() <= 0) {
                    return;
                }
                for (int j = 0; j < accounts.size(); j ++) {
                    if (accounts.get(j).getUuid().equals(uuid)) {
                        // Clearing both makes the next loadListSuccess take the first-load path
                        // and rebuild the list. getRequestBodyMap then sends an empty last_uuid,
                        // because no entry is held.
                        messageListBean = null;
                        adapter = null;
                        loadData();
                        return;
                    }
                }
            }
        }
    };


    @Override
    protected void bindView(View convertView, int position) {

        // The sender's profile is looked up by account_uuid to get the avatar. It may be null when
        // the index lacks that account.
        ChatListBean.LastMessaeBean messageBean = messageListBean.getBody().getMessages().getEntries().get(position);
        ChatListBean.AccountsIndexBean user =  ChatListBean.parseJson(messageListBean.getBody().getAccounts_index(), messageBean.getAccount_uuid());
        ChatListBean.parseJson(messageListBean.getBody().getAccounts_index(), messageBean.getTo_account_uuid());
        TextView chat_item_msg_time = (TextView) convertView.findViewById(R.id.chat_item_msg_time);
        TextView chat_msg_text = (TextView) convertView.findViewById(R.id.chat_msg_text);
        SimpleDraweeView header_iv = (SimpleDraweeView) convertView.findViewById(R.id.header_iv);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);

        // The first row always shows its time. Any other row shows it only when more than 10
        // minutes have passed since the previous row, using whole minutes from integer division.
        // For example, 10:00:00 followed by 10:11:00 gives 11 and shows the time, while 10:10:59
        // gives 10 and hides it. Any parse error hides the label.
        if (position == 0) {
            try {
                chat_item_msg_time.setVisibility(View.VISIBLE);
                chat_item_msg_time.setText(TimeUtils.getTodayOrYesterday(messageBean.getCreated_at()));
            } catch (Exception e) {
                chat_item_msg_time.setVisibility(View.GONE);
            }
        } else {
            try {
                long previousTime = TimeUtils.getTimeMs(messageListBean.getBody().getMessages().getEntries().get(position -1).getCreated_at());
                long nowTime = TimeUtils.getTimeMs(messageBean.getCreated_at());
                long min = (nowTime - previousTime) / 1000 / 60;
                if (min > 10) {
                    chat_item_msg_time.setVisibility(View.VISIBLE);
                    chat_item_msg_time.setText(TimeUtils.getTodayOrYesterday(messageBean.getCreated_at()));
                } else {
                    chat_item_msg_time.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                chat_item_msg_time.setVisibility(View.GONE);
            }
        }

        // Image-only messages have empty html, so the text view is hidden. Otherwise the html goes
        // through StringUtils.convertStrByP and Html.fromHtml, and LinkMovementMethod makes the
        // links in it tappable.
        if (! TextUtils.isEmpty(messageBean.getContent().getHtml())) {
            chat_msg_text.setVisibility(View.VISIBLE);
            chat_msg_text.setText(Html.fromHtml(StringUtils.convertStrByP(messageBean.getContent().getHtml())));
            chat_msg_text.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            chat_msg_text.setVisibility(View.GONE);
        }

        // Without an avatar URL, a res: URI pointing at the default avatar resource is given to
        // the drawee.
        if (user != null && user.getAvatar() != null && user.getAvatar().getNormal() != null) {
            header_iv.setVisibility(View.VISIBLE);
            header_iv.setImageURI(Uri.parse(user.getAvatar().getNormal()));
        } else {
            header_iv.setImageURI(new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.mipmap.default_avatar))
                    .build());
        }



        // The sender uuid is kept on the view so the click listener opens that sender's details
        // and not those of the row the listener was created for.
        header_iv.setTag(R.id.ViewTag_UUID, messageBean.getAccount_uuid());

        header_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserDetailsActivity.class);
                intent.putExtra("uuid", v.getTag(R.id.ViewTag_UUID) + "");
                startActivity(intent);
            }
        });


        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
        // Only the first uploaded image of a message is shown.
        if (messageBean.getContent().getUpload_images() != null && messageBean.getContent().getUpload_images().size() > 0) {
            image.setVisibility(View.VISIBLE);
            String url = messageBean.getContent().getUpload_images().get(0).getPreview().getUrl();
            if (! url.startsWith("http://")){
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The view is sized to the decoded bitmap's own width and height.
                Bitmap bitmap =  BitmapUtils.getSmallBitmap(url, DensityUtil.dip2px(getApplicationContext(), 115), 120);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                params.width = bitmap.getWidth();
                params.height = bitmap.getHeight();
                image.setLayoutParams(params);
                image.setImageBitmap(bitmap);
                // The view is queued so updateSuccess can swap in the server image once the upload
                // answers. A rebound row's earlier view leaves the queue, so only the shown one waits.
                for (int k = msgImage.size() - 1; k >= 0; k--) {
                    if (url.equals(msgImage.get(k).getTag(R.id.ViewTag_Url))) {
                        msgImage.remove(k);
                    }
                }
                msgImage.add(image);
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Server images are sized from the width and height in the preview metadata before
                // ImageLoader fetches them, so the row keeps its size while loading.
                int w = messageBean.getContent().getUpload_images().get(0).getPreview().getWidth();
                int h = messageBean.getContent().getUpload_images().get(0).getPreview().getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                params.width = w;
                params.height = h;
                image.setLayoutParams(params);

                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(url, image);
            }
            // The url tag is read by the click listener below and by the loop above that removes
            // earlier views.
            image.setTag(R.id.ViewTag_Url,url);
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            image.setVisibility(View.GONE);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without an image have no url tag, so tapping them does nothing.
                if (v.getTag(R.id.ViewTag_Url) != null) {
                    Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
                    intent.putExtra("url", v.getTag(R.id.ViewTag_Url) + "");
                    startActivity(intent);
                }
            }
        });


    }


    private void addMsgToChat() {
        // Empty input adds nothing, nor does a send while no page is loaded (before the first one
        // or during a reload); the message is still sent. Otherwise it is shown locally at once,
        // marked as mine and stamped with the current UTC time.
        if (messageListBean != null && ! StringUtils.isEmpty(editMsg.getText().toString())) {
            ChatListBean chatListBean = new ChatListBean();
            ChatListBean.LastMessaeBean msg = chatListBean.new LastMessaeBean();
            ChatListBean.ContentBean contentBean= chatListBean.new ContentBean();
            contentBean.setHtml(editMsg.getText().toString());
            msg.setAccount_uuid(UserInfoPreUtil.getInstance(this).getUserUuid());
            msg.setTo_account_uuid(uuid);
            msg.setMine(true);
            msg.setCreated_at(TimeUtils.GetUTCTime());
            msg.setContent(contentBean);
            messageListBean.getBody().getMessages().getEntries().add(msg);
            adapter.notifyDataSetChanged();
            refreshingListView.getRefreshableView().setSelection(130);
        }
    }



    @Override
    protected void toImageView(View view) {

        // No picked path, or no page loaded yet, means no placeholder is added.
        if (!TextUtils.isEmpty(camera_pic_path) && messageListBean != null) {
            ChatListBean chatListBean = new ChatListBean();
            ChatListBean.LastMessaeBean msg = chatListBean.new LastMessaeBean();
            ChatListBean.ContentBean contentBean= chatListBean.new ContentBean();
            ArrayList<ChatListBean.UploadImagesBean> arrImages = new ArrayList<ChatListBean.UploadImagesBean>();
            ChatListBean.UploadImagesBean imgBean =  (new ChatListBean()).new UploadImagesBean();
            PostRecordsListBean.Small small = (new PostRecordsListBean()).new Small();
            small.setUrl(camera_pic_path);
            ImageUtils.BitMapWH wh = ImageUtils.getBitMapWH(new File(camera_pic_path));
            small.setWidth(wh.getW());
            small.setHeight(wh.getH());
            imgBean.setPreview(small);
            imgBean.setThumb(small);
            imgBean.setGreat(small);
            arrImages.add(imgBean);
            contentBean.setUpload_images(arrImages);
            // A non-null imagePath is the marker that updateSuccess uses to find the placeholder;
            // server messages are expected to leave it null.
            contentBean.setImagePath(camera_pic_path);
            msg.setAccount_uuid(UserInfoPreUtil.getInstance(this).getUserUuid());
            msg.setTo_account_uuid(uuid);
            msg.setMine(true);
            msg.setCreated_at(TimeUtils.GetUTCTime());
            msg.setContent(contentBean);
            messageListBean.getBody().getMessages().getEntries().add(msg);
            adapter.notifyDataSetChanged();
            refreshingListView.getRefreshableView().setSelection(130);
        }
    }

    /**
     * The first entry with a non-null imagePath, which is the local placeholder, is replaced at
     * the same index by the image message the server returned, on the UI thread. Only one
     * placeholder is replaced per call; a text reply replaces none.
     */
    @Override
    protected void updateSuccess(Object object) {
        super.updateSuccess(object);
        // The reply is parsed as CreateMessageImageBean, as getType declares. Only its first
        // message is used.
        final CreateMessageImageBean bean = (CreateMessageImageBean)object;
        // A text reply has no upload_images, so it returns here and neither list nor views change.
        if (bean.getBody().getMessages().get(0).getContent().getUpload_images() == null
                || bean.getBody().getMessages().get(0).getContent().getUpload_images().size() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No page is loaded during a reload, and the reloaded page has no placeholder.
                if (messageListBean == null) {
                    return;
                }
                for (int i = 0; i < messageListBean.getBody().getMessages().getEntries().size(); i ++) {
                    if (messageListBean.getBody().getMessages().getEntries().get(i).getContent().getImagePath() != null) {
                        messageListBean.getBody().getMessages().getEntries().remove(i);
                        // The server message is marked as the user's own and stamped with local
                        // time so it binds like the placeholder it replaces.
                        bean.getBody().getMessages().get(0).setAccount_uuid(UserInfoPreUtil.getInstance(ChatActivity.this).getUserUuid());
                        bean.getBody().getMessages().get(0).setTo_account_uuid(uuid);
                        bean.getBody().getMessages().get(0).setMine(true);
                        bean.getBody().getMessages().get(0).setCreated_at(TimeUtils.GetUTCTime());
                        messageListBean.getBody().getMessages().getEntries().add(i, bean.getBody().getMessages().get(0));
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });



        // Nothing is waiting for an image swap.
        if (msgImage.size() == 0) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The most recently queued view is taken, which is the last placeholder view
                    // bound.
                    ImageView image = msgImage.remove(msgImage.size() - 1);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    params.width = bean.getBody().getMessages().get(0).getContent().getUpload_images().get(0).getPreview().getWidth();
                    params.height = bean.getBody().getMessages().get(0).getContent().getUpload_images().get(0).getPreview().getHeight();
                    image.setLayoutParams(params);


                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(bean.getBody().getMessages().get(0).getContent().getUpload_images().get(0).getPreview().getUrl(), image);
                    image.setTag(R.id.ViewTag_Url,bean.getBody().getMessages().get(0).getContent().getUpload_images().get(0).getPreview().getUrl());
                    ((ViewGroup)image.getParent()).findViewById(R.id.progressBar).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected Type getType() {
        // Tells the update request to parse its reply as CreateMessageImageBean, which
        // updateSuccess then casts to.
        return CreateMessageImageBean.class;
    }


    @Override
    protected PullToRefreshBase.Mode getMode() {
        // Only pulling from the start, at the top, is enabled. It loads older pages, and
        // loadListSuccess prepends them.
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    /**
     * Views showing a local placeholder that wait for the server image. bindView adds them, and
     * updateSuccess or a rebind of the same url removes them.
     */
    private ArrayList<ImageView> msgImage = new ArrayList<ImageView>();
    @Override
    protected boolean isReuse() {
        return false;
    }


    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "chat/messages/list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        // The page is always 1 with 20 per page. last_uuid, the uuid of the oldest held entry,
        // anchors each request. It stays empty before the first page or when no entry is held,
        // because the exception is swallowed.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("fields[accounts_indexed]","true");
        hashMap.put("fields[html_exclude_upload_images]","true");
        hashMap.put("query[to_account_uuid]", uuid);
        hashMap.put("query[per_page]", "20");
        hashMap.put("query[page]", "1");
        String lastUuid = "";
        try {
            lastUuid = messageListBean.getBody().getMessages().getEntries().get(0).getUuid();
        } catch (Exception e) {

        }
        hashMap.put("query[last_uuid]", lastUuid);
        hashMap.put("query[sort_type]","asc");
        return hashMap;
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

    @Override
    public Type getParseRequestType() {
        return MessageListBean.class;
    }

    @Override
    protected HashMap<String, String> getUpdateHashMapBody() {
        // Messages go to this account in plain format, carrying either the typed text or an image
        // file field with a fixed file name, chosen by isSendText.
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("form[to_account_uuid]", uuid);
        body.put("form[format_key]", "plain");
        if (isSendText) {
            body.put("form[content_value]",editMsg.getText().toString());
        } else {
            body.put("form[upload_image_file]","upload.jpg");
        }
        return body;
    }

    @Override
    protected String getUpdateImageUrl() {
        return "chat/messages/create.json";
    }

    /**
     * Hides the soft keyboard for whichever view currently has focus.
     */
    protected  void hideKeyboard() {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Posts a follow for the given account with a progress dialog shown. On success the followed
     * flag is set, so the next menu offers to unfollow. On failure the server message is shown as
     * a toast. Both paths dismiss the dialog on the UI thread.
     */
    private void followOperation(String uuid) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("form[account_uuid]", uuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accountsIndexBean != null) {
                            accountsIndexBean.setFollowed(true);
                        }
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, null, "follow/accounts/create.json", hashMap);
    }

    /**
     * Same shape as followOperation, but it posts with _method set to delete so the request is
     * handled as a deletion. On success the followed flag is cleared.
     */
    private void unFollowOperation(String uuid) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("form[account_uuid]", uuid);
        hashMap.put("_method", "delete");
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accountsIndexBean.setFollowed(false);
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, null, "follow/accounts/destroy.json", hashMap);
    }


    /**
     * isCreate chooses the create or destroy endpoint; destroy also carries _method delete.
     * Callbacks arriving while the activity is finishing are dropped, leaving the flag and dialog
     * untouched. isCreate is then stored as the new blocked flag.
     */
    private void blockItemCreate(String uuid, final boolean isCreate) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String,String> body = new HashMap<String,String>();
        body.put("form[account_uuid]", uuid);
        String url;
        if (isCreate) {
            url = "account/block_items/create.json";
        } else {
            url = "account/block_items/destroy.json";
            body.put("_method", "delete");
        }

        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                if (! isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (accountsIndexBean != null) {
                                accountsIndexBean.setBlocked(isCreate);
                            }
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }

            @Override
            public void loadFailure(String msg) {
                if (! isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        }, null, url, body);
    }



    /**
     * Same pattern as blockItemCreate, applied to the blacklist endpoints and the blacked flag.
     */
    private void blackItemCreate(String uuid, final boolean isCreate) {
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String,String> body = new HashMap<String,String>();
        body.put("form[account_uuid]", uuid);
        String url;
        if (isCreate) {
            url = "account/black_items/create.json";
        } else {
            url = "account/black_items/destroy.json";
            body.put("_method", "delete");
        }
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                if (! isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (accountsIndexBean != null) {
                                accountsIndexBean.setBlacked(isCreate);
                            }
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }

            @Override
            public void loadFailure(String msg) {
                if (! isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                            DialogContainerUtils.dismissProgressDialog(progressDialog);
                        }
                    });
                }
            }
        }, null, url, body);
    }

    /**
     * Deletes the whole dialog with this account. On success the screen closes; on failure a toast
     * shows the message and the screen stays open.
     */
    private void removeDialog() {
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String,String> body = new HashMap<String,String>();
        body.put("form[to_account_uuid]", uuid);
        body.put("_method", "delete");
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        finish();
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });
            }
        }, null, "chat/dialogs/remove.json", body);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in findView; without it the activity would stay
        // registered after it is destroyed.
        unregisterReceiver(msgReceiver);
    }
}
