/*
 * Tests the comment list of lesson 1, opened from the my-fitness hub. It checks the first page,
 * the reload after a new comment's broadcast, paging by scrolling to the bottom, and pull-down
 * refresh. The assertions show that the newest comments come first and that a page holds ten. New
 * comments are added straight into the stub server's list with fresh times. ids turns the listed
 * comments into a string so that each case can compare the whole order at once.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.LessonComment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseAppraiseActivityTest extends Harness {

    static CourseAppraiseActivity toComments() {
        MyFitnessMainActivity hub = MyFitnessMainActivityTest.toHub();
        ((ListView) hub.findViewById(android.R.id.list)).performItemClick(null, MyFitnessMainActivityTest.course(hub), 0);
        CourseAppraiseActivity comments = next();
        settle();
        return comments;
    }

    /** The ids of the comments listed, top down. */
    static String ids(CourseAppraiseActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.ls_course_appraise);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows whose item is not a LessonComment.Comment are left out of the ids.
            if (list.getItemAtPosition(i) instanceof LessonComment.Comment) {
                ids.add(((LessonComment.Comment) list.getItemAtPosition(i)).id);
            }
        }
        return ids.toString();
    }

    /** A comment as lesson/comment_create stores it, newer than every seeded one. */
    static void comment(String id, String txt) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id);
        comment.addProperty("lesson_id", "1");
        comment.addProperty("uid", "1");
        comment.addProperty("nick", "小优");
        comment.addProperty("avatar", "http://203.0.113.10:80/files/avatar.png");
        comment.addProperty("txt", txt);
        // Now in seconds plus the id puts 13 and 14 after every seeded comment, with 14 the
        // newest.
        comment.addProperty("time", System.currentTimeMillis() / 1000 + Integer.parseInt(id));
        // The server's data is changed while holding its lock, as Harness.expireSession does.
        synchronized (server) {
            server.list("comments").add(comment);
        }
    }

    static void toBottom(CourseAppraiseActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.ls_course_appraise);
        // Selecting the last row scrolls to the bottom. advance runs the posted scroll work and
        // settle lets the next page answer.
        list.setSelection(list.getCount() - 1);
        advance(100);
        settle();
    }

    static void pullDown(CourseAppraiseActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.ls_course_appraise);
        list.setSelection(0);
        advance(100);
        // Taken as one drag from y 10 to 460 in steps of 50 px, the events make a pull of 450 px,
        // and then the finger is released.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 100, 460, 0));
        advance(1000);
        settle();
    }

    @Test
    public void commentsLoadAndReloadAfterANewComment() {
        CourseAppraiseActivity comments = toComments();
        assertEquals("晨间瑜伽", text(comments, R.id.tv_course_appraise_course_name));
        // The first page holds ten of the twelve seeded comments, 12 down to 3.
        assertEquals("[12, 11, 10, 9, 8, 7, 6, 5, 4, 3]", ids(comments));
        View top = ((ListView) comments.findViewById(R.id.ls_course_appraise)).getChildAt(1);
        assertEquals("Leo", ((TextView) top.findViewById(R.id.tv_course_appraise_student_name)).getText().toString());
        assertEquals("推荐给朋友了", ((TextView) top.findViewById(R.id.tv_course_appraise_center)).getText().toString());

        // The broadcast AppraiseMyCourseActivity sends once comment_create succeeded.
        comment("13", "新的评价");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.bridania.uu.comment.create.success"));
        settle();
        // The reload fetches the first page again, so 13 enters at the top and 3 drops off.
        assertEquals("[13, 12, 11, 10, 9, 8, 7, 6, 5, 4]", ids(comments));

        int[] buttons = {R.id.btn_course_appraise_appraise, R.id.btn_course_appraise_detail,
                R.id.btn_course_appraise_punch_the_click};
        Class<?>[] screens = {AppraiseMyCourseActivity.class, MyFitnessCourseDetailActivity.class,
                MyFitnessPunchTheClockActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(comments, buttons[i]);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each button opens its screen for the same lesson, id "1".
            assertEquals("1", intent.getStringExtra("lesson_id"));
        }
    }

    @Test
    public void pagingLosesAndRepeatsNoRow() {
        CourseAppraiseActivity comments = toComments();
        pullDown(comments);
        comment("13", "新的评价");
        // Two newer comments arrive after the first page was loaded.
        comment("14", "又一条评价");
        toBottom(comments);
        // The second page must be 2 and 1. Paging by offset 10 would now start at comment 4,
        // repeating 4 and 3.
        assertEquals("[12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1]", ids(comments));
        toBottom(comments);
        // A further scroll finds nothing more and shows the end toast.
        assertEquals("已全部加载完成", toast());
        pullDown(comments);
        // The pull-down fetches from the top again, so 14 and 13 appear above the rows already
        // loaded.
        assertEquals("[14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1]", ids(comments));
    }

    @Test
    public void aPullDownWithNothingLoadedAsksForTheFirstPage() {
        synchronized (server) {
            // All comments are removed before the screen opens, so the first load is empty.
            server.list("comments").asList().clear();
        }
        CourseAppraiseActivity comments = toComments();
        assertEquals("[]", ids(comments));
        comment("13", "新的评价");
        pullDown(comments);
        // A pull-down on an empty list still asks for the first page and finds comment 13.
        assertEquals("[13]", ids(comments));
    }
}
