/*
 * Formats an int with at least two digits, so 7 becomes "07" and 12 stays "12".
 */
package com.bridania.uu.fitness.util;

import java.text.DecimalFormat;

public class NumberHelper
{
	/**
	 * 小于十的数字左边补零
	 */
	public static String LeftPad_Tow_Zero(int number)
	{
		DecimalFormat df = new DecimalFormat("00");
		return df.format(number);
	}
}
