/*
 * Stub server (see StubServer): the lesson/* calls. Lessons live in the state list "lessons"
 * ({id, name, intro, status, screening: [names of the screening choices it fits], members: [uid],
 * detail}); detail.sign_num is the seeded count of signed-up people, one more for each member who
 * joins here. Orders of lesson/sign go to "orders", comments to "comments".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LessonApi {
    /** The studio's accounts at Alipay and WeChat, as the stub server signs orders for them. */
    static final String ALIPAY_PARTNER = "2088000000000001";
    static final String ALIPAY_SELLER = "pay@uufitness.example";
    static final String WECHAT_APP_ID = "wx0000000000000001";
    static final String WECHAT_PARTNER = "1000000001";
    /**
     * Where Alipay and WeChat would tell the server that an order is paid. They can't be had here,
     * and the stub has no such route: a test that lets a stand-in answer "paid" calls payNotify in
     * their place.
     */
    static final String NOTIFY_URL = "http://203.0.113.10:80/index.php?r=api/lesson/pay_notify";

    static JsonObject lesson(StubServer server, String id) {
        JsonObject lesson = server.findBy("lessons", "id", id);
        if (lesson == null) {
            throw new StubServer.Fail(2, "no such lesson");
        }
        return lesson;
    }

    static int number(JsonObject object, String key) {
        return Integer.parseInt(StubServer.text(object, key));
    }

    static boolean isMember(JsonObject lesson, String uid) {
        JsonArray members = lesson.getAsJsonArray("members");
        return members != null && members.contains(new JsonPrimitive(uid));
    }

    /** The order is paid: its coupon is used up and its member joins the lesson. */
    static void paid(StubServer server, JsonObject order) {
        order.addProperty("paid", true);
        JsonObject coupon = CouponApi.find(server, StubServer.text(order, "uid"), StubServer.text(order, "coupon_id"));
        if (coupon != null) {
            coupon.addProperty("used", true);
        }
        JsonObject lesson = lesson(server, StubServer.text(order, "lesson_id"));
        if (!isMember(lesson, StubServer.text(order, "uid"))) {
            if (!lesson.has("members")) {
                lesson.add("members", new JsonArray());
            }
            lesson.getAsJsonArray("members").add(StubServer.text(order, "uid"));
            JsonObject detail = lesson.getAsJsonObject("detail");
            detail.addProperty("sign_num", String.valueOf(number(detail, "sign_num") + 1));
        }
    }

    /**
     * What Alipay's or WeChat's notify would do: the order with this number is paid. For test code
     * that switches a billing stand-in to paid; the app never calls it.
     */
    public static void payNotify(StubServer server, String outTradeNo) {
        synchronized (server) {
            JsonObject order = server.findBy("orders", "out_trade_no", outTradeNo);
            if (order != null && !order.get("paid").getAsBoolean()) {
                paid(server, order);
            }
        }
    }

    /**
     * Every lesson with its detail; with a screening pick (specific_type, specific_name) only the
     * lessons whose "screening" list holds the picked choice's name.
     */
    public static JsonObject lists(StubServer.Call c) {
        JsonArray lists = new JsonArray();
        String pick = c.str("specific_name");
        for (JsonElement element : c.server.list("lessons")) {
            JsonObject lesson = element.getAsJsonObject();
            JsonArray fits = lesson.getAsJsonArray("screening");
            if (!pick.isEmpty() && (fits == null || !fits.contains(new JsonPrimitive(pick)))) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "name", "intro", "status"}) {
                item.addProperty(key, StubServer.text(lesson, key));
            }
            item.add("detail", lesson.get("detail"));
            lists.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("lists", lists);
        return response;
    }

    public static JsonObject lesson_detail(StubServer.Call c) {
        JsonObject response = new JsonObject();
        response.add("detail", lesson(c.server, c.str("id")).get("detail"));
        return response;
    }

    /**
     * Records the member's order for a lesson. pay_type 1/3 (Alipay, 3 with a coupon) answer the
     * Alipay order, 2/4 (WeChat) the WeChat order and its number; the member joins once it is paid.
     * 5 pays with the coupon alone: it must cover the price and sign-up must be open, and the member
     * joins at once.
     */
    public static JsonObject sign(StubServer.Call c) {
        String uid = StubServer.text(c.user(), "uid");
        JsonObject lesson = lesson(c.server, c.str("id"));
        JsonObject detail = lesson.getAsJsonObject("detail");
        String payType = c.str("pay_type");
        JsonObject coupon = CouponApi.find(c.server, uid, c.str("coupon_id"));
        if (coupon != null && "0".equals(CouponApi.type(coupon))) {
            coupon = null;
        }
        int fee = Math.max(0, number(detail, "price") - (coupon == null ? 0 : number(coupon, "amount")));
        String id = c.server.nextId("orders");
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("out_trade_no", String.format("UU%08d", Integer.parseInt(id)));
        order.addProperty("uid", uid);
        order.addProperty("lesson_id", StubServer.text(lesson, "id"));
        order.addProperty("name", c.str("name"));
        order.addProperty("mobile", c.str("mobile"));
        order.addProperty("pay_type", payType);
        order.addProperty("coupon_id", coupon == null ? "" : StubServer.text(coupon, "coupon_id"));
        order.addProperty("fee", fee);
        order.addProperty("paid", false);
        order.addProperty("time", StubServer.now());
        String outTradeNo = StubServer.text(order, "out_trade_no");
        JsonObject response = new JsonObject();
        if ("5".equals(payType)) {
            if (coupon == null || fee > 0) {
                throw new StubServer.Fail(3, "the coupon does not cover the price");
            }
            if (!"报名中".equals(StubServer.text(lesson, "status"))
                    || number(detail, "sign_num") >= number(detail, "require_num")) {
                throw new StubServer.Fail(4, "sign-up is closed");
            }
            if (isMember(lesson, uid)) {
                throw new StubServer.Fail(5, "already signed up");
            }
            c.server.list("orders").add(order);
            paid(c.server, order);
        } else if ("1".equals(payType) || "3".equals(payType)) {
            c.server.list("orders").add(order);
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("partner", ALIPAY_PARTNER);
            payInfo.addProperty("seller_id", ALIPAY_SELLER);
            payInfo.addProperty("out_trade_no", outTradeNo);
            payInfo.addProperty("subject", StubServer.text(lesson, "name"));
            payInfo.addProperty("body", StubServer.text(detail, "title"));
            payInfo.addProperty("total_fee", String.format("%.2f", (double) fee));
            payInfo.addProperty("notify_url", NOTIFY_URL);
            payInfo.addProperty("sign", StubServer.reverseMd5(payInfo.toString()));
            response.add("pay_info", payInfo);
        } else if ("2".equals(payType) || "4".equals(payType)) {
            c.server.list("orders").add(order);
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("appid", WECHAT_APP_ID);
            payInfo.addProperty("partnerid", WECHAT_PARTNER);
            payInfo.addProperty("prepayid", "wx" + outTradeNo);
            payInfo.addProperty("package", "Sign=WXPay");
            payInfo.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            payInfo.addProperty("timestamp", String.valueOf(StubServer.now()));
            payInfo.addProperty("sign", StubServer.reverseMd5(payInfo.toString()));
            response.add("pay_info", payInfo);
            response.addProperty("out_trade_no", outTradeNo);
        } else {
            throw new StubServer.Fail(2, "no such pay type");
        }
        return response;
    }

    /** status "1" when the member's order is paid, else "0". */
    public static JsonObject wxorderquery(StubServer.Call c) {
        JsonObject order = c.server.findBy("orders", "out_trade_no", c.str("out_trade_no"));
        if (order == null || !StubServer.text(order, "uid").equals(StubServer.text(c.user(), "uid"))) {
            throw new StubServer.Fail(2, "no such order");
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", order.get("paid").getAsBoolean() ? "1" : "0");
        return response;
    }

    /** The member's comment on a lesson, kept with the member's nick and avatar and the time. */
    public static JsonObject comment_create(StubServer.Call c) {
        JsonObject user = c.user();
        JsonObject lesson = lesson(c.server, c.str("id"));
        if (c.str("txt").trim().isEmpty()) {
            throw new StubServer.Fail(2, "empty comment");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", c.server.nextId("comments"));
        comment.addProperty("lesson_id", StubServer.text(lesson, "id"));
        comment.addProperty("uid", StubServer.text(user, "uid"));
        comment.addProperty("nick", StubServer.text(user, "nick"));
        comment.addProperty("avatar", StubServer.text(user, "avatar"));
        comment.addProperty("txt", c.str("txt"));
        comment.addProperty("time", StubServer.now());
        c.server.list("comments").add(comment);
        return new JsonObject();
    }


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
