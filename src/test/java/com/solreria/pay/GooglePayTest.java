/*
 * Drives the Google Play payment model through the static shadowWar bridge, checking its pay state
 * and error text. A local billing service with a product catalogue is installed before launch. The
 * billing helper's background threads are waited out by await. Purchase screens are played by
 * answerPurchaseScreen, which feeds the screen's answer back through onActivityResult.
 */
package com.solreria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.solreria.shadowWar.Start;
import com.solreria.shadowWar.shadowWar;
import com.solreria.util.IabHelper;
import com.solreria.util.IabResult;
import com.solreria.util.Purchase;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	/**
	 * The installed billing service; tests add products and mark them paid through it.
	 */
	private PlayBillingService play;
	private shadowWar activity;

	private void launchWithCatalogue() {
		play = Start.installBilling();
		play.addProduct("gem_1", "$0.99", "USD");
		play.addProduct("gem_2", "$4.99", "USD");
		activity = Start.launch();
	}

	/** Idles the main thread until done holds, while the billing helper works off it. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int state() {
		return shadowWar.getPayState();
	}

	/** Plays the purchase screen for the buy intent that the last startPay launched, and returns it. */
	private Intent answerPurchaseScreen() {
		// Sending the recorded IntentSender starts the screen activity, whose intent carries the
		// sku and payload. The service builds the result data for that screen, and it is passed
		// back with the original request code.
		IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		request.send();
		Intent screen = shadowOf(activity).getNextStartedActivity();
		activity.onActivityResult(request.requestCode, Activity.RESULT_OK, play.purchaseScreen(screen));
		return screen;
	}

	@Test
	public void productListGivesPricesAndCurrency() throws Exception {
		launchWithCatalogue();
		shadowWar.requestProductList("gem_1&gem_2");
		// The currency name stays "" until SKU details arrive, so a non-empty value marks the end
		// of the background query.
		await(() -> !shadowWar.getProductPayName().isEmpty());
		assertEquals(PayState.PAY_WAIT.ordinal(), state());
		// The catalogue price "$0.99" comes back as "0.99".
		assertEquals("0.99", shadowWar.getProductPrice("gem_1"));
		assertEquals("4.99", shadowWar.getProductPrice("gem_2"));
		assertEquals("USD", shadowWar.getProductPayName());
	}

	@Test
	public void productListWhileSettingUpSaysWait() {
		Start.installBilling();
		Robolectric.buildActivity(shadowWar.class).create();
		shadowWar.requestProductList("gem_1");
		// Only create ran and the main looper wasn't idled, so setup is still in progress when the
		// list is asked for.
		assertEquals("The billing is Setuping!Please wait!", shadowWar.getPayError());
	}

	@Test
	public void productListWithoutBillingServiceFails() {
		Start.launch();
		// No billing service was installed, so the bind intent resolves nothing and setup fails
		// straight away.
		assertEquals(PayState.PAY_INITFAIL.ordinal(), state());
		assertEquals("Billing service unavailable on device.", shadowWar.getPayError());
	}

	@Test
	public void purchaseShowsPlaysScreenAndUnpaidFails() {
		launchWithCatalogue();
		assertTrue(shadowWar.startPay("player7", "s1", "12:00", "gem_1", 99));
		assertEquals(PayState.PAY_ING.ordinal(), state());
		Intent screen = answerPurchaseScreen();
		assertEquals("gem_1", screen.getStringExtra("sku"));
		assertEquals("player7", screen.getStringExtra("developerPayload"));
		// The product isn't paid, so Play answers with a non-zero code and the helper reports
		// "Problem purchasing item.".
		assertEquals(PayState.PAY_FAIL.ordinal(), state());
		assertEquals("Problem purchasing item.", shadowWar.getPayError());

		// A null argument is refused before Play is called, and the method returns false.
		assertFalse(shadowWar.startPay("player7", null, "12:00", "gem_1", 99));
		assertEquals("parameter error!", shadowWar.getPayError());
	}

	@Test
	public void keyCheckRefusesAPaidPurchaseUnderThePlaceholderKey() {
		launchWithCatalogue();
		// The purchase now comes back paid and signed, but the signature is refused under the
		// app's configured key.
		play.markPaid("gem_1");
		shadowWar.startPay("player7", "s1", "12:00", "gem_1", 99);
		answerPurchaseScreen();
		assertEquals(PayState.PAY_FAIL.ordinal(), state());
		assertEquals("Signature verification failed.", shadowWar.getPayError());
	}

	@Test
	public void purchaseResultBranches() {
		launchWithCatalogue();
		PayPlat pay = activity.getPayPlat();
		// Before any purchase is launched there is no pending listener, so even request code 0 is
		// not taken.
		assertFalse(pay.onActivityResult(0, Activity.RESULT_OK, new Intent()));
		shadowWar.startPay("player7", "s1", "12:00", "gem_1", 99);
		// Request code 7 doesn't match the pending 0, so the result is passed over and the state
		// stays PAY_ING.
		assertFalse(pay.onActivityResult(7, Activity.RESULT_OK, new Intent()));
		assertEquals(PayState.PAY_ING.ordinal(), state());
		assertTrue(pay.onActivityResult(0, Activity.RESULT_CANCELED, new Intent()));
		assertEquals("User canceled.", shadowWar.getPayError());

		shadowWar.startPay("player7", "s1", "12:00", "gem_1", 99);
		assertTrue(pay.onActivityResult(0, Activity.RESULT_OK, null));
		assertEquals("Null data in IAB result", shadowWar.getPayError());

		shadowWar.startPay("player7", "s1", "12:00", "gem_1", 99);
		// RESULT_FIRST_USER is neither OK nor cancelled, so it falls to the unknown-response
		// branch.
		assertTrue(pay.onActivityResult(0, Activity.RESULT_FIRST_USER, new Intent()));
		assertEquals(PayState.PAY_FAIL.ordinal(), state());
		assertEquals("Unknown purchase response.", shadowWar.getPayError());
	}

	@Test
	public void consumeListenerLeavesPaySucWithTheToken() throws Exception {
		launchWithCatalogue();
		shadowWar.requestProductList("gem_1");
		await(() -> !shadowWar.getProductPayName().isEmpty());
		GooglePay pay = (GooglePay) activity.getPayPlat();
		Purchase purchase = new Purchase("{\"productId\":\"gem_1\",\"purchaseToken\":\"tok-1\"}", "sig");
		// Calls the consume listener directly, without Play, to check that a successful consume
		// sets PAY_SUC and puts the purchase token in the error text.
		pay.mConsumeFinishedListener.onConsumeFinished(purchase, new IabResult(0, "consumed"));
		assertEquals(PayState.PAY_SUC.ordinal(), state());
		assertEquals("tok-1", shadowWar.getPayError());
	}

	@Test
	public void consumeAsyncConsumesByTokenAtTheService() throws Exception {
		launchWithCatalogue();
		play.markPaid("gem_1");
		Intent paid = play.purchaseScreen(new Intent().putExtra("sku", "gem_1"));
		// The signature is never checked by consume, so any string works here.
		Purchase purchase = new Purchase(paid.getStringExtra("INAPP_PURCHASE_DATA"), "sig");
		IabHelper helper = new IabHelper(activity, "YOUR_BASE64_PUBLIC_KEY");
		IabResult[] results = new IabResult[2];
		// Each consume is started from the previous callback, so the first waits for setup to
		// connect and the second runs only after the first has finished.
		helper.startSetup(result -> {
			helper.consumeAsync(purchase, (p, result1) -> {
				results[0] = result1;
				helper.consumeAsync(purchase, (p2, result2) -> results[1] = result2);
			});
		});
		await(() -> results[1] != null);
		assertTrue(results[0].isSuccess());
		// The same token can't be consumed twice, so the second attempt fails.
		assertTrue(results[1].isFailure());
	}
}
