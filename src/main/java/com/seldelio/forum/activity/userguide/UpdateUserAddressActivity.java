/*
 * Drills down an area list one level per screen so the user can pick where they live. Each screen
 * loads the areas under parentCode at its level with a single GET request. Tapping an entry with
 * country code "CN" on a screen below level 4 opens a new instance one level deeper; any other
 * entry is checked as the final pick. Each instance registers in the shared
 * FormApplication.activities list. The confirm button joins the names picked on all of them into
 * the saved address, finishes them, and sends the chosen area code through
 * UpdateUserWrap.updateUser.
 */
package com.seldelio.forum.activity.userguide;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldelio.forum.FormApplication;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.ListBaseActivity;
import com.seldelio.forum.mode.AddressBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.utils.LogByForum;
import com.seldelio.forum.utils.UpdateUserWrap;
import com.seldelio.forum.view.library.PullToRefreshBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateUserAddressActivity extends ListBaseActivity {

    /**
     * Depth of this screen, starting at 1. It is sent as the query level and compared with 4 to
     * decide whether entries drill down further.
     */
    private int level=1;
    private String parentCode;
    private AddressBean addressBean;
    /**
     * Name of the entry last tapped on this screen; the confirm handler reads it from every
     * registered instance to build the address string.
     */
    public String strAddress;
    private ImageView preImage;



    @Override
    public void findView() {
        super.findView();
        // Adding here and removing in onDestroy keeps the list to the screens of the current
        // drill-down, in the order they were opened.
        FormApplication.activities.add(this);
        title.setText("选择所在城市");

        containList = (RelativeLayout) findViewById(R.id.containList);
        rightText.setText("确定");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is read before the loop because each pass removes index 0 and shrinks
                // the list. For example, screens picked "A", "B", "C" give "A-B-C-", and
                // deleteCharAt drops the trailing dash to leave "A-B-C". This screen is in the
                // list too, so it finishes itself as well.
                int count = FormApplication.activities.size();
                StringBuffer sb=new StringBuffer();
                for (int i = 0; i < count; i++) {
                    UpdateUserAddressActivity activity = FormApplication.activities.remove(0);
                    sb.append(activity.strAddress+"-");
                    if (!activity.isFinishing()) {
                        activity.finish();
                        LogByForum.i("finish");
                    }
                }
                sb.deleteCharAt(sb.length()-1);

                UserBean userBean=UserBean.getLocalInstance(getApplicationContext());
                userBean.getBody().getAccount_info().setAddress(sb.toString());
                UserBean.setLocalInstance(getApplicationContext(),userBean);

                HashMap<String,String> hashMap=new HashMap<>();
                hashMap.put("fields[area_code]","true");
                // The area code comes from the tag set on this screen's rightText when an entry
                // was checked. Only the final pick's code is sent, while the address text carries
                // every level's name.
                hashMap.put("form[area_code]",rightText.getTag(R.id.ViewTag_UUID)+"");
                UpdateUserWrap.updateUser(hashMap,UpdateUserAddressActivity.this,userBean,false);
            }
        });

    }

    @Override
    public ArrayList getListData() {
        return addressBean.getBody().getAreas().getEntries();
    }

    @Override
    public void loadListSuccess(Object object) {
        addressBean = (AddressBean) object;
        initRecyclerView();
        containList.removeAllViews();
        containList.addView(refreshingListView);
    }

    @Override
    public int getTotal() {
        return 0;
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        // Pull-to-refresh is off; each screen shows only the one page requested, with per_page set
        // to 500.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    public void loadListFailure(Object failureObject) {
        // The container holds either the list or this error view; both paths clear it first so the
        // two never stack.
        containList.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containList.addView(getLoadErrorView((String) failureObject), params);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_update_user_address;
    }

    @Override
    protected View getItemView(int position) {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_address_text, null);
    }

    @Override
    protected void bindView(View view, int position) {
        AddressBean.EntriesBean entriesBean = addressBean.getBody().getAreas().getEntries().get(position);
        TextView address = (TextView) view.findViewById(R.id.address_text);
        final ImageView addressIcon = (ImageView) view.findViewById(R.id.address_icon);
        address.setText(entriesBean.getName());

        // The arrow follows the same rule as the click handler below: levels 1 to 3 can drill into
        // "CN" entries, and level 4 never does.
        if (entriesBean.getCountry_code().equals("CN")&& level<4 ) {
            addressIcon.setVisibility(View.VISIBLE);
            addressIcon.setImageResource(R.mipmap.nav_icon_rightarraw);
        } else {
            addressIcon.setVisibility(View.GONE);
        }

        view.setTag(R.id.ViewTag_Position, position);
        view.setTag(R.id.ViewTag_UUID, entriesBean.getCode());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = Integer.valueOf(v.getTag(R.id.ViewTag_Position) + "");
                String code = addressBean.getBody().getAreas().getEntries().get(p).getCountry_code();
                strAddress=addressBean.getBody().getAreas().getEntries().get(p).getName();
                if (code.equals("CN") && level<4) {
                    Intent intent = new Intent(getApplicationContext(), UpdateUserAddressActivity.class);
                    intent.putExtra("level", level + 1);
                    intent.putExtra("parentCode", v.getTag(R.id.ViewTag_UUID) + "");
                    startActivity(intent);
                } else {
                    // preImage remembers the icon checked last on this screen; hiding it first
                    // keeps a single check visible when the user changes the pick.
                    if (preImage!=null){
                        preImage.setVisibility(View.GONE);
                    }
                    preImage=addressIcon;
                    addressIcon.setVisibility(View.VISIBLE);
                    addressIcon.setImageResource(R.mipmap.common_checkbox_checked);
                    // The chosen code rides on rightText's tag until the confirm handler reads it.
                    rightText.setTag(R.id.ViewTag_UUID,addressBean.getBody().getAreas().getEntries().get(p).getCode());
                    rightText.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.baseUrl + "basic_info/areas/list.json";
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("query[level_value]", level + "");
        // On the first screen this is an empty string, because initData replaces a missing extra
        // with "".
        hashMap.put("query[parent_code]",parentCode);
        hashMap.put("query[page]", "1");
        hashMap.put("query[per_page]", "500");
        return hashMap;
    }

    @Override
    public Type getParseRequestType() {
        return AddressBean.class;
    }

    @Override
    public int getHttpRequestType() {
        return HttpByGet;
    }

    @Override
    public void initData() {
        super.initData();
        // The extras must be read before loadData(), because getRequestBodyMap builds the query
        // from level and parentCode.
        level=  getIntent().getIntExtra("level", 1);
        parentCode=getIntent().getStringExtra("parentCode")==null?"":getIntent().getStringExtra("parentCode");

        loadData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing this instance keeps screens closed with Back out of the list that the confirm
        // handler walks.
        FormApplication.activities.remove(this);
    }
}
