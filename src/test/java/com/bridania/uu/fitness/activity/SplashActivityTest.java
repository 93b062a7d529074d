/*
 * Tests where the splash screen leads. routeFromSplash launches it, lets the boot request to the
 * stub server finish, passes the 3-second delay and returns the screen started next. The tests
 * vary what the app has stored (the build value that marks the guide seen, the user's uid and sid)
 * and what the server answers, including maintenance text, a newer session or no network at all.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;
import com.bridania.uu.fitness.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends Harness {

    private Activity routeFromSplash() {
        launch();
        settle();
        // The route is taken only after this delay, so the boot reply alone starts nothing.
        advance(3000);
        return next();
    }

    private void guideSeen() {
        // Storing 776 under this key makes the splash screen skip the guide and open login.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putInt("bulid_viersion", 776);
    }

    @Test
    public void firstRunOpensGuide() {
        assertTrue(routeFromSplash() instanceof GuideActivity);
    }

    @Test
    public void afterGuideOpensLogin() {
        guideSeen();
        assertTrue(routeFromSplash() instanceof LoginActivity);
    }

    @Test
    public void maintenanceShowsServerTextThenLogin() {
        guideSeen();
        server.state().getAsJsonObject("client").addProperty("maintenance", "服务器维护中");
        assertTrue(routeFromSplash() instanceof LoginActivity);
        assertEquals("服务器维护中", toast());
    }

    @Test
    public void loggedInElsewhereClearsStoredUser() {
        guideSeen();
        Context context = RuntimeEnvironment.getApplication();
        UserUtil.setUserUid(context, "1");
        UserUtil.setUserSid(context, "an-older-session");
        // The stored sid differs from the server's, so the splash screen shows the
        // logged-in-elsewhere toast, clears the stored uid to "" and opens login.
        server.findBy("users", "uid", "1").addProperty("sid", "the-newer-session");
        assertTrue(routeFromSplash() instanceof LoginActivity);
        assertEquals("您的账号在异地登录，请重新登录", toast());
        assertEquals("", UserUtil.getUserUid(context));
    }

    @Test
    public void aBootReplyAfterTheFallbackRoutesNoMore() {
        // the server answers only after the fallback has routed
        synchronized (server) {
            // The server's lock is held while the 3-second fallback runs, so the guide is started
            // before the boot reply arrives.
            launch();
            advance(3000);
        }
        assertEquals(GuideActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        settle();
        advance(3000);
        // The late reply, let through by settle, starts no second screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineRoutesAfterItsDelayWithoutAsking() {
        guideSeen();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // Lets earlier requests finish before the count is read, so the count compares only what
        // launch sends.
        settle();
        int asked = server.received();
        launch();
        // With no network, the route comes after a delay between 1900 and 2100 ms, and no request
        // reaches the server.
        advance(1900);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        advance(200);
        assertEquals(asked, server.received());
        assertTrue(next() instanceof LoginActivity);
    }
}
