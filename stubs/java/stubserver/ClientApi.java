/*
 * Stub server (see StubServer): the client/* calls.
 */
package stubserver;

import com.google.gson.JsonObject;

public class ClientApi {

    /** status 0 maintenance (with its text), 2 when this sid is no longer the member's session, else 1. */
    public static JsonObject boot(StubServer.Call c) {
        JsonObject response = new JsonObject();
        String maintenance = StubServer.text(c.state().getAsJsonObject("client"), "maintenance");
        JsonObject user = c.server.findBy("users", "uid", c.envelopeStr("uid"));
        if (!maintenance.isEmpty()) {
            response.addProperty("status", 0);
            response.addProperty("txt", maintenance);
        } else if (user != null && !c.envelopeStr("sid").isEmpty()
                && !c.envelopeStr("sid").equals(StubServer.text(user, "sid"))) {
            response.addProperty("status", 2);
            response.addProperty("txt", "您的账号已在其他设备登录");
        } else {
            response.addProperty("status", 1);
            response.addProperty("txt", "");
        }
        return response;
    }

    /** update 1 when the released build is newer than the request's build. */
    public static JsonObject check_version(StubServer.Call c) {
        JsonObject version = c.state().getAsJsonObject("client").getAsJsonObject("version");
        int build = c.request.has("build") ? c.request.get("build").getAsInt() : 0;
        JsonObject response = new JsonObject();
        response.addProperty("update", version.get("build").getAsInt() > build ? 1 : 0);
        response.addProperty("txt", StubServer.text(version, "txt"));
        response.add("type", version.get("type"));
        response.addProperty("url", StubServer.text(version, "url"));
        return response;
    }
}
