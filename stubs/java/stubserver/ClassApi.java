/*
 * Stub server (see StubServer): the class/* calls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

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
}
