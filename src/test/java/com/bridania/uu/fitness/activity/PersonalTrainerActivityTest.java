/*
 * Runs a training session end to end. A guide is picked from a goal's recommended list, and its
 * steps show in an expandable list whose open group marks the playing step. Finishing leads to the
 * share screen, whose intent carries the guide, the seconds played and an action count.
 * Robolectric's media player shadow, fake surface holder, scheduler clock and alert-dialog shadow
 * take the place of video, the surface, time and confirmations. For that reason the tests move
 * time with advance and fire surface callbacks by hand.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.RecommendGuideBean;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PersonalTrainerActivityTest extends Harness {

    /** From home: order course → the goal button → the guide in list row (1-based). */
    static PersonalTrainerActivity openGuide(MainActivity home, int goalButton, int row) {
        click(home, R.id.btn_home_order_course);
        FitnessGoalActivity goal = next();
        click(goal, goalButton);
        RecommendGuideActivity guides = next();
        // Settles so the guide rows have loaded before one is clicked; position 0 holds no guide,
        // so guides count from 1.
        settle();
        ((ListView) guides.findViewById(R.id.lv_recommend_guide)).performItemClick(null, row, 0);
        PersonalTrainerActivity trainer = next();
        settle();
        return trainer;
    }

    static ExpandableListView steps(PersonalTrainerActivity trainer) {
        return (ExpandableListView) trainer.findViewById(R.id.exlv_personal_trainer);
    }

    /** Which group is open, or -1. */
    static int open(PersonalTrainerActivity trainer) {
        ExpandableListView list = steps(trainer);
        // Returns the first expanded group, so it reads as the playing step only while at most one
        // group is open; -1 means every group is collapsed.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (list.isGroupExpanded(i)) {
                return i;
            }
        }
        return -1;
    }

    /** The host creates the step's video surface (Robolectric never does). */
    static void surfaceCreated(PersonalTrainerActivity trainer) {
        SurfaceView surface = (SurfaceView) steps(trainer).findViewById(R.id.surface_personal_trainer);
        // Hands each callback registered on the fake holder the view's own holder, which is how
        // the screen's code learns the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** "完成" in the title, then the dialog's confirm: the share screen. */
    static ShareActivity finishToShare(PersonalTrainerActivity trainer) {
        click(trainer, R.id.tv_personal_trainer_title_finish);
        // Idles so the confirm dialog exists before its positive button is looked up.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShareActivity share = next();
        settle();
        return share;
    }

    @Test
    public void sessionPlaysStepsAndFinishesToShare() throws IOException {
        String video = "http://203.0.113.10:80/files/exercise.mp4";
        // Registers 150 s of video with a 200 ms preparation delay for this URL, so a player given
        // it can prepare under the scheduler clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(150000, 200));
        assertEquals(200, get(video));
        PersonalTrainerActivity trainer = openGuide(toHome(), R.id.btn_fitness_goal_reduce_fat, 1);
        assertEquals("燃脂入门", text(trainer, R.id.tv_personal_trainer_title_name));
        // Guide 1 has eight groups, the last being the finish entry.
        assertEquals(8, steps(trainer).getExpandableListAdapter().getGroupCount());

        // The root play button starts the session: step 0 opens and the countdown view shows.
        click(trainer, R.id.btn_personal_trainer_root_play);
        idle();
        assertEquals(View.VISIBLE, trainer.findViewById(R.id.tcv_personal_trainer_root_time).getVisibility());
        assertEquals(0, open(trainer));
        assertEquals("双脚并拢站立，双手垂于体侧", text(trainer, R.id.tv_personal_start_txt));
        CourseActivityTest.assertShows(trainer, "视频", "要点");
        // The preview hides only once the surface is created and the 200 ms preparation has
        // passed.
        surfaceCreated(trainer);
        advance(2000);
        assertEquals(View.GONE, steps(trainer).findViewById(R.id.iv_personal_trainer_preview).getVisibility());

        // the playing step scrolled away: the floating button names it and brings it back
        View fab = trainer.findViewById(R.id.fab_scroll_video);
        // Scrolling to the last group moves the playing step's row out of view.
        steps(trainer).setSelection(7);
        advance(1000);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals("开合跳", text(trainer, R.id.fab_scroll_video));
        click(trainer, R.id.fab_scroll_video);
        advance(1000);
        assertEquals(View.GONE, fab.getVisibility());

        // paused, the step's count stands still
        click(trainer, R.id.btn_personal_trainer_root_play);
        // Five paused minutes are twice step 0's 150 s, yet group 0 stays open, so the step timer
        // halts with the pause.
        advance(300000);
        assertEquals(0, open(trainer));
        click(trainer, R.id.btn_personal_trainer_root_play);
        advance(10000);

        ShareActivity share = finishToShare(trainer);
        assertTrue(trainer.isFinishing());
        Intent intent = share.getIntent();
        assertEquals("1", ((RecommendGuideBean.RecommendGuide) intent.getSerializableExtra("train_key")).id);
        // seconds played, the pause left out
        assertEquals(14, intent.getLongExtra("train_play_time_key", 0), 2);
        // Only step 0 was reached, and one action is counted.
        assertEquals(1, intent.getIntExtra("train_action_key", 0));
    }

    @Test
    public void sportStepsAreNumberedPastRestsAndTheFinishEntry() {
        // Rebuilds guide 1 on the server from seeded steps 1, 0, 2, 3, 4, so a rest comes first;
        // the new array replaces the steps before the screen fetches the guide.
        JsonArray seeded = server.findBy("guides", "id", "1").getAsJsonArray("steps");
        JsonArray steps = new JsonArray();
        for (int i : new int[] {1, 0, 2, 3, 4}) {
            steps.add(seeded.get(i));
        }
        server.findBy("guides", "id", "1").add("steps", steps);
        PersonalTrainerActivity trainer = openGuide(toHome(), R.id.btn_fitness_goal_reduce_fat, 1);
        ExpandableListView list = steps(trainer);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Five steps plus the finish entry give six rows. Sport numbers run from 1 to 3 and skip
        // both rests and the finish row.
        String[] rows = {"休息", "1 开合跳", "2 高抬腿", "休息", "3 波比跳", "完成"};
        assertEquals(rows.length, adapter.getGroupCount());
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter build each row fresh. Rows without a number
            // view are read through the rest description, which the finish row also uses.
            View row = adapter.getGroupView(i, false, null, list);
            TextView number = (TextView) row.findViewById(R.id.tv_personal_trainer_sport_step_number);
            String title = number == null
                    ? text(row, R.id.tv_personal_trainer_rest_step_description)
                    : number.getText() + " " + text(row, R.id.tv_personal_trainer_sport_step_description);
            assertEquals(rows[i], title);
        }
    }

    @Test
    public void stepsMoveOnInTheirOwnTimeAndTheLastSignalsTheEnd() {
        PersonalTrainerActivity trainer = openGuide(toHome(), R.id.btn_fitness_goal_reduce_fat, 1);
        // the steps in the order they open, and when each opens (the first with the click)
        List<Integer> order = new ArrayList<Integer>();
        List<Long> opened = new ArrayList<Long>();
        long start = SystemClock.uptimeMillis();
        click(trainer, R.id.btn_personal_trainer_root_play);
        int last = -1;
        // Samples the open group every 250 ms until the end dialog appears, giving up after 700 s,
        // which is longer than the 600 s the timed steps add up to.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && SystemClock.uptimeMillis() - start < 700000) {
            advance(250);
            int step = open(trainer);
            if (step != last) {
                order.add(step);
                opened.add(SystemClock.uptimeMillis());
                last = step;
            }
        }
        // The first step opens with the click rather than at the first 250 ms sample, so its time
        // is set to the start.
        opened.set(0, start);
        // The final -1 shows every group closed once the finish entry ends the session.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, -1), order);
        // the steps' own seconds; the finish entry (7) then ends the session
        int[] seconds = {150, 30, 150, 30, 150, 30, 60};
        for (int i = 0; i < seconds.length; i++) {
            // 500 ms of slack covers the 250 ms sampling grain.
            assertEquals(seconds[i] * 1000, opened.get(i + 1) - opened.get(i), 500);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("训练已结束", shadowOf(dialog).getTitle());
        // Another minute brings no new dialog; the end dialog stays the latest.
        advance(60000);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Read from the application's started intents instead of building the share screen.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The seven timed steps add up to 150×3 + 30×3 + 60 = 600 s; the asserted 601 allows 1 s
        // either way.
        assertEquals(601, share.getLongExtra("train_play_time_key", 0), 1);
        // 8 matches the guide's group count.
        assertEquals(8, share.getIntExtra("train_action_key", 0));
    }

    @Test
    public void aStepStoppedBeforeItsSurfaceExistsStartsNoVideo() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every player the shadow creates, so a count of zero later proves none was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PersonalTrainerActivity trainer = openGuide(toHome(), R.id.btn_fitness_goal_reduce_fat, 1);
        click(trainer, R.id.btn_personal_trainer_root_play);
        idle();
        SurfaceView surface = (SurfaceView) steps(trainer).findViewById(R.id.surface_personal_trainer);
        // Tapping the open step's button before any surface exists collapses it.
        steps(trainer).findViewById(R.id.btn_personal_trainer_sport_step).performClick();
        idle();
        assertEquals(-1, open(trainer));
        // The surface arrives only after the step has stopped; three seconds later there is still
        // no player.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        advance(3000);
        assertEquals(0, players.size());
    }

    @Test
    public void turningBeforeTheStepsArriveWaitsForThem() {
        click(toHome(), R.id.btn_home_order_course);
        FitnessGoalActivity goal = next();
        click(goal, R.id.btn_fitness_goal_reduce_fat);
        RecommendGuideActivity guides = next();
        settle();
        ((ListView) guides.findViewById(R.id.lv_recommend_guide)).performItemClick(null, 1, 0);
        ActivityController<PersonalTrainerActivity> trainer;
        // the server answers only after the turn
        synchronized (server) {
            trainer = Robolectric.buildActivity(PersonalTrainerActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            // configurationChange applies the landscape qualifier to the running screen.
            RuntimeEnvironment.setQualifiers("+land");
            trainer.configurationChange();
            idle();
        }
        settle();
        // After the turn the screen holds all eight groups, and its list is not enabled.
        assertFalse(steps(trainer.get()).isEnabled());
        assertEquals(8, steps(trainer.get()).getExpandableListAdapter().getGroupCount());
    }

    /**
     * Throws if the id is missing from the view or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
