/*
 * Checks that the welcome screen stands in front of the main screen until it is accepted.
 * Accepting opens the main screen and is remembered, so a later start goes straight through.
 * Refusing stops the service, opens nothing and leaves the welcome screen to show again on the
 * next start.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the welcome screen in front of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private static Activity launch(Intent intent) {
		// This always builds the welcome activity, and the intent only supplies what it was
		// started with.
		return Robolectric.buildActivity(BatteryProActivityWelcome.class, intent).setup().get();
	}

	private static Intent launcher() {
		// Builds the launcher intent the home screen would send, carrying the class the manifest
		// declares.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.app().getPackageName());
		String name = Host.app().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		return launcher.setClassName(Host.app(), name);
	}

	@Test
	public void acceptOpensMainScreenAndLaterStartsGoStraightThere() {
		Activity welcome = launch(launcher());
		welcome.findViewById(R.id.buttonAccept).performClick();
		assertEquals(BatteryProActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// a later start from the notification skips the welcome screen
		Host.sendBattery(Host.battery(42, 3, 0));
		Notification notification = shadowOf(Host.startService().get()).getLastForegroundNotification();
		// The intent saved inside the notification's pending intent is launched as the system
		// would launch it.
		Activity again = launch(shadowOf(notification.contentIntent).getSavedIntent());
		// The missing accept button shows the welcome layout was skipped.
		assertNull(again.findViewById(R.id.buttonAccept));
		assertEquals(BatteryProActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void refuseStopsServiceAndCloses() {
		Activity welcome = launch(launcher());
		welcome.findViewById(R.id.buttonRefuse).performClick();
		assertEquals(BatteryProService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		// Refusing opens no screen.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(welcome.isFinishing());
		// not accepted: the next start shows the welcome screen again
		assertTrue(launch(launcher()).findViewById(R.id.buttonAccept).isShown());
	}
}
