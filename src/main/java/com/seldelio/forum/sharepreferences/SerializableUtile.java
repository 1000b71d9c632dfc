package com.seldelio.forum.sharepreferences;

import android.content.Context;

import com.seldelio.forum.network.RequestUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A small object cache: each value is serialized to its own file, named by its key, under the app's
 * files dir (not the cache dir, so clearing the cache keeps the profile and the topic trees).
 * Responses are stored under String.valueOf((RequestUrl.baseUrl + path).hashCode()).
 */
public class SerializableUtile {

    private static File getFile(Context context, String key) {
        File dir = new File(context.getFilesDir(), "serializable");
        dir.mkdirs();
        return new File(dir, key);
    }

    /**
     * Reads what saveObject stored for the response of this relative path, or null when there is none.
     */
    public static Object readCacheObject(Context context, String path) {
        File file = getFile(context, String.valueOf((RequestUrl.baseUrl + path).hashCode()));
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObject(Context context, Object value, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteObject(Context context, String key) {
        getFile(context, key).delete();
    }
}
