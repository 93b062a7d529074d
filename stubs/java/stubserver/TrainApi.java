/*
 * Stub server (see StubServer): the train/* calls.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** TEMPORARY stand-ins of helper C's train calls, so the hub's tests run before the merge. */
public class TrainApi {

    public static JsonObject lists(StubServer.Call c) {
        JsonArray lists = new JsonArray();
        for (JsonElement guide : c.server.list("guides")) {
            if (StubServer.text(guide.getAsJsonObject(), "type").equals(c.str("tyep"))) {
                lists.add(guide);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("more", 0);
        response.add("lists", lists);
        return response;
    }

    public static JsonObject my_train(StubServer.Call c) {
        String uid = StubServer.text(c.user(), "uid");
        List<JsonObject> plans = new ArrayList<JsonObject>();
        JsonArray all = c.server.list("plans");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject plan = all.get(i).getAsJsonObject();
            JsonObject guide = c.server.findBy("guides", "id", StubServer.text(plan, "train_id"));
            if (StubServer.text(plan, "uid").equals(uid) && guide != null) {
                JsonObject item = guide.deepCopy();
                item.add("id", plan.get("id"));
                item.add("train_id", guide.get("id"));
                item.addProperty("times", "0/" + StubServer.text(guide, "times"));
                item.add("time", plan.get("time"));
                plans.add(item);
            }
        }
        return StubServer.page(plans, c.request);
    }

    public static JsonObject add_train(StubServer.Call c) {
        JsonObject plan = new JsonObject();
        plan.addProperty("id", c.server.nextId("plans"));
        plan.addProperty("uid", StubServer.text(c.user(), "uid"));
        plan.addProperty("train_id", c.str("id"));
        plan.addProperty("time", c.str("time"));
        c.server.list("plans").add(plan);
        JsonObject response = new JsonObject();
        response.addProperty("status", "1");
        return response;
    }
}
