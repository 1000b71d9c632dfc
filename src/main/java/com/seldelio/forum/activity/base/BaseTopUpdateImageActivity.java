/*
 * Covers one image from pick to upload. A pick comes back through onActivityResult, which gathers
 * paths from the camera file or the album's checked list. It may divert a single path through the
 * crop screen, then calls addImage for each path. addImage builds the thumbnail and calls
 * updateImage, which scales the image and writes a JPEG on a worker thread before upload posts it
 * with CommonRequest. photoPath and cropPath carry the expected output file across each round trip
 * to an outside activity, and a granted permission re-enters the pick method that asked for it.
 */
package com.seldelio.forum.activity.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.localalbum.LocalAlbum;
import com.seldelio.forum.localalbum.LocalImageHelper;
import com.seldelio.forum.mode.UpdateImageBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.utils.BitmapUtils;
import com.seldelio.forum.view.popup.PostedAddImagePopup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Top-bar screen that adds images: showSelectImage offers the camera or the album, the picked
 * image is cropped first when isCropBitmap() says so, then each image gets a thumbnail view
 * (handed to toImageView, its delete mark calls deleteImageView with the same view) and is
 * uploaded with the form of getUpdateHashMapBody() to getUpdateImageUrl(). The answer, parsed as
 * getType(), goes to updateSuccess and then toBitmap; both may run off the UI thread. A failure
 * shows its message in a toast.
 */
public abstract class BaseTopUpdateImageActivity extends BaseTopActivity {

    /**
     * All five codes share this class's onActivityResult and onRequestPermissionsResult, so a
     * subclass's own requests need other values. REQUEST_ALBUM and REQUEST_READ_STORAGE are
     * protected so subclasses can match them.
     */
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_CROP = 4;
    protected static final int REQUEST_ALBUM = 5;
    protected static final int REQUEST_READ_STORAGE = 6;
    private static final int REQUEST_CAMERA = 7;

    /**
     * For subclasses; the base never shows or dismisses it.
     */
    protected ProgressDialog progressDialog;

    /**
     * Local file of the image being added, set before toImageView is called with its view.
     */
    protected String camera_pic_path;

    /**
     * Held in a field so the click listener, created inside the constructor call, can dismiss it.
     */
    private PostedAddImagePopup addImagePopup;
    /**
     * The file the camera was told to write into; it is read back when REQUEST_TAKE_PHOTO returns.
     */
    private String photoPath;
    /**
     * The file handed to the crop screen as its output; it is read back when REQUEST_CROP returns.
     */
    private String cropPath;

    protected void showSelectImage() {
        addImagePopup = new PostedAddImagePopup(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before either action, so the popup is gone when the camera, the album
                // or a permission dialog comes up.
                addImagePopup.dismiss();
                if (v.getId() == R.id.takePhotos) {
                    takePhoto();
                } else if (v.getId() == R.id.photoAlbum) {
                    pickPhotoFromGallery();
                }
            }
        });
        // The subclass layout must contain rootView, whose window anchors the popup at the bottom
        // center.
        addImagePopup.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens the album for several images. The result comes back with request code 5.
     */
    protected void pickPhotoFromGallery() {
        // Below API 23 permissions are granted at install, so the check runs only on newer
        // versions. When the permission is missing, the request is made and the flow resumes in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
            return;
        }
        startActivityForResult(new Intent(this, LocalAlbum.class), REQUEST_ALBUM);
    }

    private void takePhoto() {
        // Same gate as the album, with the camera permission and its own request code.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        // The camera is told to write the full image to this file instead of returning only a
        // small result.
        File file = newPictureFile("camera_");
        if (file == null) {
            Toast.makeText(getApplicationContext(), "没有可用的存储空间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before launching, because onActivityResult reads the photo back from this path.
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new file in the app's picture folder on external storage, where the camera and the crop
     * screen can write; null when there is no such storage.
     */
    private File newPictureFile(String prefix) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        // mkdirs makes sure the folder exists. Its result is ignored because it also returns false
        // when the folder is already there.
        dir.mkdirs();
        // The millisecond timestamp gives each file its own name, such as camera_<millis>.jpg or
        // crop_<millis>.jpg.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes belong to subclasses and are left to them.
        if (requestCode != REQUEST_READ_STORAGE && requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result array comes from an interrupted request and counts as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "没有权限, 无法继续", Toast.LENGTH_SHORT).show();
            return;
        }
        // On a grant, the original action is retried and now passes the permission check.
        if (requestCode == REQUEST_READ_STORAGE) {
            pickPhotoFromGallery();
        } else {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, album or crop adds nothing, and earlier thumbnails stay as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // File.length() is 0 both for a missing file and for one the camera created but
                // never filled, so both are skipped.
                if (photoPath != null && new File(photoPath).length() > 0) {
                    paths.add(photoPath);
                }
                break;
            case REQUEST_ALBUM:
                // The checked items are taken over here and the list is emptied, so the album
                // starts empty the next time.
                List<LocalImageHelper.LocalFile> checked = LocalImageHelper.getInstance(this).getCheckedItems();
                for (LocalImageHelper.LocalFile localFile : checked) {
                    paths.add(localFile.getPath());
                }
                checked.clear();
                break;
            case REQUEST_CROP:
                // The same emptiness check applies to the crop output before it is added.
                if (cropPath != null && new File(cropPath).length() > 0) {
                    addImage(cropPath);
                }
                // This returns rather than breaking, so the cropped image is not offered for
                // cropping again.
                return;
            default:
                return;
        }
        // Only a single image is cropped; the crop result comes back with REQUEST_CROP.
        if (isCropBitmap() && paths.size() == 1 && startCrop(paths.get(0))) {
            return;
        }
        // Each path is added and uploaded on its own, so two picks mean two thumbnails and two
        // requests.
        for (String path : paths) {
            addImage(path);
        }
    }

    /**
     * Starts the system crop screen (square, 300x300) for the image; false when it cannot be
     * started, and the image is then used uncropped.
     */
    private boolean startCrop(String path) {
        File out = newPictureFile("crop_");
        if (out == null) {
            return false;
        }
        cropPath = out.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // Together with EXTRA_OUTPUT below, return-data false asks the crop screen to write the
        // result file instead of putting a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        try {
            startActivityForResult(intent, REQUEST_CROP);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the thumbnail of one image, hands it to toImageView and uploads the image.
     */
    private void addImage(String path) {
        // Set before toImageView, so a subclass can pair the view with its file there. With
        // several picks, the field ends up holding the last path.
        camera_pic_path = path;
        // Inflated without a parent, so the subclass decides where the view goes.
        final View imageView = LayoutInflater.from(this).inflate(R.layout.base_item_update_image, null);
        ((ImageView) imageView.findViewById(R.id.updateImageThumb)).setImageBitmap(BitmapUtils.getSmallBitmap(path));
        // The listener holds this inflated view, so deleteImageView gets the same object that
        // toImageView received.
        imageView.findViewById(R.id.updateImageDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImageView(imageView);
            }
        });
        // toImageView runs before the upload starts, so the thumbnail shows even if the upload
        // later fails.
        toImageView(imageView);
        updateImage(path);
    }

    /**
     * Sends the form of getUpdateHashMapBody() alone, with no image (the chat screen sends its
     * text this way).
     */
    protected void updateImage() {
        updateImage(null);
    }

    /**
     * With an image, it is scaled down and written as JPEG on a worker thread first, then the
     * form goes out with that file as its file part.
     */
    private void updateImage(final String imagePath) {
        // The form and url are read on the calling thread before the worker starts, so these hooks
        // are not called from the worker.
        final HashMap<String, String> body = getUpdateHashMapBody();
        final String url = getUpdateImageUrl();
        if (imagePath == null) {
            // There is no file, bitmap or path, so on success only updateSuccess runs and toBitmap
            // is skipped.
            upload(url, body, null, null, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding and compressing run off the UI thread. 1080 by 1080 are the bounds
                // passed to getBitmap.
                final Bitmap bitmap = BitmapUtils.getBitmap(imagePath, 1080, 1080);
                // A failed decode skips the write, so file is null after either a bad image or a
                // write error.
                final File file = bitmap == null ? null : writeUploadFile(bitmap);
                // The toast and the request are started back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        upload(url, body, file, bitmap, imagePath);
                    }
                });
            }
        }).start();
    }

    private File writeUploadFile(Bitmap bitmap) {
        // The file goes in the cache dir with a nanoTime name, so uploads started back to back get
        // distinct files. upload deletes it once the server answers.
        File file = new File(getCacheDir(), "upload_" + System.nanoTime() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 on the 0 to 100 scale of Bitmap.compress.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // out is null when the stream never opened, and then there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void upload(String url, HashMap<String, String> body, final File file, final Bitmap bitmap, final String imagePath) {
        new CommonRequest(this).uploadCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // The temporary JPEG is deleted after the answer, both on success and on failure.
                if (file != null) {
                    file.delete();
                }
                // Results reach the subclass one at a time, as from one upload queue: PostedActivity
                // counts the finished uploads in updateSuccess to send its post once.
                synchronized (BaseTopUpdateImageActivity.this) {
                    updateSuccess(obj);
                    // Form-only sends have no image path, so they skip toBitmap.
                    if (imagePath != null) {
                        toBitmap(bitmap, imagePath);
                    }
                }
            }

            @Override
            public void loadFailure(final String errorMsg) {
                if (file != null) {
                    file.delete();
                }
                // The toast is posted to the UI thread because this callback is not assumed to run
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, getType(), url, body, file);
    }

    /**
     * Subclasses return true to send single picks through the 1:1, 300x300 crop before upload.
     */
    protected boolean isCropBitmap() {
        return false;
    }

    /**
     * Called on the UI thread with the thumbnail view of each image before its upload starts.
     */
    protected void toImageView(View imageView) {

    }

    /**
     * Called after a successful upload with the scaled image and its local path.
     */
    protected void toBitmap(Bitmap bitmap, String imagePath) {

    }

    /**
     * Called when the delete mark of a thumbnail given to toImageView is tapped.
     */
    protected void deleteImageView(View imageView) {

    }

    /**
     * Called with the upload answer parsed as getType(), possibly off the UI thread.
     */
    protected void updateSuccess(Object bean) {

    }

    /**
     * The class CommonRequest parses the upload answer into. Subclasses override it for a
     * different answer shape.
     */
    protected Type getType() {
        return UpdateImageBean.class;
    }

    /**
     * Form fields sent with every upload. The base returns null, so uploading subclasses override
     * this.
     */
    protected HashMap<String, String> getUpdateHashMapBody() {
        return null;
    }

    /**
     * The upload address. The base returns null, so uploading subclasses override this.
     */
    protected String getUpdateImageUrl() {
        return null;
    }
}
