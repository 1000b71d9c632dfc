/*
 * Lists the account's push notification settings, one row each with a switch, and sends every
 * switch change to the server. The overrides give ListBaseActivity the GET list URL, no body and
 * MobilePushUpdateBean as the parse type, and results arrive in loadListSuccess or
 * loadListFailure. Rows come from getItemView and bindView, which read updateBean. A switch change
 * posts one form field to the update endpoint and ignores the reply.
 */
package com.seldelio.forum.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.ListBaseActivity;
import com.seldelio.forum.mode.MobilePushUpdateBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class PushSettingActivity extends ListBaseActivity {
    private MobilePushUpdateBean updateBean;
    private CommonRequest commonRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // containList is looked up before loadData because both load callbacks put views into it.
        containList = (RelativeLayout) findViewById(R.id.containList);
        commonRequest = new CommonRequest(this);
        title.setText("推送设置");
        loadData();
    }


    @Override
    public ArrayList getListData() {
        return updateBean.getBody().getSettings();
    }

    @Override
    public void loadListSuccess(Object obj) {
        // Page 1 replaces the held settings. A later page is appended only when a first page is
        // already held, so a later page that arrives first is dropped.
        if (page == 1) {
            updateBean = (MobilePushUpdateBean) obj;
        } else if (updateBean != null && page > 1) {
            updateBean.getBody().getSettings().addAll(((MobilePushUpdateBean) obj).getBody().getSettings());
        }

        if (refreshingListView != null) {
            refreshingListView.onRefreshComplete();
        }

        // Once the list view and adapter exist, the adapter refreshes only when this page brought
        // at least one setting. On the first success they are built instead, and the list is put
        // into containList.
        if (containList != null && adapter != null && refreshingListView != null) {
            if (((MobilePushUpdateBean) obj).getBody().getSettings().size() >= 1) {
                adapter.notifyDataSetChanged();
            }
        } else {
            initRecyclerView();
            initView();
        }

    }

    @Override
    public int getTotal() {
        return 0;
    }

    private void initView() {
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    @Override
    public void loadListFailure(Object obj) {
        // The error view replaces the list and fills the container; obj is expected to be the
        // message String.
        containList.removeAllViews();
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) obj), vlp);
    }


    @Override
    protected View getItemView(int index) {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_mobile_push_set, null);
    }

    @Override
    protected void bindView(View view, int i) {
        MobilePushUpdateBean.SettingsBean settingsBean = updateBean.getBody().getSettings().get(i);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView detailed = (TextView) view.findViewById(R.id.detailed);
        Switch switchBtn = (Switch) view.findViewById(R.id.switchBtn);
        name.setText(settingsBean.getDescription());
        if (!StringUtils.isEmpty(settingsBean.getTip())) {
            detailed.setText(settingsBean.getTip());
        }
        // Rows are reused, so the old listener is removed before setChecked; otherwise setting the
        // stored value would post an update for the previous row's key.
        switchBtn.setOnCheckedChangeListener(null);
        switchBtn.setChecked(settingsBean.isValue());
        // The key travels on the view as a tag, so the listener reads the key of the row the
        // switch currently shows.
        switchBtn.setTag(R.id.ViewTag_UUID, settingsBean.getKey());
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchUpdate(buttonView.getTag(R.id.ViewTag_UUID) + "", isChecked);
            }
        });
    }

    public void switchUpdate(String key, boolean isChecked) {
        HashMap<String, String> body = new HashMap<>();
        // Each change sends one field named after the setting key: for example, key k switched on
        // gives form[k] = "true". Both callbacks are empty, so the switch keeps the user's state
        // whatever the server answers.
        body.put("form[" + key + "]", isChecked + "");
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {

            }

            @Override
            public void loadFailure(String msg) {

            }
        }, null, "account/settings/mobile_push/update.json", body);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_push_setting;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "account/settings/mobile_push/list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        // The list is fetched by GET, so no form body is sent.
        return null;
    }

    @Override
    public Type getParseRequestType() {
        return MobilePushUpdateBean.class;
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }
}
