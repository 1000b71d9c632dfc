/*
 * Lets the user edit one text field of the locally stored profile, picked by the "flag" intent
 * extra: 1 edits the title shown as the personal signature, 2 edits the introduction. findView
 * fills the EditText from the local UserBean and wires the commit button to update(), which hands
 * the new text to UpdateUserWrap.updateUser.
 */
package com.seldelio.forum.activity.userguide;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seldelio.forum.R;
import com.seldelio.forum.activity.base.BaseTopActivity;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.utils.UpdateUserWrap;

import java.util.HashMap;

public class SignatureActivity extends BaseTopActivity implements View.OnClickListener {
    private EditText editText;
    private Button commitBtn;


    @Override
    public void initData() {

        super.findView();

    }

    @Override
    public void findView() {
        super.findView();

        editText = (EditText) findViewById(R.id.editText1);
        commitBtn = (Button) findViewById(R.id.commitBtn);
        // A flag other than 1 or 2 leaves the title and field untouched, and update() then passes
        // an empty form.
        if (getIntent().getIntExtra("flag", 0) == 1) {
            title.setText("个性签名");
            // An empty stored value shows the field's label as a hint instead, so the user starts
            // with a blank box.
            if(!TextUtils.isEmpty(UserBean.getLocalInstance(getApplicationContext()).getBody().getAccount_info().getTitle())) {
                editText.setText(UserBean.getLocalInstance(getApplicationContext()).getBody().getAccount_info().getTitle());
            }else {
                editText.setHint("个性签名");
            }
        } else if (getIntent().getIntExtra("flag", 0) == 2) {
            title.setText("简介");
            if(!TextUtils.isEmpty(UserBean.getLocalInstance(getApplicationContext()).getBody().getAccount_info().getIntroduction())) {
                editText.setText(UserBean.getLocalInstance(getApplicationContext()).getBody().getAccount_info().getIntroduction());
            }else {
                editText.setHint("简介");
            }
        }

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    private void update() {
        UserBean userBean=UserBean.getLocalInstance(getApplicationContext());
        HashMap<String, String> body = new HashMap<>();
        // Each mode pairs a "fields[...]" entry set to "true" with the "form[...]" value of the
        // same name. The local bean is changed before the call, so the userBean passed to
        // updateUser already carries the new text.
        if(getIntent().getIntExtra("flag", 0) == 1) {
            body.put("fields[title]", "true");
            body.put("form[title]", editText.getText().toString());
            userBean.getBody().getAccount_info().setTitle(editText.getText().toString());
        } else if(getIntent().getIntExtra("flag", 0) == 2) {
            body.put("fields[introduction]", "true");
            body.put("form[introduction]", editText.getText().toString());
            userBean.getBody().getAccount_info().setIntroduction(editText.getText().toString());
        }
        UpdateUserWrap.updateUser(body, SignatureActivity.this, userBean);
    }


    @Override
    public int getContentView() {
        return R.layout.acitivity_signature;
    }
}
