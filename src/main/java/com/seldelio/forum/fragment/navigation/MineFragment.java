/*
 * Shows the signed-in user's profile summary (avatar, nickname, follow counts, points level,
 * gender icon) above a menu of entries that open other screens. onActivityCreated binds the views,
 * starts a remote account fetch through AccountInfoShowWrap, and at once fills the views from the
 * locally cached UserBean if there is one. When the fetch succeeds, the callback writes the new
 * bean to the local cache and refills the views on the UI thread. onResume rereads the cache and
 * shows or hides the update notice. Clicks are routed by view id to activities; settings is
 * started for a result that can finish the host activity.
 */
package com.seldelio.forum.fragment.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.common.WebActivity;
import com.seldelio.forum.activity.posts.MyCollectActivity;
import com.seldelio.forum.activity.posts.MyFollowActivity;
import com.seldelio.forum.activity.posts.MyThemeActivity;
import com.seldelio.forum.activity.setting.SettingActivity;
import com.seldelio.forum.activity.userguide.FollowMineActivity;
import com.seldelio.forum.activity.userguide.MineAcivity;
import com.seldelio.forum.activity.userguide.MineFollowActivity;
import com.seldelio.forum.activity.userguide.UserLevelActivity;
import com.seldelio.forum.fragment.base.BaseFragment;
import com.seldelio.forum.mode.MobileSystemInitBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.AccountInfoShowWrap;
import com.seldelio.forum.utils.SimpleDraweeViewUtil;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private SimpleDraweeView header_iv;
    private RelativeLayout theme_rl;
    private RelativeLayout props_rl;
    private RelativeLayout collect_rl;
    private RelativeLayout follow_rl;
    private RelativeLayout level_rl;
    private RelativeLayout set_rl;
    private ImageView sex;
    private TextView name;
    private TextView followNum;
    private TextView jifenName;
    private TextView reverseFollowNum;
    private RelativeLayout header_iv_rl;
    private TextView notice;
    /**
     * Most recent account data shown by setData; it is replaced by cache reads and by the fetch
     * callback, and it stays null until one of them supplies a bean.
     */
    private UserBean userBean;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView reads getView(), so it needs the inflated layout, and it must run before
        // initData or setData, which write into the fields it binds.
        findView();
        // The fetch is asynchronous, so the cached data below is normally shown first and the
        // callback's data replaces it later.
        initData();
        // With no cached bean, the views keep their layout defaults until the fetch succeeds.
        if (UserBean.getLocalInstance(getContext()) != null) {
            userBean = UserBean.getLocalInstance(getContext());
            setData();
        }
    }

    private void initData() {
        AccountInfoShowWrap.infoShow(getContext(), new CommonRequestDelegate() {
            // Stores the new bean before touching the UI, so a later onResume reads this data from
            // the cache even if the fragment was detached when it arrived.
            @Override
            public void loadSuccess(Object obj) {
                userBean = (UserBean) obj;
                UserBean.setLocalInstance(getContext(), userBean);

                // getActivity() is null once the fragment is detached; the view update is skipped
                // then, but the cache write above has already happened.
                if (getActivity() != null) {
                    // View updates are posted to the main thread because this callback is not
                    // assumed to run on it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });
                }
            }

            // On failure, whatever was last displayed stays on screen.
            @Override
            public void loadFailure(String msg) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the cache on every resume, so data cached while another screen was in front
        // is shown; any exception is swallowed so that the notice toggle below still runs.
        try {
            userBean = UserBean.getLocalInstance(getContext());
            setData();
        } catch (Exception e) {

        }
        // The notice view is visible only while the stored update flag is true.
        boolean showUpdate = ProjectSetingPreUtil.getInstance(getActivity()).isShowUpdate();
        notice.setVisibility(showUpdate ? View.VISIBLE : View.GONE);
    }

    /**
     * All steps share one try block, so the first exception ends the update and leaves the
     * remaining views as they were. For example, a null avatar object throws before the nickname
     * is set, and a null gender throws on equals and leaves the previous sex icon in place.
     */
    public void setData() {
        try {
            // A non-null avatar URL is loaded into the drawee; a null URL gets the default header
            // image.
            if (userBean.getBody().getAccount().getAvatar().getNormal() != null)
                SimpleDraweeViewUtil.setSimpleDraweeImageURI(header_iv, userBean.getBody().getAccount().getAvatar().getNormal());
            else
                SimpleDraweeViewUtil.setSimpleDraweeDefaultHeader(header_iv);
            if (userBean.getBody().getAccount().getNick_name() != null)
                name.setText(userBean.getBody().getAccount().getNick_name());
            else
                name.setText("");
            // The counts are concatenated after a fixed label, e.g. a follow amount of 12 gives
            // the label followed by "12".
            followNum.setText("关注了" + userBean.getBody().getAccount_info().getFollow_amount());
            reverseFollowNum.setText("被关注" + userBean.getBody().getAccount_info().getFollowed_amount());
            // When the group name is null the level text is not set, so it keeps its previous or
            // layout text.
            if (userBean.getBody().getAccount().getPrimary_policy_group().getName() != null)
                jifenName.setText("积分等级(" + userBean.getBody().getAccount().getPrimary_policy_group().getName() + ")");

            // Only the exact strings "female" and "male" select those icons; any other non-null
            // value gets the unknown icon.
            if (userBean.getBody().getAccount().getGender().equals("female"))
                sex.setImageResource(R.mipmap.sex_female);
            else if (userBean.getBody().getAccount().getGender().equals("male"))
                sex.setImageResource(R.mipmap.sex_male);
            else
                sex.setImageResource(R.mipmap.sex_unknow);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up every field from the fragment's root view and registers this fragment as the click
     * listener for the nine clickable views that onClick handles.
     */
    public void findView() {
        header_iv_rl = (RelativeLayout) getView().findViewById(R.id.header_iv_rl);
        header_iv = (SimpleDraweeView) getView().findViewById(R.id.header_iv);
        theme_rl = (RelativeLayout) getView().findViewById(R.id.theme_rl);
        props_rl = (RelativeLayout) getView().findViewById(R.id.props_rl);
        follow_rl = (RelativeLayout) getView().findViewById(R.id.follow_rl);
        collect_rl = (RelativeLayout) getView().findViewById(R.id.collect_rl);
        level_rl = (RelativeLayout) getView().findViewById(R.id.level_rl);
        set_rl = (RelativeLayout) getView().findViewById(R.id.set_rl);
        sex = (ImageView) getView().findViewById(R.id.sex);
        name = (TextView) getView().findViewById(R.id.name);
        followNum = (TextView) getView().findViewById(R.id.followNum);
        reverseFollowNum = (TextView) getView().findViewById(R.id.reverseFollowNum);
        jifenName = (TextView) getView().findViewById(R.id.jifenName);
        notice = (TextView) getView().findViewById(R.id.notice);

        header_iv_rl.setOnClickListener(this);
        theme_rl.setOnClickListener(this);
        props_rl.setOnClickListener(this);
        follow_rl.setOnClickListener(this);
        collect_rl.setOnClickListener(this);
        level_rl.setOnClickListener(this);
        set_rl.setOnClickListener(this);
        followNum.setOnClickListener(this);
        reverseFollowNum.setOnClickListener(this);

        //set title
        ((TextView) getView().findViewById(R.id.title)).setText("我");
        // The title and back views are looked up without being stored, since they are only set
        // once here.
        getView().findViewById(R.id.back).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The outer switch admits only the nine registered ids; the inner switch then picks the
        // target screen for each.
        switch (v.getId()) {
            case R.id.theme_rl:
            case R.id.follow_rl:
            case R.id.set_rl:
            case R.id.header_iv_rl:
            case R.id.followNum:
            case R.id.reverseFollowNum:
            case R.id.props_rl:
            case R.id.collect_rl:
            case R.id.level_rl:
                Intent intent;
                switch (v.getId()) {
                    case R.id.set_rl:
                        intent = new Intent(getContext(), SettingActivity.class);
                        // Settings is the only screen started for a result, with request code 1;
                        // its result is handled in onActivityResult.
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.header_iv_rl:
                        intent = new Intent(getContext(), MineAcivity.class);
                        startActivity(intent);
                        break;
                    case R.id.theme_rl:
                        intent = new Intent(getContext(), MyThemeActivity.class);
                        // The theme screen receives the user's uuid read from the user-info
                        // preferences under the "uuid" extra.
                        intent.putExtra("uuid", UserInfoPreUtil.getInstance(getContext()).getUserUuid());
                        startActivity(intent);
                        break;
                    case R.id.follow_rl:
                        intent = new Intent(getContext(), MyFollowActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.followNum:
                        intent = new Intent(getContext(), MineFollowActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.reverseFollowNum:
                        intent = new Intent(getContext(), FollowMineActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.props_rl:
                        MobileSystemInitBean localInstance = MobileSystemInitBean.getLocalInstance(getContext());
                        // The web page opens only when a system-init bean is cached; otherwise
                        // this click does nothing.
                        if (localInstance != null) {
                            Intent i = new Intent(getContext(), WebActivity.class);
                            i.putExtra("url", localInstance.getBody().getLucky().getRecipes_url());
                            startActivity(i);
                        }
                        break;
                    case R.id.collect_rl:
                        intent = new Intent(getContext(), MyCollectActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.level_rl:
                        intent = new Intent(getContext(), UserLevelActivity.class);
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    /**
     * Supplies the layout resource the base fragment inflates for this screen.
     */
    @Override
    public int getFragmentViewById() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK whose "isEdit" extra is true finishes
        // the host activity; a missing extra defaults to false and nothing happens.
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean isEdit = data.getBooleanExtra("isEdit", false);
            if (isEdit) getActivity().finish();
        }
    }
}
