/*
 * Stub server (see StubServer): the train/* calls. State: "guides" (id, type 1 reduce fat / 2 add
 * muscle / 3 mould body, name, heat, times = minutes, intro, equipment, ordered steps), "plans"
 * (id, uid, train_id, time = unix seconds of the plan's day) and "reports".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

public class TrainApi {
    static final String[] GUIDE_KEYS = {"name", "heat", "times", "intro", "equipment"};

    /** The guides of one type. */
    public static JsonObject lists(StubServer.Call c) {
        c.user();
        JsonArray lists = new JsonArray();
        for (JsonElement element : c.server.list("guides")) {
            JsonObject guide = element.getAsJsonObject();
            if (StubServer.text(guide, "type").equals(c.str("type"))) {
                JsonObject item = describe(guide);
                item.addProperty("id", StubServer.text(guide, "id"));
                lists.add(item);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("more", 0);
        response.add("lists", lists);
        return response;
    }

    /** The ordered steps of a guide. */
    public static JsonObject train_detail(StubServer.Call c) {
        c.user();
        JsonObject response = new JsonObject();
        response.add("lists", guide(c, c.str("id")).getAsJsonArray("steps"));
        return response;
    }

    /** The member's plans, newest first, paged; times is "done/total" minutes. */
    public static JsonObject my_train(StubServer.Call c) {
        String uid = StubServer.text(c.user(), "uid");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement element : c.server.list("plans")) {
            JsonObject plan = element.getAsJsonObject();
            if (!StubServer.text(plan, "uid").equals(uid)) {
                continue;
            }
            JsonObject guide = guide(c, StubServer.text(plan, "train_id"));
            LocalDate day = day(plan.get("time").getAsLong());
            long done = 0;
            for (JsonElement report : c.server.list("reports")) {
                JsonObject r = report.getAsJsonObject();
                if (StubServer.text(r, "uid").equals(uid)
                        && StubServer.text(r, "id").equals(StubServer.text(guide, "id"))
                        && day(r.get("end_time").getAsLong()).equals(day)) {
                    done += Long.parseLong(StubServer.text(r, "times"));
                }
            }
            JsonObject item = describe(guide);
            item.addProperty("id", StubServer.text(plan, "id"));
            item.addProperty("train_id", StubServer.text(guide, "id"));
            item.addProperty("times", done + "/" + StubServer.text(guide, "times"));
            item.addProperty("time", day.toString());
            items.add(item);
        }
        items.sort((a, b) -> Long.compare(Long.parseLong(StubServer.text(b, "id")),
                Long.parseLong(StubServer.text(a, "id"))));
        return StubServer.page(items, c.request);
    }

    /** A plan of the member: guide id on the day "yyyy-MM-dd"; status "0" when either is wrong. */
    public static JsonObject add_train(StubServer.Call c) {
        String uid = StubServer.text(c.user(), "uid");
        JsonObject response = new JsonObject();
        JsonObject guide = c.server.findBy("guides", "id", c.str("id"));
        LocalDate day;
        try {
            day = LocalDate.parse(c.str("time"));
        } catch (DateTimeParseException e) {
            day = null;
        }
        if (guide == null || day == null) {
            response.addProperty("status", "0");
            return response;
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("id", c.server.nextId("plans"));
        plan.addProperty("uid", uid);
        plan.addProperty("train_id", StubServer.text(guide, "id"));
        plan.addProperty("time", day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        c.server.list("plans").add(plan);
        response.addProperty("status", "1");
        return response;
    }

    /** Keeps a finished session of the member. */
    public static JsonObject train_report(StubServer.Call c) {
        JsonObject report = new JsonObject();
        report.addProperty("uid", StubServer.text(c.user(), "uid"));
        for (String key : new String[] {"id", "action", "heat", "times"}) {
            report.addProperty(key, c.str(key));
        }
        report.addProperty("start_time", c.request.get("start_time").getAsLong());
        report.addProperty("end_time", c.request.get("end_time").getAsLong());
        c.server.list("reports").add(report);
        return new JsonObject();
    }

    private static JsonObject guide(StubServer.Call c, String id) {
        JsonObject guide = c.server.findBy("guides", "id", id);
        if (guide == null) {
            throw new StubServer.Fail(2, "no such guide");
        }
        return guide;
    }

    /** A guide's row: its texts, heat, minutes and the count of its sport steps. */
    private static JsonObject describe(JsonObject guide) {
        JsonObject item = new JsonObject();
        for (String key : GUIDE_KEYS) {
            item.addProperty(key, StubServer.text(guide, key));
        }
        int action = 0;
        for (JsonElement step : guide.getAsJsonArray("steps")) {
            if ("1".equals(StubServer.text(step.getAsJsonObject(), "type"))) {
                action++;
            }
        }
        item.addProperty("action", String.valueOf(action));
        return item;
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
