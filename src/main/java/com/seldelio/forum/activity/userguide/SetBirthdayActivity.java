/*
 * Edits the user's birthday date, its calendar type (solar or lunar) and who may see it, then
 * submits these as a profile update. findView loads the locally stored UserBean and wires the
 * rows, and initData shows the stored date and marks the stored type and visibility. The selected
 * type and visibility exist only as which check images are visible, and the submit handler reads
 * them back from those images. A day picked on the popup calendar is kept in pickedDay and
 * converted into mYear, mMonth and mDay for the current type. It is converted again whenever the
 * type is switched.
 */
package com.seldelio.forum.activity.userguide;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.utils.ChineseCalendarTwo;
import com.seldelio.forum.utils.StringUtils;
import com.seldelio.forum.utils.UpdateUserWrap;
import com.seldelio.forum.view.ViewCalendar;

import java.util.HashMap;

public class SetBirthdayActivity extends BaseTopActivity implements View.OnClickListener{
    private RelativeLayout birthday_rl;
    private TextView birthday;
    private PopupWindow popupWindow;
    private ImageView solarImage;
    private ImageView lunarImage;
    private ImageView publicImage;
    private ImageView followImage;
    private ImageView privateImage;
    private UserBean userBean;
    private RelativeLayout GMT_rl;
    private RelativeLayout lunar_rl;
    private RelativeLayout public_rl;
    private RelativeLayout follow_rl;
    private RelativeLayout private_rl;
    private Button commitBtn;
    /**
     * The date fields to submit, expressed in the selected calendar. They stay null until a day is
     * picked, so a submit without a pick sends only the type and visibility.
     */
    private String mYear;
    private String mMonth;
    private String mDay;
    /** The solar day last picked on the calendar, so a type switch can convert it again. */
    private int[] pickedDay;
    /**
     * A type key of lunar shows the lunar fields ending in 日 and selects lunar. Any other key
     * shows the solar fields ending in 号 and selects solar.
     */
    @Override
    public void initData() {
        super.initData();
        UserBean.BirthdayBean birthdayBean = userBean.getBody().getAccount_info().getBirthday();
        if("lunar".equals(userBean.getBody().getAccount_info().getBirthday().getType().getKey())){
            birthday.setText(StringUtils.getStrByNullBirthday(birthdayBean.getLunar_year()) + "年" + StringUtils.getStrByNullBirthday(birthdayBean.getLunar_month()) + "月" + StringUtils.getStrByNullBirthday(birthdayBean.getLunar_day()) + "日");
            solarImage.setVisibility(View.INVISIBLE);
            lunarImage.setVisibility(View.VISIBLE);
        }else{
            birthday.setText(StringUtils.getStrByNullBirthday(birthdayBean.getYear()) + "年" + StringUtils.getStrByNullBirthday(birthdayBean.getMonth()) + "月" + StringUtils.getStrByNullBirthday(birthdayBean.getDay())+ "号");
            solarImage.setVisibility(View.VISIBLE);
            lunarImage.setVisibility(View.INVISIBLE);

        }



        UserBean.VisibilityBean visibilityBean = userBean.getBody().getAccount_info().getBirthday().getVisibility();

        // Only default, followed and private select an image. Any other key leaves the three
        // images as the layout set them.
        if (visibilityBean.getKey().equals("default")) {
            publicImage.setVisibility(View.VISIBLE);
            followImage.setVisibility(View.INVISIBLE);
            privateImage.setVisibility(View.INVISIBLE);

        } else if (visibilityBean.getKey().equals("followed")) {
            publicImage.setVisibility(View.INVISIBLE);
            followImage.setVisibility(View.VISIBLE);
            privateImage.setVisibility(View.INVISIBLE);

        } else if (visibilityBean.getKey().equals("private")) {
            publicImage.setVisibility(View.INVISIBLE);
            followImage.setVisibility(View.INVISIBLE);
            privateImage.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void findView() {
        super.findView();
        // userBean is loaded here and read by initData without a null check, so findView has to
        // run first.
        userBean = UserBean.getLocalInstance(getApplicationContext());
        birthday_rl =(RelativeLayout)findViewById(R.id.birthday_rl);
        GMT_rl = (RelativeLayout)findViewById(R.id.GMT_rl);
        lunar_rl = (RelativeLayout)findViewById(R.id.lunar_rl);
        public_rl = (RelativeLayout)findViewById(R.id.public_rl);
        follow_rl = (RelativeLayout)findViewById(R.id.follow_rl);
        private_rl = (RelativeLayout)findViewById(R.id.private_rl);
        birthday = (TextView)findViewById(R.id.birthday);
        solarImage = (ImageView)findViewById(R.id.dayImage1);
        lunarImage = (ImageView)findViewById(R.id.dayImage2);
        publicImage = (ImageView)findViewById(R.id.image1);
        followImage = (ImageView)findViewById(R.id.image2);
        privateImage = (ImageView)findViewById(R.id.image3);
        commitBtn = (Button)findViewById(R.id.commitBtn);
        GMT_rl.setOnClickListener(this);
        lunar_rl.setOnClickListener(this);
        public_rl.setOnClickListener(this);
        follow_rl.setOnClickListener(this);
        private_rl.setOnClickListener(this);
        birthday_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate();
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("fields[birthday]", "true");
                // solarImage and lunarImage act as a radio pair: solarImage visible means solar
                // ("default"), anything else means lunar.
                if(solarImage.getVisibility() == View.VISIBLE){
                    map.put("form[birthday_type_key]", "default");
                }else{
                    map.put("form[birthday_type_key]", "lunar");
                }
                // If none of the three images is visible, no visibility key is put in the form.
                if(publicImage.getVisibility() == View.VISIBLE){
                    map.put("form[birthday_visibility_key]", "default");
                }else if(followImage.getVisibility() == View.VISIBLE){
                    map.put("form[birthday_visibility_key]", "followed");
                }else if (privateImage.getVisibility() == View.VISIBLE){
                    map.put("form[birthday_visibility_key]", "private");
                }
                // Year, month and day are sent together or not at all, and only a day pick sets
                // them.
                if(mYear != null &&mMonth !=null && mDay !=null){
                    map.put("form[birthday_year]", mYear);
                    map.put("form[birthday_month]", mMonth);
                    map.put("form[birthday_day]", mDay);
                }
                UpdateUserWrap.updateUser(map, SetBirthdayActivity.this, userBean, true);
            }
        });

        title.setText("设置生日");
    }

    private void showDate() {
        // The calendar popup is built once and reused. Its listener checks solarImage at tap time,
        // so it uses the type selected at that moment.
        if (popupWindow == null) {
            // The popup is created on the first call and reused afterwards.
            ViewCalendar contentView = new ViewCalendar(this);
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setAnimationStyle(R.style.popup_anim);
            contentView.setDayClickListener(new ViewCalendar.OnDayClickListener() {
                @Override
                public void onDayClick(int year, int month, int day) {
                    popupWindow.dismiss();
                    pickedDay = new int[]{year, month, day};
                    // Conversion happens here, at pick time and again when the type is switched
                    // afterwards. A solar pick is stored as is, and a lunar selection stores the
                    // converted lunar date.
                    if (solarImage.getVisibility() == View.VISIBLE) {
                        // The solar text and fields use the numbers exactly as ViewCalendar
                        // reports them.
                        birthday.setText(year + "年" + (month) + "月" + day+"号");
                        mYear = "" + year;
                        mMonth="" + month;
                        mDay="" + day;
                    } else {
                        int[] lunar = ChineseCalendarTwo.solarToLunar(year, month, day);
                        // The lunar month and day act as 1-based indexes into the name arrays. For
                        // example, lunar month 1, day 15 reads lunarMonth[0] and lunarDay[14].
                        birthday.setText(lunar[0] + "" + "年" + ChineseCalendarTwo.lunarMonth[lunar[1] - 1] + ChineseCalendarTwo.lunarDay[lunar[2] - 1]);
                        mYear = "" + lunar[0];
                        mMonth="" + lunar[1];
                        mDay="" + lunar[2];
                    }
                }
            });
        }
        popupWindow.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_set_birthday;
    }

    /**
     * The public, follow and private rows form one radio group through publicImage, followImage and
     * privateImage. GMT_rl and lunar_rl form the type pair.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.public_rl:
                publicImage.setVisibility(View.VISIBLE);
                followImage.setVisibility(View.INVISIBLE);
                privateImage.setVisibility(View.INVISIBLE);
                break;
            case R.id.private_rl:
                publicImage.setVisibility(View.INVISIBLE);
                followImage.setVisibility(View.INVISIBLE);
                privateImage.setVisibility(View.VISIBLE);
                break;
            case R.id.GMT_rl:
                solarImage.setVisibility(View.VISIBLE);
                lunarImage.setVisibility(View.INVISIBLE);
                // Replaying the stored pick through the calendar's own listener rewrites the text
                // and mYear, mMonth and mDay for the new type. For example, a pick of 2000, 2, 5
                // switched to lunar stores the converted lunar date, and switching back restores
                // 2000, 2, 5, since pickedDay keeps the solar day. pickedDay is set only inside
                // that listener, so popupWindow exists whenever pickedDay is non-null.
                if (pickedDay != null) {
                    ((ViewCalendar) popupWindow.getContentView()).getDayClickListener().onDayClick(pickedDay[0], pickedDay[1], pickedDay[2]);
                }
                break;
            case R.id.lunar_rl:
                solarImage.setVisibility(View.INVISIBLE);
                lunarImage.setVisibility(View.VISIBLE);
                // Uses the same replay as the solar row, now converting the stored solar day to
                // lunar.
                if (pickedDay != null) {
                    ((ViewCalendar) popupWindow.getContentView()).getDayClickListener().onDayClick(pickedDay[0], pickedDay[1], pickedDay[2]);
                }
                break;
            case R.id.follow_rl:
                publicImage.setVisibility(View.INVISIBLE);
                followImage.setVisibility(View.VISIBLE);
                privateImage.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
