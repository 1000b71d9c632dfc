package com.seldelio.forum.network.utils;

import com.seldelio.forum.listener.ReqProgressCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the update package) on its own thread; the callback is called on that thread.
 */
public class DownFileUtils {

    /**
     * Saves url into destDirPath under the last segment of the url (update.apk when it has none),
     * reporting onProgress(total, current) as bytes arrive, then onFinish(success, file).
     */
    public static void downLoadFile(final String url, final String destDirPath, final ReqProgressCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = url == null ? "" : url.replaceAll("[?#].*$", "");
                name = name.substring(name.lastIndexOf('/') + 1);
                File destFile = new File(destDirPath, name.length() > 0 ? name : "update.apk");
                boolean success = download(url, destFile, callBack);
                if (!success) {
                    destFile.delete();
                }
                callBack.onFinish(success, destFile);
            }
        }, "DownFileUtils").start();
    }

    private static boolean download(String url, File destFile, ReqProgressCallBack callBack) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return false;
            }
            long total = connection.getContentLength();
            destFile.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destFile);
            long current = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (total > 0) {
                        callBack.onProgress(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The package installer reads the file from outside the app.
            destFile.setReadable(true, false);
            return total <= 0 || current == total;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
