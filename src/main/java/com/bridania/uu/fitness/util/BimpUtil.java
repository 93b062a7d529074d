/*
 * Converts a Bitmap to JPEG data, either as an in-memory byte array at quality 100 or written to a
 * file path at quality 60.
 */
package com.bridania.uu.fitness.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BimpUtil
{
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		// Recycling comes only after compress because a recycled bitmap's pixels are freed and can
		// no longer be encoded.
		if (needRecycle)
		{
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try
		{
			output.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static File bmpToFile(Bitmap bitmap, String path)
	{
		File f = new File(path);
		FileOutputStream fileOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// Only a failure to open the path returns null; otherwise the File is returned after
			// the finally block closes the stream.
			return null;
		} finally
		{
			if (fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return f;
	}
}
