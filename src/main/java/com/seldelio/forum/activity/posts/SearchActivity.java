/*
 * Search screen with three pages for posts, labels and users in a ViewPager switched by a tab bar.
 * The starting keyword comes from the "keyWords" extra: findView builds the three fragments with
 * it, and initData later puts it into the search box, which relies on findView having set
 * search_text first. Pressing rightText reads the box, asks only the visible page to search again,
 * and stores the keyword in all three fragments.
 */
package com.seldelio.forum.activity.posts;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.adapter.ViewPagerAdapter;
import com.seldelio.forum.fragment.search.SearchLabelListFragment;
import com.seldelio.forum.fragment.search.SearchPostListFragment;
import com.seldelio.forum.fragment.search.SearchUserListFragment;
import com.seldelio.forum.listener.OnPageChangeListener;
import com.seldelio.forum.view.SearchTopTabBar;

import java.util.ArrayList;

/**
 * 功能描述：搜索主界面
 */
public class SearchActivity extends BaseFragmentActivity {

	private SearchTopTabBar tabBar;
	private ViewPager viewPager;
	/**
	 * The add order is the page order, index 0 posts, 1 labels, 2 users, which the rightText
	 * handler relies on.
	 */
	private ArrayList<Fragment>fragments=new ArrayList<>();
	private SearchPostListFragment postListFragment;
	private EditText search_text;
	private TextView rightText;
	private SearchLabelListFragment labelListFragment;
	private SearchUserListFragment userListFragment;
	private String keyWords;

	@Override
	public int getContentView() {
		return R.layout.activity_search;
	}

	@Override
	public void initData() {
		search_text.setText(getIntent().getStringExtra("keyWords"));
	}

	@Override
	public void findView() {
		keyWords=getIntent().getStringExtra("keyWords");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_text= (EditText) findViewById(R.id.search_text);
		rightText= (TextView) findViewById(R.id.rightText);
		tabBar= (SearchTopTabBar) findViewById(R.id.searchTopBar);
		tabBar.setOnItemClickListener(new SearchTopTabBar.OnItemClickListener() {
			@Override
			public void onItemClick(int position,View item) {
				// Tab positions map directly to page indexes.
				viewPager.setCurrentItem(position, true);
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//执行搜索 -- 更新不同fragment中的关键字
				keyWords=search_text.getText().toString();
				// Only the visible page is asked to reload with updateKeyWords; the others just
				// get the keyword stored by setKeyWords below.
				int index=viewPager.getCurrentItem();
				if(index==0){
					postListFragment.updateKeyWords(keyWords);
				}else if(index==1){
					labelListFragment.updateKeyWords(keyWords);
				}else if(index==2){
					userListFragment.updateKeyWords(keyWords);
				}
				postListFragment.setKeyWords(keyWords);
				labelListFragment.setKeyWords(keyWords);
				userListFragment.setKeyWords(keyWords);
			}
		});
		// The fragments are made here, before viewPager is looked up; the rightText listener reads
		// viewPager only when clicked, by which time it is set.
		postListFragment=new SearchPostListFragment(keyWords);
		labelListFragment=new SearchLabelListFragment(keyWords);
		userListFragment=new SearchUserListFragment(keyWords);
		fragments.add(postListFragment);
		fragments.add(labelListFragment);
		fragments.add(userListFragment);
		viewPager= (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		// A limit of 2 keeps all three pages alive, so the fragments the handler calls stay the
		// ones shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new OnPageChangeListener());
	}
}
