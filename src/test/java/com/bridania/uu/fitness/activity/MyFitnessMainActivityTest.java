/*
 * Tests the fitness hub, a list whose first child is a ViewFlipper of three month grids under a
 * calendar header, followed by a stats row, a plans row and course rows. Helpers find the grid on
 * show by offset, a day's cell by its Date tag, whether a cell has the red plan point, and a row's
 * map value. tap and fling send synthetic MotionEvents to a grid. The tests cover row clicks and
 * course times, adding a plan on a free day through the goal and guide screens, a refused session,
 * month steps over the year end, and swipes against taps.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.RecommendGuideBean;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFitnessMainActivityTest extends Harness {
    /**
     * Shared by the helpers and tests to match cell tags and to build the expected dialog text.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    static MyFitnessMainActivity toHub() {
        click(toHome(), R.id.btn_home_my_fitness);
        MyFitnessMainActivity hub = next();
        settle();
        return hub;
    }

    /** The month grid on show. */
    static GridView grid(MyFitnessMainActivity hub, int offset) {
        // The flipper is child 0 of the list. Adding 3 before the modulo keeps the index in range
        // for offset -1: with child 0 on show, (0 - 1 + 3) % 3 = 2, the grid before it.
        ViewFlipper flipper = (ViewFlipper) ((ListView) hub.findViewById(android.R.id.list)).getChildAt(0);
        return (GridView) flipper.getChildAt((flipper.getDisplayedChild() + offset + 3) % 3);
    }

    static String month(GridView grid) {
        // Item 15 is taken as a day of the month a grid shows, because a cell near the start can
        // belong to the month before.
        return new SimpleDateFormat("yyyy-MM").format((Date) grid.getAdapter().getItem(15));
    }

    static LinearLayout cell(GridView grid, String day) {
        // Only the grid's current children are searched; with no match it fails with an
        // AssertionError naming the day.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (DAY.format((Date) grid.getChildAt(i).getTag()).equals(day)) {
                return (LinearLayout) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    static void touch(View view, int action, long time, float x, float y) {
        // Each event has down time 0 and the given event time, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    static void tap(GridView grid, View cell) {
        // Aims at the cell's centre in grid coordinates, since getLeft and getTop are relative to
        // the grid; a down and an up 50 ms apart on one point form a tap.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(grid, MotionEvent.ACTION_UP, 50, x, y);
        idle();
    }

    static void fling(GridView grid, float fromX, float toX, float dy) {
        // Sends a down, two moves and an up over 50 ms along y at mid-height: x runs from fromX to
        // toX while y drifts by dy, with the midpoint reached at 20 ms.
        float y = grid.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, 0, fromX, y);
        touch(grid, MotionEvent.ACTION_MOVE, 20, (fromX + toX) / 2, y + dy / 2);
        touch(grid, MotionEvent.ACTION_MOVE, 40, toX, y + dy);
        touch(grid, MotionEvent.ACTION_UP, 50, toX, y + dy);
        idle();
    }

    static String dialogText() {
        // The calendar dialog's own text view holds the date, a newline, then the plans text.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.tv_calendar_dialog)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static String row(MyFitnessMainActivity hub, int position, String key) {
        // Each list item is a string map; the keys read here are name, time and notify.
        return ((Map<String, String>) ((ListView) hub.findViewById(android.R.id.list)).getItemAtPosition(position)).get(key);
    }

    /** The list position of the seeded member's course, lesson 1. */
    static int course(MyFitnessMainActivity hub) {
        // Course rows start at 3, after the calendar at 0 and rows 1 and 2, and the scan walks
        // forward until the name matches lesson 1's.
        int position = 3;
        while (!"晨间瑜伽".equals(row(hub, position, "name"))) {
            position++;
        }
        return position;
    }

    static boolean marked(LinearLayout cell) {
        // Child 1 of a day cell is its point image; the cell counts as marked only when that
        // drawable was created from calendar_red_point.
        ImageView point = (ImageView) cell.getChildAt(1);
        return point.getDrawable() != null
                && shadowOf(point.getDrawable()).getCreatedFromResId() == R.drawable.calendar_red_point;
    }

    @Test
    public void hubListsCoursesAndAddsAPlanOnAPickedDay() {
        MyFitnessMainActivity hub = toHub();
        assertEquals(new SimpleDateFormat("yyyy年M月").format(new Date()), text(hub, R.id.tv_calendar_header));
        int course = course(hub);
        // The course row's time is class date 2's epoch seconds, times 1000, formatted as a day,
        // followed by a fixed 08:00.
        assertEquals(DAY.format(new Date(server.findBy("class_dates", "id", "2").get("time").getAsLong() * 1000))
                + " 08:00", row(hub, course, "time"));

        // The rows: the "my courses" title, the plans, a course.
        ListView list = (ListView) hub.findViewById(android.R.id.list);
        Class<?>[] screens = {MyFitnessActivity.class, RecommendGuideActivity.class, CourseAppraiseActivity.class};
        int[] positions = {1, 2, course};
        Intent intent = null;
        // Rows 1, 2 and the course row must each start their screen with no train_type extra. The
        // last intent, the course's, is kept to check its lesson id and name.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, positions[i], 0);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertNull(intent.getStringExtra("train_type"));
        }
        assertEquals("1", intent.getStringExtra("lesson_id"));
        assertEquals("晨间瑜伽", intent.getStringExtra("lesson_name"));

        // A picked day without plans: its dialog, and a plan added on it through the guides.
        GridView grid = grid(hub, 0);
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // Counts down from the 28th, which every month has, to the latest day without a plan
        // point, so the tapped day starts with no plan.
        int day = 28;
        while (marked(cell(grid, month + "-" + day))) {
            day--;
        }
        tap(grid, cell(grid, month + "-" + day));
        assertEquals(month + "-" + day + "\n暂无训练计划", dialogText());
        // The tap saves the month and the day under year-month and clicked_day; the day is stored
        // without padding, e.g. "7".
        assertEquals(month, SharedPreferencesUtil.getInstance(hub).getString("year-month"));
        assertEquals(String.valueOf(day), SharedPreferencesUtil.getInstance(hub).getString("clicked_day"));
        // The plans text is saved before the plan is added, to compare after.
        String plans = row(hub, 2, "notify");
        // The dialog's positive button leads through the fitness goal screen to the guide list for
        // reducing fat.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        FitnessGoalActivity goal = next();
        click(goal, R.id.btn_fitness_goal_reduce_fat);
        RecommendGuideActivity guides = next();
        settle();
        ListView guideList = (ListView) guides.findViewById(R.id.lv_recommend_guide);
        // The picked guide's name is kept, as it becomes the picked day's dialog text on the new
        // hub.
        String guide = ((RecommendGuideBean.RecommendGuide) guideList.getItemAtPosition(1)).name;
        guideList.performItemClick(null, 1, 0);
        settle();
        // Picking a guide finishes the old hub and opens a new one, which is settled and read
        // afresh.
        assertTrue(hub.isFinishing());
        MyFitnessMainActivity newHub = next();
        settle();
        grid = grid(newHub, 0);
        assertTrue(marked(cell(grid, month + "-" + day)));
        // The notify text has the form N个训练计划; stripping the suffix and adding one gives the
        // expected count, e.g. 2 becomes 3.
        assertEquals((Integer.parseInt(plans.replace("个训练计划", "")) + 1) + "个训练计划", row(newHub, 2, "notify"));
        tap(grid, cell(grid, month + "-" + day));
        assertEquals(month + "-" + day + "\n" + guide, dialogText());
    }

    @Test
    public void refusedRepliesLeaveThePlansRowAlone() {
        MainActivity home = toHome();
        // With the session expired before the hub opens, the list keeps only the calendar and rows
        // 1 and 2, and the plans count stays at 0.
        expireSession();
        click(home, R.id.btn_home_my_fitness);
        MyFitnessMainActivity hub = next();
        settle();
        assertEquals(3, ((ListView) hub.findViewById(android.R.id.list)).getCount());
        assertEquals("0个训练计划", row(hub, 2, "notify"));
    }

    @Test
    public void monthStepsAcrossTheYearEnd() {
        MyFitnessMainActivity hub = toHub();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so from month m it takes 12 - m clicks to reach next
        // January; from March (2) that is 10.
        for (int i = now.get(Calendar.MONTH); i < 12; i++) {
            click(hub, R.id.btn_calendar_header_right);
        }
        assertEquals((year + 1) + "年1月", text(hub, R.id.tv_calendar_header));
        // Offsets 1 and -1 are the flipper's neighbours of the shown grid, which must already hold
        // the months after and before.
        assertEquals((year + 1) + "-01", month(grid(hub, 0)));
        assertEquals((year + 1) + "-02", month(grid(hub, 1)));
        assertEquals(year + "-12", month(grid(hub, -1)));
        click(hub, R.id.btn_calendar_header_left);
        assertEquals(year + "年12月", text(hub, R.id.tv_calendar_header));
        assertEquals(year + "-12", month(grid(hub, 0)));
        assertEquals((year + 1) + "-01", month(grid(hub, 1)));
        assertEquals(year + "-11", month(grid(hub, -1)));
    }

    @Test
    public void gestureFlingStepsMonthsAndTapPicksADay() {
        MyFitnessMainActivity hub = toHub();
        Calendar month = Calendar.getInstance();
        GridView grid = grid(hub, 0);
        // A fling from x 300 to 20 steps one month forward and opens no day dialog; the reverse
        // fling steps back.
        fling(grid, 300, 20, 0);
        month.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy年M月").format(month.getTime()), text(hub, R.id.tv_calendar_header));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        grid = grid(hub, 0);
        fling(grid, 20, 300, 0);
        month.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy年M月").format(month.getTime()), text(hub, R.id.tv_calendar_header));

        // A fling drifting too far up and down steps no month: it opens the picked day instead.
        grid = grid(hub, 0);
        fling(grid, 300, 20, 260);
        assertEquals(new SimpleDateFormat("yyyy年M月").format(month.getTime()), text(hub, R.id.tv_calendar_header));
        // After the two flings the grid on show is today's month again, and the dialog opened by
        // the drifting fling starts with today's date.
        assertTrue(dialogText().startsWith(DAY.format(new Date()) + "\n"));

        // A tap on a day of the next month's first week picks it.
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 before adding the month gives the 1st of next month whatever today's date
        // is; that cell must be in the grid on show.
        month.add(Calendar.MONTH, 1);
        String first = DAY.format(month.getTime());
        tap(grid, cell(grid, first));
        assertTrue(dialogText().startsWith(first + "\n"));
    }
}
