/*
 * Hosts the friends-circle fragment from the layout under a fixed title. The back control closes
 * the screen, and a right-side text action opens PostedActivity to write a post.
 */
package com.seldelio.forum.activity.posts;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.fragment.home.FriendsCircleFragment;

/**
 * 好友圈列表
 */
public class FriendsCircleActivity extends BaseFragmentActivity {

    private FriendsCircleFragment friendsCircle;

    public void initData() {

    }

    public void findView() {
        friendsCircle = (FriendsCircleFragment) getSupportFragmentManager().findFragmentById(R.id.friendsCircleFragment);
        TextView title = (TextView) findViewById(R.id.title);
        TextView rightText = (TextView) findViewById(R.id.rightText);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("朋友圈");
        // rightText is made visible here because this screen uses it as the post action.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("发帖");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the application context and marked
                // FLAG_ACTIVITY_NEW_TASK, then started from this activity.
                Intent it = new Intent(getApplicationContext(), PostedActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
        });
    }

    public int getContentView() {
        return R.layout.activity_friends_circle;
    }

}
