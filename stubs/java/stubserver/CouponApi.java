/*
 * Stub server (see StubServer): the coupon/* calls. Coupons live in the state list "coupons"
 * ({coupon_id, uid, amount, title, time = end of validity in unix s, used}).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

public class CouponApi {
    /** A coupon whose last day is at most this many days away is "expiring soon". */
    static final int SOON_DAYS = 3;

    static LocalDate lastDay(JsonObject coupon) {
        return Instant.ofEpochSecond(coupon.get("time").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** "0" expired or used, "2" usable for at most SOON_DAYS more days, else "1". */
    static String type(JsonObject coupon) {
        long days = ChronoUnit.DAYS.between(LocalDate.now(), lastDay(coupon));
        if (days < 0 || coupon.has("used") && coupon.get("used").getAsBoolean()) {
            return "0";
        }
        return days <= SOON_DAYS ? "2" : "1";
    }

    /** The member's coupon with this id, or null. */
    static JsonObject find(StubServer server, String uid, String couponId) {
        for (JsonElement element : server.list("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (StubServer.text(coupon, "uid").equals(uid) && StubServer.text(coupon, "coupon_id").equals(couponId)) {
                return coupon;
            }
        }
        return null;
    }

    private static JsonObject answer(StubServer.Call c, boolean usableOnly) {
        String uid = StubServer.text(c.user(), "uid");
        JsonArray lists = new JsonArray();
        for (JsonElement element : c.server.list("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (!StubServer.text(coupon, "uid").equals(uid) || usableOnly && "0".equals(type(coupon))) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String key : new String[] {"coupon_id", "amount", "title"}) {
                item.addProperty(key, StubServer.text(coupon, key));
            }
            item.addProperty("validtime", lastDay(coupon).toString());
            item.addProperty("type", type(coupon));
            lists.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("lists", lists);
        return response;
    }

    /** All the member's coupons, each with its type. */
    public static JsonObject lists(StubServer.Call c) {
        return answer(c, false);
    }

    /** The member's coupons that can still be used. */
    public static JsonObject usable(StubServer.Call c) {
        return answer(c, true);
    }
}
