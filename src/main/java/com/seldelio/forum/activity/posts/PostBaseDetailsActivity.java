/*
 * Base for post detail screens that carry a comment bar. findView adds the input field, send
 * button, image and root layout to the inherited list setup, and commitComment posts the typed
 * text as a comment through CommonRequest. Subclasses supply the reply target through getReplyUuid
 * and react to a posted comment through commitCommentSuccess. They call showKeyboard and
 * hideKeyboard around the input field.
 */
package com.seldelio.forum.activity.posts;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.ListBaseActivity;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.IMMListenerRelative;

import java.util.HashMap;

public abstract class PostBaseDetailsActivity extends ListBaseActivity {

    protected EditText editMsg;

    protected Button sendMsg;

    protected IMMListenerRelative rootView;

    /**
     * Shared request helper, built at the start of findView and used by commitComment.
     */
    protected CommonRequest commonRequest;

    protected RelativeLayout sendMsgRl;


    protected ImageView image;


    protected ProgressDialog progressDialog;

    protected int positionCurrent;

    @Override
    public void findView() {
        commonRequest=new CommonRequest(getApplicationContext());
        super.findView();
        editMsg = (EditText) findViewById(R.id.editMsg);
        sendMsg = (Button) findViewById(R.id.sendMsg);
        image = (ImageView) findViewById(R.id.image);
        rootView = (IMMListenerRelative) findViewById(R.id.rootView);
        sendMsgRl = (RelativeLayout) findViewById(R.id.sendMsgRl);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Hook for the UUID sent as form[reply_uuid]; subclasses override it to name what the comment
     * replies to.
     */
    protected String getReplyUuid(){
        return ("");
    }

    /**
     * referUuid is optional: when it is null, no form[refer_comment_uuid] field is sent. The
     * dialog shown here is the progressDialog field, which this class never assigns itself.
     */
    protected void commitComment(final String referUuid,String messageText){
        DialogContainerUtils.showProgressDialog(progressDialog);
        HashMap<String,String> body = new HashMap<>();
        body.put("form[reply_uuid]",getReplyUuid());
        body.put("form[format_key]","plain");
        body.put("form[content_value]",messageText);
        if (referUuid!=null){
            body.put("form[refer_comment_uuid]", referUuid);
        }

        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object object) {
                // Both callbacks move onto the UI thread because they touch views and show toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The subclass hook runs first, then the dialog closes, the input is
                        // cleared and the keyboard is hidden.
                        commitCommentSuccess();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        Toast.makeText(getApplicationContext(),"回复成功",Toast.LENGTH_SHORT).show();
                        editMsg.setText("");
                        hideKeyboard();
                    }
                });

            }

            @Override
            public void loadFailure(final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the typed text stays in editMsg, so the user can send it
                        // again.
                        Toast.makeText(getApplicationContext(),errorMessage,Toast.LENGTH_LONG).show();
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });

            }
        },null,"post/comments/create.json", body);
    }

    /**
     * Empty hook, called on the UI thread after a comment is posted and before the dialog is
     * dismissed.
     */
    protected void commitCommentSuccess(){

    }

    protected void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it open, so a call while
        // the keyboard is up hides it; focus then moves to editMsg.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        editMsg.requestFocus();
    }

    protected void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from whichever view has focus in this activity at the time of the
        // call.
        imm.hideSoftInputFromWindow(PostBaseDetailsActivity.this.getCurrentFocus()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
