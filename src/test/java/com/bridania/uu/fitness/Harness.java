package com.bridania.uu.fitness;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridania.uu.fitness.activity.LoginActivity;
import com.bridania.uu.fitness.activity.MainActivity;
import com.bridania.uu.fitness.util.AppUpdateUtil;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Drives the app's own screens against the stub server, which runs in this JVM as its HTTP proxy.
 */
public abstract class Harness {
    protected static StubServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        server.reset();
        AppUpdateUtil.isShowedDialog = false;
    }

    /** Lets the replies to this test's requests arrive within this test. */
    @After
    public void finishRequests() {
        settle();
    }

    /** The stub server's answer code to a GET of url, as a download or a player asks it. */
    public static int get(String url) throws IOException {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** Runs what the main thread has due, without moving the clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the app's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    /** Runs the main thread until every request has been answered and its callback has run. */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        int seen = -1;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            idle();
            sleep(20);
            int received = server.received();
            quiet = received == server.handled() && received == seen && !loading() ? quiet + 1 : 0;
            seen = received;
        }
        idle();
    }

    /** Whether a thread of the xUtils replacement is still sending a request or loading an image. */
    private static boolean loading() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.equals("HttpUtils") || name.equals("BitmapUtils")) && thread.getState() != Thread.State.WAITING
                    && thread.getState() != Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    /** Builds the screen the app asked for last, with the app's own intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The manifest's launcher screen, as the host starts it. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", intent);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return next();
    }

    /** The login screen, as the app opens it once the guide was seen. */
    public static LoginActivity toLogin() {
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putInt("bulid_viersion", 776);
        launch();
        settle();
        advance(3000);
        LoginActivity login = next();
        settle();
        return login;
    }

    /** From the launcher, through the guide and login with the seeded member, to the home screen. */
    public static MainActivity toHome() {
        launch();
        settle();
        advance(3000);
        Activity guide = next();
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3);
        click(guide, R.id.btn_guide_start);
        LoginActivity login = next();
        settle();
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_pwd, "abc123");
        click(login, R.id.btn_login);
        settle();
        MainActivity home = next();
        settle();
        return home;
    }

    /** Ends the seeded member's session on the server, as when it runs out: requests then answer 1001. */
    public static void expireSession() {
        synchronized (server) {
            server.findBy("users", "uid", "1").addProperty("validtime", 0);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
