/*
 * Shows the contacts layout as a menu of five rows, each opening an editor screen, without filling
 * in any current values. findView looks up the rows and makes this activity their shared click
 * listener. onClick then picks the target screen and its flag from the clicked row's id.
 */
package com.seldelio.forum.activity.userguide;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseTopActivity;

public class BirthdayActivity extends BaseTopActivity implements View.OnClickListener {


    private RelativeLayout contact_rl;
    private RelativeLayout weixin_rl;
    private RelativeLayout qq_rl;
    private RelativeLayout sina_rl;
    private RelativeLayout wangdian_rl;


    @Override
    public void initData() {



        super.findView();
    }
    @Override
    public void findView() {
       super.findView();
        contact_rl = (RelativeLayout) findViewById(R.id.contact_rl);
        weixin_rl = (RelativeLayout) findViewById(R.id.weixin_rl);
        qq_rl = (RelativeLayout) findViewById(R.id.qq_rl);
        sina_rl = (RelativeLayout) findViewById(R.id.sina_rl);
        wangdian_rl = (RelativeLayout) findViewById(R.id.wangdian_rl);


        // The rows share one listener, so onClick has to tell them apart by view id.
        contact_rl.setOnClickListener(this);
        weixin_rl.setOnClickListener(this);
        qq_rl.setOnClickListener(this);
        sina_rl.setOnClickListener(this);
        wangdian_rl.setOnClickListener(this);
        title.setText("联系方式");
    }

    @Override
    public int getContentView() {
        // This is the same layout ContactsActivity uses, so every row id looked up in findView
        // must exist in activity_contacts.
        return R.layout.activity_contacts;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The four UpdateContactsActivity launches differ only in the int flag: 1 for the
            // contact row, 2 for weixin, 3 for qq and 4 for sina.
            case R.id.contact_rl:
                Intent intent = new Intent(this, UpdateContactsActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.weixin_rl:
                Intent weixinIntent = new Intent(this, UpdateContactsActivity.class);
                weixinIntent.putExtra("flag", 2);
                startActivity(weixinIntent);
                break;
            case R.id.qq_rl:
                Intent qqIntent = new Intent(this, UpdateContactsActivity.class);
                qqIntent.putExtra("flag", 3);
                startActivity(qqIntent);
                break;
            case R.id.sina_rl:
                Intent sinaIntent = new Intent(this, UpdateContactsActivity.class);
                sinaIntent.putExtra("flag", 4);
                startActivity(sinaIntent);
                break;
            // This row opens a different screen and passes flag as the String "wangdian" rather
            // than an int, so the receiver must read it as a string extra.
            case R.id.wangdian_rl:
                Intent wangdianIntent = new Intent(this, WorkEducationActivity.class);
                wangdianIntent.putExtra("flag", "wangdian");
                startActivity(wangdianIntent);
                break;
        }
    }
}
