/*
 * Tests the expansion-file download. An alarm starts ObbDownloaderService only while the main
 * expansion file is missing. The service itself stops once its licence check refuses it, and its
 * first log line names the key string it was built with.
 */
package com.solreria.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.solreria.shadowWar.Start;
import com.solreria.shadowWar.shadowWar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {

	@Test
	public void alarmRestartsTheDownloadWhileTheExpansionFileIsMissing() throws Exception {
		shadowWar activity = Start.launch();
		new ObbAlarmReceiver().onReceive(activity, new Intent());
		assertEquals(ObbDownloaderService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// Builds the expected file name as main.<versionCode>.<package>.obb under
		// shadowWar.getExternalPath(). Once that file exists, a second alarm starts no service.
		int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		File obb = new File(shadowWar.getExternalPath(), "main." + version + "." + activity.getPackageName() + ".obb");
		// mkdirs returns false if the directory already exists, so this assertion also requires
		// that no earlier step created it.
		assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
		new ObbAlarmReceiver().onReceive(activity, new Intent());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void downloadServiceIsRefusedByTheLicenceCheckAndStops() {
		ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create()
				.startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(ShadowLog.getLogsForTag(DownloaderService.TAG).get(0).msg.contains("YOUR_BASE64_PUBLIC_KEY"));
	}
}
