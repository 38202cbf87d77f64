/*
 * Checks the shadowWar activity as the host sees it. Launching shows the engine view and starts
 * billing setup. Device info falls back from the phone's device id to the Wi-Fi MAC and then to
 * ANDROID_ID. The back key asks before leaving, while other keys go to the engine base. The wake
 * lock follows resume and pause, purchase results reach the pay model, and destroy unbinds
 * billing.
 */
package com.solreria.shadowWar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solreria.pay.PayState;
import com.umeng.fb.FeedbackAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ShadowWarTest {

	@Test
	public void startShowsTheEngineViewAndSetsUpBilling() {
		// With billing installed, setup reaches PAY_WAIT once launch has idled the main looper.
		Start.installBilling();
		shadowWar activity = Start.launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(PayState.PAY_WAIT.ordinal(), shadowWar.getPayState());
	}

	@Test
	public void deviceInfoFallsBackFromPhoneIdToMacToAndroidId() throws Exception {
		shadowWar activity = Start.launch();
		JSONObject info = new JSONObject(shadowWar.getDeviceInfo(activity));
		assertEquals(shadowWar.getMac(), info.getString("mac"));
		// No phone device id is set at first, so device_id falls back to the MAC address.
		assertEquals(info.getString("mac"), info.getString("device_id"));
		assertEquals("GooglePlay", shadowWar.getPlatForm());
		assertEquals("YOUR_FACEBOOK_APP_ID", shadowWar.getFbId());
		// Only the part from "/Android/" on is compared, since the storage root before it depends
		// on the host.
		assertEquals("/Android/obb/com.solreria.shadowWar/", shadowWar.getExternalPath()
				.substring(shadowWar.getExternalPath().indexOf("/Android/")));

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Once a phone device id exists, it is preferred over the MAC.
		shadowOf(phone).setDeviceId("358240051111110");
		assertEquals("358240051111110", new JSONObject(shadowWar.getDeviceInfo(activity)).getString("device_id"));

		shadowOf(phone).setDeviceId(null);
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		// With neither a device id nor a MAC, device_id comes from the ANDROID_ID setting.
		shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", new JSONObject(shadowWar.getDeviceInfo(activity)).getString("device_id"));
	}

	@Test
	public void pushTokenIsKeptOnceEnabled() {
		Start.launch();
		String token = shadowWar.getUMToken();
		assertFalse(token.isEmpty());
		// A second launch keeps the push token the first one received.
		Start.launch();
		assertEquals(token, shadowWar.getUMToken());
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() {
		shadowWar activity = Start.launch();
		shadowWar.startFeedBack();
		assertEquals(FeedbackAgent.ACTION_FEEDBACK, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backKeyAsksBeforeExitingAndOtherKeysGoToTheBase() {
		shadowWar activity = Start.launch();
		shadowWar.setExitMessage("Leave the war?", "Leave", "Stay");
		// Back returns true because it is handled by showing the exit dialog, using the texts set
		// just before.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Leave the war?", shadowOf(dialog).getMessage().toString());
		assertEquals("Leave", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button only dismisses the dialog. Idling runs the dismissal, and the
		// activity doesn't finish.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// Other keys go to the base class, which returns false for an unhandled key.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void lifecycleHoldsTheWakeLockWhileResumedAndHandsResultsToThePayModel() {
		Start.installBilling().addProduct("gem_1", "$0.99", "USD");
		// setup runs create, start and resume, so the wake lock is acquired and held on resume.
		ActivityController<shadowWar> controller = Robolectric.buildActivity(shadowWar.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());

		assertTrue(shadowWar.startPay("player7", "s1", "12:00", "gem_1", 99));
		// A cancelled result sent to the activity reaches the pay model through the helper and
		// ends the purchase as PAY_FAIL.
		controller.get().onActivityResult(0, Activity.RESULT_CANCELED, new Intent());
		assertEquals(PayState.PAY_FAIL.ordinal(), shadowWar.getPayState());

		controller.pause().stop().destroy();
		// Destroying the activity unbinds the billing connection exactly once.
		assertEquals(1, shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size());
	}
}
