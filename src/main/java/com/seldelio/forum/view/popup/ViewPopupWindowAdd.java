/*
 * Popup with a post action and a once-a-day sign-in action. Post opens PostedActivity and
 * dismisses. Sign-in compares getDay() with the int stored by UserInfoPreUtil; if they differ, a
 * click posts a check-in request and dismisses. On success the date is saved and a message to the
 * handler shows a toast and sets the label to signed in.
 */
package com.seldelio.forum.view.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.posts.PostedActivity;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.util.Calendar;

public class ViewPopupWindowAdd extends PopupWindow{

    private TextView posted;
    private TextView signin;
    /**
     * Kept for signIn and the handler, which run after init has returned.
     */
    private Context context;

    public ViewPopupWindowAdd(Context context){
        super(context);
        this.context = context;
        init(context);
    }

    private void init(final Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.view_popup_add,null);
        posted = (TextView) view.findViewById(R.id.Posted);
        signin = (TextView) view.findViewById(R.id.Signin);
        posted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostedActivity.class);
                // Lets startActivity work when the context passed in is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dismiss();
            }
        });
        // Sign-in state compares today's date (as yyyyMMdd) with the stored value. The label
        // is set once here and changes later only through the handler.
        if (getDay() == UserInfoPreUtil.getInstance(context).getSignIn()){
            signin.setText("已签到");
        }else {
            signin.setText("未签到");
        }
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When today is already stored the click does nothing and the popup stays open.
                if (getDay() != UserInfoPreUtil.getInstance(context).getSignIn()){
                    signIn();
                    dismiss();
                }
            }
        });
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popup_anim);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    private void signIn() {
        CommonRequest commonRequest = new CommonRequest(context);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // Stores the date on success, for example 20261215 on 15 December 2026.
                UserInfoPreUtil.getInstance(context).setSignIn(getDay());
                // The label and toast change through the handler, which runs handleMessage on the
                // thread that built the popup, not on the thread delivering the callback.
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void loadFailure(String msg) {

            }
        },null , "account/checkins/create.json");
    }

    /**
     * The message carries no data; every message shows the toast and sets the label, whatever it
     * held.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, "签到成功", Toast.LENGTH_LONG).show();
            signin.setText("已签到");
        }
    };

    /**
     * Today's date as yyyyMMdd from the default-locale calendar in the device's time zone, so the
     * same day number of another month or year does not count as today.
     */
    private int getDay(){
        Calendar calendar = Calendar.getInstance();
       // Calendar.MONTH counts from zero, hence the +1 before shifting the month into the middle
       // two digits.
       return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
