/*
 * Formats Calendar values as unpadded month.day strings, year strings, or Monday-to-Sunday week
 * ranges joined by "-". The previous and next methods shift the caller's Calendar in place before
 * formatting, so repeated calls keep stepping from the new position. getWeekDate relies on
 * getADayOfWeek, which moves the Calendar and records the offset in the shared static diffDay so
 * the caller can undo the move.
 */
package com.bridania.uu.fitness.util;

import java.util.Calendar;

public class DateUtil
{
	private static int	diffDay;

	public static CharSequence getCurrentDate(Calendar instance)
	{
		return getMonth(instance) + "." + getDay(instance);
	}

	public static CharSequence getYear(Calendar instance)
	{
		return Integer.toString(instance.get(Calendar.YEAR));
	}

	public static CharSequence getDay(Calendar instance)
	{
		return Integer.toString(instance.get(Calendar.DAY_OF_MONTH));
	}

	public static CharSequence getMonth(Calendar instance)
	{
		// Calendar.MONTH counts from 0, so adding 1 gives the usual month number.
		return Integer.toString(instance.get(Calendar.MONTH) + 1);
	}

	public static CharSequence getLastDayDate(Calendar instance)
	{
		instance.add(Calendar.DATE, -1);
		return getCurrentDate(instance);
	}

	public static CharSequence getAfterDayDate(Calendar instance)
	{
		instance.add(Calendar.DATE, 1);
		return getCurrentDate(instance);
	}

	public static CharSequence getLastMonthDate(Calendar instance)
	{
		instance.add(Calendar.MONTH, -1);
		return getMonth(instance);
	}

	public static CharSequence getAfterMonthDate(Calendar instance)
	{
		instance.add(Calendar.MONTH, 1);
		return getMonth(instance);
	}

	public static CharSequence getLastYearDate(Calendar instance)
	{
		instance.add(Calendar.YEAR, -1);
		return getYear(instance);
	}

	public static CharSequence getAfterYearDate(Calendar instance)
	{
		instance.add(Calendar.YEAR, 1);
		return getYear(instance);
	}

	public static CharSequence getLastWeekDate(Calendar instance)
	{
		instance.add(Calendar.DATE, -7);
		return getWeekDate(instance);
	}

	public static CharSequence getAfterWeekDate(Calendar instance)
	{
		instance.add(Calendar.DATE, 7);
		return getWeekDate(instance);
	}

	public static CharSequence getWeekDate(Calendar instance)
	{
		// Reset so that, when the instance is already a Monday and getADayOfWeek does not move it,
		// the undo step below subtracts nothing.
		diffDay = 0;
		String first_day = getCurrentDate(getADayOfWeek(instance, Calendar.MONDAY)).toString();

		String last_day;
		// Undoes the move to Monday: from a Wednesday, diffDay is 2 - 4 = -2, so adding 2 returns
		// to Wednesday.
		instance.add(Calendar.DATE, -diffDay);
		long timeInMillis = instance.getTimeInMillis();

		Calendar aDayOfWeek = getADayOfWeek(instance, Calendar.SUNDAY);

		// getADayOfWeek returns the same object, so the times match only when the instance was
		// already a Sunday and did not move. Otherwise the Sunday is formatted and the instance is
		// moved back by diffDay, leaving the caller's Calendar on its starting day.
		if (aDayOfWeek.getTimeInMillis() == timeInMillis)
		{
			last_day = getCurrentDate(aDayOfWeek).toString();
		} else
		{
			last_day = getCurrentDate(getADayOfWeek(instance, Calendar.SUNDAY)).toString();

			instance.add(Calendar.DATE, -diffDay);
		}

		return new StringBuilder(first_day).append("-").append(last_day).toString();
	}

	/**
	 * 获取本周间的一天
	 * 
	 * @param calendar
	 *            获取本周的某一天
	 * @param week
	 *            星期一至星期日 2-1
	 * @return Calendar 七天以内的同一个星期
	 */
	private static Calendar getADayOfWeek(Calendar calendar, int week)
	{
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		if (day_of_week != week)
		{
			diffDay = week - day_of_week;

			if (day_of_week == Calendar.SUNDAY)
			{
				// Calendar numbers Sunday as 1, so from a Sunday the Monday is six days back: 2 -
				// 1 = 1, minus 7 gives -6.
				diffDay = diffDay - 7;
			} else if (week % 7 == Calendar.SUNDAY || (week % 7 + 7) == Calendar.SUNDAY)
			{
				// A Sunday target counts as the end of the week: from a Wednesday, 1 - 4 = -3,
				// plus 7 gives 4 days ahead.
				diffDay = diffDay + 7;
			}
			calendar.add(Calendar.DATE, diffDay);
		}
		return calendar;
	}

}
