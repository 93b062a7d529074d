/*
 * Stub server (see StubServer): the class/* calls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassApi {

    /**
     * The lessons the member joined, each with the time of its next class from "class_dates"
     * ("yyyy-MM-dd HH:mm", "" when none is left).
     */
    public static JsonObject my_class(StubServer.Call c) {
        String uid = StubServer.text(c.user(), "uid");
        JsonArray lists = new JsonArray();
        for (JsonElement element : c.server.list("lessons")) {
            JsonObject lesson = element.getAsJsonObject();
            if (!LessonApi.isMember(lesson, uid)) {
                continue;
            }
            long next = Long.MAX_VALUE;
            for (JsonElement date : c.server.list("class_dates")) {
                JsonObject d = date.getAsJsonObject();
                long time = d.get("time").getAsLong();
                if (StubServer.text(d, "lesson_id").equals(StubServer.text(lesson, "id")) && time >= StubServer.now()) {
                    next = Math.min(next, time);
                }
            }
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "name", "intro", "status"}) {
                item.addProperty(key, StubServer.text(lesson, key));
            }
            item.addProperty("class_time", next == Long.MAX_VALUE ? ""
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(next * 1000)));
            lists.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("lists", lists);
        return response;
    }

    /**
     * The member's class dates of a lesson ({"id": lesson id}) in date order, each with its state
     * for the member: a signed date of today or before is "4" attended, or "1" when the member is
     * also in its "rewarded" list; an unsigned date before today "2" absent; the rest "3" to sign in.
     */
    public static JsonObject class_list(StubServer.Call c) {
        return classes(c, c.str("id"), StubServer.text(c.user(), "uid"));
    }

    /** Records the member's sign-in for a class date ({"id": class id}); answers as class_list. */
    public static JsonObject sign_in(StubServer.Call c) {
        JsonPrimitive uid = new JsonPrimitive(StubServer.text(c.user(), "uid"));
        JsonObject date = c.server.findBy("class_dates", "id", c.str("id"));
        if (date == null) {
            throw new StubServer.Fail(2, "no such class");
        }
        if (!date.has("signed")) {
            date.add("signed", new JsonArray());
        }
        if (!date.getAsJsonArray("signed").contains(uid)) {
            date.getAsJsonArray("signed").add(uid);
        }
        return classes(c, StubServer.text(date, "lesson_id"), uid.getAsString());
    }

    private static JsonObject classes(StubServer.Call c, String lessonId, String uid) {
        List<JsonObject> dates = new ArrayList<JsonObject>();
        for (JsonElement element : c.server.list("class_dates")) {
            if (StubServer.text(element.getAsJsonObject(), "lesson_id").equals(lessonId)) {
                dates.add(element.getAsJsonObject());
            }
        }
        dates.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        String today = day.format(new Date());
        JsonArray lists = new JsonArray();
        for (JsonObject date : dates) {
            String when = day.format(new Date(date.get("time").getAsLong() * 1000));
            String type;
            if (when.compareTo(today) <= 0 && has(date, "signed", uid)) {
                type = has(date, "rewarded", uid) ? "1" : "4";
            } else {
                type = when.compareTo(today) < 0 ? "2" : "3";
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", Long.parseLong(StubServer.text(date, "id")));
            item.addProperty("type", type);
            item.addProperty("times", new SimpleDateFormat("MM.dd").format(new Date(date.get("time").getAsLong() * 1000)));
            lists.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("lists", lists);
        return response;
    }

    private static boolean has(JsonObject date, String list, String uid) {
        return date.has(list) && date.getAsJsonArray(list).contains(new JsonPrimitive(uid));
    }
}
