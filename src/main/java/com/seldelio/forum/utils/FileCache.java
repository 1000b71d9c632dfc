/*
 * Picks one cache directory (external when mounted and available, otherwise internal), then
 * measures or empties it recursively. getCacheSize and clear both go through getCacheDir, so they
 * act on the same directory, and every call creates that directory if it is missing.
 */
package com.seldelio.forum.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache directory: the image loader's disk cache and downloaded update packages.
 * The external cache is used when mounted, so the package installer can read a downloaded APK.
 */
public class FileCache {

    public static File getCacheDir(Context context) {
        File dir = null;
        // getExternalCacheDir can return null even when storage is mounted, so the fallback below
        // tests dir rather than the storage state.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // mkdirs returns false when the directory already exists, which is the usual case here.
        dir.mkdirs();
        return dir;
    }

    /**
     * Total size of the cache, such as "0KB", "512KB" or "1.25MB".
     */
    public static String getCacheSize(Context context) {
        long size = getSize(getCacheDir(context));
        if (size < 1024 * 1024) {
            // Integer division rounds down: 1023 bytes gives "0KB" and 5000 gives "4KB".
            return size / 1024 + "KB";
        }
        if (size < 1024L * 1024 * 1024) {
            // Locale.US keeps a decimal point in the output; 1572864 bytes gives "1.50MB".
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Deletes everything inside the cache directory; the directory itself stays.
     */
    public static void clear(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * A directory's size is the sum of its files. Anything that is neither a file nor a listable
     * directory has listFiles return null and adds 0.
     */
    private static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty; for a
     * plain file, listFiles returns null and only the file itself is removed.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
