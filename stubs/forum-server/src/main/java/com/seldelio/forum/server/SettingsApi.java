// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account's login data (login email, third-party bindings), unbinding, password change and
 * push settings.
 * RSA STAND-IN: the app RSA-encrypts passwords and oauth ids with the real server's public key; this server
 * cannot decrypt them, so those values stay opaque and only their presence is checked.
 */
public class SettingsApi implements ForumServer.Area {

    /** Third-party logins in the order the app reads them: [0] WeChat, [1] QQ. */
    private static final String[][] OAUTH = {{"wechat", "微信"}, {"qq", "QQ"}};

    @Override
    public void register(ForumServer s) {
        s.route("account/infos/login_infos.json", this::loginInfos);
        s.route("account/oauth/unbind.json", this::unbind);
        s.route("account/passwords/update.json", this::password);
        s.route("account/settings/mobile_push/list.json", this::pushList);
        s.route("account/settings/mobile_push/update.json", this::pushUpdate);
    }

    private static Store.OauthBinding binding(Store st, String account, String type) {
        for (Store.OauthBinding b : st.oauth_bindings) {
            if (account.equals(b.account_uuid) && type.equals(b.strategy_type)) {
                return b;
            }
        }
        return null;
    }

    /**
     * login_email {status, value_starred} and oauth_logins: bindable? (the service takes bindings),
     * unbindable? (the account keeps its own login name, so removing a binding never locks it out),
     * already? (bound) and oauth_info.strategy_id (the stored, opaque id) when bound.
     */
    private JsonObject loginInfos(Req r) {
        Store.Account me = r.requireAccount();
        JsonObject email = new JsonObject();
        String e = me.email == null ? "" : me.email;
        int at = e.indexOf('@');
        email.addProperty("value_starred", at < 0 ? "" : e.substring(0, Math.min(2, at)) + "***" + e.substring(at));
        email.add("status", at < 0 ? Json.keyDesc("none", "未设置") : Json.keyDesc("confirmed", "已验证"));
        JsonArray logins = new JsonArray();
        for (String[] o : OAUTH) {
            Store.OauthBinding b = binding(r.store, me.uuid, o[0]);
            JsonObject l = new JsonObject();
            l.addProperty("key", o[0]);
            l.addProperty("name", o[1]);
            l.addProperty("bindable?", true);
            l.addProperty("unbindable?", me.login_name != null);
            l.addProperty("already?", b != null);
            if (b != null) {
                JsonObject info = new JsonObject();
                info.addProperty("strategy_id", b.strategy_id);
                l.add("oauth_info", info);
            }
            logins.add(l);
        }
        JsonObject body = new JsonObject();
        body.add("login_email", email);
        body.add("oauth_logins", logins);
        return body;
    }

    /** form[strategy_type_key] (form[strategy_id] is opaque and not compared): removes that binding of the account. */
    private JsonObject unbind(Req r) {
        Store.Account me = r.requireAccount();
        r.store.oauth_bindings.remove(binding(r.store, me.uuid, r.required("form[strategy_type_key]", "请选择第三方账号")));
        return null;
    }

    /**
     * form[current_password], form[password], form[password_confirmation], all RSA (opaque): each must be
     * given. Whether they match cannot be checked here, so a given set is accepted.
     */
    private JsonObject password(Req r) {
        r.requireAccount();
        r.required("form[current_password]", "请输入当前密码");
        r.required("form[password]", "请输入新密码");
        r.required("form[password_confirmation]", "请再次输入新密码");
        return null;
    }

    private static boolean value(Store st, String account, Store.PushSetting s) {
        Map<String, Boolean> mine = st.push_values.get(account);
        return mine != null && mine.containsKey(s.key) ? mine.get(s.key) : s.value;
    }

    /** body.settings [{key, description, tip, value}] with the account's values. */
    private JsonObject pushList(Req r) {
        Store.Account me = r.requireAccount();
        JsonObject body = new JsonObject();
        body.add("settings", Json.array(r.store.push_settings, s -> {
            JsonObject o = new JsonObject();
            o.addProperty("key", s.key);
            o.addProperty("description", s.description);
            o.addProperty("tip", s.tip);
            o.addProperty("value", value(r.store, me.uuid, s));
            return o;
        }));
        return body;
    }

    /** form[<key>]=true|false for one or more setting keys. */
    private JsonObject pushUpdate(Req r) {
        Store.Account me = r.requireAccount();
        Map<String, Boolean> mine = new HashMap<>(r.store.push_values.getOrDefault(me.uuid, new HashMap<>()));
        for (Store.PushSetting s : r.store.push_settings) {
            String v = r.param("form[" + s.key + "]");
            if (v != null) {
                mine.put(s.key, Boolean.valueOf(v));
            }
        }
        r.store.push_values.put(me.uuid, mine);
        return null;
    }
}
