package com.seldelio.forum.localalbum;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the device's images found through MediaStore (newest first) and the images checked in
 * LocalAlbum until the screen that opened the album takes them.
 */
public class LocalImageHelper {

    private static LocalImageHelper instance;

    private final ArrayList<LocalFile> images = new ArrayList<LocalFile>();
    private final ArrayList<LocalFile> checkedItems = new ArrayList<LocalFile>();

    public static synchronized LocalImageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocalImageHelper();
        }
        return instance;
    }

    /**
     * Scans the images again. It blocks, so it is called off the UI thread. Without the storage
     * permission the list stays empty.
     */
    public void initImage(Activity activity) {
        ArrayList<LocalFile> found = new ArrayList<LocalFile>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) {
                        found.add(new LocalFile(path));
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        synchronized (images) {
            images.clear();
            images.addAll(found);
        }
    }

    /**
     * A copy of the images of the last scan.
     */
    public List<LocalFile> getImages() {
        synchronized (images) {
            return new ArrayList<LocalFile>(images);
        }
    }

    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }

    public static class LocalFile {
        private final String path;

        public LocalFile(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
