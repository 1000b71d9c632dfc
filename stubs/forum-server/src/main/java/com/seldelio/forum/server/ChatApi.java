// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Private chat: the dialog list, the messages with one account (paged back by last_uuid), sending text or an image
 * (multipart form[upload_image_file]) and removing a dialog (hides its messages so far for the remover).
 */
public class ChatApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("chat/dialogs/list.json", this::dialogs);
        s.route("chat/dialogs/remove.json", this::remove);
        s.route("chat/messages/list.json", this::messages);
        s.route("chat/messages/create.json", this::create);
    }

    /** The other side of the message for the owner. */
    static String peer(Store.Message m, String owner) {
        return owner.equals(m.account_uuid) ? m.to_account_uuid : m.account_uuid;
    }

    /** The owner's messages (sent or received) it still sees, oldest first. */
    static List<Store.Message> visible(Store store, String owner) {
        List<Store.Message> out = new ArrayList<>();
        for (int i = 0; i < store.messages.size(); i++) {
            Store.Message m = store.messages.get(i);
            if (owner.equals(m.account_uuid) || owner.equals(m.to_account_uuid)) {
                Store.Dialog d = dialog(store, owner, peer(m, owner));
                if (d == null || i >= d.removed_before) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** Unread messages the owner sees, counted per sender (in order of their first unread message). */
    static Map<String, Integer> unreadBySender(Store store, String owner) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Store.Message m : visible(store, owner)) {
            if (owner.equals(m.to_account_uuid) && !m.read) {
                out.merge(m.account_uuid, 1, Integer::sum);
            }
        }
        return out;
    }

    private static Store.Dialog dialog(Store store, String owner, String peer) {
        for (Store.Dialog d : store.dialogs) {
            if (owner.equals(d.account_uuid) && peer.equals(d.to_account_uuid)) {
                return d;
            }
        }
        return null;
    }

    private static Store.Account peerAccount(Req r, String key) {
        return Store.get(r.store.accounts, r.required(key, "请选择聊天对象"), "账号不存在");
    }

    /** A message as the caller sees it; text as html paragraphs, an image under upload_images (not in the html). */
    static JsonObject message(Req r, Store.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", m.uuid);
        o.addProperty("created_at", m.created_at);
        o.addProperty("account_uuid", m.account_uuid);
        o.addProperty("to_account_uuid", m.to_account_uuid);
        o.addProperty("mine?", m.account_uuid.equals(r.accountUuid()));
        JsonObject content = new JsonObject();
        JsonArray images = new JsonArray();
        Store.Upload u = r.store.upload(m.image_uuid);
        if (u != null) {
            images.add(Json.image(r, u));
        }
        String text = m.content == null ? "" : m.content;
        content.addProperty("html", Json.html(r, text, new ArrayList<>()));
        content.addProperty("outline", m.content == null && u != null ? "[图片]" : Json.outline(text));
        content.add("upload_images", images);
        o.add("content", content);
        return o;
    }

    private static void index(Req r, JsonObject index, Store.Account a) {
        if (a != null && !index.has(a.uuid)) {
            index.add(a.uuid, Json.accountFlags(r, a));
        }
    }

    /** One entry per peer: the last message, amountNum = unread from that peer; newest dialog first. */
    private JsonObject dialogs(Req r) {
        Store.Account me = r.requireAccount();
        Map<String, Store.Message> last = new LinkedHashMap<>();
        for (Store.Message m : visible(r.store, me.uuid)) {
            String peer = peer(m, me.uuid);
            last.remove(peer);
            last.put(peer, m);
        }
        List<String> peers = new ArrayList<>(last.keySet());
        Collections.reverse(peers);
        Map<String, Integer> unread = unreadBySender(r.store, me.uuid);
        JsonObject index = new JsonObject();
        index(r, index, me);
        JsonObject page = Json.page(r, peers, peer -> {
            index(r, index, r.store.account(peer));
            JsonObject e = new JsonObject();
            e.add("last_message", message(r, last.get(peer)));
            e.addProperty("account_uuid", me.uuid);
            e.addProperty("to_account_uuid", peer);
            e.addProperty("amountNum", unread.getOrDefault(peer, 0));
            return e;
        });
        JsonObject body = new JsonObject();
        body.add("dialogs", page);
        body.add("accounts_index", index);
        return body;
    }

    /** _method=delete: hides the messages with the peer so far for the caller (the peer keeps them). */
    private JsonObject remove(Req r) {
        Store.Account me = r.requireAccount();
        Store.Account peer = peerAccount(r, "form[to_account_uuid]");
        Store.Dialog d = dialog(r.store, me.uuid, peer.uuid);
        if (d == null) {
            d = new Store.Dialog();
            d.account_uuid = me.uuid;
            d.to_account_uuid = peer.uuid;
            r.store.dialogs.add(d);
        }
        d.removed_before = r.store.messages.size();
        return null;
    }

    /**
     * The latest query[per_page] messages with the peer, or the ones before query[last_uuid]; oldest first.
     * The peer's messages to the caller are read from now on.
     */
    private JsonObject messages(Req r) {
        Store.Account me = r.requireAccount();
        Store.Account peer = peerAccount(r, "query[to_account_uuid]");
        List<Store.Message> all = new ArrayList<>();
        for (Store.Message m : visible(r.store, me.uuid)) {
            if (peer.uuid.equals(peer(m, me.uuid))) {
                all.add(m);
            }
        }
        int end = all.size();
        String lastUuid = r.param("query[last_uuid]", null);
        if (lastUuid != null) {
            end = all.indexOf(Store.find(all, lastUuid));
            if (end < 0) {
                throw ApiError.notFound("消息不存在");
            }
        }
        int perPage = Math.max(r.intParam("query[per_page]", 20), 0);
        JsonObject messages = new JsonObject();
        messages.add("entries", Json.array(all.subList(Math.max(0, end - perPage), end), m -> message(r, m)));
        for (Store.Message m : all) {
            if (me.uuid.equals(m.to_account_uuid)) {
                m.read = true;
            }
        }
        JsonObject index = new JsonObject();
        index(r, index, me);
        index(r, index, peer);
        JsonObject body = new JsonObject();
        body.add("messages", messages);
        body.addProperty("to_account_uuid", peer.uuid);
        body.add("accounts_index", index);
        return body;
    }

    /** Text (form[content_value]) or an image file (form[upload_image_file]); refused when the peer blacklisted the sender. */
    private JsonObject create(Req r) {
        Store.Account me = r.requireAccount();
        Store.Account peer = peerAccount(r, "form[to_account_uuid]");
        if (r.store.has(r.store.blacks, peer.uuid, "account", me.uuid)) {
            throw new ApiError(403, "对方已将你加入黑名单，无法发送私信");
        }
        Store.Message m = new Store.Message();
        Req.FilePart file = r.file("form[upload_image_file]");
        if (file != null && file.bytes.length > 0) {
            m.image_uuid = r.store.addUpload(me, file).uuid;
        } else {
            String text = r.param("form[content_value]", "");
            if (text.trim().isEmpty()) {
                throw ApiError.invalid("请输入消息内容");
            }
            m.content = text;
        }
        m.uuid = Store.newUuid();
        m.account_uuid = me.uuid;
        m.to_account_uuid = peer.uuid;
        m.created_at = Store.now();
        r.store.messages.add(m);
        JsonObject body = new JsonObject();
        body.add("messages", Json.array(Collections.singletonList(m), x -> message(r, x)));
        return body;
    }
}
