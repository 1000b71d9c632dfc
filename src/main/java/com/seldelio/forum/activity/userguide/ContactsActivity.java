/*
 * Shows the locally stored user's contact details (telephone, wechat, qq, weibo and shop), each
 * with its visibility, and lets each row open an editor. findView looks up the rows and text views
 * and makes this activity their click listener. initData reads the stored UserBean and writes each
 * value into its text view. onResume calls initData again, so the text is rewritten each time the
 * user comes back from a launched screen. onClick works the same way as in BirthdayActivity: the
 * row id picks the screen and the flag.
 */
package com.seldelio.forum.activity.userguide;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.UserBean;

public class ContactsActivity extends BaseTopActivity implements View.OnClickListener {
    private RelativeLayout contact_rl;
    private RelativeLayout weixin_rl;
    private RelativeLayout qq_rl;
    private RelativeLayout sina_rl;
    private RelativeLayout wangdian_rl;
    private TextView telephone;
    private TextView weixin;
    private TextView qq;
    private TextView sina;
    private TextView wangdian;
    /**
     * Reassigned on every initData call instead of being read once.
     */
    private UserBean userBean;

    /**
     * Each of the four contact entries is written as value(visibility description). For example, a
     * value 12345 with description Public shows as 12345(Public). A null entry leaves its text
     * view as it was. The shop line has no such check and is always written as name(href).
     */
    @Override
    public void initData() {
        userBean = UserBean.getLocalInstance(getApplicationContext());
        // The same contactBean variable is reused for all four entries. Each one is reloaded from
        // the account's contact infos before its own null check.
        UserBean.ContactBean contactBean = userBean.getBody().getAccount_info().getContact_infos().getTelephone();
        if (contactBean != null) {
            telephone.setText(contactBean.getValue() + "(" + contactBean.getVisibility().getDescription() + ")");
        }
        contactBean = userBean.getBody().getAccount_info().getContact_infos().getWechat();
        if (contactBean != null) {
            weixin.setText(contactBean.getValue() + "(" + contactBean.getVisibility().getDescription() + ")");
        }
        contactBean = userBean.getBody().getAccount_info().getContact_infos().getQq();
        if (contactBean != null) {
            qq.setText(contactBean.getValue() + "(" + contactBean.getVisibility().getDescription() + ")");
        }
        contactBean = userBean.getBody().getAccount_info().getContact_infos().getWeibo();
        if (contactBean != null) {
            sina.setText(contactBean.getValue() + "(" + contactBean.getVisibility().getDescription() + ")");
        }
        wangdian.setText(userBean.getBody().getAccount_info().getShop().getName() + "(" + userBean.getBody().getAccount_info().getShop().getHref() + ")");

    }

    @Override
    public void findView() {
        super.findView();
        contact_rl = (RelativeLayout) findViewById(R.id.contact_rl);
        weixin_rl = (RelativeLayout) findViewById(R.id.weixin_rl);
        qq_rl = (RelativeLayout) findViewById(R.id.qq_rl);
        sina_rl = (RelativeLayout) findViewById(R.id.sina_rl);
        wangdian_rl = (RelativeLayout) findViewById(R.id.wangdian_rl);
        telephone = (TextView) findViewById(R.id.telephone);
        weixin = (TextView) findViewById(R.id.weixin);
        qq = (TextView) findViewById(R.id.qq);
        sina = (TextView) findViewById(R.id.sina);
        wangdian = (TextView) findViewById(R.id.wandian);

        // One listener serves all five rows, and onClick tells them apart by view id.
        contact_rl.setOnClickListener(this);
        weixin_rl.setOnClickListener(this);
        qq_rl.setOnClickListener(this);
        sina_rl.setOnClickListener(this);
        wangdian_rl.setOnClickListener(this);
        title.setText("联系方式");
    }

    /**
     * initData writes into the text views, so it relies on findView having already looked them up
     * by the time the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_contacts;
    }

    @Override
    public void onClick(View view) {
        // The int flag, 1 to 4, is the only difference between the four UpdateContactsActivity
        // launches. The shop row instead sends the String "wangdian" to WorkEducationActivity.
        switch (view.getId()) {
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
            case R.id.wangdian_rl:
                Intent wangdianIntent = new Intent(this, WorkEducationActivity.class);
                wangdianIntent.putExtra("flag", "wangdian");
                startActivity(wangdianIntent);
                break;
        }
    }
}
