/*
 * Shows the locally cached user's level and score breakdown and lets the user switch their primary
 * level group. findView binds the widgets and must run before initData, which fills them and
 * starts a request for the selectable groups, kept in policyProfile. Tapping the name row lists
 * those groups in a popup that is given this activity as its click listener. onClick then matches
 * the tapped item's uuid and hands it to update, which posts it and, on success, rewrites the
 * label and the cached record.
 */
package com.seldelio.forum.activity.userguide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.AccountPolicyProfileListBean;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.mode.UserBean.CommonBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.view.popup.CommonPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 等级
 */
public class UserLevelActivity extends BaseTopActivity implements OnClickListener{
	private LinearLayout basic_policy_group,devote_policy_group,extend_details;
	private TextView levelName,basicValue,basicName,devoteName,devoteValue;	
	private RelativeLayout name_rl;
	private UserBean userBean;
	private CommonPopupWindow popup;
	/**
	 * Groups the user can choose from; null until the profile-list request succeeds, and while
	 * null a tap on the name row does nothing.
	 */
	private AccountPolicyProfileListBean policyProfile;
	@Override
	public void initData() {
		super.initData();
		userBean = UserBean.getLocalInstance(getApplicationContext());
		if(userBean != null){
			CommonRequest commonRequest = new CommonRequest(getApplicationContext());	
			// The result is only stored here; the popup is built from it later, when the name row
			// is tapped.
			commonRequest.getCommonRequest(new CommonRequestDelegate() {
				
				@Override
				public void loadSuccess(Object result) {		
					policyProfile = (AccountPolicyProfileListBean) result;
				}
				
				@Override
				public void loadFailure(String result) {
					
				}
			}, AccountPolicyProfileListBean.class, "account/policy_groups/profile_list.json");
			levelName.setText(userBean.getBody().getAccount().getPrimary_policy_group().getName());
			basicName.setText(userBean.getBody().getScore_data().getBasic_policy_group().getCategory().getDescription());
			// Shows the basic group's name with its total score, so a name X with total 120 reads
			// "X(120分)".
			basicValue.setText(userBean.getBody().getScore_data().getBasic_policy_group().getName()+"("+userBean.getBody().getScore_data().getBasic_policy_group().getTotal_score()+"分)");
			devoteName.setText(userBean.getBody().getScore_data().getDevote_policy_group().getCategory().getDescription());
			devoteValue.setText(userBean.getBody().getScore_data().getDevote_policy_group().getName());
			
			// One row per detail entry is appended to each of the three containers; an empty list
			// leaves its container without rows, and rows are added rather than replaced.
			for(int i=0;i<userBean.getBody().getScore_data().getBasic_policy_group().getDetails().size();i++){
				CommonBean common = userBean.getBody().getScore_data().getBasic_policy_group().getDetails().get(i);
				addView(common,basic_policy_group);
			}
			
			for(int i=0;i<userBean.getBody().getScore_data().getDevote_policy_group().getDetails().size();i++){
				CommonBean common = userBean.getBody().getScore_data().getDevote_policy_group().getDetails().get(i);
				addView(common,devote_policy_group);
			}
			
			for(int i=0;i<userBean.getBody().getScore_data().getExtend_details().size();i++){
				CommonBean common = userBean.getBody().getScore_data().getExtend_details().get(i);
				addView(common,extend_details);
			}
		}else{
			Toast.makeText(getApplicationContext(), "等级信息获取失败", Toast.LENGTH_SHORT).show();	
		}
		
	}
	/**
	 * Inflates one name/amount row for a detail entry and appends it to the given container;
	 * inflating with a null parent drops the row root's own layout attributes.
	 */
	private void addView(CommonBean common, LinearLayout linear){
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.iitem_user_level, null);
		TextView name = (TextView)v.findViewById(R.id.name);
		TextView value = (TextView)v.findViewById(R.id.value);
		name.setText(common.getName());
		value.setText(common.getAmount_text());
		linear.addView(v);
	}
	@Override
	public void findView() {
		super.findView();
		name_rl = (RelativeLayout)findViewById(R.id.name_rl);
		levelName = (TextView)findViewById(R.id.levelName);
		basicValue = (TextView)findViewById(R.id.basicValue);
		basicName = (TextView)findViewById(R.id.basicName);
		devoteName = (TextView)findViewById(R.id.devoteName);
		devoteValue = (TextView)findViewById(R.id.devoteValue);
		basic_policy_group = (LinearLayout)findViewById(R.id.basic_policy_group);
		devote_policy_group = (LinearLayout)findViewById(R.id.devote_policy_group);
		extend_details = (LinearLayout)findViewById(R.id.extend_details);
		title.setText("等级与积分");
		name_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name/uuid pairs keep the server's order, and a new popup is created on every
				// tap, replacing the one held in the field.
				if(policyProfile != null){
					ArrayList<ListItemBean> list = new ArrayList<ListItemBean>();
					for(int i =0;i<policyProfile.getBody().getPolicy_groups().size();i++){
						ListItemBean item = new ListItemBean();
						item.setName(policyProfile.getBody().getPolicy_groups().get(i).getName());
						item.setUuid(policyProfile.getBody().getPolicy_groups().get(i).getUuid());
						list.add(item);
					}
					popup =new CommonPopupWindow(getApplicationContext(),UserLevelActivity.this, list);
					popup.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
	}

	@Override
	public int getContentView() {
		
		return R.layout.activity_user_level;
	}

	@Override
	public void onClick(View v) {
		// The popup is closed first whatever was tapped; only a view with id name then triggers a
		// group change.
		if(popup != null){
			popup.dismiss();
		}
		switch (v.getId()) {
		case R.id.name:
			for(int i=0;i<policyProfile.getBody().getPolicy_groups().size();i++){
				// The view's ViewTag_UUID tag is compared with each group's uuid; the first match
				// is sent and the loop stops, and with no match nothing is posted.
				if(v.getTag(R.id.ViewTag_UUID).equals(policyProfile.getBody().getPolicy_groups().get(i).getUuid())){
					update(policyProfile.getBody().getPolicy_groups().get(i).getUuid(), policyProfile.getBody().getPolicy_groups().get(i).getName());
					break;
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Posts the chosen uuid as form[uuid]; name is final so the success callback can show it. The
	 * label and cache change only on success, so a failure leaves both as they were.
	 */
	private void update(String uuid,final String name){
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("form[uuid]", uuid);		
		CommonRequest commonRequest = new CommonRequest(getApplicationContext());	
		commonRequest.postCommonRequest(new CommonRequestDelegate() {
			@Override
			public void loadSuccess(Object result) {	
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						levelName.setText(name);
						userBean.getBody().getAccount().getPrimary_policy_group().setName(name);
						// initData reads from this cache, so saving here keeps the new group name
						// the next time the screen opens.
						UserBean.setLocalInstance(getApplicationContext(), userBean);
					}
				});
			}
			
			@Override
			public void loadFailure(String result) {
				
			}
		},null, "account/policy_groups/profile_update.json", postData);
	}
	
}
