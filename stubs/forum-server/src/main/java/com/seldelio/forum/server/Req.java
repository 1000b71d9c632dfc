// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request as the handlers see it: merged params, uploaded files, the signed-in account and the answer's extras. */
public class Req {

    /** An uploaded file part of a multipart body. */
    public static class FilePart {
        public final String fileName;
        public final byte[] bytes;

        public FilePart(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final Store store;
    /** Path without leading slash, repeated slashes collapsed, e.g. "topic/records/trees.json". */
    public String path;
    /** Query string and form body merged; a file part's key maps to its file name. */
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, FilePart> files = new HashMap<>();
    /** "http://host:port/" as the client reached the server; every URL in answers starts with it. */
    public String base;
    String cookie;
    Store.Account account;
    String setCookie;
    byte[] raw;
    String rawType;

    Req(Store store) {
        this.store = store;
    }

    public String param(String key) {
        return params.get(key);
    }

    public String param(String key, String def) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String key, int def) {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.invalid("参数错误: " + key);
        }
    }

    public boolean boolParam(String key) {
        return "true".equalsIgnoreCase(params.get(key)) || "1".equals(params.get(key));
    }

    /** A comma list ("a,b,c"), blanks dropped; empty when absent. */
    public List<String> listParam(String key) {
        List<String> out = new ArrayList<>();
        String v = params.get(key);
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** A param that must be given; blank -> 422 with the message. */
    public String required(String key, String message) {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw ApiError.invalid(message);
        }
        return v;
    }

    public String accountUuid() {
        return account == null ? null : account.uuid;
    }

    /** The signed-in account; none -> 401 "请先登录". */
    public Store.Account requireAccount() {
        if (account == null) {
            throw new ApiError(401, "请先登录");
        }
        return account;
    }

    /** Starts a session for the account: the answer carries Set-Cookie and header.current_account. */
    public void signIn(Store.Account a) {
        setCookie = store.newSession(a);
        account = a;
    }

    /** Ends the request's session, if any. */
    public void signOut() {
        if (cookie != null) {
            store.sessions.remove(cookie);
        }
        account = null;
    }

    /** Answers with these bytes instead of the JSON envelope (files, pages). */
    public void sendRaw(String contentType, byte[] bytes) {
        rawType = contentType;
        raw = bytes;
    }

    /** An absolute URL on this server. */
    public String url(String relative) {
        return base + relative;
    }

    public FilePart file(String key) {
        return files.get(key);
    }
}
