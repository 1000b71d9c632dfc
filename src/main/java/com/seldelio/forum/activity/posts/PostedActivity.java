/*
 * Screen for writing a new post with a title, a body, attached images and a visibility choice.
 * toImageView adds each picked image's view to imageContainer and tags it with its path.
 * updateSuccess records the server UUID of each finished upload, toBitmap copies that UUID onto
 * the matching view, and deleteImageView removes only views whose UUID is known. commit sends the
 * post only once every view in imageContainer has an uploaded UUID; otherwise it shows a progress
 * dialog, and updateSuccess calls commit again when the counts match. The popup's choices come
 * back through onClick and set postPermission.
 */
package com.seldelio.forum.activity.posts;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.activity.base.BaseTopUpdateImageActivity;
import com.seldelio.forum.localalbum.LocalImageHelper;
import com.seldelio.forum.mode.PostCreateBean;
import com.seldelio.forum.mode.UpdateImageBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.LogByForum;
import com.seldelio.forum.view.DialogContainerUtils;
import com.seldelio.forum.view.popup.PostedSetPermissionPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostedActivity extends BaseTopUpdateImageActivity implements View.OnClickListener{

    private ImageView picSet;
    private ImageView addImage;
    private TextView pic_num_text;
    private TextView setTextView;
    private LinearLayout imageContainer;

    private TextView postTitle;
    private TextView content;

    /**
     * UUIDs of finished uploads, in the order they completed; commit joins them and compares their
     * count with the number of image views.
     */
    private ArrayList<String> uploadImageUuid=new ArrayList<>();
    /**
     * The uuid of the upload updateSuccess has just handled, for toBitmap.
     */
    private String lastUploadUuid;

    /**
     * Value sent as the visibility; it stays "default" until a popup choice changes it, and commit
     * maps "anonymity" to two fields.
     */
    private String postPermission="default";

    /**
     * Rebuilt on every tap of picSet or setTextView, with this activity as its click listener, so
     * onClick can dismiss it.
     */
    private PostedSetPermissionPopup permissionPopup;


    /**
     * Overridden with no body, so the inherited initData does not run for this screen.
     */
    @Override
    public void initData() {

    }

    @Override
    public void findView() {
        super.findView();
        picSet= (ImageView) findViewById(R.id.picSet);
        addImage= (ImageView) findViewById(R.id.addImage);
        pic_num_text= (TextView) findViewById(R.id.pic_num_text);
        setTextView= (TextView) findViewById(R.id.setTextView);
        imageContainer= (LinearLayout) findViewById(R.id.imageContainer);
        postTitle= (TextView) findViewById(R.id.postTitle);
        content= (TextView) findViewById(R.id.content);



        // picSet and setTextView open the same popup; after a choice, onClick hides picSet and
        // shows setTextView with the label.
        picSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionPopup=new PostedSetPermissionPopup(getApplicationContext(),PostedActivity.this);
                permissionPopup.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectImage();
            }
        });

        setTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionPopup=new PostedSetPermissionPopup(getApplicationContext(),PostedActivity.this);
                permissionPopup.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });


        // The counter stays hidden until the first image view is added.
        pic_num_text.setVisibility(View.GONE);



        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // title is inherited from the base activity; the right-hand text in the bar becomes the
        // send button.
        title.setText("发新帖");
        TextView send = (TextView) findViewById(R.id.rightText);
        send.setVisibility(View.VISIBLE);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }



    /**
     * Three gates run in order: checked items still held by LocalImageHelper, then a mismatch
     * between image views and uploaded UUIDs, and only then the post request.
     */
    private void commit(){
        LocalImageHelper localImageHelper=LocalImageHelper.getInstance(getApplicationContext());
        List<LocalImageHelper.LocalFile> checkList = localImageHelper.getCheckedItems();
        // While checked local images are pending, the upload dialog is shown and commit returns
        // without sending anything.
        if (checkList.size()>0){
            progressDialog= DialogContainerUtils.createProgressDialog(PostedActivity.this,"正在上传图片");
            DialogContainerUtils.showProgressDialog(progressDialog);
            return;
        }
        // For example, three image views with two UUIDs keep the dialog showing; when the third
        // upload reaches updateSuccess the counts become equal and commit runs again.
        if (imageContainer.getChildCount() != uploadImageUuid.size()) {
            progressDialog= DialogContainerUtils.createProgressDialog(PostedActivity.this,"正在上传图片");
            DialogContainerUtils.showProgressDialog(progressDialog);
            return;
        }

        HashMap<String,String> body=new HashMap<>();
        body.put("form[format_key]","plain");
        body.put("form[title]",postTitle.getText().toString());
        body.put("form[content_value]",content.getText().toString());

        // Joins the UUIDs with commas and drops the trailing one: ["a","b"] gives "a,b," and then
        // "a,b"; with no uploads nothing is appended and nothing is deleted.
        StringBuffer stringBuffer=new StringBuffer();
        for (int i=0;i<uploadImageUuid.size();i++){
            stringBuffer.append(uploadImageUuid.get(i)+",");
        }
        if (stringBuffer.length()>0){
            stringBuffer.deleteCharAt(stringBuffer.length()-1);
        }

        body.put("form[upload_image_uuids]", stringBuffer.toString());
        // Anonymous posts keep the default visibility and set the anonymity field instead; any
        // other choice is sent as the visibility itself.
        if (postPermission.equals("anonymity")) {
            body.put("form[visible_status_key]","default");
            body.put("form[anonymity_key]","private");
        }else{
            body.put("form[visible_status_key]", postPermission);
        }
        // A topic UUID passed in the starting intent is attached; a null or empty extra adds no
        // field.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("topic_uuid"))){
            body.put("form[topic_uuids]",getIntent().getStringExtra("topic_uuid"));
        }


        CommonRequest commonRequest=new CommonRequest(PostedActivity.this);

        // This replaces any upload dialog held in progressDialog, which updateSuccess dismisses
        // before it calls commit again.
        progressDialog = DialogContainerUtils.createProgressDialog(this);
        DialogContainerUtils.showProgressDialog(progressDialog);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PostCreateBean postCreateBean= (PostCreateBean) object;
                        // The success dialog is skipped if the activity is already finishing, but
                        // the progress dialog is still dismissed.
                        if (!isFinishing()) {
                            // The post UUID and the author's account UUID are passed on for the
                            // buttons of the success dialog.
                            showDialog(postCreateBean.getBody().getPost_record().getUuid(), postCreateBean.getBody().getPost_record().getAccount().getUuid());
                        }
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                    }
                });

            }

            @Override
            public void loadFailure(final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        Toast.makeText(getApplicationContext(),errorMessage,Toast.LENGTH_LONG).show();
                    }
                });


            }
        }, PostCreateBean.class, "post/records/create.json", body);

    }


    /**
     * Each button dismisses the dialog and finishes this screen; show_post opens
     * PostsDetailsActivity with the post UUID, and allPost opens MyThemeActivity with the account
     * UUID.
     */
    private void showDialog(final String postUuid, final String accountUuid){
        View dialogView = LayoutInflater.from(PostedActivity.this).inflate(R.layout.dialog_post_success, null);
        final Dialog dialog=new Dialog(PostedActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.show_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent=new Intent(getApplicationContext(),PostsDetailsActivity.class);
                intent.putExtra("uuid",postUuid);
                startActivity(intent);
                finish();

            }
        });

        dialogView.findViewById(R.id.allPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent=new Intent(getApplicationContext(),MyThemeActivity.class);
                intent.putExtra("uuid",accountUuid);
                startActivity(intent);
                finish();
            }
        });
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();

    }



    @Override
    protected void updateSuccess(Object object) {
        UpdateImageBean updateImageBean= (UpdateImageBean) object;
        // Each finished upload appends its UUID; toBitmap, which follows for the same upload,
        // tags the view of that image with it.
        uploadImageUuid.add(updateImageBean.getBody().getImage().getUuid());
        lastUploadUuid = updateImageBean.getBody().getImage().getUuid();
        LogByForum.i("updateSuccess : "+updateImageBean.getBody().getImage().getUuid());
        super.updateSuccess(updateImageBean);
        // A showing progressDialog with equal counts means a held-back commit can go ahead: the
        // dialog is closed and commit runs again on the UI thread.
        if(progressDialog!=null&&progressDialog.isShowing()&&imageContainer.getChildCount() == uploadImageUuid.size()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogContainerUtils.dismissProgressDialog(progressDialog);
                    commit();
                }
            });
        }
    }


    /**
     * The first view of this image without a UUID gets the UUID updateSuccess has just added,
     * whichever upload finishes first.
     */
    @Override
    protected void toBitmap(Bitmap bitmap, String imagePath) {
        super.toBitmap(bitmap, imagePath);
        for (int i=0;i<imageContainer.getChildCount();i++){
            View child=imageContainer.getChildAt(i);
            // The path is the receiver of equals, so a view whose path tag is null simply does not
            // match.
            if (imagePath.equals(child.getTag(R.id.ViewTag_Url))&&child.getTag(R.id.ViewTag_UUID)==null){
                child.setTag(R.id.ViewTag_UUID, lastUploadUuid);
                break;
            }
        }
    }

    @Override
    protected void toImageView(View imageView) {
        // camera_pic_path, an inherited field, is read after the inherited toImageView has run,
        // and its value becomes the view's path tag.
        super.toImageView(imageView);

        // The view keeps the path of its image, for toBitmap.
        imageView.setTag(R.id.ViewTag_Url, camera_pic_path);
        imageContainer.addView(imageView);
        pic_num_text.setVisibility(View.VISIBLE);
        // The counter shows the number of image views, whether uploaded or not.
        pic_num_text.setText(""+imageContainer.getChildCount());

    }

    @Override
    protected void deleteImageView(View imageView) {
        super.deleteImageView(imageView);
        // A view counts as uploaded only once toBitmap has tagged it with a UUID held in
        // uploadImageUuid; before that the view stays and a toast asks the user to wait.
        // super.deleteImageView runs in both cases.
        if (uploadImageUuid.contains(imageView.getTag(R.id.ViewTag_UUID))){
            imageContainer.removeView(imageView);
            pic_num_text.setText(""+imageContainer.getChildCount());
            if (imageContainer.getChildCount()==0){
                pic_num_text.setVisibility(View.GONE);
            }
            // Only the first matching UUID is removed, so the list count keeps pace with the
            // number of views, which commit compares.
            for(int i=0;i<uploadImageUuid.size();i++){
                if(uploadImageUuid.get(i).equals(imageView.getTag(R.id.ViewTag_UUID))){
                    uploadImageUuid.remove(i);
                    break;
                }
            }
            LogByForum.i("img size : "+uploadImageUuid.size());

        }else {
            Toast.makeText(getApplicationContext(),"还未上传成功, 请稍等再删除",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Form fields sent with each image upload to the path from getUpdateImageUrl.
     */
    @Override
    protected HashMap<String, String> getUpdateHashMapBody() {
        HashMap<String,String> body = new HashMap<>();
        body.put("image[upload_way]", "file");
        body.put("image[file]", "upload.jpg");
        return body;
    }

    @Override
    protected String getUpdateImageUrl() {
        return ("upload/images/create.json");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_posted;
    }

    /**
     * Receives the popup's item clicks; each case sets the label and postPermission and relies on
     * permissionPopup having been created by an earlier tap.
     */
    @Override
    public void onClick(View view) {
        // Ids other than the four below are ignored.
        switch (view.getId()){
            case R.id.publicText:
                picSet.setVisibility(View.INVISIBLE);
                setTextView.setVisibility(View.VISIBLE);
                permissionPopup.dismiss();
                setTextView.setText("公开");
                postPermission="default";
                break;
            case R.id.protectedText:
                picSet.setVisibility(View.INVISIBLE);
                setTextView.setVisibility(View.VISIBLE);
                permissionPopup.dismiss();
                setTextView.setText("部分");
                postPermission="followed";
                break;
            case R.id.privateText:
                picSet.setVisibility(View.INVISIBLE);
                setTextView.setVisibility(View.VISIBLE);
                permissionPopup.dismiss();
                setTextView.setText("私密");
                postPermission="private";
                break;
            case R.id.anonymity:
                picSet.setVisibility(View.INVISIBLE);
                setTextView.setVisibility(View.VISIBLE);
                permissionPopup.dismiss();
                setTextView.setText("匿名");
                postPermission="anonymity";
                break;
        }
    }

    /**
     * Back asks for confirmation instead of closing right away.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit(){
        DialogContainerUtils.createDialog(PostedActivity.this, "是否退出编辑", new DialogContainerUtils.AlertDialogDismissListener() {
            @Override
            public void dismiss(boolean isConfirm) {
                // Cancelling keeps the editor open with everything entered so far.
                if (isConfirm){
                    finish();
                }
            }
        });

    }
}
