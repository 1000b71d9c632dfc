/*
 * Shows a user's profile from a UserBean that Gson parses from the "jsonUser" intent extra.
 * findView binds the layout's views to fields and initData fills them, so findView must have run
 * before initData. initData writes the avatar, name, areas, job, education and join time. It then
 * fills the contact fields, gated by visibility, and the two score groups plus extended details,
 * whose rows come from addView. Last it sets the title and builds the topic labels through
 * convertData.
 */
package com.seldelio.forum.activity.userguide.other;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.adapter.CategoryRowAdapter;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.utils.TimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class UserDetails2Activity extends BaseTopActivity {

    private SimpleDraweeView header_iv;
    private TextView name;
    private TextView address;
    private TextView job;
    private TextView education;
    private TextView createTime;
    private TextView phoneNumber;
    private TextView weixin;
    private TextView sina;
    private TextView qq;
    private TextView basicName;
    private TextView basicValue;
    private LinearLayout basic_policy_group;
    private TextView devoteName;
    private TextView devoteValue;
    private LinearLayout devote_policy_group;
    private LinearLayout extend_details;
    private LinearLayout userLabel;//用户标签
    /**
     * Parsed once in initData; every later read goes through this field.
     */
    private UserBean userBean;

    @Override
    public void initData() {
        super.initData();
        // The JSON must hold body, account, account_info, contact_infos and score_data, because
        // the chained getters below read them without null checks.
        String jsonUser = getIntent().getStringExtra("jsonUser");
        Gson gson = new Gson();
        userBean = gson.fromJson(jsonUser, UserBean.class);

        //开始初始化数据
        if (userBean.getBody().getAccount().getAvatar().getNormal() != null) {
            header_iv.setImageURI(userBean.getBody().getAccount().getAvatar().getNormal());
        }

        name.setText(userBean.getBody().getAccount().getNick_name());

        // Joins area names with '-' and drops the trailing one, e.g. areas A, B, C give "A-B-C-"
        // and then "A-B-C". The size check keeps deleteCharAt off an empty buffer. With no areas,
        // the address view keeps its layout text.
        if (userBean.getBody().getAccount_info().getAreas() != null && userBean.getBody().getAccount_info().getAreas().size() > 0) {
            ArrayList<UserBean.AreasListBean> listAreas = userBean.getBody().getAccount_info().getAreas();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < listAreas.size(); i++) {
                sb.append(listAreas.get(i).getName() + "-");
            }
            sb.deleteCharAt(sb.length() - 1);

            address.setText(sb.toString());
        }

        if (userBean.getBody().getAccount_info().getJob_info() != null) {

            // Profession and agency names are joined with no separator, each first passed through
            // StringUtils.getStrByNull.
            job.setText(StringUtils.getStrByNull(userBean.getBody().getAccount_info().getJob_info().getProfession_name()) + StringUtils.getStrByNull(userBean.getBody().getAccount_info().getJob_info().getAgency_name()));
        }

        if (userBean.getBody().getAccount_info().getEducation_info() != null) {
            education.setText(StringUtils.getStrByNull(userBean.getBody().getAccount_info().getEducation_info().getProfession_name()) + StringUtils.getStrByNull(userBean.getBody().getAccount_info().getEducation_info().getAgency_name()));
        }


        createTime.setText(TimeUtils.getTodayOrYesterday(userBean.getBody().getAccount().getCreated_at()));

        //联系方式信息
        UserBean.ContactInfosBean contactInfosBean = userBean.getBody().getAccount_info().getContact_infos();
        // A contact value is shown only when its visibility key is exactly "default"; any other
        // key shows the "不可见" text instead. The same rule holds for telephone, wechat, weibo and
        // qq.
        if (contactInfosBean.getTelephone().getVisibility().getKey().equals("default")) {
            phoneNumber.setText(contactInfosBean.getTelephone().getValue());
        } else {
            phoneNumber.setText("不可见");
        }

        if (contactInfosBean.getWechat().getVisibility().getKey().equals("default")) {
            weixin.setText(contactInfosBean.getWechat().getValue());
        } else {
            weixin.setText("不可见");
        }

        if (contactInfosBean.getWeibo().getVisibility().getKey().equals("default")) {
            sina.setText(contactInfosBean.getWeibo().getValue());
        } else {
            sina.setText("不可见");
        }

        if (contactInfosBean.getQq().getVisibility().getKey().equals("default")) {
            qq.setText(contactInfosBean.getQq().getValue());
        } else {
            qq.setText("不可见");
        }

        //基础等级信息

        basicName.setText(userBean.getBody().getScore_data().getBasic_policy_group().getCategory().getDescription());
        // The basic level reads as name plus total score, e.g. name L3 and score 120 give
        // "L3(120分)"; the devote line shows only its name.
        basicValue.setText(userBean.getBody().getScore_data().getBasic_policy_group().getName() + "(" + userBean.getBody().getScore_data().getBasic_policy_group().getTotal_score() + "分)");

        devoteName.setText(userBean.getBody().getScore_data().getDevote_policy_group().getCategory().getDescription());
        devoteValue.setText(userBean.getBody().getScore_data().getDevote_policy_group().getName());

        // One row per detail is appended to each group, and no group is cleared first, so a second
        // initData call would double the rows.
        for (int i = 0; i < userBean.getBody().getScore_data().getBasic_policy_group().getDetails().size(); i++) {
            UserBean.CommonBean bean = userBean.getBody().getScore_data().getBasic_policy_group().getDetails().get(i);
            addView(bean, basic_policy_group);
        }

        for (int i = 0; i < userBean.getBody().getScore_data().getDevote_policy_group().getDetails().size(); i++) {
            UserBean.CommonBean bean = userBean.getBody().getScore_data().getDevote_policy_group().getDetails().get(i);
            addView(bean, devote_policy_group);
        }

        for (int i = 0; i < userBean.getBody().getScore_data().getExtend_details().size(); i++) {
            UserBean.CommonBean bean = userBean.getBody().getScore_data().getExtend_details().get(i);
            addView(bean, extend_details);
        }

        title.setText("用户详情");
        convertData();

    }

    /**
     * 转换数据
     */
    private void convertData() {

        // Copies each related topic's name and uuid into a ListItemBean, so CategoryRowAdapter can
        // lay them out as labels in userLabel.
        ArrayList<ListItemBean> lists = new ArrayList<>();

        int count = userBean.getBody().getRelated_topics().size();
        for (int i = 0; i < count; i++) {
            ListItemBean itemBean = new ListItemBean();
            itemBean.setName(userBean.getBody().getRelated_topics().get(i).getName());
            itemBean.setUuid(userBean.getBody().getRelated_topics().get(i).getUuid());
            lists.add(itemBean);
        }

        CategoryRowAdapter.setAdapterByTextView(this, userLabel, lists, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void addView(UserBean.CommonBean bean, LinearLayout linearLayout) {
        // Inflates one name/value row without a parent, fills the value from amount_text and
        // appends the row to the given group.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.iitem_user_level, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView value = (TextView) view.findViewById(R.id.value);
        name.setText(bean.getName());
        value.setText(bean.getAmount_text());
        linearLayout.addView(view);
    }

    @Override
    public void findView() {
        super.findView();
        header_iv = (SimpleDraweeView) findViewById(R.id.header_iv);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        job = (TextView) findViewById(R.id.jod);
        education = (TextView) findViewById(R.id.education);
        createTime = (TextView) findViewById(R.id.createTime);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        weixin = (TextView) findViewById(R.id.weixin);
        sina = (TextView) findViewById(R.id.sina);
        qq = (TextView) findViewById(R.id.qq);
        basicName = (TextView) findViewById(R.id.basicName);
        basicValue = (TextView) findViewById(R.id.basicValue);
        devoteName = (TextView) findViewById(R.id.devoteName);
        devoteValue = (TextView) findViewById(R.id.devoteValue);
        basic_policy_group = (LinearLayout) findViewById(R.id.basic_policy_group);
        devote_policy_group = (LinearLayout) findViewById(R.id.devote_policy_group);
        extend_details = (LinearLayout) findViewById(R.id.extend_details);
        userLabel = (LinearLayout) findViewById(R.id.userLabel);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_user_details_2;
    }


}
