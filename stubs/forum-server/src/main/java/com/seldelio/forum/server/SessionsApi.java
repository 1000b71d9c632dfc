// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

/**
 * Sign-in and sign-out.
 * PLAIN SIGN-IN STAND-IN: the app sends form[password] RSA-encrypted with the real server's public key, which this
 * server cannot decrypt, so the value is kept opaque (only required to be present) and a known login name signs in.
 */
public class SessionsApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("account/sessions/create.json", this::create);
        s.route("account/sessions/destroy.json", this::destroy);
    }

    /** form[input_value] = login name, form[password] = RSA value. Answers with the session cookie (and header.current_account). */
    private JsonObject create(Req r) {
        String login = r.required("form[input_value]", "请输入账号").trim();
        r.required("form[password]", "请输入密码");
        Store.Account a = r.store.accountByLogin(login);
        if (a == null) {
            throw ApiError.notFound("账号不存在");
        }
        r.signIn(a);
        return null;
    }

    /** _method=delete: ends the session of the cookie (answers ok when there was none). */
    private JsonObject destroy(Req r) {
        r.signOut();
        return null;
    }
}
