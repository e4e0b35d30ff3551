/*
 * Tests the licence flow from the app's start. Starting MainActivity queues a TrialDialog request.
 * The tests build that dialog themselves, click one of its buttons, relay the dialog's result back
 * to MainActivity, and check which screen MainActivity asks for next. Separate tests cover a
 * refused registration key and the fields shown by AboutDialog.
 */
package com.galnevel.PathAway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The trial, registration and about screens, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	private static String status(Activity trial) {
		// Reads the text that TrialDialog shows in its R.id.status view.
		return ((TextView)trial.findViewById(R.id.status)).getText().toString();
	}

	private static ShadowActivity.IntentForResult openTrial(MainActivity main) {
		// Takes the next pending request from main, so each call uses up one request. It fails
		// unless that request is for TrialDialog under the ACTIVITY_TRIAL request code.
		ShadowActivity.IntentForResult trial = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TrialDialog.class.getName(), trial.intent.getComponent().getClassName());
		assertEquals(Globals.ACTIVITY_TRIAL, trial.requestCode);
		return trial;
	}

	@Test
	public void startOpensTrialWhoseDaysRunDown() {
		MainActivity main = TestSupport.start().get();
		ShadowActivity.IntentForResult trial = openTrial(main);
		Activity first = Robolectric.buildActivity(TrialDialog.class, trial.intent).setup().get();
		// On the first start the trial shows its full count.
		assertEquals("Trial 14 days remaining", status(first));

		// The shadow clock moves on three days and a new MainActivity is started, so a fresh trial
		// request is made; 14 minus 3 gives the 11 days asserted below.
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity second = Robolectric.buildActivity(TrialDialog.class, openTrial(later).intent).setup().get();
		assertEquals("Trial 11 days remaining", status(second));
	}

	@Test
	public void purchaseAndRegisterRouteFromTheTrial() {
		MainActivity main = TestSupport.start().get();
		ShadowActivity.IntentForResult trial = openTrial(main);

		Activity dialog = Robolectric.buildActivity(TrialDialog.class, trial.intent).setup().get();
		dialog.findViewById(R.id.purchase).performClick();
		// The purchase button's result reaches main, which then asks to view
		// Globals.getPurchaseURL under ACTIVITY_PURCHASE.
		shadowOf(main).receiveResult(trial.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		ShadowActivity.IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, purchase.intent.getAction());
		assertEquals(Globals.getPurchaseURL(main), purchase.intent.getDataString());
		assertEquals(Globals.ACTIVITY_PURCHASE, purchase.requestCode);

		// A new dialog is built from the same intent for each button, so each relayed result comes
		// from a dialog with only one click.
		dialog = Robolectric.buildActivity(TrialDialog.class, trial.intent).setup().get();
		dialog.findViewById(R.id.register).performClick();
		shadowOf(main).receiveResult(trial.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		ShadowActivity.IntentForResult register = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RegisterDialog.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(Globals.ACTIVITY_REGISTRATION, register.requestCode);

		dialog = Robolectric.buildActivity(TrialDialog.class, trial.intent).setup().get();
		dialog.findViewById(R.id.tryit).performClick();
		shadowOf(main).receiveResult(trial.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// After the tryit button main starts nothing further.
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void typedKeyIsRefusedAndRegisterStaysOpen() {
		TestSupport.start();
		RegisterDialog register = Robolectric.buildActivity(RegisterDialog.class).setup().get();
		((EditText)register.findViewById(R.id.regkey)).setText("ABCD-1234");
		// The key typed above is refused; idle lets the alert built on the main looper appear
		// before it is read.
		register.findViewById(R.id.register).performClick();
		TestSupport.idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		ShadowAlertDialog shadowAlert = shadowOf(alert);
		assertEquals(register.getString(R.string.cantregisteralert), shadowAlert.getMessage().toString());
		assertEquals(register.getString(R.string.aboutregisterbutton), shadowAlert.getTitle().toString());
		// Pressing the alert's positive button leaves RegisterDialog open and clears the native
		// library's waiting message.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(register.isFinishing());
		assertFalse(register.nativeLib.isMessageWaiting());
	}

	@Test
	public void aboutShowsVersionUidAndVolume() {
		MainActivity main = TestSupport.start().get();
		AboutDialog about = Robolectric.buildActivity(AboutDialog.class).setup().get();
		assertEquals("5.0", ((TextView)about.findViewById(R.id.version)).getText().toString());
		assertEquals("1234ABCD56", ((TextView)about.findViewById(R.id.uid)).getText().toString());
		// The expected volume text is the media volume id in upper-case hex, so it is worked out
		// from the same native call the screen uses.
		String volume = Integer.toHexString(main.nativeLib.getMediaVolumeID()).toUpperCase();
		assertEquals(volume, ((TextView)about.findViewById(R.id.sdid)).getText().toString());
	}
}
