/*
 * Tests the course screens against the stub server's seeded lessons: the list and the places it
 * saves, screening, the detail with its teacher and map, and when sign-up is offered. Each test
 * goes from the launcher through login with toHome, then opens screens with next and tapRow. The
 * static helpers read rows by binding them through the list's adapter and search the window for
 * visible text. giveResult hands a finished screen's result back by hand, which lets the two-step
 * screening flow return into the list.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Harness resets the stub server before each test, so every test starts from the same seeded
 * lessons.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest extends Harness {

    /** From the app's start through home's sports button to the course list. */
    static CourseActivity toCourses() {
        MainActivity home = toHome();
        click(home, R.id.btn_home_sports);
        CourseActivity courses = next();
        // settle lets the lesson request answer before the list is read.
        settle();
        return courses;
    }

    /** A row of the list as its adapter binds it. */
    static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // A null convertView makes the adapter build a fresh row, so this works for rows that were
        // never laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(Activity activity, int listId, int position, int textId) {
        return ((TextView) row(activity, listId, position).findViewById(textId)).getText().toString();
    }

    static int count(Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    /** Taps a row and builds the screen it opens. */
    static <T extends Activity> T tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The position doubles as the row id, and the click listener starts the screen that next
        // then builds.
        list.performItemClick(row(activity, listId, position), position, position);
        T screen = next();
        settle();
        return screen;
    }

    /** Hands the result a finished screen set to the screen that started it. */
    static void giveResult(Activity finished, Activity starter) {
        assertTrue(finished.isFinishing());
        // Robolectric does not route a result on finish, so receiveResult calls the starter's
        // onActivityResult with the finished screen's intent, result code and result intent.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Each word shows on the screen, where a user reads it. */
    static void assertShows(Activity activity, String... words) {
        for (String word : words) {
            assertTrue(word, shows(activity.getWindow().getDecorView(), word));
        }
    }

    static boolean shows(View view, String text) {
        // isShown makes text inside a hidden view, such as a GONE empty label, not count.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The search is depth first and stops at the first match. For a view that is not a group,
        // the loop condition is false at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listShowsTheLessonsAndSavesTheirPlaces() {
        CourseActivity courses = toCourses();
        assertEquals(4, count(courses, R.id.lv_course_list));
        assertEquals("燃脂搏击", rowText(courses, R.id.lv_course_list, 1, R.id.tv_couse_name));
        assertEquals("高效燃脂，释放压力", rowText(courses, R.id.lv_course_list, 1, R.id.tv_couse_description));
        assertEquals("已结束", rowText(courses, R.id.lv_course_list, 3, R.id.tv_sign_up_state));
        SharedPreferences places = PreferenceManager.getDefaultSharedPreferences(courses);
        // Four lessons give Status_size 4. Lesson index 1 is saved as longitude 116.310 and
        // latitude 39.982, the place the map test expects for row 1.
        assertEquals(4, places.getInt("Status_size", 0));
        assertEquals("116.310", places.getString("Status_longitude1", null));
        assertEquals("39.982", places.getString("Status_latitude1", null));
    }

    @Test
    public void emptyListShowsNoData() {
        // The lessons are replaced with an empty array before the app starts, so the first request
        // already returns none.
        server.state().add("lessons", new JsonArray());
        CourseActivity courses = toCourses();
        assertEquals(0, count(courses, R.id.lv_course_list));
        assertTrue(shows(courses.getWindow().getDecorView(), "暂无数据"));
    }

    /** 筛选, the kind at row kind, its choice at row choice: both screens close into the list. */
    static void screen(CourseActivity courses, int kind, int choice) {
        click(courses, R.id.btn_course_title_screening);
        // The first screen lists the kinds, and the row tapped on it opens the second screen with
        // that kind's choices.
        SketchyScreeningActivity kinds = next();
        SpecificScreeningActivity choices = tapRow(kinds, R.id.lv_screening_first_list, kind);
        ((ListView) choices.findViewById(R.id.lv_screening_first_list))
                .performItemClick(row(choices, R.id.lv_screening_first_list, choice), choice, choice);
        // Results go back innermost first, choices to kinds and then kinds to the list, and settle
        // waits for the list to refetch.
        giveResult(choices, kinds);
        giveResult(kinds, courses);
        settle();
    }

    static String names(CourseActivity courses) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count(courses, R.id.lv_course_list); i++) {
            names.append(rowText(courses, R.id.lv_course_list, i, R.id.tv_couse_name)).append(' ');
        }
        // trim turns an empty list into "", not a single space.
        return names.toString().trim();
    }

    @Test
    public void aScreeningPickShowsTheLessonsThatFitIt() {
        CourseActivity courses = toCourses();
        click(courses, R.id.btn_course_title_screening);
        SketchyScreeningActivity kinds = next();
        assertEquals("课程类型", rowText(kinds, R.id.lv_screening_first_list, 0, R.id.tv_screening_type));
        // Row 1 is the region kind, and its third choice is 朝阳区. These screens are left open, and
        // each screen call below opens new ones.
        SpecificScreeningActivity choices = tapRow(kinds, R.id.lv_screening_first_list, 1);
        assertEquals("区域", text(choices, R.id.tv_sketchy_screen_title_name));
        assertEquals("朝阳区", rowText(choices, R.id.lv_screening_first_list, 2, R.id.tv_screening_type));

        screen(courses, 0, 1); // 课程类型: 普拉提
        // Only one lesson fits kind 0, choice 1.
        assertEquals("普拉提核心", names(courses));
        screen(courses, 3, 0); // 价格: 100元以下
        assertEquals("", names(courses));
        assertTrue(shows(courses.getWindow().getDecorView(), "暂无数据"));
        // 燃脂搏击 was not among the 普拉提 results, so this pick replaces the earlier ones instead of
        // narrowing them.
        screen(courses, 1, 3); // 区域: 海淀区
        assertEquals("燃脂搏击", names(courses));
        assertFalse(shows(courses.getWindow().getDecorView(), "暂无数据"));
    }

    @Test
    public void detailShowsTheLessonItsTeacherAndItsPlace() {
        // Row 1 of the seeded list is 燃脂搏击.
        CourseDetailActivity detail = tapRow(toCourses(), R.id.lv_course_list, 1);
        int[] ids = {R.id.tv_course_head_image_name, R.id.tv_course_head_image_description,
                R.id.tv_teacher_circle_head_image_name, R.id.tv_teacher_address, R.id.tv_course_detail_sign_up_rule_info,
                R.id.tv_course_detail_course_knowns_info, R.id.tv_had_sign_up_count, R.id.tv_total_sign_up_count,
                R.id.tv_course_detail_course_price, R.id.tv_course_start_time, R.id.tv_course_class_time,
                R.id.tv_course_detail_class_time_dimension};
        // "/15" and "，共6节" include the separators the screen adds, so the formatting of the text
        // is checked too.
        String[] texts = {"燃脂搏击", "结合拳击与踢腿动作的有氧训练，共六节。", "王教练", "北京市海淀区中关村大街8号",
                "报名后请准时到场，缺课两次将取消奖励。", "请穿运动鞋，自带毛巾和饮用水。", "3", "/15", "300", "每周一、周三",
                "45分钟", "，共6节"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(detail, ids[i]));
        }

        click(detail, R.id.view_teacher_circle_head_image);
        TeacherInfoActivity teacher = next();
        assertEquals("王教练", text(teacher, R.id.tv_teacher_info_name));
        assertEquals("男", text(teacher, R.id.tv_teacher_info_gender));
        assertEquals("9年", text(teacher, R.id.tv_teacher_info_work_age));
        LinearLayout aptitude = (LinearLayout) teacher.findViewById(R.id.ll_teacher_info_qualification);
        // The seeded teacher has exactly one qualification, and it is shown as one child view.
        assertEquals(1, aptitude.getChildCount());
        assertTrue(shows(aptitude, "国家一级社会体育指导员"));

        click(detail, R.id.rl_teacher_adderss);
        // The map is built from the captured intent to keep its controller, which drives the
        // pause, stop and destroy calls below.
        ActivityController<BaiduMapActivity> map = Robolectric.buildActivity(BaiduMapActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // This is the same place CourseActivity saved for row 1: latitude 39.982, longitude
        // 116.310.
        assertMarkerAt(map.get(), 39.982, 116.310);
        assertTrue(map.get().mLocClient.isStarted());
        // leaving the map stops locating
        map.pause().stop().destroy();
        assertFalse(map.get().mLocClient.isStarted());
    }

    /** The map screen put its marker at the place and turned on my-location. */
    static void assertMarkerAt(BaiduMapActivity map, double latitude, double longitude) {
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bv_baidu_map)).getMap();
        // The marker is expected as the first overlay.
        MarkerOptions marker = (MarkerOptions) baiduMap.getOverlays().get(0);
        // The tolerance of 1e-9 allows only float rounding.
        assertEquals(latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(longitude, marker.getPosition().longitude, 1e-9);
        assertTrue(baiduMap.isMyLocationEnabled());
    }

    @Test
    public void signUpIsOfferedOnlyWhileOpenAndNotFull() {
        CourseActivity courses = toCourses();
        // lesson 2 open, 3 full, 4 closed
        int[] visibility = {View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < visibility.length; i++) {
            // i + 1 skips row 0, so rows 1 to 3 open lessons 2 to 4, and only the open one shows
            // the button.
            CourseDetailActivity detail = tapRow(courses, R.id.lv_course_list, i + 1);
            assertEquals(visibility[i], detail.findViewById(R.id.btn_course_detail_sign_up).getVisibility());
        }
    }
}
