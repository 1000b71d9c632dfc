/*
 * Hosts the user's score-record list, which lives in a fragment declared in the layout; this
 * activity only finds that fragment, sets the title and makes the back button close the screen.
 */
package com.seldelio.forum.activity.userguide;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.fragment.notice.UserScoresFragment;

/**
 * 用户积分
 */
public class UserScoresActivity extends BaseFragmentActivity{
	UserScoresFragment scoresFragment;
	
	@Override
	public void initData() {
		
	}

	@Override
	public void findView() {
		// The fragment is looked up by layout id, so activity_user_scores must declare it as
		// themeListFragment.
		scoresFragment = (UserScoresFragment) getSupportFragmentManager().findFragmentById(
				R.id.themeListFragment);
		
		TextView title = (TextView)findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("积分记录");
	}

	@Override
	public int getContentView() {
		
		return R.layout.activity_user_scores;
	}

}
