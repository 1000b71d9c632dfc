/*
 * Shows the signed-in user's profile. It reads the locally stored UserBean, fills each row's text
 * from it, and refills on every onResume so that edits saved while another screen was in front
 * appear on return. Row taps either start an edit activity or, for gender, open a two-item popup
 * whose choice is sent through UpdateUserWrap. Avatar changes go through the base class's image
 * hooks: toImageView opens a progress dialog kept in a field, and toBitmap shows the new picture,
 * stores its path on the local UserBean and dismisses that same dialog.
 */
package com.seldelio.forum.activity.userguide;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseTopUpdateImageActivity;
import com.seldelio.forum.localalbum.LocalAlbum;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.utils.UpdateUserWrap;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.popup.CommonPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**用户详情
 *
 */
public class MineAcivity extends BaseTopUpdateImageActivity implements View.OnClickListener {

    private RelativeLayout head_rl;
    private RelativeLayout name_rl;
    private RelativeLayout work_rl;
    private RelativeLayout education_rl;
    private RelativeLayout contacts_rl;
    private RelativeLayout gender_rl;
    private RelativeLayout birthday_rl;
    private RelativeLayout seatof_rl;
    private RelativeLayout autograph_rl;
    private RelativeLayout briefing_rl;
    private SimpleDraweeView header_iv;
    private TextView nickname;
    private TextView work_name;
    private TextView education_name;
    private TextView gender_name;
    private TextView birthday;
    private TextView address;
    private TextView autograph;
    private TextView briefing;
    /**
     * Reloaded from local storage on each initData call, and passed to UpdateUserWrap when the
     * gender changes.
     */
    private UserBean userBean;
    /**
     * Rebuilt on every gender tap; selectGender dismisses it once a choice is made.
     */
    private CommonPopupWindow popupWindow;
    /**
     * Created in toImageView and dismissed in toBitmap, so the two avatar hooks share it.
     */
    private ProgressDialog progressDialog;


    /**
     * Fills each row from the locally saved UserBean. When a row's source value is null the row's
     * text is not touched, so whatever it showed before stays on screen.
     */
    @Override
    public void initData() {
        super.initData();
        userBean = UserBean.getLocalInstance(getApplicationContext());
        // A null normal avatar URL falls back to the bundled default_avatar image, which Fresco
        // loads through a local-resource URI built from its resource id.
        if (userBean.getBody().getAccount().getAvatar().getNormal()!=null){
            header_iv.setImageURI(userBean.getBody().getAccount().getAvatar().getNormal());
        }else {
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(R.mipmap.default_avatar))
                    .build();
            header_iv.setImageURI(uri);
        }
        nickname.setText(userBean.getBody().getAccount().getNick_name());
        if (userBean.getBody().getAccount_info().getJob_info()!=null){
            // Profession and agency are joined with no separator, and each part goes through
            // getStrByNull first.
            work_name.setText(StringUtils.getStrByNull(userBean.getBody().getAccount_info().getJob_info().getProfession_name())+
                    StringUtils.getStrByNull( userBean.getBody().getAccount_info().getJob_info().getAgency_name()));
        }
        if (userBean.getBody().getAccount_info().getEducation_info()!=null){
            education_name.setText(StringUtils.getStrByNull(userBean.getBody().getAccount_info().getEducation_info().getProfession_name())+
                    StringUtils.getStrByNull( userBean.getBody().getAccount_info().getEducation_info().getAgency_name()));
        }
        if (userBean.getBody().getAccount_info().getGender()!=null){
            gender_name.setText(userBean.getBody().getAccount_info().getGender().getDescription());
        }
        UserBean.BirthdayBean birthdayBean = userBean.getBody().getAccount_info().getBirthday();
        if (birthdayBean!=null){
            // A birthday type key of "lunar" uses the lunar fields and ends the day with 日; any
            // other key uses the solar fields and ends it with 号. Both forms add the visibility
            // description in parentheses, as in <year>年<month>月<day>号(<visibility>).
            if ("lunar".equals(birthdayBean.getType().getKey())){
                birthday.setText(StringUtils.getStrByNullBirthday(birthdayBean.getLunar_year())+"年"+StringUtils.getStrByNullBirthday(birthdayBean.getLunar_month())+"月"+
                        StringUtils.getStrByNullBirthday(birthdayBean.getLunar_day())+"日("+birthdayBean.getVisibility().getDescription()+")");
            }else {
                birthday.setText(StringUtils.getStrByNullBirthday(birthdayBean.getYear())+"年"+StringUtils.getStrByNullBirthday(birthdayBean.getMonth())+"月"+
                        StringUtils.getStrByNullBirthday(birthdayBean.getDay())+"号("+birthdayBean.getVisibility().getDescription()+")");
            }

        }
        // A free-text address takes priority. The area names are joined only when the address is
        // null and the area list is non-empty.
        if (userBean.getBody().getAccount_info().getAddress()!=null){
            address.setText(userBean.getBody().getAccount_info().getAddress());
        }else if (userBean.getBody().getAccount_info().getAreas()!=null&&userBean.getBody().getAccount_info().getAreas().size()>0){
            ArrayList<UserBean.AreasListBean> listAreas = userBean.getBody().getAccount_info().getAreas();
            StringBuffer sb = new StringBuffer();
            for (int i=0;i<listAreas.size();i++){
                sb.append(listAreas.get(i).getName()+"-");
            }
            // Removes the trailing dash the loop leaves behind, so areas A and B build "A-B-" and
            // then "A-B". The size>0 check guarantees there is at least one character to delete.
            sb.deleteCharAt(sb.length()-1);
            address.setText(sb.toString());
        }
        String text = StringUtils.getStrByNull(userBean.getBody().getAccount_info().getTitle());
        // Texts longer than 15 chars are cut to their first 15 plus "...", so a 20-char signature
        // shows 15 chars and the ellipsis; shorter texts are shown whole. The introduction below
        // uses the same rule.
        if (text.length()>15){
            autograph.setText(text.substring(0,15)+"...");
        }else {
            autograph.setText(text);
        }

        text = StringUtils.getStrByNull(userBean.getBody().getAccount_info().getIntroduction());
        if (text.length()>15){
            briefing.setText(text.substring(0,15)+"...");
        }else {
            briefing.setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling initData here also runs it on first show, after findView has bound the views it
        // writes to.
        initData();
    }

    @Override
    public void findView() {
        super.findView();
        head_rl = (RelativeLayout) findViewById(R.id.head_rl);
        name_rl = (RelativeLayout) findViewById(R.id.name_rl);
        work_rl = (RelativeLayout) findViewById(R.id.work_rl);
        education_rl = (RelativeLayout) findViewById(R.id.education_rl);
        contacts_rl = (RelativeLayout) findViewById(R.id.contacts_rl);
        // The gender row and its label use the layout ids gay_rl and gay_name, and onClick matches
        // the same row id.
        gender_rl = (RelativeLayout) findViewById(R.id.gay_rl);
        birthday_rl = (RelativeLayout) findViewById(R.id.birthday_rl);
        seatof_rl = (RelativeLayout) findViewById(R.id.seatof_rl);
        autograph_rl = (RelativeLayout) findViewById(R.id.autograph_rl);
        briefing_rl = (RelativeLayout) findViewById(R.id.briefing_rl);
        header_iv = (SimpleDraweeView) findViewById(R.id.header_iv);
        nickname = (TextView) findViewById(R.id.nickname);
        work_name = (TextView) findViewById(R.id.work_name);
        education_name = (TextView) findViewById(R.id.education_name);
        gender_name = (TextView) findViewById(R.id.gay_name);
        birthday = (TextView) findViewById(R.id.birthday);
        address = (TextView) findViewById(R.id.address);
        autograph = (TextView) findViewById(R.id.autograph);
        briefing = (TextView) findViewById(R.id.briefing);
        head_rl.setOnClickListener(this);
        name_rl.setOnClickListener(this);
        work_rl.setOnClickListener(this);
        education_rl.setOnClickListener(this);
        contacts_rl.setOnClickListener(this);
        gender_rl.setOnClickListener(this);
        birthday_rl.setOnClickListener(this);
        seatof_rl.setOnClickListener(this);
        autograph_rl.setOnClickListener(this);
        briefing_rl.setOnClickListener(this);
        // title is a view provided by the base activity.
        title.setText("个人信息");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_login_user_details;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_rl://头像
                showSelectImage();
                break;
            case R.id.work_rl://工作
                Intent work_intent = new Intent(this,WorkEducationActivity.class);
                // Work and education open the same activity and differ only in the string "flag"
                // extra.
                work_intent.putExtra("flag","work");
                startActivity(work_intent);
                break;
            case R.id.education_rl://学历
                Intent education_intent  = new Intent(this,WorkEducationActivity.class);
                education_intent.putExtra("flag","education");
                startActivity(education_intent);
                break;
            case R.id.contacts_rl://联系方式
                Intent intent = new Intent(this,ContactsActivity.class);
                startActivity(intent);
                break;
            case R.id.gay_rl://性别
                showGenderPopupWindow();
                break;
            case R.id.birthday_rl://生日
                Intent birthday_intent = new Intent(this,SetBirthdayActivity.class);
                startActivity(birthday_intent);
                break;
            case R.id.seatof_rl://所在地
                Intent seatof_intent = new Intent(this,UpdateUserAddressActivity.class);
                startActivity(seatof_intent);
                break;
            case R.id.autograph_rl://个性签名
                Intent autograph_intent = new Intent(this,SignatureActivity.class);
                // Signature and introduction share SignatureActivity; here the flag is an int, 1
                // for signature and 2 for introduction.
                autograph_intent.putExtra("flag",1);
                startActivity(autograph_intent);
                break;
            case R.id.briefing_rl://个人简介
                Intent brief_intent = new Intent(this,SignatureActivity.class);
                brief_intent.putExtra("flag",2);
                startActivity(brief_intent);
                break;
        }
    }

    /**
     * Builds a new popup on every call and anchors it at the bottom centre of rootView, with item
     * taps going to selectGender.
     */
    private void showGenderPopupWindow() {
        // The order of these items is the index read by selectGender; keep both in step.
        ArrayList<ListItemBean> list = new ArrayList<>();
        list.add(new ListItemBean("男",null));
        list.add(new ListItemBean("女",null));
        popupWindow = new CommonPopupWindow(getApplicationContext(),selectGender,list);
        popupWindow.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }
    private View.OnClickListener selectGender = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag index follows the order of the list built in showGenderPopupWindow, so 0 means
            // "男"/male and any other index means "女"/female. Reordering that list swaps the
            // genders sent.
            int index = Integer.valueOf(view.getTag(R.id.ViewTag_Index)+"");
            if (popupWindow!=null){
                popupWindow.dismiss();
            }
            // The request carries the new value under form[gender_key] together with
            // fields[gender_key]=true. The label is updated at once and does not wait for the
            // request to finish.
            HashMap<String,String> body = new HashMap<>();
            if (index==0){
                body.put("form[gender_key]","male");
                gender_name.setText("男");
            }else{
                body.put("form[gender_key]","female");
                gender_name.setText("女");
            }
            body.put("fields[gender_key]","true");
            UpdateUserWrap.updateUser(body, MineAcivity.this,userBean,false);
        }
    };

    @Override
    protected void toBitmap(final Bitmap bitmap, final String imagePath) {
        // Posts the work to the UI thread, so the view and dialog updates run there whichever
        // thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                header_iv.setImageBitmap(bitmap);
                // Loads a fresh bean from local storage, sets the picked path as the temporary
                // head and saves it back. The userBean field is not changed here.
                UserBean userBean = UserBean.getLocalInstance(getApplicationContext());
                userBean.getBody().getAccount().setTempHead(imagePath);
                UserBean.setLocalInstance(getApplicationContext(),userBean);
                DialogContainerUtils.dismissProgressDialog(progressDialog);
            }
        });
    }

    @Override
    protected void toImageView(View imageView) {
        super.toImageView(imageView);
        // Makes a new dialog on each call and stores it in the field that toBitmap later
        // dismisses.
        progressDialog = DialogContainerUtils.createProgressDialog(this,"请稍后, 正在上传头像");
        DialogContainerUtils.showProgressDialog(progressDialog);
    }

    @Override
    protected boolean isCropBitmap() {
        // Always returns true, the base class's option to crop the picked image.
        return true;
    }

    @Override
    protected HashMap<String, String> getUpdateHashMapBody() {
        HashMap<String, String> body = new HashMap<>();
        // The upload body names the file avatar.jpg under form[avatar_file].
        body.put("form[avatar_file]","avatar.jpg");
        return body;
    }

    @Override
    protected void pickPhotoFromGallery() {
        // Runtime permission checks exist only from API 23; older versions grant storage access at
        // install, so they go straight to the album.
        if (Build.VERSION.SDK_INT>=23){
            int hasStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // Without the read permission, this asks for it with REQUEST_READ_STORAGE and
                // returns without opening the album.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_READ_STORAGE);
                return;
            }
        }
        Intent intent = new Intent(MineAcivity.this, LocalAlbum.class);
        intent.putExtra("Single", true);
        // REQUEST_ALBUM marks the album result, and "Single" is passed as true.
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected String getUpdateImageUrl() {
        // Relative endpoint path for the avatar upload, returned to the base class along with the
        // body from getUpdateHashMapBody.
        return "account/avatars/create.json";
    }
}
