/*
 * Checks DateUtil's week labels. getWeekDate labels the Monday-to-Sunday week that holds a day and
 * leaves the day unchanged. getLastWeekDate and getAfterWeekDate move the given calendar itself
 * one week back or forward.
 */
package com.bridania.uu.fitness.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtilTest {

    private static String week(Calendar day) {
        // A clone is taken first so the assertion can prove getWeekDate leaves its argument as it
        // was.
        Calendar before = (Calendar) day.clone();
        String label = DateUtil.getWeekDate(day).toString();
        assertEquals("the day itself stays", before.getTime(), day.getTime());
        return label;
    }

    @Test
    public void weekLabelRunsMondayToSundayFromAnyDayAndAfterAnyOther() {
        // 2026-12-14 is a Monday; each day is asked after the one before it.
        for (int day = 14; day <= 20; day++) {
            assertEquals("12.14-12.20", week(new GregorianCalendar(2026, Calendar.DECEMBER, day)));
        }
        // Asking about an earlier day after a later one still gives the same week.
        assertEquals("12.14-12.20", week(new GregorianCalendar(2026, Calendar.DECEMBER, 16)));
        assertEquals("12.14-12.20", week(new GregorianCalendar(2026, Calendar.DECEMBER, 14)));
        // A week across the year's end reads 12.28-1.3: month and day, with no leading zeros.
        assertEquals("12.28-1.3", week(new GregorianCalendar(2026, Calendar.DECEMBER, 31)));
        assertEquals("12.28-1.3", week(new GregorianCalendar(2027, Calendar.JANUARY, 3)));
    }

    @Test
    public void weekStepsFromAMondayKeepTheirWeeks() {
        Calendar monday = new GregorianCalendar(2026, Calendar.DECEMBER, 14);
        // Each step moves monday itself: back to 12.7, back again to 11.30, then forward to 12.7,
        // which the last line confirms.
        assertEquals("12.7-12.13", DateUtil.getLastWeekDate(monday).toString());
        assertEquals("11.30-12.6", DateUtil.getLastWeekDate(monday).toString());
        assertEquals("12.7-12.13", DateUtil.getAfterWeekDate(monday).toString());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 7).getTime(), monday.getTime());
    }
}
