/*
 * Robolectric tests of BatteryProService, run with native graphics so bitmap pixels hold real
 * colours. User settings live in the default preferences, and the service's saved state lives in
 * "spInternal". The tests cover restoring a saved estimate at start and the notification texts,
 * icons and colours. They also check when a redraw happens, how closing a period saves its rates,
 * and the display switch, the on/off switch and stopping. The helpers fetch notification 2517
 * through the NotificationManager shadow and apply its RemoteViews to read texts, background
 * resources and a pixel colour.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryServiceTest {

	/**
	 * These are BatteryManager's status codes; CHARGING + DISCHARGING - status swaps one for the
	 * other.
	 */
	private static final int CHARGING = 2, DISCHARGING = 3;

	@Test
	public void startRestoresTheSavedEstimatorAndListens() {
		long halfHourAgo = System.currentTimeMillis() - 1800000;
		// The saved period charged from 30% to 35% over 20 minutes, starting half an hour ago.
		// moto_mode is set true to show that the start resets it when the maker is not motorola.
		internal().edit().putBoolean("moto_mode", true).putInt("est_status", CHARGING)
				.putLong("est_date_from", halfHourAgo).putLong("est_date_to", halfHourAgo + 1200000)
				.putInt("est_level_from", 30).putInt("est_level_to", 35).commit();
		Host.startService();
		assertFalse(internal().getBoolean("moto_mode", true));
		assertTrue(internal().getBoolean("service_started", false));

		// The new 40% reading comes while still charging, so it extends the restored period from
		// 30% instead of starting a new one.
		Host.sendBattery(Host.battery(40, CHARGING, 1));
		// the restored period: 10% in half an hour leaves 60% for 3 hours
		assertEquals("3h 0m left", text(lastNotification(), R.id.text));
	}

	@Test
	public void motorolaModeFallsBackToTheBroadcastLevel() {
		// With the maker set to motorola the service turns moto_mode on. moto_hack_failed shows
		// that this path failed in the test, and the title falls back to the broadcast's 57%.
		ShadowBuild.setManufacturer("motorola");
		Host.sendBattery(Host.battery(57, DISCHARGING, 0));
		Host.startService();
		assertTrue(internal().getBoolean("moto_mode", false));
		assertTrue(internal().getBoolean("moto_hack_failed", false));
		assertEquals("57% Discharging", text(lastNotification(), R.id.title));
	}

	@Test
	public void notificationShowsTheBatteryState() {
		Host.sendBattery(Host.battery(57, CHARGING, 2));
		BatteryProService service = Host.startService().get();
		// 2517 is the foreground notification id, and lastNotification reads the same id.
		assertEquals(2517, shadowOf(service).getLastForegroundNotificationId());
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("57% Charging (USB)", text(n, R.id.title));
		// Right after the start no rate is known yet, so the estimate line shows "Estimating…".
		assertEquals("Estimating…", text(n, R.id.text));
		// 30.0 °C and 4.0 V come from the temperature and voltage that Host.battery supplies,
		// since this test sets none.
		assertEquals("30.0 °C", text(n, R.id.temperature));
		assertEquals("4.0 V", text(n, R.id.voltage));
		assertEquals(R.drawable.ic_stat_batt_3_c99, n.getSmallIcon().getResId());
		// The icon level is the battery level times 100: 57 → 5700.
		assertEquals(5700, n.iconLevel);
		assertEquals(colour(R.drawable.small_en_left_c03), pictureColour(n));
	}

	@Test
	public void textStyleExtractorKeepsItsDefaultsOnNewerAndroid() {
		NotificationTextAttrExtractor extractor = new NotificationTextAttrExtractor(Host.app());
		assertEquals(0xFFFFFFFF, extractor.getTitleTextColor());
		assertEquals(11f, extractor.getTitleTextSize(), 0f);
	}

	@Test
	public void iconAndColourFollowPlugAndLevelSettings() {
		// Warning is at 50%, low at 20%, and colours 5 to 8 belong to charging, discharging,
		// warning and low. Traced below: 20% discharging counts as low (c08), 50% as warning (c07)
		// and 51% as plain discharging (c06). At 20% charging the charging colour c05 wins over
		// the low level.
		prefs().edit().putString("notification_icon_type", "filled").putInt("level_warning", 50).putInt("level_low", 20)
				.putString("color_charging", "5").putString("color_discharging", "6")
				.putString("color_warning", "7").putString("color_low", "8").commit();
		Host.sendBattery(Host.battery(20, DISCHARGING, 0));
		Host.startService();
		assertIcon(R.drawable.ic_stat_batt_0_c08, R.drawable.small_en_left_c08);
		Host.sendBattery(Host.battery(50, DISCHARGING, 0));
		assertIcon(R.drawable.ic_stat_batt_0_c07, R.drawable.small_en_left_c07);
		Host.sendBattery(Host.battery(51, DISCHARGING, 0));
		assertIcon(R.drawable.ic_stat_batt_0_c06, R.drawable.small_en_left_c06);
		Host.sendBattery(Host.battery(20, CHARGING, 1));
		assertIcon(R.drawable.ic_stat_batt_0_c05, R.drawable.small_en_left_c05);
	}

	@Test
	public void redrawsOnlyOnAChangeOrWhenForced() throws InterruptedException {
		// unmanaged position: each redraw stamps the notification with the time of the broadcast
		prefs().edit().putString("notification_icon_position", "notmanaged").commit();
		Host.sendBattery(Host.battery(50, DISCHARGING, 0));
		BatteryProService service = Host.startService().get();
		long drawn = lastNotification().when;
		// The 5 ms pause means any redraw would stamp a new time, so an unchanged `when` after the
		// same reading proves nothing was redrawn.
		Thread.sleep(5);
		Host.sendBattery(Host.battery(50, DISCHARGING, 0));
		assertEquals(drawn, lastNotification().when);
		// A level drop, a plug change and a forced refresh must each redraw; Host.idle runs the
		// work that refresh posts.
		for (Runnable change : new Runnable[] {
				() -> Host.sendBattery(Host.battery(49, DISCHARGING, 0)),
				() -> Host.sendBattery(Host.battery(49, DISCHARGING, 1)),
				() -> { service.refresh(); Host.idle(); } }) {
			Thread.sleep(5);
			change.run();
			assertNotEquals(drawn, lastNotification().when);
			drawn = lastNotification().when;
		}
	}

	@Test
	public void statusBarIconTypeCarriesTheTextsAndAColourBackground() {
		prefs().edit().putString("notification_info_icon_type", "statusbar").commit();
		Host.sendBattery(Host.battery(57, CHARGING, 1));
		BatteryProService service = Host.startService().get();
		Notification n = lastNotification();
		assertEquals("57% Charging (AC charger)", text(n, R.id.title));
		assertEquals("Estimating…", text(n, R.id.text));
		assertEquals("30.0 °C", text(n, R.id.temperature));
		assertEquals("4.0 V", text(n, R.id.voltage));
		// Charging at 57% gives background colour 03; discharging at 10% switches it to 02.
		assertEquals(R.drawable.notification_icon_bg_c03, background(n));
		Host.sendBattery(Host.battery(10, DISCHARGING, 0));
		assertEquals(R.drawable.notification_icon_bg_c02, background(lastNotification()));

		prefs().edit().putString("notification_icon_type", "filllevelpercentagecolor").commit();
		service.refresh();
		Host.idle();
		// With this icon type the colour moves to the status bar icon (c02), and the info
		// background takes the cxx drawable.
		assertEquals(R.drawable.ic_stat_batt_2_c02, lastNotification().getSmallIcon().getResId());
		assertEquals(R.drawable.notification_icon_bg_cxx, background(lastNotification()));
	}

	@Test
	public void iconSettingsHideAndOrderTheIcon() {
		prefs().edit().putString("notification_icon_position", "left").commit();
		Host.sendBattery(Host.battery(50, DISCHARGING, 0));
		BatteryProService service = Host.startService().get();
		// The left position sets `when` to Long.MAX_VALUE; with the icon hidden, the empty icon is
		// used and `when` becomes Long.MIN_VALUE + 1.
		assertEquals(Long.MAX_VALUE, lastNotification().when);

		prefs().edit().putBoolean("notification_display_icon", false).commit();
		service.refresh();
		Host.idle();
		assertEquals(R.drawable.ic_stat_empty, lastNotification().getSmallIcon().getResId());
		assertEquals(Long.MIN_VALUE + 1, lastNotification().when);
	}

	@Test
	public void plugChangeClosesThePeriodAndSavesIt() {
		long threeMinutesAgo = System.currentTimeMillis() - 180000;
		// The saved discharge started 3 minutes ago at 62%, with last rates of 8 %/h discharging
		// and 25 %/h charging.
		internal().edit().putInt("est_status", DISCHARGING).putLong("est_date_from", threeMinutesAgo)
				.putLong("est_date_to", threeMinutesAgo).putInt("est_level_from", 62).putInt("est_level_to", 62)
				.putFloat("last_discharging_speed", 8).putFloat("last_charging_speed", 25).commit();
		Host.sendBattery(Host.battery(60, DISCHARGING, 0));
		ServiceController<BatteryProService> controller = Host.startService();
		// Plugging in at 60% closes the discharge: 62 → 60 in about 180000 ms is 2% in 0.05 h = 40
		// %/h real. The estimated rate stays 8 because the period is short.
		Host.sendBattery(Host.battery(60, CHARGING, 1));

		assertEquals(62, internal().getInt("last_discharging_level_from", 0));
		assertEquals(60, internal().getInt("last_discharging_level_to", 0));
		assertEquals(180000, internal().getLong("last_discharging_time", 0), 10000);
		assertEquals(8, internal().getFloat("last_discharging_speed", 0), 0);
		assertEquals(40, internal().getFloat("last_discharging_speed_real", 0), 2);
		assertEquals(CHARGING, internal().getInt("est_status", 0));
		assertEquals(60, internal().getInt("est_level_from", 0));
		// the new charging period starts from the last charging rate: 40% at 25 %/h
		assertEquals("1h 36m left", text(lastNotification(), R.id.text));
		Intent sent = shadowOf(Host.app()).getBroadcastIntents().stream()
				.filter(i -> BatteryService.BROADCAST_PLUGGED_STATE_CHANGED.equals(i.getAction())).findFirst().get();
		assertEquals(Host.app().getPackageName(), sent.getPackage());

		// A fresh start after destroy must read the closed discharge back from storage.
		controller.destroy();
		StatusTimeInfo restored = Host.startService().get().getLastDischargingInfo();
		assertEquals(62, restored.getFromLevel());
		assertEquals(8, restored.getEstimatedVelocity(), 0);
		assertEquals(40, restored.getVelocity(), 2);
	}

	@Test
	public void shortPeriodKeepsTheLastValidRate() {
		// a discharge of 3 minutes with a valid last rate keeps it: plugChangeClosesThePeriodAndSavesIt
		assertEquals(40, closedRate(DISCHARGING, 3, 0), 0.5);
		// With a last rate of 0, the 3-minute discharge above stores its own 40 %/h. Over 90
		// minutes, 2% gives 2 / 1.5 h = 1.33 %/h, which replaces the last rate 8.
		assertEquals(1.33, closedRate(DISCHARGING, 90, 8), 0.01);
		assertEquals(20, closedRate(CHARGING, 3, 20), 0);
		// Charging for 3 minutes keeps the last rate 20; over 30 minutes, 2% gives 2 / 0.5 h = 4
		// %/h.
		assertEquals(4, closedRate(CHARGING, 30, 20), 0.05);
	}

	@Test
	public void settingsReloadSwitchAndStop() {
		Host.sendBattery(Host.battery(50, DISCHARGING, 0));
		ServiceController<BatteryProService> controller = Host.startService();
		BatteryProService service = controller.get();
		// Turning the display off and refreshing drops the foreground notification, and turning it
		// back on restores it.
		prefs().edit().putBoolean("notification_display", false).commit();
		service.refresh();
		Host.idle();
		assertNull(shadowOf(service).getLastForegroundNotification());
		prefs().edit().putBoolean("notification_display", true).commit();
		service.refresh();
		Host.idle();
		assertEquals("50% Discharging", text(lastNotification(), R.id.title));

		// While switched off, the 40% reading is ignored; switching on and idling picks up that
		// latest reading.
		service.switchOnOff(false);
		Host.sendBattery(Host.battery(40, DISCHARGING, 0));
		assertEquals("50% Discharging", text(lastNotification(), R.id.title));
		service.switchOnOff(true);
		Host.idle();
		assertEquals("40% Discharging", text(lastNotification(), R.id.title));

		long before = System.currentTimeMillis();
		// Destroying the service records a stop time, clears service_started and removes every
		// notification.
		controller.destroy();
		assertTrue(internal().getLong("service_stop_date", 0) >= before);
		assertFalse(internal().getBoolean("service_started", true));
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	/** Closes a period of the given status started minutes ago at 50% and 2% away now; the rate saved for it. */
	private float closedRate(int status, int minutes, float lastRate) {
		String key = status == CHARGING ? "last_charging_speed" : "last_discharging_speed";
		long start = System.currentTimeMillis() - minutes * 60000L;
		// The period starts and ends at the start time, at 50%, so the first reading (2% away)
		// only starts the service inside that period.
		internal().edit().putInt("est_status", status).putLong("est_date_from", start).putLong("est_date_to", start)
				.putInt("est_level_from", 50).putInt("est_level_to", 50).putFloat(key, lastRate).commit();
		int level = status == CHARGING ? 52 : 48;
		Host.sendBattery(Host.battery(level, status, status == CHARGING ? 1 : 0));
		ServiceController<BatteryProService> controller = Host.startService();
		// The opposite status, with the plug toggled between AC (1) and none (0), closes the
		// period; destroy then leaves the rate saved under key, or -1 if none was saved.
		Host.sendBattery(Host.battery(level, CHARGING + DISCHARGING - status, status == CHARGING ? 0 : 1));
		controller.destroy();
		return internal().getFloat(key, -1);
	}

	private void assertIcon(int statusBarIcon, int pictureColourRes) {
		Notification n = lastNotification();
		assertEquals(statusBarIcon, n.getSmallIcon().getResId());
		assertEquals(colour(pictureColourRes), pictureColour(n));
	}

	private static Notification lastNotification() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(2517);
	}

	private static View content(Notification n) {
		// Applying the RemoteViews builds real views, so the texts and drawables can be read back.
		return n.contentView.apply(Host.app(), null);
	}

	private static String text(Notification n, int id) {
		return ((TextView) content(n).findViewById(id)).getText().toString();
	}

	private static int background(Notification n) {
		// getCreatedFromResId gives the drawable resource that the background was loaded from.
		return shadowOf(content(n).findViewById(R.id.image_background).getBackground()).getCreatedFromResId();
	}

	/** A pixel of the energy bar's left edge in the battery picture. */
	private static int pictureColour(Notification n) {
		Bitmap b = ((BitmapDrawable) ((ImageView) content(n).findViewById(R.id.image)).getDrawable()).getBitmap();
		// A point at one eighth of the width and half the height lies inside the energy bar's left
		// edge.
		return b.getPixel(b.getWidth() / 8, b.getHeight() / 2);
	}

	private static int colour(int drawable) {
		Bitmap b = BitmapFactory.decodeResource(Host.app().getResources(), drawable);
		// The colour resource's centre pixel stands for its colour.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	private static SharedPreferences internal() {
		return Host.app().getSharedPreferences("spInternal", Context.MODE_PRIVATE);
	}
}
