/*
 * Edits one of three two-field profile blocks (job, education or online shop), chosen by the
 * "flag" intent extra, which must be present because every branch calls equals on it. findView
 * sets hints and title for the chosen block, and initData prefills both fields from the cached
 * user record. On commit, job and education go through updateUser, which posts to a block-specific
 * URL and on success writes the sent text into the cache and closes the screen. The shop block is
 * handed to UpdateUserWrap instead.
 */
package com.seldelio.forum.activity.userguide;

import android.app.ProgressDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.utils.UpdateUserWrap;
import com.seldelio.forum.view.DialogContainerUtils;

import java.util.HashMap;

/**
 * 职业 教育 网店
 */
public class WorkEducationActivity extends BaseTopActivity {
	private EditText editText1, editText2;
	private Button commitBtn;
	private UserBean userBean;

	/**
	 * Relies on findView having bound editText1 and editText2. A job or education block is
	 * prefilled only when the cached record has it, so otherwise the fields stay empty with their
	 * hints; an unknown flag prefills nothing.
	 */
	@Override
	public void initData() {
		super.findView();
		userBean = UserBean.getLocalInstance(getApplicationContext());
		if (getIntent().getStringExtra("flag").equals("work") && userBean.getBody().getAccount_info().getJob_info() != null) {
			editText1.setText(StringUtils.getStrByNull(userBean.getBody()
					.getAccount_info().getJob_info().getAgency_name()));
			editText2.setText(StringUtils.getStrByNull(userBean.getBody()
					.getAccount_info().getJob_info().getProfession_name()));
		} else if (getIntent().getStringExtra("flag").equals("education")
				&& userBean.getBody().getAccount_info().getEducation_info() != null) {
			
			
			editText1.setText(StringUtils.getStrByNull(userBean.getBody()
					.getAccount_info().getEducation_info().getAgency_name()));
			editText2.setText(StringUtils.getStrByNull(userBean.getBody()
					.getAccount_info().getEducation_info().getProfession_name()));
		} else if (getIntent().getStringExtra("flag").equals("wangdian")) {
			editText1.setText(StringUtils.getStrByNull(userBean.getBody()
					.getAccount_info().getShop().getName()));
			editText2.setText(StringUtils.getStrByNull(userBean.getBody()
					.getAccount_info().getShop().getHref()));
		}
	}

	@Override
	public void findView() {
		super.findView();
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		commitBtn = (Button) findViewById(R.id.commitBtn);

		if (getIntent().getStringExtra("flag").equals("work")) {
			editText1.setHint("工作单位");
			editText2.setHint("职位名称");
			title.setText("工作信息");

		} else if (getIntent().getStringExtra("flag").equals("education")) {
			editText1.setHint("学校");
			editText2.setHint("专业");
			title.setText("教育信息");
		} else if (getIntent().getStringExtra("flag").equals("wangdian")) {
			editText1.setHint("网店名称");
			editText2.setHint("网店地址");
			title.setText("网店信息");
		}
		commitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shop data goes out as fields[shop]=true plus name and address, together with the
				// cached user; this path shows no progress dialog of its own.
				if(!getIntent().getStringExtra("flag").equals("wangdian")){
					updateUser();
				}else{
					HashMap<String, String> postData = new HashMap<String, String>();
					postData.put("fields[shop]","true");		
					postData.put("form[shop_name]", editText1.getText().toString());		
					postData.put("form[shop_href]", editText2.getText().toString());
					UpdateUserWrap.updateUser(postData, WorkEducationActivity.this, userBean);
				}
				
			}
		});
	}

	/**
	 * The progress dialog shown here is closed on the UI thread by both callbacks; success also
	 * finishes the activity, while failure keeps it open with the typed text.
	 */
	private void updateUser() {
		final ProgressDialog progressDialog = DialogContainerUtils.createProgressDialog(this);
		DialogContainerUtils.showProgressDialog(progressDialog);
		String url = "";
		// Any flag other than "work" posts to the education URL; the commit handler calls this
		// only when the flag is not "wangdian".
		if (getIntent().getStringExtra("flag").equals("work")) {
			url = "account/infos/update_job_info.json";
		} else {
			url = "account/infos/update_education_info.json";
		}
		// Final so loadSuccess can copy the exact submitted values into the cache instead of
		// reading the fields again.
		final HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("form[agency_name]", editText1.getText()	.toString());
		postData.put("form[profession_name]", editText2.getText().toString());
		CommonRequest commonRequest = new CommonRequest(getApplicationContext());
		// url is assigned more than once, so the anonymous callback cannot capture it; this final
		// copy is what loadSuccess compares against.
		final String postUrl = url;
		commonRequest.postCommonRequest(new CommonRequestDelegate() {

			@Override
			public void loadSuccess(Object result) {
				// Picks the block to update from the URL chosen above; the cache is written with
				// the text that was sent before the dialog closes and the screen finishes.
				if(postUrl.equals("account/infos/update_job_info.json")){
					// A user who never saved this block has none yet.
					if (userBean.getBody().getAccount_info().getJob_info() == null) {
						userBean.getBody().getAccount_info().setJob_info(userBean.new JobInfo());
					}
					userBean.getBody().getAccount_info().getJob_info().setAgency_name(postData.get("form[agency_name]"));
					userBean.getBody().getAccount_info().getJob_info().setProfession_name(postData.get("form[profession_name]"));
				}else{
					if (userBean.getBody().getAccount_info().getEducation_info() == null) {
						userBean.getBody().getAccount_info().setEducation_info(userBean.new EducationInfo());
					}
					userBean.getBody().getAccount_info().getEducation_info().setAgency_name(postData.get("form[agency_name]"));
					userBean.getBody().getAccount_info().getEducation_info().setProfession_name(postData.get("form[profession_name]"));
				}
				// The record is saved before the UI work is queued, so the cache already holds the
				// new values when finish() runs.
				UserBean.setLocalInstance(getApplicationContext(), userBean);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogContainerUtils.dismissProgressDialog(progressDialog);
						Toast.makeText(getApplicationContext(), "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}

			@Override
			public void loadFailure(String result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogContainerUtils.dismissProgressDialog(progressDialog);
						Toast.makeText(getApplicationContext(), "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, null, url, postData);
	}

	@Override
	public int getContentView() {

		return R.layout.activity_work_education;
	}

}
