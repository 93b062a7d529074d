/*
 * Launches the package installer when the system reports a finished download whose id matches the
 * one AppUpdateUtil queued. It reads the download id from the broadcast and compares it with the
 * stored "download_key" value. Only on a match does it ask DownloadManager for the file's content
 * Uri and start an activity to view it as an APK.
 */
package com.bridania.uu.fitness.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bridania.uu.fitness.util.SharedPreferencesUtil;

public class DownloadManagerReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.endsWith(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
		{
			// A broadcast without an id yields -1, and the install proceeds only if that value
			// equals the stored one.
			long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// The id is read from where AppUpdateUtil saved it, which outlives this process.
			if (SharedPreferencesUtil.getInstance(context).getLong("download_key") == reference)
			{
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Intent install = new Intent(Intent.ACTION_VIEW);
				Uri downloadFileUri = downloadManager.getUriForDownloadedFile(reference);
				install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
				// The context here belongs to a receiver, not an activity, so starting an activity
				// from it needs a new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			}
		}
	}
}
