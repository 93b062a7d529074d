/*
 * Tests the punch-the-clock screen reached from a course's comments. cells renders a course-date
 * grid as space-separated state:date pairs, and day formats a server class date as MM.dd, so the
 * expected strings are built from the server's data. A sign-in tap opens a confirm dialog. Its
 * positive button adds member 1 to the date's signed array and marks the cell attended, while a
 * tap on another cell right after only toasts. When the server holds a reward for that date, the
 * confirmed cell shows as reward and a further tap sends nothing.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyFitnessPunchTheClockActivityTest extends Harness {

    /**
     * Each cell of a course-date grid as "state:date", the state read from what the cell shows:
     * 1 reward, 2 absent, 3 to sign in, 4 attended.
     */
    static String cells(Activity activity, int gridId) {
        advance(100);
        GridView grid = (GridView) activity.findViewById(gridId);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            String state;
            TextView date;
            // A visible after-layout means attended: the before-layout must then be hidden, and
            // the state is 4 only if the count frame's background is course_date_state_after.
            if (cell.findViewById(R.id.rl_adapter_course_date_after).getVisibility() == View.VISIBLE) {
                assertEquals(View.GONE, cell.findViewById(R.id.rl_adapter_course_date_before).getVisibility());
                state = from(cell.findViewById(R.id.fl_adapter_course_count_after), R.drawable.course_date_state_after, "4");
                date = (TextView) cell.findViewById(R.id.tv_adapter_course_date_after);
            } else {
                View icon = cell.findViewById(R.id.iv_adapter_course_date_state);
                // Otherwise the state icon's background decides. from gives its code only on a
                // match, so concatenating the three checks yields one digit, 1, 2 or 3, or an
                // empty state when none matches.
                state = from(icon, R.drawable.course_date_state_reward, "1") + from(icon, R.drawable.course_date_state_truancy, "2")
                        + from(icon, R.drawable.adapter_course_data_date_reward_selector, "3");
                date = (TextView) cell.findViewById(R.id.tv_adapter_course_date_before);
            }
            // A space goes before every entry but the first, giving e.g. "1:03.02 2:03.06".
            cells.append(cells.length() == 0 ? "" : " ").append(state).append(':').append(date.getText());
        }
        return cells.toString();
    }

    private static String from(View view, int drawable, String state) {
        // Compares the resource id the background drawable was created from with the expected one.
        return shadowOf(view.getBackground()).getCreatedFromResId() == drawable ? state : "";
    }

    static String day(String classId) {
        // Class date times are epoch seconds, so they are multiplied by 1000 before formatting as
        // month and day.
        return new SimpleDateFormat("MM.dd").format(new Date(server.findBy("class_dates", "id", classId).get("time").getAsLong() * 1000));
    }

    static MyFitnessPunchTheClockActivity toPunch() {
        click(CourseAppraiseActivityTest.toComments(), R.id.btn_course_appraise_punch_the_click);
        MyFitnessPunchTheClockActivity punch = next();
        settle();
        return punch;
    }

    @Test
    public void punchGridShowsEachStateTheServerHolds() {
        MyFitnessPunchTheClockActivity punch = toPunch();
        assertEquals("晨间瑜伽", text(punch, R.id.tv_my_fitness_punch_the_clock_course_name));
        // The grid lists class dates 4, 5, 1, 6, 2 and 3 in that order, so child 3 is date 6 and
        // child 4 is date 2, the cells the later taps use.
        assertEquals("1:" + day("4") + " 2:" + day("5") + " 4:" + day("1") + " 3:" + day("6") + " 3:" + day("2")
                + " 3:" + day("3"), cells(punch, R.id.gv_my_fitness_punch_the_clock_course_date));
    }

    @Test
    public void signInIsRecordedAndASecondTapWithinTwoSecondsOnlyTellsSo() {
        MyFitnessPunchTheClockActivity punch = toPunch();
        GridView grid = (GridView) punch.findViewById(R.id.gv_my_fitness_punch_the_clock_course_date);
        grid.getChildAt(3).findViewById(R.id.iv_adapter_course_date_state).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定向教练发送签到请求吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settle();
        synchronized (server) {
            // The server state is read under the same lock that holds back replies in other tests.
            assertTrue(server.findBy("class_dates", "id", "6").getAsJsonArray("signed").contains(new JsonPrimitive("1")));
        }
        // Date 2 still shows 3 beside date 6's new 4, so only the confirmed cell changed.
        assertTrue(cells(punch, R.id.gv_my_fitness_punch_the_clock_course_date).contains(" 4:" + day("6") + " 3:" + day("2")));

        // Child 4, date 2, is tapped straight after the confirmed sign-in. It only gets the wait
        // toast, and assertSame shows no new dialog was raised.
        grid.getChildAt(4).findViewById(R.id.iv_adapter_course_date_state).performClick();
        idle();
        assertEquals("亲已经向教练发送签到请求，请等待教练确认！", toast());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSignInCellRedrawnAsARewardSendsNoSignIn() {
        // the coach has rewarded today's class, which shows once it is signed in
        synchronized (server) {
            // The change is made under the server's lock before the screen opens; rewarded is a
            // new array holding member 1.
            server.findBy("class_dates", "id", "6").add("rewarded", new JsonArray());
            server.findBy("class_dates", "id", "6").getAsJsonArray("rewarded").add("1");
        }
        MyFitnessPunchTheClockActivity punch = toPunch();
        GridView grid = (GridView) punch.findViewById(R.id.gv_my_fitness_punch_the_clock_course_date);
        grid.getChildAt(3).findViewById(R.id.iv_adapter_course_date_state).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(cells(punch, R.id.gv_my_fitness_punch_the_clock_course_date).contains(" 1:" + day("6") + " 3:" + day("2")));
        // Toasts are cleared so the count below covers only the second tap on the cell now drawn
        // as a reward, which must raise neither a toast nor a new dialog.
        ShadowToast.reset();
        grid.getChildAt(3).findViewById(R.id.iv_adapter_course_date_state).performClick();
        idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
