/* Stand-in for Play's APK-expansion downloader library: decides whether the download service must run. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	/**
	 * The library also answers LVL_CHECK_REQUIRED (1); this stub never does.
	 */
	public static final int DOWNLOAD_REQUIRED = 2;

	/** Starts serviceClass unless this version's main expansion file stands in the app's OBB folder. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		String packageName = context.getPackageName();
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName
				+ "/main." + info.versionCode + "." + packageName + ".obb");
		if (obb.isFile()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
