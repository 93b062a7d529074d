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

    /** Success only for a mobile that no account has yet. */
    public static JsonObject validate(StubServer.Call c) {
        if (c.str("mobile").isEmpty() || c.server.findBy("users", "mobile", c.str("mobile")) != null) {
            throw new StubServer.Fail(2, "mobile has an account");
        }
        return new JsonObject();
    }

    /** "Sends" a new 6-digit code to the mobile: prints it and keeps it (key = reverse md5 of the mobile). */
    public static JsonObject send_sms(StubServer.Call c) {
        String mobile = c.str("mobile");
        if (mobile.isEmpty() || !StubServer.reverseMd5(mobile).equals(c.str("key"))) {
            throw new StubServer.Fail(3, "bad key");
        }
        JsonObject sms = c.server.findBy("sms_codes", "mobile", mobile);
        if (sms == null) {
            sms = new JsonObject();
            sms.addProperty("mobile", mobile);
            c.server.list("sms_codes").add(sms);
        }
        sms.addProperty("code", String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
        sms.addProperty("checked", false);
        c.server.log("SMS to " + mobile + ": code " + StubServer.text(sms, "code"));
        return new JsonObject();
    }

    /** Only the code last sent to that mobile passes; the reply carries the uid of its account, if any. */
    public static JsonObject check_sms(StubServer.Call c) {
        JsonObject sms = c.server.findBy("sms_codes", "mobile", c.str("mobile"));
        if (sms == null || c.str("code").isEmpty() || !StubServer.text(sms, "code").equals(c.str("code"))) {
            throw new StubServer.Fail(4, "wrong code");
        }
        sms.addProperty("checked", true);
        JsonObject user = c.server.findBy("users", "mobile", c.str("mobile"));
        JsonObject response = new JsonObject();
        response.addProperty("uid", user == null ? "" : StubServer.text(user, "uid"));
        return response;
    }

    /** A new account for a mobile whose code was checked, with the md5 password. */
    public static JsonObject register(StubServer.Call c) {
        String mobile = c.str("mobile");
        JsonObject sms = c.server.findBy("sms_codes", "mobile", mobile);
        if (sms == null || !sms.get("checked").getAsBoolean()) {
            throw new StubServer.Fail(5, "mobile not verified");
        }
        if (c.server.findBy("users", "mobile", mobile) != null || c.str("password").isEmpty()) {
            throw new StubServer.Fail(2, "mobile has an account");
        }
        c.server.list("sms_codes").remove(sms);
        long uid = 0;
        for (JsonElement other : c.server.list("users")) {
            uid = Math.max(uid, Long.parseLong(StubServer.text(other.getAsJsonObject(), "uid")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(uid + 1));
        for (String key : new String[] {"mobile", "password", "device", "uuid"}) {
            user.addProperty(key, c.str(key));
        }
        user.addProperty("nick", mobile);
        user.addProperty("avatar", "");
        c.server.list("users").add(user);
        JsonObject response = new JsonObject();
        response.addProperty("uid", StubServer.text(user, "uid"));
        return response;
    }

    /**
     * A new md5 password for account uid, with the code sent to its mobile (key = reverse md5 of
     * the code). status "1" done, "2" no such account, "0" wrong code or key.
     */
    public static JsonObject reset_pwd(StubServer.Call c) {
        JsonObject user = c.server.findBy("users", "uid", c.str("uid"));
        JsonObject response = new JsonObject();
        if (user == null) {
            response.addProperty("status", "2");
            return response;
        }
        JsonObject sms = c.server.findBy("sms_codes", "mobile", StubServer.text(user, "mobile"));
        if (sms == null || !StubServer.text(sms, "code").equals(c.str("code"))
                || !StubServer.reverseMd5(c.str("code")).equals(c.str("key")) || c.str("newpassword").isEmpty()) {
            response.addProperty("status", "0");
            return response;
        }
        c.server.list("sms_codes").remove(sms);
        user.addProperty("password", c.str("newpassword"));
        user.remove("sid");
        user.remove("validtime");
        response.addProperty("status", "1");
        return response;
    }

    /** status "1" done, "2" old password wrong, "0" bad key (reverse md5 of the new md5 password). */
    public static JsonObject chang_pwd(StubServer.Call c) {
        JsonObject user = c.user();
        JsonObject response = new JsonObject();
        if (!StubServer.text(user, "password").equals(c.str("oldpassword"))) {
            response.addProperty("status", "2");
        } else if (c.str("newpassword").isEmpty()
                || !StubServer.reverseMd5(c.str("newpassword")).equals(c.str("key"))) {
            response.addProperty("status", "0");
        } else {
            user.addProperty("password", c.str("newpassword"));
            response.addProperty("status", "1");
        }
        return response;
    }

    /** Stores the nick, or the shape, level, age and gender codes, that the request carries. */
    public static JsonObject change_profile(StubServer.Call c) {
        JsonObject user = c.user();
        for (String key : new String[] {"nick", "shape", "level", "age", "gender"}) {
            if (!c.str(key).isEmpty()) {
                user.addProperty(key, c.str(key));
            }
        }
        return new JsonObject();
    }

    /** Ends the member's session. */
    public static JsonObject logout(StubServer.Call c) {
        JsonObject user = c.user();
        user.remove("sid");
        user.remove("validtime");
        return new JsonObject();
    }

    /** Keeps the uploaded "file" as the member's avatar and answers its url. */
    public static JsonObject change_avatar(StubServer.Call c) {
        JsonObject user = c.user();
        byte[] file = c.files.get("file");
        if (file == null || file.length == 0) {
            throw new StubServer.Fail(2, "no file");
        }
        String url = c.server.putFile("avatar_" + StubServer.text(user, "uid") + "_" + System.nanoTime() + ".jpg", file);
        user.addProperty("avatar", url);
        JsonObject response = new JsonObject();
        response.addProperty("url", url);
        return response;
    }

    /** Keeps the member's feedback text. */
    public static JsonObject feedback(StubServer.Call c) {
        JsonObject user = c.user();
        if (c.str("txt").trim().isEmpty()) {
            throw new StubServer.Fail(2, "empty text");
        }
        JsonObject item = new JsonObject();
        item.addProperty("uid", StubServer.text(user, "uid"));
        item.addProperty("txt", c.str("txt"));
        item.addProperty("time", StubServer.now());
        c.server.list("feedbacks").add(item);
        return new JsonObject();
    }

    /** The member's messages, newest first, one page at a time. */
    public static JsonObject message_lists(StubServer.Call c) {
        String uid = StubServer.text(c.user(), "uid");
        List<JsonObject> messages = new ArrayList<JsonObject>();
        for (JsonElement element : c.server.list("messages")) {
            if (StubServer.text(element.getAsJsonObject(), "uid").equals(uid)) {
                JsonObject item = new JsonObject();
                for (String key : new String[] {"id", "name", "description", "time"}) {
                    item.add(key, element.getAsJsonObject().get(key));
                }
                messages.add(item);
            }
        }
        messages.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return StubServer.page(messages, c.request);
    }

    static String label(String code, String... labels) {
        try {
            return labels[Integer.parseInt(code) - 1];
        } catch (RuntimeException e) {
            return code;
        }
    }
}
