// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's block list (their posts leave its post lists) and blacklist (they cannot send it messages),
 * each with create / destroy by form[account_uuid] and a paged list.
 */
public class BlocksApi implements ForumServer.Area {

    @Override
    public void register(ForumServer s) {
        s.route("account/block_items/create.json", r -> mark(r, r.store.blocks, true));
        s.route("account/block_items/destroy.json", r -> mark(r, r.store.blocks, false));
        s.route("account/block_items/list.json", r -> list(r, r.store.blocks, "block_accounts"));
        s.route("account/black_items/create.json", r -> mark(r, r.store.blacks, true));
        s.route("account/black_items/destroy.json", r -> mark(r, r.store.blacks, false));
        s.route("account/black_items/list.json", r -> list(r, r.store.blacks, "black_accounts"));
    }

    private JsonObject mark(Req r, List<Store.Mark> marks, boolean set) {
        Store.Account me = r.requireAccount();
        Store.Account a = Store.get(r.store.accounts, r.required("form[account_uuid]", "请选择用户"), "账号不存在");
        if (set) {
            r.store.mark(marks, me.uuid, "account", a.uuid);
        } else {
            r.store.unmark(marks, me.uuid, "account", a.uuid);
        }
        return null;
    }

    /** Latest first, under body.<key> {entries, paginate}. */
    private JsonObject list(Req r, List<Store.Mark> marks, String key) {
        Store.Account me = r.requireAccount();
        List<Store.Account> found = new ArrayList<>();
        for (String uuid : r.store.targets(marks, me.uuid, "account")) {
            found.add(0, r.store.account(uuid));
        }
        JsonObject body = new JsonObject();
        body.add(key, Json.page(r, found, a -> Json.accountFlags(r, a)));
        return body;
    }
}
