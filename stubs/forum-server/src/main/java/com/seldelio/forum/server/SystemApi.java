// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** System init, the app package download, small web pages (pages/<key>) and the wap pages of posts, topics and accounts. */
public class SystemApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("mobile/system/init.json", this::init);
        s.route("download/forum.apk", this::apk);
        s.prefix("pages/", this::page);
        s.prefix("wap/", this::wap);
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

    /** wap/posts/<uuid>, wap/replies/<uuid>, wap/topics/<uuid>, wap/accounts/<uuid>. */
    private JsonObject wap(Req r) {
        String[] parts = r.path.split("/");
        if (parts.length != 3) {
            throw ApiError.notFound("页面不存在");
        }
        String uuid = parts[2];
        switch (parts[1]) {
            case "posts": {
                Store.Post p = Store.get(r.store.posts, uuid, "帖子不存在");
                if ("private".equals(p.visible_status_key) && !p.account_uuid.equals(r.accountUuid())) {
                    throw ApiError.notFound("帖子不存在");
                }
                return html(r, p.title, Json.html(r, p.content, p.image_uuids));
            }
            case "replies": {
                Store.Reply x = Store.get(r.store.replies, uuid, "回帖不存在");
                return html(r, x.floor_number + "楼", Json.html(r, x.content, x.image_uuids));
            }
            case "topics": {
                Store.Topic t = r.store.topic(uuid);
                if (t == null) {
                    throw ApiError.notFound("话题不存在");
                }
                StringBuilder b = new StringBuilder();
                for (Store.Post p : r.store.posts) {
                    if (p.topic_uuids.contains(t.uuid) && "default".equals(p.visible_status_key)) {
                        b.append("<p><a href=\"").append(r.url("wap/posts/" + p.uuid)).append("\">")
                                .append(Json.escape(p.title)).append("</a></p>");
                    }
                }
                return html(r, t.name, b.toString());
            }
            case "accounts": {
                Store.Account a = Store.get(r.store.accounts, uuid, "用户不存在");
                return html(r, a.nick_name, "<p>" + Json.escape(a.introduction == null ? "" : a.introduction) + "</p>");
            }
            default:
                throw ApiError.notFound("页面不存在");
        }
    }

    private static JsonObject html(Req r, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Json.escape(title) + "</title></head><body><h1>"
                + Json.escape(title) + "</h1>" + body + "</body></html>";
        r.sendRaw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        return null;
    }
}
