/*
 * Lets a test act as another account by posting forms straight to the test server, without going
 * through the app's network layer. The constructor signs in first. post keeps the session cookie
 * from the latest answer that set one and sends it with every later request, so the calls share
 * one session in order.
 */
package com.seldelio.forum;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Another account acting on the test server over plain HTTP (the other side of a chat, a reply, a
 * follow), signed in with its own session.
 */
public class PeerAccount {

    private final String baseUrl;
    /**
     * Null until an answer sets a cookie, and only its name=value part is kept.
     */
    private String cookie;

    public PeerAccount(String baseUrl, String login) {
        this.baseUrl = baseUrl;
        post("account/sessions/create.json", "form[input_value]", login, "form[password]", "x");
    }

    /** Posts the key/value pairs as a form; returns the answer's JSON (any status). */
    public String post(String path, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                // Each pair is prefixed with &, so the body starts with one, as in "&a=1&b=2".
                form.append('&').append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            c.setDoOutput(true);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            String set = c.getHeaderField("Set-Cookie");
            // Keeps the previous cookie when the answer sets none.
            cookie = set != null ? set.split(";")[0] : cookie;
            // Statuses of 400 and above are read from the error stream, so a refusal returns its
            // JSON instead of throwing.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = in.read()) >= 0; ) {
                b.write(n);
            }
            return b.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
