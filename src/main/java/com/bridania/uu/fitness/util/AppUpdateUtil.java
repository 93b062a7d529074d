/*
 * Handles in-app updates: it builds the version-check request body, and showDialog acts on the
 * server's reply. When a newer version exists, a dialog's confirm button queues the APK with
 * DownloadManager and saves the download id in dwonLoadReference and under "download_key", which
 * DownloadManagerReceiver later matches to start the install. A forced update can be closed only
 * through its buttons, and declining it ends the process. When the reply says there is no new
 * version, any recorded download is removed and the APK folder is deleted.
 */
package com.bridania.uu.fitness.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.AppVersion;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新工具类 用于请求服务器返回版本更新信息及根据返回信息自动更新
 * 
 */
public class AppUpdateUtil
{
	// 存放在 外部存储 下的apk文件夹
	public static final String APK_DIR_NAME = "UUFitness_apk";

	// 是否已经处理过版本更新
	public static boolean isShowedDialog = false;
	// 下载任务Id
	public static long dwonLoadReference = 0L;

	// 没有新版本
	public static final int NO_NEW_VERSION = 0;
	// 有新版本
	public static final int HAVE_NEW_VERSION = 1;

	// 强制更新
	public static final int UPDATE_TYPE_FORCED = 1;
	// 普通更新
	public static final int UPDATE_TYPE_NOMAL = 2;

	/**
	 * 构造请求检测新版本的 JSONObject
	 * 
	 * @param context
	 *            用于获取 当前版本信息
	 */
	public static JSONObject getAppVersionJsonObject(Context context)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// The build value is a fixed number sent as is, while ver comes from the installed
			// package; if that lookup fails, ver is null and org.json leaves the key out.
			jsonObject.put("build", 776);
			jsonObject.put("ver", getVersionName(context));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 下载新版本
	 * 
	 * @param context
	 *            用于 获取DownloadManager服务
	 * @param url
	 *            新版本下载路径
	 */
	private static void downLoadApk(Context context, String url)
	{
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri resource = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(resource);
		// OR-ing the two flags lets the download run over either mobile data or Wi-Fi.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.allowScanningByMediaScanner();
		// 通过这个存放在 外部存储 下的apk文件夹 getDownLoadApkPath()
		request.setDestinationInExternalPublicDir(APK_DIR_NAME, "UUFintness.apk");
		request.setVisibleInDownloadsUi(true);
		dwonLoadReference = downloadManager.enqueue(request);
		// The receiver compares completed download ids with this stored value rather than with the
		// static field, which holds only for the life of the process.
		SharedPreferencesUtil.getInstance(context).putLong("download_key", dwonLoadReference);
	}

	/**
	 * 获取下载的APK存储路径
	 */
	private static String getDownLoadApkPath()
	{
		String path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			path = Environment.getExternalStorageDirectory().getPath() + "/" + APK_DIR_NAME;
		} else
		{
			// Without mounted external storage the result is only the bare folder name, which File
			// treats as a path relative to the working directory.
			path = APK_DIR_NAME;
		}
		return path;
	}

	/**
	 * 显示 提示更新
	 */
	public static void showDialog(final Context context, final AppVersion appVersion)
	{
		if (appVersion.response.update == AppUpdateUtil.HAVE_NEW_VERSION)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.setting_app_update_title));
			builder.setMessage(appVersion.response.txt);
			builder.setNegativeButton(context.getString(R.string.my_fitness_punch_dialog_cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Declining a forced update terminates the process, while declining a normal
					// update only closes the dialog.
					if (AppUpdateUtil.UPDATE_TYPE_FORCED == appVersion.response.type)
					{
						System.exit(0);
					}
				}
			});
			builder.setPositiveButton(context.getString(R.string.my_fitness_punch_dialog_ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The application context outlives the dialog's activity, and it is what both
					// the DownloadManager lookup and the preference write receive.
					downLoadApk(context.getApplicationContext(), appVersion.response.url);
				}
			});
			AlertDialog alertDialog = builder.create();
			// Touches outside never dismiss the dialog, and for forced updates the back key is
			// also disabled below, so only the two buttons close it.
			alertDialog.setCanceledOnTouchOutside(false);
			if (AppUpdateUtil.UPDATE_TYPE_FORCED == appVersion.response.type)
			{
				alertDialog.setCancelable(false);
			}
			alertDialog.show();
			// Set only in the new-version branch, after the dialog is shown.
			isShowedDialog = true;
		} else if (appVersion.response.update == AppUpdateUtil.NO_NEW_VERSION)
		{
			// The code treats 0 as no recorded id, and any other value as an earlier update
			// download that may still exist.
			long down_key = SharedPreferencesUtil.getInstance(context).getLong("download_key");
			if (down_key != 0)
			{
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				// The download entry is removed before the key is cleared, and then the APK folder
				// is deleted from disk.
				downloadManager.remove(down_key);
				SharedPreferencesUtil.getInstance(context).remove("download_key");
				File file = new File(getDownLoadApkPath());
				deleteFile(file);
			}
		}
	}

	/**
	 * 获取当前应用版本
	 */
	public static String getVersionName(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = null;
		try
		{
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// Stays null if the package lookup throws, and that null is returned to the caller.
			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 删除指定文件
	 * 
	 * @param file
	 *            删除文件路径
	 */
	private static void deleteFile(File file)
	{
		if (file.exists())
		{ // 判断文件是否存在
			if (file.isFile())
			{ // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory())
			{ // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				// Only plain files directly inside the folder are deleted; subdirectories are not
				// descended into, and File.delete removes a folder only once it is empty.
				for (int i = 0; i < files.length; i++)
				{ // 遍历目录下所有的文件
					if (files[i].isFile())
					{
						deleteFile(files[i]);
					}
				}
			}
			file.delete();
		}
	}
}
