/*
 * Stand-in for Play's APK-expansion download service. A download needs Play's licence server, whose
 * stand-in below always refuses: the service logs the refusal and stops, and nothing downloads.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
	public static final String TAG = "DownloaderService";

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/** Stand-in for Play's licence server: it refuses every check. */
	static boolean licenceAllows(String packageName, String publicKey, byte[] salt) {
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!licenceAllows(getPackageName(), getPublicKey(), getSALT())) {
			Log.w(TAG, "licence refused for key " + getPublicKey() + " and a salt of "
					+ getSALT().length + " bytes: nothing to download, no alarm for "
					+ getAlarmReceiverClassName());
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
