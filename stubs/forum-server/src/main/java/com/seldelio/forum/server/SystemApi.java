// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** System init, the app package download and the small web pages (pages/<key>) that init's urls name. */
public class SystemApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("mobile/system/init.json", this::init);
        s.route("download/forum.apk", this::apk);
        s.prefix("pages/", this::page);
    }

    /** The seed's system values, "{base}" replaced by the server's own base URL. */
    private JsonObject init(Req r) {
        return JsonParser.parseString(r.store.system.toString().replace("{base}", r.base)).getAsJsonObject();
    }

    private JsonObject apk(Req r) throws IOException {
        try (InputStream in = SystemApi.class.getResourceAsStream("/forum.apk")) {
            if (in == null) {
                throw ApiError.notFound("安装包不存在");
            }
            r.sendRaw("application/vnd.android.package-archive", in.readAllBytes());
        }
        return null;
    }

    private JsonObject page(Req r) {
        Store.Page p = r.store.pages.get(r.path.substring("pages/".length()));
        if (p == null) {
            throw ApiError.notFound("页面不存在");
        }
        return html(r, p.title, p.html);
    }

    private static JsonObject html(Req r, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Json.escape(title) + "</title></head><body><h1>"
                + Json.escape(title) + "</h1>" + body + "</body></html>";
        r.sendRaw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        return null;
    }
}
