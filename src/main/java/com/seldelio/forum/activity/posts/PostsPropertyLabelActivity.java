/*
 * Shows a fixed list of labels handed in through the intent, one row per label with its image,
 * name, kind and a follow button. The list is read from the "propertyList" extra in findView and
 * given to the base class through getListData, so the request hooks of ListBaseActivity return
 * null and the load callbacks do nothing. Tapping a row opens ThemePostsListActivity for that
 * label's uuid. Tapping the button while it reads "关注" posts a follow request; on success the
 * button, the label's followed flag and the adapter are updated on the UI thread.
 */
package com.seldelio.forum.activity.posts;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.ListBaseActivity;
import com.seldelio.forum.mode.DeleteMyLabel;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.view.library.PullToRefreshBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class PostsPropertyLabelActivity extends ListBaseActivity{

    /**
     * Labels from the intent, shared by getListData, bindView and the click handlers, which all
     * index it by row position.
     */
    private ArrayList<ListItemBean> propertyList;

    @Override
    public void findView() {
        super.findView();
        containList = ((RelativeLayout) findViewById(R.id.containList));
        // The caller must put a serializable ArrayList of ListItemBean under this key, since the
        // cast is unchecked.
        propertyList = ((ArrayList<ListItemBean>) this.getIntent().getSerializableExtra("propertyList"));
        // initRecyclerView has to run before refreshingListView is used below; pull to refresh is
        // then turned off because no request ever loads this list.
        initRecyclerView();
        refreshingListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The container is emptied first so the list is its only child, filling it in both
        // directions.
        containList.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(refreshingListView, layoutParams);
        title.setText("主题的标签");
    }

    @Override
    public void loadListSuccess(Object data) {

    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    public void loadListFailure(Object errorMsg) {

    }

    /**
     * No request is made for this screen, so the url, body and parse type are null; the rows come
     * only from getListData.
     */
    @Override
    public String getRequestUrl() {
        return null;
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        return null;
    }

    @Override
    public Type getParseRequestType() {
        return null;
    }

    @Override
    public ArrayList getListData() {
        // Returns the same list instance that bindView and follow read and change.
        return propertyList;
    }

    @Override
    protected View getItemView(int position) {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_posts_property_label,null);
    }

    @Override
    protected void bindView(View view, final int position) {
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView catelog = (TextView) view.findViewById(R.id.catelog);
        final TextView removeIcon = (TextView) view.findViewById(R.id.removeIcon);
        // A null url leaves the image view as it is.
        if(propertyList.get(position).getImageUrl() != null){
            image.setImageURI(propertyList.get(position).getImageUrl());
        }
        name.setText(propertyList.get(position).getName());
        // Only the catelog values "property" and "category" set a caption; any other value leaves
        // the text unchanged.
        if(propertyList.get(position).getCatelog().equals("property")){
            catelog.setText("属性标签");
        }else if(propertyList.get(position).getCatelog().equals("category")){
            catelog.setText("种类标签");
        }
        // The button's look follows the label's flag: followed shows the attention icon and "已关注",
        // otherwise the add icon and "关注".
        if(propertyList.get(position).isFoolowed()){
            removeIcon.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.card_icon_attention),null,null);
            removeIcon.setText("已关注");
            removeIcon.setTextColor(Color.parseColor("#666666"));
        }else{
            removeIcon.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.card_icon_addtogroup),null,null);
            removeIcon.setText("关注");
            removeIcon.setTextColor(Color.parseColor("#09BB07"));
        }
        // position is captured by the listener, so it must still match the label's index in
        // propertyList when the row is clicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ThemePostsListActivity.class);
                intent.putExtra("uuid", propertyList.get(position).getUuid());
                startActivity(intent);
            }
        });
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the guard: rows already reading "已关注" ignore clicks, so only
                // unfollowed labels send a request.
                if(removeIcon.getText().toString().equals("关注")){
                    follow((TextView) v , propertyList.get(position));
                }
            }
        });
    }

    /**
     * Sends the topic uuid with "_method" set to "delete" so the POST to the destroy endpoint acts
     * as a delete; on success it only resets the button to the "关注" state, leaving the label's
     * flag and the adapter untouched.
     */
    private void unFollow(final TextView view,String uuid){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("form[topic_uuid]",uuid);
        hashMap.put("_method","delete");
        CommonRequest request = new CommonRequest(this.getApplicationContext());
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                // The UI update is skipped once the activity is finishing, and is posted with
                // runOnUiThread so views are touched on the main thread whichever thread calls the
                // delegate.
                if(!PostsPropertyLabelActivity.this.isFinishing()){
                    PostsPropertyLabelActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.card_icon_addtogroup),null,null);
                            view.setText("关注");
                            view.setTextColor(Color.parseColor("#09BB07"));
                        }
                    });
                }

            }

            // Failure is ignored, so the button keeps its text and can be tapped again.
            @Override
            public void loadFailure(String errorMsg) {
            }
        },DeleteMyLabel.class,"follow/topics/destroy.json",hashMap);
    }

    /**
     * Posts the label's uuid to the create endpoint; the button and the label change only after a
     * successful response.
     */
    private void follow(final TextView view,final ListItemBean label){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("form[topic_uuid]",label.getUuid());
        CommonRequest request = new CommonRequest(this.getApplicationContext());
        request.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                if(!PostsPropertyLabelActivity.this.isFinishing()){
                    PostsPropertyLabelActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.card_icon_attention),null,null);
                            view.setText("已关注");
                            view.setTextColor(Color.parseColor("#666666"));
                            // The label keeps the state, so rows bound again (or a recycled
                            // view) show it on the right row.
                            label.setFoolowed(true);
                            // Rebinding all rows makes any view showing this label read the new
                            // flag.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            // Failure is ignored; the label stays unfollowed and the button stays clickable.
            @Override
            public void loadFailure(String errorMsg) {
            }
        },DeleteMyLabel.class,"follow/topics/create.json",hashMap);
    }

	/**
	 * The base class inflates this layout; findView expects it to contain containList.
	 */
	@Override
	public int getContentView() {
		return R.layout.activity_posts_property_label;
	}
}
