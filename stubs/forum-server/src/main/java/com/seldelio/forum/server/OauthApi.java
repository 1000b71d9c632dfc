// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

/**
 * Third-party sign-in: authorize (usage_key login / bind), register_and_bind and login_and_bind.
 * PLAIN SIGN-IN STAND-IN: form[strategy_id], form[access_token] and form[password] come RSA-encrypted with the real
 * server's public key (a new value each time), which this server cannot decrypt. The strategy_id is stored as it comes, so a
 * returning identity is never recognised (usage_key=login answers "unbinded"), and a known login name signs in.
 */
public class OauthApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("account/oauth/authorize.json", this::authorize);
        s.route("account/oauth/register_and_bind.json", this::registerAndBind);
        s.route("account/oauth/login_and_bind.json", this::loginAndBind);
    }

    /**
     * usage_key=login: the identity cannot be matched to a binding (see above), so result_key "unbinded" and no
     * account in the header (the app then offers register-and-bind). usage_key=bind: binds it to the signed-in account.
     */
    private JsonObject authorize(Req r) {
        String usage = r.required("form[usage_key]", "参数错误: usage_key");
        String type = r.required("form[strategy_type_key]", "请选择登录方式");
        String id = r.required("form[strategy_id]", "授权信息不完整");
        JsonObject body = new JsonObject();
        if ("login".equals(usage)) {
            // a sign-in attempt answers for nobody: the header must not name an account it did not sign in
            r.signOut();
            body.addProperty("result_key", "unbinded");
        } else if ("bind".equals(usage)) {
            bind(r, r.requireAccount(), type, id);
            body.addProperty("result_key", "binded");
        } else {
            throw ApiError.invalid("参数错误: usage_key");
        }
        return body;
    }

    /** A new account named form[nick_name], bound to the identity and signed in. */
    private JsonObject registerAndBind(Req r) {
        String type = r.required("form[strategy_type_key]", "请选择登录方式");
        String id = r.required("form[strategy_id]", "授权信息不完整");
        String nick = r.required("form[nick_name]", "请输入昵称").trim();
        Store.Account a = new Store.Account();
        a.uuid = Store.newUuid();
        a.nick_name = nick;
        a.gender = "secret";
        a.title = "";
        a.introduction = "";
        a.address = "";
        a.created_at = Store.now();
        a.primary_policy_group_uuid = "pg-basic-1";
        r.store.accounts.add(a);
        return signedIn(r, a, type, id);
    }

    /** An existing account (form[input_value] login name; form[password] opaque) bound and signed in. */
    private JsonObject loginAndBind(Req r) {
        String type = r.required("form[strategy_type_key]", "请选择登录方式");
        String id = r.required("form[strategy_id]", "授权信息不完整");
        String login = r.required("form[input_value]", "请输入账号").trim();
        r.required("form[password]", "请输入密码");
        Store.Account a = r.store.accountByLogin(login);
        if (a == null) {
            throw ApiError.notFound("账号不存在");
        }
        return signedIn(r, a, type, id);
    }

    /** Answers with the session cookie and header.current_account. */
    private JsonObject signedIn(Req r, Store.Account a, String type, String id) {
        bind(r, a, type, id);
        r.signIn(a);
        return null;
    }

    /** One binding per account and strategy type: a new one replaces the old. */
    private void bind(Req r, Store.Account a, String type, String id) {
        r.store.oauth_bindings.removeIf(b -> a.uuid.equals(b.account_uuid) && type.equals(b.strategy_type));
        Store.OauthBinding b = new Store.OauthBinding();
        b.account_uuid = a.uuid;
        b.strategy_type = type;
        b.strategy_id = id;
        r.store.oauth_bindings.add(b);
    }
}
