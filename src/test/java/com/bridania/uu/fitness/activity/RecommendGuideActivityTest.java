/*
 * Covers the guide list screen in its two uses. One is the guides of a single fitness goal,
 * reached from order course; the other is the user's training plans, reached from the my-fitness
 * hub. Tests read rows through list positions and check shown texts, a plan's day and progress,
 * and opening a plan's guide in the trainer. They also check refusal of a plan whose guide the
 * server no longer has, and the paging and pull-to-refresh of plans.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.RecommendGuideBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendGuideActivityTest extends Harness {

    /** My training plans, from the my-fitness hub's plans row (no train_type). */
    static RecommendGuideActivity openPlans(MainActivity home) {
        click(home, R.id.btn_home_my_fitness);
        MyFitnessMainActivity hub = next();
        settle();
        ((ListView) hub.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
        RecommendGuideActivity plans = next();
        settle();
        return plans;
    }

    static ListView list(RecommendGuideActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_recommend_guide);
    }

    /** The rows' ids, in order. */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<String>();
        // Counting by list positions leaves out header rows at the front and footer rows at the
        // back; every row in between must hold a RecommendGuide.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((RecommendGuideBean.RecommendGuide) list.getItemAtPosition(i)).id);
        }
        return ids;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void goalsListTheGuidesOfTheirType() {
        MainActivity home = toHome();
        click(home, R.id.btn_home_order_course);
        FitnessGoalActivity goal = next();
        int[] buttons = {R.id.btn_fitness_goal_reduce_fat, R.id.btn_fitness_goal_mould_body,
                R.id.btn_fitness_goal_add_muscle};
        String[] shown = {"减脂 燃脂入门 间歇燃脂", "塑形 核心塑形 臀腿塑形", "增肌 上肢力量 下肢力量"};
        // The goal screen stays open, so each button is clicked on it in turn, and each click
        // opens a new guide list.
        for (int i = 0; i < buttons.length; i++) {
            click(goal, buttons[i]);
            RecommendGuideActivity guides = next();
            settle();
            ListView list = list(guides);
            StringBuilder names = new StringBuilder(text(guides, R.id.tv_recommend_guide_title_name));
            // Position 0 is skipped and the screen title joined in its place. For the fat-loss
            // goal, the title and two guide names make the first expected string.
            for (int row = 1; row < list.getCount(); row++) {
                names.append(' ').append(((RecommendGuideBean.RecommendGuide) list.getItemAtPosition(row)).name);
            }
            assertEquals(shown[i], names.toString());
            if (i == 0) {
                // Row 1 of the first list hides the date line and shows heat 120, time 10 and
                // action count 4, followed by its equipment line.
                View row = list.getAdapter().getView(1, null, list);
                assertEquals(View.GONE, row.findViewById(R.id.rl_recommend_guide_line).getVisibility());
                assertEquals("120 10 4 所需器械：无", text(row, R.id.tv_recommend_guide_heat_num) + " "
                        + text(row, R.id.tv_recommend_guide_time_num) + " "
                        + text(row, R.id.tv_recommend_guide_action_num) + " "
                        + text(row, R.id.tv_recommend_guide_centent_equipment));
            }
        }
    }

    @Test
    public void myPlansShowTheirDayAndProgressAndRunTheirGuide() {
        // 3 minutes of today's plan's guide (6, 臀腿塑形) are reported today
        JsonObject report = new JsonObject();
        report.addProperty("uid", "1");
        report.addProperty("id", "6");
        report.addProperty("times", "3");
        report.addProperty("heat", "35");
        // end_time is in seconds, so the report counts for today.
        report.addProperty("end_time", System.currentTimeMillis() / 1000);
        server.list("reports").add(report);
        RecommendGuideActivity plans = openPlans(toHome());
        assertEquals("我的训练计划", text(plans, R.id.tv_recommend_guide_title_name));
        View row = list(plans).getAdapter().getView(1, null, list(plans));
        // Plan rows show the date line, unlike goal rows, and it holds today's date.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_recommend_guide_line).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.tv_recommend_guide_time));
        // The title is the guide's name, and the time number joins the reported 3 with 6.
        assertEquals("臀腿塑形 3/6", text(row, R.id.tv_recommend_guide_centent_title) + " "
                + text(row, R.id.tv_recommend_guide_time_num));

        list(plans).performItemClick(null, 1, 0);
        PersonalTrainerActivity trainer = next();
        settle();
        // Opened from a plan, the trainer hides its title name; guide 6 gives six groups.
        assertEquals(View.GONE, trainer.findViewById(R.id.tv_personal_trainer_title_name).getVisibility());
        ExpandableListView steps = (ExpandableListView) trainer.findViewById(R.id.exlv_personal_trainer);
        assertEquals(6, steps.getExpandableListAdapter().getGroupCount());
        View first = steps.getExpandableListAdapter().getGroupView(0, false, null, steps);
        assertEquals("臀桥", text(first, R.id.tv_personal_trainer_sport_step_description));
    }

    @Test
    public void aPlanForAGuideGoneMeanwhileIsRefused() {
        MyFitnessMainActivity hub = MyFitnessMainActivityTest.toHub();
        GridView grid = MyFitnessMainActivityTest.grid(hub, 0);
        // Taps day 27 of the current month in the hub's first grid. Confirming the dialog then
        // leads to the goal choice.
        MyFitnessMainActivityTest.tap(grid, MyFitnessMainActivityTest.cell(grid,
                new SimpleDateFormat("yyyy-MM").format(new Date()) + "-27"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        FitnessGoalActivity goal = next();
        click(goal, R.id.btn_fitness_goal_add_muscle);
        RecommendGuideActivity guides = next();
        settle();
        // The server drops guide 3 after the list is shown. Picking row 1 then brings the failure
        // toast, the plan count stays at 12 and the screen stays open.
        server.list("guides").remove(server.findBy("guides", "id", "3"));
        list(guides).performItemClick(null, 1, 0);
        settle();
        assertEquals("增加训练计划失败！", toast());
        assertEquals(12, server.list("plans").size());
        assertFalse(guides.isFinishing());
    }

    @Test
    public void plansPageWithNoRowLostOrRepeated() {
        RecommendGuideActivity plans = openPlans(toHome());
        ListView list = list(plans);
        // The first page holds ten plans, 12 to 3, plus a footer for loading more.
        assertEquals(ids("12", "3"), ids(list));
        assertEquals(1, list.getFooterViewsCount());
        // to the end: the next page, then nothing more
        list.setSelection(list.getCount() - 1);
        settle();
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(ids("12", "1"), ids(list));
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("已全部加载完成", toast());

        // a plan added meanwhile comes on top with pull-to-refresh
        JsonObject plan = new JsonObject();
        plan.addProperty("id", "13");
        plan.addProperty("uid", "1");
        plan.addProperty("train_id", "2");
        plan.addProperty("time", System.currentTimeMillis() / 1000);
        server.list("plans").add(plan);
        list.setSelection(0);
        idle();
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 10, down);
        // From y 10 to 600 in 20-pixel steps: 29 moves, each with the current time and the shared
        // down time.
        for (int y = 20; y <= 600; y += 20) {
            touch(list, MotionEvent.ACTION_MOVE, y, down);
        }
        touch(list, MotionEvent.ACTION_UP, 600, down);
        advance(1000);
        settle();
        assertEquals(ids("13", "1"), ids(list));
    }

    /** The ids from first down to last. */
    private static List<String> ids(String first, String last) {
        List<String> ids = new ArrayList<String>();
        // Parses both bounds on each pass; ids("12", "3") gives the ten ids twelve down to three.
        for (int id = Integer.parseInt(first); id >= Integer.parseInt(last); id--) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    private static void touch(View view, int action, float y, long down) {
        // The down time stays fixed across one gesture, while the event time is read fresh.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
