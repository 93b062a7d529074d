/*
 * Drives the user center screen with Robolectric against the stub server. It covers showing the
 * profile, replacing the avatar through camera or gallery followed by a crop, a refused course
 * reply, logout and a nick change. Each test checks two places: the server's record for uid 1 and
 * what UserUtil holds on the device. The avatar tests chain pick, which answers the camera or
 * gallery intent the app sent, and crop, which answers the crop intent that follows. MediaProvider
 * is registered under the MediaStore authority so the app's file scan answers a content uri the
 * test can predict.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.util.UserUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends Harness {

    /**
     * Opens the center through the home title menu button and returns the screen that next() hands
     * back. It is package-visible and static so UserInfoTest can start from the same screen.
     */
    static UserCenterActivity toUserCenter() {
        click(toHome(), R.id.btn_home_title_menu);
        UserCenterActivity center = next();
        settle();
        return center;
    }

    /**
     * Reads teacher.png from the stub server's data directory. These bytes serve as the camera
     * photo, the gallery stream and the crop result, and they are the 32 px picture the gallery
     * check expects.
     */
    private static byte[] picture() throws IOException {
        return Files.readAllBytes(new File(StubServer.DATA_DIR, "files/teacher.png").toPath());
    }

    /** Picks a source in the avatar dialog; answers the intent the app sent to the camera or gallery. */
    private static Intent pick(UserCenterActivity center, int button) {
        click(center, R.id.iv_user_center_user_photo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().getDecorView().findViewById(button).performClick();
        // Choosing a source has to dismiss the dialog as well as start the camera or gallery.
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes the intent from the queue, so crop later sees only the
        // crop intent the app starts after this answer.
        return shadowOf(center).getNextStartedActivity();
    }

    /** The crop app gives its answer; the app uploads the picture. Answers the stored member. */
    private static JsonObject crop(UserCenterActivity center, Uri expected, Intent answer) {
        Intent crop = shadowOf(center).getNextStartedActivity();
        // The crop is asked for with the CROP action string, and expected is the uri of the
        // picture handed to it; both are checked before any answer is given.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(expected, crop.getData());
        // receiveResult finds the request code from the crop intent and delivers the answer to the
        // center as its activity result.
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, answer);
        settle();
        // The record is read after settle so the upload's new avatar is visible in it.
        return server.findBy("users", "uid", "1");
    }

    @Test
    public void showsProfileAndCourseCount() {
        UserCenterActivity center = toUserCenter();
        assertEquals("小优", text(center, R.id.tv_user_center_user_name));
        assertEquals("13800000001", text(center, R.id.tv_user_center_phone_number));
        assertEquals("1", text(center, R.id.tv_user_center_my_course_count));
        // The center has to show each of these menu labels.
        CourseActivityTest.assertShows(center, "我的课程", "我的消息", "我的优惠券", "个人信息", "修改密码", "设置");
        assertTrue(((ImageView) center.findViewById(R.id.iv_user_center_user_photo)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedAndUploaded() throws IOException {
        UserCenterActivity center = toUserCenter();
        // This is the avatar URL before any change, and each upload must replace it.
        String seeded = UserUtil.getUserAvatar(center);

        // the host's media provider turns the app's file uri into a content uri; the camera writes
        // its photo there and answers no data
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent camera = pick(center, R.id.btn_user_center_change_image_photograph);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "image1.jpg");
        // MediaProvider.uri hashes the absolute path, so the same image1.jpg gives the same
        // content uri here and in the app's EXTRA_OUTPUT.
        assertEquals(MediaProvider.uri(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The photo file is filled before the camera answers, as a camera writing to EXTRA_OUTPUT
        // would have done.
        Files.write(photo.toPath(), picture());
        // A null data intent is the camera's answer when it wrote to the output file, so the app
        // must crop the file it asked for.
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
        // the camera's crop answers the picture as "data"
        Bitmap cropped = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        // The crop must be asked for the file uri of the photo, and it answers a 500 by 500 bitmap
        // under the "data" extra.
        JsonObject user = crop(center, Uri.fromFile(photo), new Intent().putExtra("data", cropped));
        String url = StubServer.text(user, "avatar");
        assertNotEquals(seeded, url);
        assertEquals(url, UserUtil.getUserAvatar(center));
        // The app keeps the picture under uuFitness/image1.jpg in external storage, and those
        // bytes must equal what the server serves from the new avatar URL.
        File uploaded = new File(android.os.Environment.getExternalStorageDirectory(), "uuFitness/image1.jpg");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(uploaded.toPath()), new java.net.URL(url).openStream().readAllBytes()));

        // the gallery answers a content uri
        Intent gallery = pick(center, R.id.btn_user_center_change_image_location);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // This uri exists only because the content resolver is given the picture's bytes for it on
        // the next line.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(picture()));
        // The gallery's answer carries the picked uri as its data.
        shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // this crop answers a file uri, the 32 px picture
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "cropped.png");
        // The crop writes its result to cropped.png and answers that file's uri instead of a
        // bitmap.
        Files.write(file.toPath(), picture());
        // This crop is asked for the uuFitness/image1.jpg file uri, not the content uri the
        // gallery answered.
        user = crop(center, Uri.fromFile(uploaded), new Intent().setData(Uri.fromFile(file)));
        assertNotEquals(url, StubServer.text(user, "avatar"));
        assertEquals(StubServer.text(user, "avatar"), UserUtil.getUserAvatar(center));
        // The served avatar decodes to 32 px wide, the size of teacher.png. This shows the file
        // the crop answered was uploaded, not the earlier 500 px bitmap.
        assertEquals(32, BitmapFactory.decodeStream(new java.net.URL(StubServer.text(user, "avatar")).openStream()).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes no picture from a path with no file, as a phone
    public void answersWithoutAPictureChangeNoAvatar() {
        UserCenterActivity center = toUserCenter();
        String seeded = UserUtil.getUserAvatar(center);
        // The camera path asks this provider for the output uri, so it is registered in this test
        // too.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // a camera that answers an empty intent: its photo file goes to the crop
        Intent camera = pick(center, R.id.btn_user_center_change_image_photograph);
        // The empty intent is not null but has no data, so the crop is still asked for image1.jpg,
        // which this test never writes.
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, new Intent());
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "image1.jpg");
        // a crop that answers a content uri and no data: nothing to show or upload
        crop(center, Uri.fromFile(photo), new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // The crop gives no bitmap and no file, so neither the server record nor the local copy
        // leaves the seeded avatar.
        assertEquals(seeded, StubServer.text(server.findBy("users", "uid", "1"), "avatar"));
        assertEquals(seeded, UserUtil.getUserAvatar(center));
    }

    @Test
    public void aRefusedCourseReplyLeavesMyCoursesClosed() {
        MainActivity home = toHome();
        // The session is expired after home opens, so the center's later requests are refused.
        expireSession();
        click(home, R.id.btn_home_title_menu);
        UserCenterActivity center = next();
        settle();
        click(center, R.id.rl_user_center_my_course);
        // After the refused reply, tapping my courses must start no activity.
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    /** The media provider's file scan, as the host answers it: a content uri for the file. */
    public static class MediaProvider extends android.content.ContentProvider {
        static Uri uri(File file) {
            // The uri depends only on the absolute path, so the test can rebuild the one the app
            // received.
            return Uri.parse("content://media/external/file/" + Math.abs(file.getAbsolutePath().hashCode()));
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri(new File(arg)));
            return out;
        }

        // nothing else of the provider is used
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void logoutEndsSessionClearsUserAndScreensAndOpensLogin() {
        MainActivity home = toHome();
        click(home, R.id.btn_home_title_menu);
        UserCenterActivity center = next();
        // Logout is tapped straight after the center opens, without a settle in between.
        click(center, R.id.btn_user_center_logout);
        settle();
        // The server drops the session id from the record, and the local uid becomes the empty
        // string.
        assertFalse(server.findBy("users", "uid", "1").has("sid"));
        assertEquals("", UserUtil.getUserUid(center));
        // Both the home screen and the center finish, and LoginActivity is the next screen
        // started.
        assertTrue(home.isFinishing());
        assertTrue(center.isFinishing());
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void changedNickIsStoredAndShown() {
        UserCenterActivity center = toUserCenter();
        click(center, R.id.btn_user_center_update_nick);
        // peek keeps the intent queued so next() can still open ModifyNickActivity, and started is
        // kept for routing the result back.
        Intent started = shadowOf(center).peekNextStartedActivity();
        ModifyNickActivity modify = next();
        // Saving with the field still empty shows the empty-nick toast.
        click(modify, R.id.iv_course_detail_title_screening);
        assertEquals(modify.getString(R.string.modify_nick_nick_null), toast());
        type(modify, R.id.et_modify_nick, "大优");
        click(modify, R.id.iv_course_detail_title_screening);
        settle();
        assertEquals("大优", StubServer.text(server.findBy("users", "uid", "1"), "nick"));
        assertTrue(modify.isFinishing());
        // The result ModifyNickActivity set is handed to the center by hand, using the intent that
        // started it. Only after that must the name label and UserUtil show the new nick.
        shadowOf(center).receiveResult(started, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("大优", text(center, R.id.tv_user_center_user_name));
        assertEquals("大优", UserUtil.getUserNick(center));
    }
}
