/*
 * Edits one contact entry (telephone, WeChat, QQ or Weibo) and who may see it. The "flag" extra
 * picks the entry in findView, which fills the text field from the local UserBean and marks the
 * stored visibility by showing one of three check images; tapping a row moves the check. The
 * commit button runs updateUser(), which posts the value and the checked visibility to
 * account/contact_infos/update.json. On success it writes the same values into the local UserBean,
 * saves it and closes the screen.
 */
package com.seldelio.forum.activity.userguide;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.CommonRequest;

import java.util.HashMap;

public class UpdateContactsActivity extends BaseTopActivity {
	private EditText value;
	private Button commitBtn;
	private ImageView publicImage,protectedImage,privateImage;
	private RelativeLayout public_rl,protected_rl,private_rl;
	private UserBean userBean;
	/**
	 * Contact type sent as "form[contact_type]". findView sets it, and the success callback
	 * compares it again to pick the local ContactBean, so both sets of string literals must stay
	 * identical.
	 */
	private String type;


	@Override
	public void initData() {

	}

	@Override
	public void findView() {
		super.findView();
		userBean= UserBean.getLocalInstance(getApplicationContext());
		value= (EditText) findViewById(R.id.value);
		commitBtn= (Button) findViewById(R.id.commitBtn);
		publicImage= (ImageView) findViewById(R.id.image1);
		protectedImage= (ImageView) findViewById(R.id.image2);
		privateImage= (ImageView) findViewById(R.id.image3);
		public_rl= (RelativeLayout) findViewById(R.id.public_rl);
		protected_rl= (RelativeLayout) findViewById(R.id.protected_rl);
		private_rl= (RelativeLayout) findViewById(R.id.private_rl);

		UserBean.VisibilityBean visibilityBean=null;
		// Flag 1 maps to telephone, 2 to wechat, 3 to qq and 4 to weibo. The title, the type key
		// and the prefilled value all come from the same case.
		switch (getIntent().getIntExtra("flag",0)){
			case 1:
				 title.setText("联系电话");
				type="telephone";
				value.setText(userBean.getBody().getAccount_info().getContact_infos().getTelephone().getValue());
				visibilityBean=  userBean.getBody().getAccount_info().getContact_infos().getTelephone().getVisibility();
			break;
			case 2:
				title.setText("微信");
				type="wechat";
				value.setText(userBean.getBody().getAccount_info().getContact_infos().getWechat().getValue());
				visibilityBean=  userBean.getBody().getAccount_info().getContact_infos().getWechat().getVisibility();
				break;
			case 3:
				title.setText("QQ");
				type="qq";
				value.setText(userBean.getBody().getAccount_info().getContact_infos().getQq().getValue());
				visibilityBean=  userBean.getBody().getAccount_info().getContact_infos().getQq().getVisibility();
				break;
			case 4:
				title.setText("新浪微博");
				type="weibo";
				value.setText(userBean.getBody().getAccount_info().getContact_infos().getWeibo().getValue());
				visibilityBean=  userBean.getBody().getAccount_info().getContact_infos().getWeibo().getVisibility();
				break;
		}

		// publicImage, protectedImage and privateImage act as a one-of-three selector for the keys
		// "default", "followed" and "private". updateUser() reads the choice back from which image
		// is visible, so this mapping and the one there must match.
		if(visibilityBean.getKey().equals("default")){
			publicImage.setVisibility(View.VISIBLE);
			protectedImage.setVisibility(View.INVISIBLE);
			privateImage.setVisibility(View.INVISIBLE);
		}else if(visibilityBean.getKey().equals("followed")){
			publicImage.setVisibility(View.INVISIBLE);
			protectedImage.setVisibility(View.VISIBLE);
			privateImage.setVisibility(View.INVISIBLE);
		}else if(visibilityBean.getKey().equals("private")){
			publicImage.setVisibility(View.INVISIBLE);
			protectedImage.setVisibility(View.INVISIBLE);
			privateImage.setVisibility(View.VISIBLE);
		}

		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUser();
			}
		});

		// Each row shows its own image and hides the other two, so exactly one stays visible;
		// updateUser() relies on that to choose the key.
		public_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publicImage.setVisibility(View.VISIBLE);
				protectedImage.setVisibility(View.INVISIBLE);
				privateImage.setVisibility(View.INVISIBLE);
			}
		});
		protected_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publicImage.setVisibility(View.INVISIBLE);
				protectedImage.setVisibility(View.VISIBLE);
				privateImage.setVisibility(View.INVISIBLE);
			}
		});
		private_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publicImage.setVisibility(View.INVISIBLE);
				protectedImage.setVisibility(View.INVISIBLE);
				privateImage.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.activity_contacts_update;
	}

	private void updateUser(){
		// Declared final so the anonymous callback can read it. On success the local bean is
		// updated from these sent values, not from the server reply.
		final HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("form[contact_type]",type);
		// The checks run in public, followed, private order, so the first visible image decides
		// the key.
		if(publicImage.getVisibility()==View.VISIBLE){
			hashMap.put("form[visibility_key]","default");
		}else if(protectedImage.getVisibility()==View.VISIBLE){
			hashMap.put("form[visibility_key]","followed");
		}else if(privateImage.getVisibility()==View.VISIBLE){
			hashMap.put("form[visibility_key]","private");
		}
		hashMap.put("form[value]",value.getText().toString());


		CommonRequest commonRequest=new CommonRequest(getApplicationContext());
		commonRequest.postCommonRequest(new CommonRequestDelegate() {
			@Override
			public void loadSuccess(Object object) {
				UserBean.ContactInfosBean contactInfosBean=userBean.getBody().getAccount_info().getContact_infos();
				UserBean.ContactBean contactBean=null;
				if(type.equals("telephone")){
					contactBean=contactInfosBean.getTelephone();
				}else if(type.equals("wechat")){
					contactBean=contactInfosBean.getWechat();
				}else if(type.equals("qq")){
					contactBean=contactInfosBean.getQq();
				}else if(type.equals("weibo")){
					contactBean=contactInfosBean.getWeibo();
				}
				contactBean.setValue(hashMap.get("form[value]"));
				contactBean.getVisibility().setKey(hashMap.get("form[visibility_key]"));
				if(hashMap.get("form[visibility_key]").equals("default"))
					contactBean.getVisibility().setDescription("所有人可见");
				if(hashMap.get("form[visibility_key]").equals("followed"))
					contactBean.getVisibility().setDescription("我关注的人可见");
				if(hashMap.get("form[visibility_key]").equals("private"))
					contactBean.getVisibility().setDescription("仅自己可见");
				// The profile is saved before the UI runnable is posted, so storage is already
				// updated when the screen finishes.
				UserBean.setLocalInstance(getApplicationContext(), userBean);
				// The toast and finish() are posted with runOnUiThread, so they run on the main
				// thread whichever thread calls the delegate.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				});

			}

			@Override
			public void loadFailure(String failureString) {
				// On failure only a toast is shown. The screen stays open with the user's edits,
				// and the local bean and storage are unchanged, so commit can be tapped again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					}
				});

			}
		},null,"account/contact_infos/update.json",hashMap);


	}
}
