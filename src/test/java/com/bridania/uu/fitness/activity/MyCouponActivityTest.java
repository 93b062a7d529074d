/*
 * Opens my coupons from home through the user center and checks the list the stub server fills.
 * There are three coupons: only the second row shows the soon-invalid marker, the expired one
 * draws its amount in grey, and a usable one uses the teacher_info_read colour. An empty coupons
 * array shows the empty view and hides the list instead. count and row come from
 * CourseActivityTest.
 */
package com.bridania.uu.fitness.activity;

import static com.bridania.uu.fitness.activity.CourseActivityTest.count;
import static com.bridania.uu.fitness.activity.CourseActivityTest.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest extends Harness {

    /** From the app's start through the user center to my coupons. */
    private static MyCouponActivity toMyCoupons() {
        click(toHome(), R.id.btn_home_title_menu);
        UserCenterActivity center = next();
        // Each opened screen is settled before it is clicked or read, as both screens are filled
        // from the server.
        settle();
        click(center, R.id.rl_user_center_my_coupon);
        MyCouponActivity coupons = next();
        settle();
        return coupons;
    }

    /**
     * Reads the current text colour of a row's amount field, the view that carries the expired
     * grey.
     */
    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.my_coupon_monery)).getCurrentTextColor();
    }

    @Test
    public void listsAllTheMembersCouponsGreyingTheExpired() {
        MyCouponActivity coupons = toMyCoupons();
        assertEquals(3, count(coupons, R.id.lv_my_coupon));
        View usable = row(coupons, R.id.lv_my_coupon, 0);
        View soon = row(coupons, R.id.lv_my_coupon, 1);
        View expired = row(coupons, R.id.lv_my_coupon, 2);
        assertEquals("50", ((TextView) usable.findViewById(R.id.my_coupon_monery)).getText().toString());
        // The soon marker is hidden on both the usable and the expired row; only row 1 shows it.
        assertEquals(View.GONE, usable.findViewById(R.id.my_coupon_soon_unviaild).getVisibility());
        assertEquals(View.VISIBLE, soon.findViewById(R.id.my_coupon_soon_unviaild).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.my_coupon_soon_unviaild).getVisibility());
        // The colours are looked up from resources, so the test follows whatever values the app
        // defines.
        int grey = coupons.getResources().getColor(R.color.course_appraise_gray_color);
        assertEquals(grey, colour(expired));
        assertEquals(coupons.getResources().getColor(R.color.teacher_info_read), colour(usable));
    }

    @Test
    public void noCouponShowsTheEmptyView() {
        // The whole coupons array in the server state is replaced before the screen opens, so the
        // list request gets an empty reply.
        server.state().add("coupons", new JsonArray());
        MyCouponActivity coupons = toMyCoupons();
        assertEquals(0, count(coupons, R.id.lv_my_coupon));
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.tv_my_coupon_empty).getVisibility());
        assertEquals(View.GONE, coupons.findViewById(R.id.lv_my_coupon).getVisibility());
    }
}
