/*
 * Drives the course sign-up flow against the stub server. Each test walks from the course list to
 * lesson 2's registration screen, chooses a coupon and a payment, submits, and then checks the
 * toasts, the screens started and the orders, coupons and lessons the server holds. Alipay and
 * WeChat answers come from static hooks on PayTask and WeChatApi, which a test sets before
 * submitting and which are cleared after every test. The courses and detail fields keep the
 * screens that toRegistration opened, so results can be passed back up the chain in order.
 */
package com.bridania.uu.fitness.activity;

import static com.bridania.uu.fitness.activity.CourseActivityTest.giveResult;
import static com.bridania.uu.fitness.activity.CourseActivityTest.tapRow;
import static com.bridania.uu.fitness.activity.CourseActivityTest.toCourses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.sdk.app.PayTask;
import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.wechat.PayRequest;
import com.tencent.wechat.WeChatApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.LessonApi;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest extends Harness {
    /**
     * Set by toRegistration and used later as the targets of giveResult, so a test must call
     * toRegistration before it passes results back.
     */
    private CourseActivity courses;
    private CourseDetailActivity detail;

    /**
     * The pay hooks are static and outlive a test, so both are reset to null here. A null hook
     * gives the default answer, which the Alipay test shows to be unpaid.
     */
    @After
    public void unpaidAgain() {
        PayTask.testAnswer = null;
        WeChatApi.testPayAnswer = null;
    }

    /** Course list → lesson 2 (300 yuan, 3 of 15) → sign up, with the name filled in. */
    private RegistrationActivity toRegistration() {
        courses = toCourses();
        // Row index 1 is the second row of the list, which is lesson 2 in the stub data.
        detail = tapRow(courses, R.id.lv_course_list, 1);
        click(detail, R.id.btn_course_detail_sign_up);
        RegistrationActivity registration = next();
        type(registration, R.id.et_registration_name, "小优");
        return registration;
    }

    /** Opens the usable coupons from the screen and taps the one at position. */
    static void pickCoupon(RegistrationActivity registration, int position) {
        click(registration, R.id.rl_registration_coupon);
        // The coupon screen's result only reaches the registration screen through giveResult, so
        // the price and coupon texts change only after it runs.
        MyCouponActivity coupons = tapRowOfCoupons(position);
        giveResult(coupons, registration);
    }

    private static MyCouponActivity tapRowOfCoupons(int position) {
        MyCouponActivity coupons = next();
        settle();
        // Exactly two usable coupons are expected. In these tests position 0 is coupon_id 1, which
        // takes the price from 300 to 250, and position 1 is coupon_id 2, which covers all 300.
        assertEquals(2, CourseActivityTest.count(coupons, R.id.lv_my_coupon));
        android.widget.ListView list = (android.widget.ListView) coupons.findViewById(R.id.lv_my_coupon);
        // The tapped row's view, its position and an id equal to the position are passed, as a
        // real tap on that row would pass them.
        list.performItemClick(CourseActivityTest.row(coupons, R.id.lv_my_coupon, position), position, position);
        return coupons;
    }

    /** Submits and waits until the server has answered and any payment has come back. */
    private static void confirm(RegistrationActivity registration) {
        // Clears the toasts shown before, so a toast() check after this submit sees only what this
        // submit showed.
        ShadowToast.reset();
        click(registration, R.id.btn_registration_confirm);
        settle();
    }

    private static JsonObject lastOrder() {
        JsonArray orders = server.state().getAsJsonArray("orders");
        // Takes the newest order. It fails if no order exists, and before the first order the
        // "orders" entry is absent, as payTypeFollowsTheChoices asserts.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    private static JsonObject lesson2() {
        return server.findBy("lessons", "id", "2");
    }

    @Test
    public void couponCoveringThePriceSignsUpAndTheListShowsOneMoreMember() {
        RegistrationActivity registration = toRegistration();
        assertEquals("300", text(registration, R.id.tv_registration_price_num));
        pickCoupon(registration, 1);
        assertEquals("使用300元优惠卷", text(registration, R.id.tv_registration_coupon_info));
        assertEquals("0", text(registration, R.id.tv_registration_price_num));
        // Choosing Alipay while the coupon covers the whole price still leads to no payment, so
        // the order gets pay_type 5 and not an Alipay type.
        click(registration, R.id.rl_registration_price_zhifubao); // no payment while the coupon covers it
        confirm(registration);
        assertEquals("5", lastOrder().get("pay_type").getAsString());

        RegistrationSuccessActivity success = next();
        click(success, R.id.btn_registration_success_look_continue);
        // Results are passed back from the innermost screen outwards: success, then registration,
        // then detail, ending at the course list.
        giveResult(success, registration);
        giveResult(registration, detail);
        giveResult(detail, courses);
        // The continue button leaves the course list open, and it reloads after settle. The count
        // rises from 3 to 4, member "1" is added, and coupon 2 is marked used.
        assertFalse(courses.isFinishing());
        settle();
        CourseDetailActivity again = tapRow(courses, R.id.lv_course_list, 1);
        assertEquals("4", text(again, R.id.tv_had_sign_up_count));
        assertTrue(lesson2().getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive("1")));
        assertTrue(server.findBy("coupons", "coupon_id", "2").get("used").getAsBoolean());
    }

    @Test
    public void myCourseOnTheSuccessScreenClosesTheChainAndOpensMyFitness() {
        RegistrationActivity registration = toRegistration();
        pickCoupon(registration, 1);
        confirm(registration);
        RegistrationSuccessActivity success = next();
        // Unlike continue, this button starts MyFitnessMainActivity, and the same chain of results
        // ends with the course list finishing.
        click(success, R.id.btn_registration_success_my_course);
        assertEquals(MyFitnessMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        giveResult(success, registration);
        giveResult(registration, detail);
        giveResult(detail, courses);
        assertTrue(courses.isFinishing());
    }

    @Test
    public void payTypeFollowsTheChoices() {
        RegistrationActivity registration = toRegistration();
        // Checks run in this order: an empty name fails first, then the missing payment choice,
        // and then a coupon that does not cover the 300. None of them creates an order.
        CourseActivityTest.assertShows(registration, "支付宝", "微信", "优惠券");
        type(registration, R.id.et_registration_name, "");
        confirm(registration);
        assertEquals(registration.getString(R.string.registration_phone_or_name_null), toast());
        type(registration, R.id.et_registration_name, "小优");
        confirm(registration);
        assertEquals("请选择一种支付方式", toast());
        pickCoupon(registration, 0);
        assertEquals("250", text(registration, R.id.tv_registration_price_num));
        confirm(registration);
        assertEquals("该优惠卷面额不足", toast());
        assertNull(server.state().get("orders"));

        // With the 250 left after coupon 1 paid by Alipay, the order records pay_type 3, coupon_id
        // 1 and a fee of 250.
        click(registration, R.id.rl_registration_price_zhifubao);
        confirm(registration);
        JsonObject order = lastOrder();
        assertEquals("3", order.get("pay_type").getAsString());
        assertEquals("1", order.get("coupon_id").getAsString());
        assertEquals(250, order.get("fee").getAsInt());
    }

    @Test
    public void alipayAnswersByItsResultStatus() {
        RegistrationActivity registration = toRegistration();
        click(registration, R.id.rl_registration_price_zhifubao);
        confirm(registration);
        // With no hook set, the Alipay answer is the failure toast, and the order stays unpaid
        // with pay_type 1.
        waitFor("the unpaid answer", () -> "支付失败".equals(toast()));
        assertEquals("1", lastOrder().get("pay_type").getAsString());
        assertFalse(lastOrder().get("paid").getAsBoolean());

        // Status 8000 shows the pending toast and starts no screen.
        PayTask.testAnswer = orderInfo -> "resultStatus={8000};memo={};result={}";
        confirm(registration);
        waitFor("the pending answer", () -> "支付结果确认中".equals(toast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The hook first marks the order paid on the stub server and then answers with status
        // 9000. The success screen opens and lesson 2's sign_num goes from 3 to 4.
        PayTask.testAnswer = orderInfo -> {
            LessonApi.payNotify(server, lastOrder().get("out_trade_no").getAsString());
            return "resultStatus={9000};memo={};result={}";
        };
        confirm(registration);
        waitFor("the success screen",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(next() instanceof RegistrationSuccessActivity);
        assertEquals("4", lesson2().getAsJsonObject("detail").get("sign_num").getAsString());
    }

    @Test
    public void wechatUnpaidStaysOnTheScreen() {
        RegistrationActivity registration = toRegistration();
        click(registration, R.id.rl_registration_price_weixin);
        confirm(registration);
        // The WeChat payment answer screen opens first. With no hook set, the answer it gives is
        // unpaid.
        assertTrue(next() instanceof com.bridania.uu.fitness.wxapi.WXPayEntryActivity);
        settle();
        assertEquals("2", lastOrder().get("pay_type").getAsString());
        // After an unpaid WeChat answer, no further screen starts and the registration screen
        // stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(registration.isFinishing());
    }

    @Test
    public void wechatPaidWithACouponShowsSuccess() {
        // The hook marks the order paid on the stub server before it returns ERR_OK, so the server
        // already records the payment when the app handles the success answer.
        WeChatApi.testPayAnswer = new WeChatApi.PayAnswer() {
            @Override
            public int answer(PayRequest request) {
                LessonApi.payNotify(server, lastOrder().get("out_trade_no").getAsString());
                return WeChatApi.ERR_OK;
            }
        };
        RegistrationActivity registration = toRegistration();
        pickCoupon(registration, 0);
        click(registration, R.id.rl_registration_price_weixin);
        confirm(registration);
        next(); // WeChat's answer screen
        settle();
        // WeChat with coupon 1 records pay_type 4 and a paid order, marks coupon 1 used, and
        // raises lesson 2's sign_num to 4.
        assertTrue(next() instanceof RegistrationSuccessActivity);
        JsonObject order = lastOrder();
        assertEquals("4", order.get("pay_type").getAsString());
        assertTrue(order.get("paid").getAsBoolean());
        assertTrue(server.findBy("coupons", "coupon_id", "1").get("used").getAsBoolean());
        assertEquals("4", lesson2().getAsJsonObject("detail").get("sign_num").getAsString());
    }
}
