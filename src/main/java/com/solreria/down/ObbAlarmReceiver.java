package com.solreria.down;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Waits for the downloader alarm to go off and starts the download service
 * again if the expansion files still need to be downloaded.
 */
public class ObbAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Starts the download service only if the expansion files are still incomplete.
			// Otherwise the alarm does nothing.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
					intent, ObbDownloaderService.class);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
