/*
 * Shows the posts of one label in a ThemePostsFragment declared in the layout, with a title that
 * opens a sort menu and a rightText button that opens PostedActivity. The label's uuid arrives as
 * the "uuid" extra and is passed on as "topic_uuid". Each sort choice in the menu dismisses the
 * popup, sets the public sort field, calls fragment.updateList with its index and retitles the
 * screen.
 */
package com.seldelio.forum.activity.posts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.fragment.discover.ThemePostsFragment;
import com.seldelio.forum.utils.DensityUtil;
import com.seldelio.forum.utils.LogByForum;

public class ThemePostsListActivity extends BaseFragmentActivity{

	private ThemePostsFragment fragment;
	private TextView title;
	/**
	 * Current sort key: "popular", "reply_at" or "published_at"; it starts as "popular", matching
	 * the first menu choice, and the copy-url choice leaves it unchanged.
	 */
	public String sort = "popular";
	private PopupWindow popupWindow;
	private TextView rightText;

	@Override
	public void initData() {

	}

	@Override
	public void findView() {
		// The fragment comes from the layout by id, so the menu handlers need activity_theme_posts
		// to declare it.
		fragment = (ThemePostsFragment) getSupportFragmentManager().findFragmentById(R.id.themePostsListFragment);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("我的主题");
		// The more icon on the right of the title marks it as the menu opener.
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.mipmap.nav_icon_more), null);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(title);
			}
		});
		rightText.setText("发帖");
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//把当前主题的id传过去
				Intent intent = new Intent(getApplicationContext(),PostedActivity.class);
				intent.putExtra("topic_uuid",getIntent().getStringExtra("uuid"));
				startActivity(intent);
			}
		});
		// The "url" extra is only logged here.
		LogByForum.i(getIntent().getStringExtra("url"));
	}

	/**
	 * 展示弹出菜单
	 * @param view
	 */
	private void showMenu(View view){
		View popupView = LayoutInflater.from(this).inflate(R.layout.posts_theme_title,null);
		// The size is 100 by 220 dp turned into pixels; being focusable with a background drawable
		// lets a touch outside or the back key close it.
		popupWindow = new PopupWindow(popupView, DensityUtil.dip2px(this, 100), DensityUtil.dip2px(this, 220), true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A new popup is built on each call and kept in the field so the click handlers can
		// dismiss it; it drops under the title with no offset.
		popupWindow.showAsDropDown(view, 0, 0);
		popupView.findViewById(R.id.btn_hot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				sort = "popular";
				// The index passed is 0 for hot, 1 for last reply, 2 for newest and 3 for the
				// copy-url choice.
				fragment.updateList(0);
				title.setText("按最热");
			}
		});
		popupView.findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				sort = "reply_at";
				fragment.updateList(1);
				title.setText("按最后回帖");
			}
		});
		popupView.findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				sort = "published_at";
				fragment.updateList(2);
				title.setText("按最新发表");
			}
		});
		popupView.findViewById(R.id.btn_copy_url).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Neither sort nor the title change here; only the fragment is told with index 3.
				fragment.updateList(3);
			}
		});
	}

	/**
	 * This layout must hold themePostsListFragment, title, rightText and back, which findView
	 * looks up.
	 */
	@Override
	public int getContentView() {
		return R.layout.activity_theme_posts;
	}
}
