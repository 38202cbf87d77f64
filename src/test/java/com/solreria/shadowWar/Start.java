package com.solreria.shadowWar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting shadowWar (the Android host here is Robolectric): it puts Play's
 * billing stand-in on the device, launches the activity and prints what the native side reads at
 * start. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Makes Play's billing intent resolve and bind to the stand-in, which it returns. */
	public static PlayBillingService installBilling() {
		// Both parts are needed. The resolve entry keeps queryIntentServices from being empty, and
		// the bound service makes bindService connect. Without the first, setup reports billing
		// unavailable.
		Application app = RuntimeEnvironment.getApplication();
		// Action and package must match IabHelper's bind Intent exactly.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		PlayBillingService service = new PlayBillingService(app);
		// bindService for this Intent hands back the given service as its binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service);
		return service;
	}

	/** Creates, starts and resumes shadowWar, then runs what its start posted to the main thread. */
	public static shadowWar launch() {
		shadowWar activity = Robolectric.buildActivity(shadowWar.class).setup().get();
		// Idling runs the callbacks posted during start, including billing setup, so the pay state
		// is settled when this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void start() {
		// Billing goes in first, so the printed pay state comes from a setup that connected.
		installBilling();
		shadowWar activity = launch();
		System.out.println("getDeviceInfo: " + shadowWar.getDeviceInfo(activity));
		System.out.println("getPlatForm: " + shadowWar.getPlatForm());
		System.out.println("getFbId: " + shadowWar.getFbId());
		System.out.println("getUMToken: " + shadowWar.getUMToken());
		System.out.println("getExternalPath: " + shadowWar.getExternalPath());
		System.out.println("getPayState: " + shadowWar.getPayState());
		System.out.println("getPayError: " + shadowWar.getPayError());
	}
}
