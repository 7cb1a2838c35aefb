/*
 * Checks that the main screen, with a sticky battery broadcast sent and the service bound, shows a
 * not-licensed dialog that cannot be cancelled. Its positive button starts a store view intent and
 * finishes the activity. Its negative button starts nothing and only finishes the activity. Two
 * activities are opened one after another, and each one takes the newest alert dialog as its own.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

	@Test
	public void mainScreenShowsNotLicensedDialogWhoseButtonsBuyOrQuit() {
		// The battery state (42%, status 3, unplugged) and the bound service are set up before any
		// activity is built, so each activity opened below finds both.
		Host.sendBattery(Host.battery(42, 3, 0));
		Host.startService();

		BatteryProActivity buyer = openMainScreen();
		AlertDialog dialog = notLicensedDialog();
		assertEquals(buyer.getString(R.string.license_not_licensed_title), shadowOf(dialog).getTitle().toString());
		assertEquals(buyer.getString(R.string.license_not_licensed_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The store intent is recorded on the activity's shadow instead of being started.
		Intent store = shadowOf(buyer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.lorvonix.vv.batteryindicatorpro"), store.getData());
		assertTrue(buyer.isFinishing());

		// A second, fresh activity for the negative button; its dialog is the newest one shown, so
		// notLicensedDialog picks it and not the buyer's.
		BatteryProActivity quitter = openMainScreen();
		notLicensedDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertNull(shadowOf(quitter).getNextStartedActivity());
		assertTrue(quitter.isFinishing());
	}

	private static BatteryProActivity openMainScreen() {
		BatteryProActivity activity = Robolectric.buildActivity(BatteryProActivity.class).setup().get();
		Host.idle();
		// The activity must still be running here, because finishing is the effect each button is
		// checked for.
		assertFalse(activity.isFinishing());
		return activity;
	}

	private static AlertDialog notLicensedDialog() {
		// This returns the most recently shown alert dialog, so it must be called right after the
		// openMainScreen whose dialog is wanted.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		return dialog;
	}
}
