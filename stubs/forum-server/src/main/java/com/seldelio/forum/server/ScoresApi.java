// Replacement forum server: a small stand-in for the real forum server the app talks to.
package com.seldelio.forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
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
        r.store.checkins.add(c);
        r.store.addScore(me.uuid, CHECKIN_POINTS, "每日签到", "每日签到获得积分", "积分");
        return null;
    }

    /** Newest first; query[auto_set_read] marks the records of the page read. */
    private JsonObject list(Req r) {
        Store.Account me = r.requireAccount();
        List<Store.ScoreRecord> mine = new ArrayList<>();
        for (Store.ScoreRecord s : r.store.score_records) {
            if (me.uuid.equals(s.account_uuid)) {
                mine.add(s);
            }
        }
        JsonObject body = new JsonObject();
        body.add("score_records", Json.readPage(r, mine, ScoresApi::record, s -> s.read = true));
        return body;
    }

    private static JsonObject record(Store.ScoreRecord s) {
        JsonObject o = new JsonObject();
        o.addProperty("created_at", s.created_at);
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
