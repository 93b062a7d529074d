/*
 * Stub server (see StubServer): the class/* calls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class ClassApi {

    /** The lessons the member has joined. */
    public static JsonObject my_class(StubServer.Call c) {
        JsonPrimitive uid = new JsonPrimitive(StubServer.text(c.user(), "uid"));
        JsonArray lists = new JsonArray();
        for (JsonElement element : c.server.list("lessons")) {
            JsonObject lesson = element.getAsJsonObject();
            if (lesson.has("members") && lesson.getAsJsonArray("members").contains(uid)) {
                JsonObject item = new JsonObject();
                for (String key : new String[] {"id", "name", "intro", "status"}) {
                    item.add(key, lesson.get(key));
                }
                lists.add(item);
            }
        }
        JsonObject response = new JsonObject();
        response.add("lists", lists);
        return response;
    }
}
