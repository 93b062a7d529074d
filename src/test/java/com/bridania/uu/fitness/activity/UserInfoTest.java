/*
 * Checks the user info screen. Reached from the user center, it saves gender, figure, grade and an
 * age picked by dragging a wheel, then finishes. If the save is refused, the screen stays open
 * with its edits. Reached from home the first time, with shape and level missing, it saves
 * defaults and moves on to FitnessGoalActivity. drag builds the touch gesture the wheel needs out
 * of a small table of timed events.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.UserUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends Harness {

    /** Drags the wheel along its axis by dx pixels, holding still before letting go. */
    private static void drag(View wheel, int dx) {
        // Every event shares one down time t, and each event's time is t plus the offset in its
        // row.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Each row is action, milliseconds after t, and x offset. The finger goes down at the
        // centre, moves halfway and then all the way, holds at dx for 200 ms, and lifts, so the
        // release comes from a still finger.
        float[][] moves = {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 50, dx / 2f},
                {MotionEvent.ACTION_MOVE, 100, dx}, {MotionEvent.ACTION_MOVE, 300, dx}, {MotionEvent.ACTION_UP, 400, dx}};
        for (float[] m : moves) {
            // The action is stored as a float in the table and cast back to int. y stays at the
            // centre because the wheel is dragged only along x.
            MotionEvent event = MotionEvent.obtain(t, t + (long) m[1], (int) m[0], x + m[2], y, 0);
            wheel.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void fromUserCenterStoresGenderShapeLevelAndAge() {
        UserCenterActivity center = UserCenterTest.toUserCenter();
        click(center, R.id.rl_user_center_my_info);
        UserInfoActivity info = next();
        // Before any edit, the middle figure is checked and the age reads 26, as seeded.
        assertTrue(((RadioButton) info.findViewById(R.id.rb_user_info_figure_middle)).isChecked());
        assertEquals("26", text(info, R.id.tv_user_info_age_num));
        click(info, R.id.rb_user_info_sex_women);
        click(info, R.id.rb_user_info_figure_internal);
        click(info, R.id.rb_user_info_grade_senior);
        View wheel = info.findViewById(R.id.whv_user_info_age);
        // The wheel is drawn onto a bitmap-backed canvas before and after the drag, and the age
        // label is read after the second draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        wheel.draw(canvas);
        // Two fifths of the width to the left, in two steps of a fifth, move the age from 26 to
        // 28.
        drag(wheel, -2 * (wheel.getWidth() / 5));
        wheel.draw(canvas);
        assertEquals("28", text(info, R.id.tv_user_info_age_num));
        assertEquals(info.getString(R.string.user_info_activity_figure_select_type_internal),
                text(info, R.id.tv_user_info_figure_selected_type));
        click(info, R.id.btn_user_info_ok);
        settle();
        JsonObject user = server.findBy("users", "uid", "1");
        // The stored codes are 2 for women, 3 for the internal figure, 3 for the senior grade and
        // 28 for the age. Each field name is its assertion's message.
        String[] stored = {"gender", "shape", "level", "age"};
        String[] expected = {"2", "3", "3", "28"};
        for (int i = 0; i < stored.length; i++) {
            assertEquals(stored[i], expected[i], StubServer.text(user, stored[i]));
        }
        assertEquals("3", UserUtil.getUserLevel(info));
        assertTrue(info.isFinishing());
        // Saving from the user center starts no further screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aRefusedSaveStaysWithTheEdits() {
        UserCenterActivity center = UserCenterTest.toUserCenter();
        click(center, R.id.rl_user_center_my_info);
        UserInfoActivity info = next();
        click(info, R.id.rb_user_info_grade_senior);
        // The session expires after the edit and before the save. After the refused save, the
        // toast shows, the screen stays open and senior remains checked.
        expireSession();
        click(info, R.id.btn_user_info_ok);
        settle();
        assertEquals("个人信息修改失败", toast());
        assertFalse(info.isFinishing());
        assertTrue(((RadioButton) info.findViewById(R.id.rb_user_info_grade_senior)).isChecked());
    }

    @Test
    public void firstTimeFromHomeGoesOnToFitnessGoal() {
        // findBy answers the stored record itself, so removing shape and level here and reading
        // them after the save both act on the server's copy.
        JsonObject user = server.findBy("users", "uid", "1");
        user.remove("shape");
        user.remove("level");
        MainActivity home = toHome();
        click(home, R.id.btn_home_order_course);
        UserInfoActivity info = next();
        // Home opens the screen with is_skip set to true.
        assertTrue(info.getIntent().getBooleanExtra("is_skip", false));
        click(info, R.id.btn_user_info_ok);
        settle();
        // Saving the untouched defaults stores 1 for both shape and level.
        assertEquals("1", StubServer.text(user, "shape"));
        assertEquals("1", StubServer.text(user, "level"));
        assertEquals(FitnessGoalActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // With shape and level now stored, a second tap goes straight to FitnessGoalActivity.
        click(home, R.id.btn_home_order_course);
        assertEquals(FitnessGoalActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
