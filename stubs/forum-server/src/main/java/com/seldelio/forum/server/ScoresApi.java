// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The daily check-in and the score records of the signed-in account. */
public class ScoresApi implements ForumServer.Area {

    /** Points of one check-in (the app shows every credit as "+2"). */
    static final int CHECKIN_POINTS = 2;

    @Override
    public void register(ForumServer s) {
        s.route("account/checkins/create.json", this::checkin);
        s.route("account/scores/list.json", this::list);
    }

    /** One check-in a day (the server's local date); it adds a score record. */
    private JsonObject checkin(Req r) {
        Store.Account me = r.requireAccount();
        String day = LocalDate.now(ZoneId.systemDefault()).toString();
        for (Store.Checkin c : r.store.checkins) {
            if (me.uuid.equals(c.account_uuid) && day.equals(c.day)) {
                throw ApiError.invalid("今天已经签到过了");
            }
        }
        Store.Checkin c = new Store.Checkin();
        c.account_uuid = me.uuid;
        c.day = day;
        c.created_at = Store.now();
        r.store.checkins.add(c);
        Store.ScoreRecord s = r.store.addScore(me.uuid, CHECKIN_POINTS, "每日签到", "每日签到获得积分", "积分");
        JsonObject checkin = new JsonObject();
        checkin.addProperty("day", c.day);
        checkin.addProperty("created_at", c.created_at);
        JsonObject body = new JsonObject();
        body.add("checkin", checkin);
        body.add("score_record", record(s));
        return body;
    }

    /** Newest first; query[only_unread]; query[auto_set_read] marks the records of the page read. */
    private JsonObject list(Req r) {
        Store.Account me = r.requireAccount();
        boolean onlyUnread = r.boolParam("query[only_unread]");
        List<Store.ScoreRecord> mine = new ArrayList<>();
        for (Store.ScoreRecord s : r.store.score_records) {
            if (me.uuid.equals(s.account_uuid) && !(onlyUnread && s.read)) {
                mine.add(s);
            }
        }
        Collections.reverse(mine);
        mine.sort((x, y) -> Long.compare(Store.seconds(y.created_at), Store.seconds(x.created_at)));
        List<Store.ScoreRecord> shown = new ArrayList<>();
        JsonObject page = Json.page(r, mine, s -> {
            shown.add(s);
            return record(s);
        });
        if (r.boolParam("query[auto_set_read]")) {
            for (Store.ScoreRecord s : shown) {
                s.read = true;
            }
        }
        JsonObject body = new JsonObject();
        body.add("score_records", page);
        return body;
    }

    private static JsonObject record(Store.ScoreRecord s) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", s.uuid);
        o.addProperty("created_at", s.created_at);
        o.addProperty("read?", s.read);
        JsonObject policy = new JsonObject();
        policy.addProperty("name", s.policy_name);
        policy.addProperty("introduction", s.policy_introduction);
        o.add("policy", policy);
        JsonArray credits = new JsonArray();
        for (String c : s.credits) {
            JsonObject credit = new JsonObject();
            credit.addProperty("name", c);
            credits.add(credit);
        }
        o.add("credits", credits);
        return o;
    }
}
