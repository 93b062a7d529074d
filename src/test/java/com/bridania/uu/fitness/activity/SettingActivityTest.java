/*
 * Tests the settings screen: the about text, feedback, and the update check with its download and
 * install. checkUpdate rewrites the stub server's client version before each check. A Robolectric
 * shadow of DownloadManager.Request makes any public directory name usable, so the app's download
 * request can be enqueued. Download ids are read from the app's preferences under download_key and
 * matched against the shadow DownloadManager's requests and the completion broadcasts.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.AppUpdateUtil;
import com.bridania.uu.fitness.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingActivityTest.LegacyStorageRequest.class)
public class SettingActivityTest extends Harness {

    /**
     * The device's DownloadManager for an app that targets SDK 22 (legacy external storage): any
     * public directory name is made as asked. Robolectric's own request allows only the standard
     * ones, as the platform does for apps that target SDK 29 and later.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric fills this field with the request being shadowed, so the destination is set
         * on the real object.
         */
        @RealObject
        private DownloadManager.Request mRequest;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // The directory is created first because the destination file is built inside it.
            dir.mkdirs();
            return mRequest.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
        }
    }

    /** Asks the server whose released build and update type are given, from the settings screen. */
    private static AlertDialog checkUpdate(SettingActivity setting, int build, int type) {
        // Edits the server's client.version entry in place. A build above the app's own asks to
        // update, while in these tests 776 is answered as already the latest.
        JsonObject version = server.state().getAsJsonObject("client").getAsJsonObject("version");
        version.addProperty("build", build);
        version.addProperty("type", type);
        click(setting, R.id.rl_setting_update);
        settle();
        // Returns the dialog Robolectric recorded last. When a check opens no dialog, this is an
        // earlier one, and the caller does not use it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static SettingActivity toSetting() {
        click(UserCenterTest.toUserCenter(), R.id.rl_user_center_setting);
        return next();
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf(manager());
    }

    private static DownloadManager manager() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void aboutUsShowsTheText() {
        SettingActivity setting = toSetting();
        CourseActivityTest.assertShows(setting, "关于我们", "检查更新", "意见反馈");
        click(setting, R.id.rl_setting_about);
        AboutUsActivity about = next();
        View text = about.findViewById(R.id.tv_about_us_content_info);
        assertTrue(text(about, R.id.tv_about_us_content_info).contains("UU健身"));
        // Draws the text view into a bitmap of its own size, so its drawing code runs as well as
        // its text.
        text.draw(new Canvas(Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void feedbackIsStored() {
        click(toSetting(), R.id.rl_setting_feedback);
        SuggestionBackActivity feedback = next();
        // With the input empty, the commit shows the empty-text toast at once, without a server
        // round trip.
        click(feedback, R.id.btn_suggestion_back_commit);
        assertEquals(feedback.getString(R.string.suggestion_back_txt_null), toast());
        type(feedback, R.id.et_suggestion_back_input, "希望增加晚间课程");
        click(feedback, R.id.btn_suggestion_back_commit);
        settle();
        assertEquals(feedback.getString(R.string.suggestion_back_success), toast());
        // The typed text is the first feedback entry on the server, under "txt".
        assertEquals("希望增加晚间课程", StubServer.text(server.list("feedbacks").get(0).getAsJsonObject(), "txt"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void newerBuildDownloadsAndInstalls() throws IOException {
        SettingActivity setting = toSetting();
        AlertDialog dialog = checkUpdate(setting, 777, 2);
        assertEquals("新版本修复了已知问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The app keeps the enqueued download's id in its preferences, and that id finds the
        // request in the shadow DownloadManager.
        long id = SharedPreferencesUtil.getInstance(setting).getLong("download_key");
        String apk = shadowOf(downloads().getRequest(id)).getUri().toString();
        assertEquals("http://203.0.113.10:80/files/UUFitness.apk", apk);
        assertEquals(200, get(apk));

        // A completion broadcast for an id other than the saved one is ignored, and no activity
        // starts.
        Intent other = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1);
        RuntimeEnvironment.getApplication().sendBroadcast(other);
        idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Copies the broadcast and replaces the id with the saved one, which starts the install
        // view of the downloaded package.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(other).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void latestBuildSaysSoAndDropsAQueuedDownload() {
        // a device's download ids start at 1, Robolectric's at 0, which the app takes for none
        manager().enqueue(new DownloadManager.Request(Uri.parse("http://203.0.113.10:80/files/other")));
        SettingActivity setting = toSetting();
        checkUpdate(setting, 777, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One request was queued before, so the app's request is the second.
        assertEquals(2, downloads().getRequestCount());
        checkUpdate(setting, 776, 2);
        assertEquals("当前版本已经是最新的", toast());
        // Once 776 is reported as the latest, the app removes its own queued download and resets
        // download_key to 0, leaving only the request queued before.
        assertEquals(1, downloads().getRequestCount());
        assertEquals(0, SharedPreferencesUtil.getInstance(setting).getLong("download_key"));
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndNormalOneCan() {
        SettingActivity setting = toSetting();
        AlertDialog forced = checkUpdate(setting, 777, AppUpdateUtil.UPDATE_TYPE_FORCED);
        assertFalse(shadowOf(forced).isCancelable());
        // The forced dialog cannot be cancelled by the user, so the test closes it directly before
        // the next check.
        forced.dismiss();
        AlertDialog normal = checkUpdate(setting, 777, AppUpdateUtil.UPDATE_TYPE_NOMAL);
        assertTrue(shadowOf(normal).isCancelable());
        normal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(normal.isShowing());
        // The negative button closes the normal dialog without starting a download, and
        // isShowedDialog is left true.
        assertEquals(0, downloads().getRequestCount());
        assertTrue(AppUpdateUtil.isShowedDialog);
    }
}
