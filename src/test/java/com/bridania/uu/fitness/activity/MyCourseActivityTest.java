/*
 * Exercises the my-courses list reached from the user center. After a sign-up for a second lesson
 * through the course list, registration and a coupon, the list holds two lessons in order. A row
 * opens the lesson's detail, with its address, counts, teacher screen and map marker. Holding the
 * server's monitor shows that taps made before the detail arrives open nothing. The appraise
 * button rejects an empty comment, then appends the comment to the server's comments and sends a
 * create-success broadcast.
 */
package com.bridania.uu.fitness.activity;

import static com.bridania.uu.fitness.activity.CourseActivityTest.assertMarkerAt;
import static com.bridania.uu.fitness.activity.CourseActivityTest.count;
import static com.bridania.uu.fitness.activity.CourseActivityTest.row;
import static com.bridania.uu.fitness.activity.CourseActivityTest.rowText;
import static com.bridania.uu.fitness.activity.CourseActivityTest.tapRow;
import static com.bridania.uu.fitness.activity.RegistrationActivityTest.pickCoupon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCourseActivityTest extends Harness {

    /** From home through the user center's course row to my courses. */
    private static MyCourseActivity toMyCourses(MainActivity home) {
        click(home, R.id.btn_home_title_menu);
        UserCenterActivity center = next();
        settle();
        click(center, R.id.rl_user_center_my_course);
        return next();
    }

    @Test
    public void listsTheLessonsSignedUpForAndOpensTheirDetail() {
        MainActivity home = toHome();
        click(home, R.id.btn_home_sports);
        CourseActivity courses = next();
        settle();
        // The sign-up for row 1 of the course list, with coupon 1 and a typed name, is what raises
        // the member's course count to the 2 checked below.
        CourseDetailActivity detail = tapRow(courses, R.id.lv_course_list, 1);
        click(detail, R.id.btn_course_detail_sign_up);
        RegistrationActivity registration = next();
        type(registration, R.id.et_registration_name, "小优");
        pickCoupon(registration, 1);
        click(registration, R.id.btn_registration_confirm);
        settle();
        next(); // the success screen

        MyCourseActivity mine = toMyCourses(home);
        assertEquals(2, count(mine, R.id.lv_my_course_list));
        assertEquals("晨间瑜伽", rowText(mine, R.id.lv_my_course_list, 0, R.id.tv_my_couse_name));
        assertEquals("燃脂搏击", rowText(mine, R.id.lv_my_course_list, 1, R.id.tv_my_couse_name));

        MyFitnessCourseDetailActivity lesson = tapRow(mine, R.id.lv_my_course_list, 1);
        assertEquals("燃脂搏击", text(lesson, R.id.tv_my_fitness_course_head_image_name));
        assertEquals("北京市海淀区中关村大街8号", text(lesson, R.id.tv_my_fitness_teacher_address));
        // The signed-up and total fields read together as a fraction, the total text carrying its
        // own slash.
        assertEquals("4", text(lesson, R.id.tv_my_fitness_had_sign_up_count));
        assertEquals("/15", text(lesson, R.id.tv_my_fitness_total_sign_up_count));
        click(lesson, R.id.view_my_fitness_teacher_circle_head_image);
        TeacherInfoActivity teacher = next();
        assertEquals("王教练", text(teacher, R.id.tv_teacher_info_name));
        click(lesson, R.id.rl_my_fitness_teacher_adderss);
        // assertMarkerAt checks that the address row opened a map with a marker at these
        // coordinates.
        assertMarkerAt(next(), 39.982, 116.310);
    }

    @Test
    public void tapsBeforeTheLessonDetailArrivesOpenNothing() {
        MyCourseActivity mine = toMyCourses(toHome());
        ListView list = (ListView) mine.findViewById(R.id.lv_my_course_list);
        // the server answers only after the taps
        synchronized (server) {
            // The item click, next() and both view clicks all run while the server's lock is held,
            // so the detail screen exists but has not received its lesson data when the teacher
            // and address views are tapped.
            list.performItemClick(row(mine, R.id.lv_my_course_list, 0), 0, 0);
            MyFitnessCourseDetailActivity lesson = next();
            click(lesson, R.id.view_my_fitness_teacher_circle_head_image);
            click(lesson, R.id.rl_my_fitness_teacher_adderss);
        }
        // Null means neither the teacher screen nor the map was started by those early taps.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void appraiseStoresTheCommentUnderTheLesson() {
        MyCourseActivity mine = toMyCourses(toHome());
        // The appraise button is found inside row 0 and clicked directly, not through the list's
        // item click.
        View appraise = row(mine, R.id.lv_my_course_list, 0).findViewById(R.id.btn_my_course_appraise);
        assertEquals(View.VISIBLE, appraise.getVisibility());
        appraise.performClick();
        AppraiseMyCourseActivity write = next();
        // Committing with the input still empty gives the input-null toast and leaves the screen
        // open for text.
        click(write, R.id.btn_appraise_my_couse_commit);
        assertEquals(write.getString(R.string.appraise_my_course_input_null), toast());

        type(write, R.id.et_appraise_my_course_input, "教练很专业");
        click(write, R.id.btn_appraise_my_couse_commit);
        settle();
        assertTrue(write.isFinishing());
        JsonArray comments = server.state().getAsJsonArray("comments");
        // A size of 13 means one comment was appended, so it is read at the last index, 12.
        assertEquals(13, comments.size());
        JsonObject comment = comments.get(12).getAsJsonObject();
        assertEquals("1", comment.get("lesson_id").getAsString());
        assertEquals("小优", comment.get("nick").getAsString());
        assertEquals("教练很专业", comment.get("txt").getAsString());
        // The stored time is in epoch seconds; a 60-second margin covers the gap between the
        // commit and this check.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - comment.get("time").getAsLong()) < 60);
        boolean sent = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The loop ORs over every broadcast sent, so the action only has to appear once, in
            // any position.
            sent |= "com.bridania.uu.comment.create.success".equals(intent.getAction());
        }
        assertTrue(sent);
    }
}
