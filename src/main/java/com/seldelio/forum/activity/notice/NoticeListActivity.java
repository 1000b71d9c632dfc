/*
 * Shows the notice fragment declared in the layout and titles it by the intent's int extra flag.
 * Flags 1 to 4 each get their own title. A missing extra reads as 0, and 0 or any other value
 * leaves the layout's title text.
 */
package com.seldelio.forum.activity.notice;

import android.view.View;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseFragmentActivity;
import com.seldelio.forum.fragment.notice.NoticeFragment;

public class NoticeListActivity extends BaseFragmentActivity {

    private NoticeFragment fragment;
    private TextView title;

    public void initData() {

    }

    public void findView() {
        fragment = (NoticeFragment) getSupportFragmentManager().findFragmentById(R.id.NoticeFragment);
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            title.setText("与我相关");
        } else if (flag == 2) {
            title.setText("赞了我");
        } else if (flag == 3) {
            title.setText("关注了我");
        } else if (flag == 4) {
            title.setText("红包");
        }
        // The fragment receives the flag even when no title matched, for example 0 when the extra
        // is absent.
        fragment.setFlag(flag);
    }

    public int getContentView() {
        return R.layout.activity_notice_list;
    }

}
