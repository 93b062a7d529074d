/*
 * Covers the login screen against the stub server. A right password reaches home with a session
 * saved, and a wrong one keeps the screen with a toast and starts nothing. A still-valid session
 * skips straight to home, and a higher client build on the server raises an update dialog.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Harness {

    @Test
    public void rightPasswordOpensHome() {
        MainActivity home = toHome();
        // The stored valid time is in seconds, so the current time is divided by 1000 before
        // comparing; it must lie in the future.
        assertTrue(UserUtil.getValidTime(home) > System.currentTimeMillis() / 1000);
        assertEquals("1", UserUtil.getUserUid(home));
        // With the seeded build, no update dialog is raised on the way to home.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() {
        LoginActivity login = toLogin();
        CourseActivityTest.assertShows(login, "忘记密码");
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_pwd, "wrong1");
        click(login, R.id.btn_login);
        settle();
        assertEquals(login.getString(R.string.login_activity_login_no_success), toast());
        assertFalse(login.isFinishing());
        // A null peek shows the failed login started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void validSessionSkipsLogin() {
        // The first login's session remains after home is finished, so the next login screen
        // finishes itself and forwards to MainActivity.
        toHome().finish();
        LoginActivity login = toLogin();
        assertTrue(login.isFinishing());
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void newerBuildShowsUpdateDialog() {
        // Raising the server's client build to 777 before the login screen opens is what makes the
        // update dialog appear.
        server.state().getAsJsonObject("client").getAsJsonObject("version").addProperty("build", 777);
        toLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本修复了已知问题", shadowOf(dialog).getMessage().toString());
    }
}
