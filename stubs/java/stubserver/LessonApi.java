/*
 * Stub server (see StubServer): the lesson/* calls.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LessonApi {

    /**
     * A lesson's comments ({"id": lesson id} and paging), newest first: id, avatar, nick, time
     * (unix s) and txt.
     */
    public static JsonObject comment_lists(StubServer.Call c) {
        List<JsonObject> comments = new ArrayList<JsonObject>();
        for (JsonElement element : c.server.list("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (StubServer.text(comment, "lesson_id").equals(c.str("id"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[] {"id", "avatar", "nick", "time", "txt"}) {
                    item.add(key, comment.get(key));
                }
                comments.add(item);
            }
        }
        comments.sort((a, b) -> a.get("time").getAsLong() != b.get("time").getAsLong()
                ? Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong())
                : Long.compare(Long.parseLong(StubServer.text(b, "id")), Long.parseLong(StubServer.text(a, "id"))));
        return StubServer.page(comments, c.request);
    }
}
