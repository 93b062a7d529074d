/*
 * Tests the home screen after login. It shows the next lesson's name and time and the walk
 * distance, and saves the shape, level and gender codes read back through UserUtil. A placeholder
 * appears when the member is in no coming lesson. Each button starts its screen or a view intent,
 * and the back key exits only on a second press.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.UserUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Harness {

    @Test
    public void showsPlanAndStoresProfileCodes() {
        MainActivity home = toHome();
        assertEquals("晨间瑜伽", text(home, R.id.tv_home_course_name));
        // Only the end of the time text is fixed, 08:00; its date part depends on the seeded class
        // date.
        assertTrue(text(home, R.id.tv_home_course_time_num).endsWith("08:00"));
        assertEquals("0", text(home, R.id.tv_home_walk_distance_num));
        assertEquals("2", UserUtil.getUserShape(home));
        assertEquals("1", UserUtil.getUserLevel(home));
        assertEquals("1", UserUtil.getUser(home).response.gender);
    }

    @Test
    public void noComingClassShowsNone() {
        // Emptying lesson 1's members leaves member 1 in no coming class, so both name and time
        // fall back to the placeholder.
        server.findBy("lessons", "id", "1").add("members", new JsonArray());
        MainActivity home = toHome();
        assertEquals("暂无", text(home, R.id.tv_home_course_name));
        assertEquals("暂无", text(home, R.id.tv_home_course_time_num));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity home = toHome();
        int[] buttons = {R.id.btn_home_title_menu, R.id.btn_home_my_fitness, R.id.btn_home_order_course,
                R.id.btn_home_sports};
        Class<?>[] screens = {UserCenterActivity.class, MyFitnessMainActivity.class, FitnessGoalActivity.class,
                CourseActivity.class};
        // buttons and screens are parallel arrays: the button at index i must start the class at
        // index i, read from the next started intent.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // The eye button starts no activity of the app; it sends an ACTION_VIEW intent carrying a
        // page address.
        click(home, R.id.btn_home_title_eye);
        Intent eye = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eye.getAction());
        assertEquals("http://203.0.113.1:80/find.html", eye.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity home = toHome();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The same key event is sent twice in a row. The first only shows the toast and keeps the
        // activity; the second follows at once, inside the two-second window, and finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出应用", toast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
