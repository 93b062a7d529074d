/*
 * Stub server (see StubServer): the user/* calls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UserApi {
    static final long SESSION_SECONDS = 7 * 24 * 3600;

    /** Mobile and md5 password; a new session (the member's only one) valid for a week. */
    public static JsonObject login(StubServer.Call c) {
        JsonObject account = c.request.has("account_info") ? c.request.getAsJsonObject("account_info") : new JsonObject();
        JsonObject user = c.server.findBy("users", "mobile", StubServer.text(account, "mobile"));
        if (user == null || !StubServer.text(user, "password").equals(StubServer.text(account, "password"))) {
            throw new StubServer.Fail(2, "wrong mobile or password");
        }
        user.addProperty("sid", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("validtime", StubServer.now() + SESSION_SECONDS);
        JsonObject response = new JsonObject();
        for (String key : new String[] {"uid", "sid", "validtime", "mobile", "nick", "avatar"}) {
            response.add(key, user.get(key));
        }
        return response;
    }

    /** The member's profile, with gender, shape and level as their labels. */
    public static JsonObject profile(StubServer.Call c) {
        c.user();
        JsonObject user = c.server.findBy("users", "uid", c.str("uid"));
        if (user == null) {
            throw new StubServer.Fail(2, "no such user");
        }
        JsonObject response = new JsonObject();
        for (String key : new String[] {"uid", "mobile", "nick", "avatar", "age"}) {
            response.addProperty(key, StubServer.text(user, key));
        }
        response.addProperty("gender", label(StubServer.text(user, "gender"), "男", "女"));
        response.addProperty("shape", label(StubServer.text(user, "shape"), "外胚", "中胚", "内胚"));
        response.addProperty("level", label(StubServer.text(user, "level"), "初级", "中级", "高级"));
        return response;
    }

    /**
     * The member's plan: the coming class of each lesson the member joined, soonest first, the
     * heat of today's training reports, and the "find" page.
     */
    public static JsonObject my_plan(StubServer.Call c) {
        JsonObject user = c.user();
        String uid = StubServer.text(user, "uid");
        List<JsonObject> coming = new ArrayList<JsonObject>();
        for (JsonElement lesson : c.server.list("lessons")) {
            JsonArray members = lesson.getAsJsonObject().getAsJsonArray("members");
            if (members == null || !members.contains(new JsonPrimitive(uid))) {
                continue;
            }
            JsonObject next = null;
            for (JsonElement date : c.server.list("class_dates")) {
                JsonObject d = date.getAsJsonObject();
                if (StubServer.text(d, "lesson_id").equals(StubServer.text(lesson.getAsJsonObject(), "id"))
                        && d.get("time").getAsLong() >= StubServer.now()
                        && (next == null || d.get("time").getAsLong() < next.get("time").getAsLong())) {
                    next = d;
                }
            }
            if (next != null) {
                JsonObject item = new JsonObject();
                item.addProperty("name", StubServer.text(lesson.getAsJsonObject(), "name"));
                item.addProperty("class_time",
                        new SimpleDateFormat("MM-dd HH:mm").format(new Date(next.get("time").getAsLong() * 1000)));
                item.add("time", next.get("time"));
                coming.add(item);
            }
        }
        coming.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
        JsonArray myFitness = new JsonArray();
        for (JsonObject item : coming) {
            item.remove("time");
            myFitness.add(item);
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long heat = 0;
        for (JsonElement report : c.server.list("reports")) {
            JsonObject r = report.getAsJsonObject();
            if (StubServer.text(r, "uid").equals(uid) && r.get("end_time").getAsLong() >= midnight.getTimeInMillis() / 1000) {
                heat += Long.parseLong(StubServer.text(r, "heat"));
            }
        }
        JsonObject myTrain = new JsonObject();
        myTrain.addProperty("heat", String.valueOf(heat));
        JsonObject response = new JsonObject();
        response.addProperty("find_url", StubServer.text(c.state().getAsJsonObject("client"), "find_url"));
        response.add("myFitness", myFitness);
        response.add("myTrain", myTrain);
        return response;
    }

    static String label(String code, String... labels) {
        try {
            return labels[Integer.parseInt(code) - 1];
        } catch (RuntimeException e) {
            return code;
        }
    }
}
