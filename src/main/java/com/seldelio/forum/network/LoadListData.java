package com.seldelio.forum.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.seldelio.forum.mode.base.BaseResponseHeader;
import com.seldelio.forum.sharepreferences.SerializableUtile;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the request a delegate describes and hands it the result. One instance may be reused for
 * every page and refresh: the url, headers and body are read again at each load.
 * Requests run on a small thread pool, and the delegate is called back on that worker thread.
 */
public class LoadListData {

    public interface LoadListDataDelegate {
        /**
         * Absolute url, without query parameters.
         */
        String getRequestUrl();

        /**
         * Sent as HTTP headers; may be null.
         */
        HashMap<String, String> getRequestHeaderMap();

        /**
         * Query parameters (GET) or form fields (POST, upload); may be null, null values are skipped.
         */
        HashMap<String, String> getRequestBodyMap();

        /**
         * The class the response is parsed into; null hands the raw JSON string to loadSuccess.
         */
        Type getParseRequestType();

        void loadSuccess(Object obj);

        void loadFailure(String errorMsg);
    }

    /**
     * Responses read back from the cache by the splash screen, TopicTreeUtils and
     * MobileSystemInitBean.getLocalInstance. Other responses are not cached.
     */
    private static final List<String> CACHED_PATHS = Arrays.asList(
            "topic/records/trees.json", "topic/navigations/tree.json", "mobile/system/init.json");

    private static final String SESSION_COOKIE = "_forum_session";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LoadListData");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final LoadListDataDelegate delegate;
    private final Context context;

    public LoadListData(LoadListDataDelegate delegate, Context context) {
        this.delegate = delegate;
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void loadByGet() {
        String query = encodeForm(delegate.getRequestBodyMap());
        String url = delegate.getRequestUrl();
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        submit(url, "GET", null, null, delegate.getRequestHeaderMap());
    }

    public void loadByPost() {
        byte[] body = encodeForm(delegate.getRequestBodyMap()).getBytes(StandardCharsets.UTF_8);
        submit(delegate.getRequestUrl(), "POST", body, "application/x-www-form-urlencoded; charset=UTF-8",
                delegate.getRequestHeaderMap());
    }

    /**
     * Multipart POST. With a file, each body entry whose value is an image file name (for example
     * "image[file]" = "upload.jpg") becomes the file part under that key and that name; every other
     * entry is a plain field. Without a file, all entries are plain fields.
     */
    public void loadByUpload(final File file) {
        final HashMap<String, String> bodyMap = copy(delegate.getRequestBodyMap());
        final String url = delegate.getRequestUrl();
        final HashMap<String, String> headers = copy(delegate.getRequestHeaderMap());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String boundary = "----forum" + UUID.randomUUID().toString().replace("-", "");
                byte[] body;
                try {
                    body = multipart(bodyMap, file, boundary);
                } catch (IOException e) {
                    delegate.loadFailure("读取文件失败");
                    return;
                }
                request(url, "POST", body, "multipart/form-data; boundary=" + boundary, headers);
            }
        });
    }

    private void submit(final String url, final String method, final byte[] body, final String contentType,
                        HashMap<String, String> headerMap) {
        final HashMap<String, String> headers = copy(headerMap);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(url, method, body, contentType, headers);
            }
        });
    }

    /**
     * Runs on a worker thread: sends the request, then calls back exactly once.
     */
    private void request(String url, String method, byte[] body, String contentType, HashMap<String, String> headers) {
        int code;
        String json;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The body is sent buffered, not in streaming mode: in streaming mode a Java SE
            // connection drops the body of a 401 answer, and with it the server's message.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            code = connection.getResponseCode();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // Header names keep the server's case on some platforms.
                if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
                    saveSessionCookie(field.getValue());
                }
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            json = in == null ? "" : read(in);
        } catch (IOException e) {
            delegate.loadFailure("网络连接失败");
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        BaseResponseHeader.HeaderBean header = null;
        try {
            BaseResponseHeader response = new Gson().fromJson(json, BaseResponseHeader.class);
            header = response == null ? null : response.getHeader();
        } catch (JsonParseException e) {
            // Not JSON (for example an HTML error page): judged by the HTTP code alone below.
        }
        boolean httpOk = code >= 200 && code < 300;
        if (!httpOk || header == null || !"ok".equals(header.getStatus())) {
            if (header != null && header.getMessage() != null && header.getMessage().length() > 0) {
                delegate.loadFailure(header.getMessage());
            } else if (!httpOk) {
                delegate.loadFailure("服务器错误(" + code + ")");
            } else {
                delegate.loadFailure("数据解析失败");
            }
            return;
        }

        Object result = json;
        Type type = delegate.getParseRequestType();
        if (type != null) {
            try {
                result = new Gson().fromJson(json, type);
            } catch (JsonParseException e) {
                delegate.loadFailure("数据解析失败");
                return;
            }
        }
        saveCache(url, json);
        delegate.loadSuccess(result);
    }

    private void saveSessionCookie(List<String> setCookies) {
        if (setCookies == null || context == null) {
            return;
        }
        for (String setCookie : setCookies) {
            String cookie = setCookie.split(";", 2)[0].trim();
            if (cookie.startsWith(SESSION_COOKIE + "=")) {
                UserInfoPreUtil.getInstance(context).setSessionCookie(cookie);
            }
        }
    }

    private void saveCache(String url, String json) {
        if (context == null || !url.startsWith(RequestUrl.baseUrl)) {
            return;
        }
        String path = url.substring(RequestUrl.baseUrl.length());
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (CACHED_PATHS.contains(path)) {
            SerializableUtile.saveObject(context, json, String.valueOf((RequestUrl.baseUrl + path).hashCode()));
        }
    }

    private static HashMap<String, String> copy(HashMap<String, String> map) {
        return map == null ? new HashMap<String, String>() : new HashMap<>(map);
    }

    private static String encodeForm(HashMap<String, String> map) {
        StringBuilder builder = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] multipart(HashMap<String, String> map, File file, String boundary) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
            String lower = value.toLowerCase();
            if (file != null && (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"))) {
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + value + "\"\r\n"
                        + "Content-Type: " + (lower.endsWith(".png") ? "image/png" : "image/jpeg") + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                FileInputStream in = new FileInputStream(file);
                try {
                    copyStream(in, out);
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value).getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return bytes.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(in, out);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
