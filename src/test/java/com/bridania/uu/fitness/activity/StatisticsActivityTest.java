/*
 * Tests the statistics chart screen. Its period (day, week, month or year) is stepped back and
 * forth by the arrow buttons and by horizontal swipes. label reads the period text out of the
 * TextSwitcher, and chart collects the text the chart view draws on a shadow canvas. Dates
 * expected by the tests are worked out from the current Calendar, so the checks hold on any day
 * the tests are run.
 */
package com.bridania.uu.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bridania.uu.fitness.Harness;
import com.bridania.uu.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest extends Harness {

    static StatisticsActivity toStatistics() {
        click(MyFitnessActivityTest.toStats(), R.id.btn_my_fitness_look_details);
        return next();
    }

    /**
     * The period's label. Robolectric's ViewAnimator shadow keeps its own displayed index, so
     * TextSwitcher.setText always writes into the second child.
     */
    static String label(StatisticsActivity statistics) {
        return ((TextView) ((TextSwitcher) statistics.findViewById(R.id.ts_statistics_chart_switcher)).getChildAt(1))
                .getText().toString();
    }

    /** The texts the chart draws. */
    static String chart(StatisticsActivity statistics) {
        // A fresh canvas records only this draw. The drawn texts are joined with spaces, and tests
        // match substrings of the result.
        Canvas canvas = new Canvas();
        statistics.findViewById(R.id.scv_statistics_chart).draw(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.append(shadow.getDrawnTextEvent(i).text).append(' ');
        }
        return texts.toString();
    }

    static void swipe(StatisticsActivity statistics, float fromX, float toX) {
        View chart = statistics.findViewById(R.id.scv_statistics_chart);
        // Only a down event at fromX and an up event 50 ms later at toX are sent, both at y 100,
        // with no move events between them.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // M.d has no leading zeros, so for example the fifth of March is "3.5".
        return new SimpleDateFormat("M.d").format(day.getTime());
    }

    @Test
    public void periodsSwitchChartAndLabelAndStepByArrowsAndSwipes() {
        StatisticsActivity statistics = toStatistics();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        assertEquals(day(0), label(statistics));
        assertEquals(year + "年", text(statistics, R.id.tv_statistics_chart_year));
        assertTrue(chart(statistics).contains("今天的数据"));

        // A swipe to the right steps back one day, and the right arrow steps forward again.
        swipe(statistics, 100, 300);
        assertEquals(day(1), label(statistics));
        click(statistics, R.id.btn_statistics_chart_switcher_right);
        assertEquals(day(0), label(statistics));
        click(statistics, R.id.btn_statistics_chart_switcher_left);
        // Two steps left reach day(2), and the swipe to the left brings the label back to day(1).
        click(statistics, R.id.btn_statistics_chart_switcher_left);
        swipe(statistics, 300, 100);
        assertEquals(day(1), label(statistics));

        click(statistics, R.id.btn_statistics_chart_time_type_week);
        // The Monday and Sunday of yesterday's week.
        Calendar monday = Calendar.getInstance();
        // Subtracts one day for yesterday and then the days since Monday, (DAY_OF_WEEK + 4) % 7.
        // For example, on a Wednesday (4) this is 1 + 1 = 2 days back, the Monday of Tuesday's
        // week.
        monday.add(Calendar.DAY_OF_MONTH, -1 - (monday.get(Calendar.DAY_OF_WEEK) + 4) % 7);
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        SimpleDateFormat md = new SimpleDateFormat("M.d");
        // Changing the period keeps the selected date, so the week shown is the week of yesterday.
        assertEquals(md.format(monday.getTime()) + "-" + md.format(sunday.getTime()), label(statistics));
        assertTrue(chart(statistics).contains("这个周的数据"));

        click(statistics, R.id.btn_statistics_chart_time_type_month);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals((yesterday.get(Calendar.MONTH) + 1) + "月", label(statistics));
        assertTrue(chart(statistics).contains("本月的数据"));

        click(statistics, R.id.btn_statistics_chart_time_type_year);
        assertEquals(yesterday.get(Calendar.YEAR) + "年", label(statistics));
        assertTrue(chart(statistics).contains("今年的数据"));
        click(statistics, R.id.btn_statistics_chart_switcher_left);
        assertEquals((yesterday.get(Calendar.YEAR) - 1) + "年", label(statistics));
        // In year mode, the left arrow changes both the label and the separate year text.
        assertEquals((yesterday.get(Calendar.YEAR) - 1) + "年", text(statistics, R.id.tv_statistics_chart_year));
    }

    @Test
    public void stepsStopAtNowAndAt2015() {
        StatisticsActivity statistics = toStatistics();
        View left = statistics.findViewById(R.id.btn_statistics_chart_switcher_left);
        View right = statistics.findViewById(R.id.btn_statistics_chart_switcher_right);
        // The right arrow starts disabled on today, and a swipe towards newer data only shows a
        // toast.
        assertFalse(right.isEnabled());
        swipe(statistics, 300, 100);
        assertEquals("已经是最新的数据了", toast());
        assertFalse(right.isEnabled());
        assertEquals(day(0), label(statistics));

        click(statistics, R.id.btn_statistics_chart_time_type_year);
        // Steps back at most 100 times and stops as soon as the left arrow is disabled.
        for (int i = 0; i < 100 && left.isEnabled(); i++) {
            click(statistics, R.id.btn_statistics_chart_switcher_left);
        }
        assertEquals("已经是最早的数据了", toast());
        assertFalse(left.isEnabled());
        assertEquals("2015年", label(statistics));
        assertEquals("2015年", text(statistics, R.id.tv_statistics_chart_year));
        click(statistics, R.id.btn_statistics_chart_time_type_month);
        // Switching from year 2015 to months shows January, the earliest month, where the left
        // arrow stays disabled.
        assertEquals("1月", label(statistics));
        click(statistics, R.id.btn_statistics_chart_switcher_left);
        assertFalse(left.isEnabled());
        assertEquals("1月", label(statistics));
        click(statistics, R.id.btn_statistics_chart_switcher_right);
        // One step right reaches February and enables the right arrow.
        assertEquals("2月", label(statistics));
        assertTrue(right.isEnabled());
    }
}
