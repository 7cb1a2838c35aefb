/*
 * Runs BatteryProActivity the way the device would. Host's sticky battery broadcasts supply the
 * battery state, and a bound BatteryProService supplies the charge and discharge times. Assertions
 * read view text, drawable resource ids, content descriptions, toasts, started intents and
 * dialogs. State that outlives one activity is kept in the "spInternal" preferences: estimator
 * state, the last charge and discharge, and when each start-up dialog last asked. Tests write
 * these values or move them back in time, then call start() again, so each new activity reads
 * state as if days had passed. Each start is checked to show at most one start-up dialog.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.miscwidgets.widget.Panel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 5 of the main screen: battery information, times from the service, taps, start-up dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Milliseconds in one minute, one hour and one day.
	 */
	private static final long MINUTE = 60000, HOUR = 3600000, DAY = 86400000;

	/**
	 * Builds the activity up to resumed, then idles the main looper so posted work and pending
	 * broadcast delivery finish before anything is asserted.
	 */
	private static BatteryProActivity start() {
		BatteryProActivity activity = Robolectric.buildActivity(BatteryProActivity.class).setup().get();
		Host.idle();
		return activity;
	}

	/** The main screen with the service bound, on battery at 42%. */
	private static BatteryProActivity mainScreen() {
		// The broadcast is sticky and the service is bound before the activity is built, so the
		// first frame already has the 42% state and the service times.
		Host.sendBattery(Host.battery(42, 3, 0));
		Host.startService();
		return start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences internal() {
		return Host.app().getSharedPreferences("spInternal", Context.MODE_PRIVATE);
	}

	/** Moves a stored *_last_time back, as if that much time had passed. */
	private static void pass(String key, long ms) {
		// Reads the stored value and writes it back smaller. A key never written reads as 0 and
		// becomes negative, so call this only after the app or the test has stored the key.
		internal().edit().putLong(key, internal().getLong(key, 0) - ms).commit();
	}

	/** The start-up dialog the activity shows besides the not-licensed one, null when none; never two. */
	private static AlertDialog startupDialog(Activity a) {
		// Shown dialogs pile up across every start within one test. So a dialog counts only if
		// this activity owns it and it is still showing, and the not-licensed dialog, which every
		// start shows, is left out by its title.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.getOwnerActivity() == a && d.isShowing()
					&& !a.getString(R.string.license_not_licensed_title).equals(title(d))) {
				assertNull("at most one start-up dialog per start", found);
				found = (AlertDialog) d;
			}
		return found;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.idle();
	}

	private static String title(Dialog d) {
		// String.valueOf turns a missing title into "null", so the title comparison in
		// startupDialog never meets null.
		return String.valueOf(shadowOf(d).getTitle());
	}

	/** Energy layers 2..5 in the given colour (drawables base + 10 per layer + colour), bar end cap at endX. */
	private static void assertBar(View battery, int base, int colour, int endX) {
		// The background is a layer list. Its layers 2 to 5 carry the energy drawables, and their
		// resource ids step by 10 per layer from base plus the colour index. Layer 5's left bound
		// is the end cap, placed at (level - 1) / 99 of the bar's span: at 42% the big bar gives
		// 22 + (int) 82.8 = 104, and at 12% it gives 22 + (int) 22.2 = 44.
		LayerDrawable layers = (LayerDrawable) battery.getBackground();
		for (int i = 2; i <= 5; i++)
			assertEquals(base + 10 * (i - 2) + colour, shadowOf(layers.getDrawable(i)).getCreatedFromResId());
		assertEquals(endX, layers.getDrawable(5).getBounds().left);
	}

	private static void assertPlug(Activity a, int checked, int icon, String batt, String ac, String usb) {
		assertTrue(((RadioButton) a.findViewById(checked)).isChecked());
		// The plug icon and the three radio descriptions must change together with the checked
		// button.
		assertEquals(icon, shadowOf(((ImageView) a.findViewById(R.id.ind_level_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(batt, a.findViewById(R.id.radioBatt).getContentDescription());
		assertEquals(ac, a.findViewById(R.id.radioAC).getContentDescription());
		assertEquals(usb, a.findViewById(R.id.radioUSB).getContentDescription());
	}

	private static void assertStatusIcon(Activity a, int icon, String description) {
		for (int id : new int[] {R.id.info_charg_from_icon, R.id.info_charg_from_icon_toppanel}) {
			// The status icon appears twice, once in the rows and once in the top panel, and both
			// copies must agree.
			assertEquals(icon, shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId());
			assertEquals(description, a.findViewById(id).getContentDescription());
		}
	}

	@Test
	public void batteryBroadcastsShowOnScreen() {
		BatteryProActivity a = mainScreen();
		// Status 3 and plugged 0 mean discharging on battery. Temperature 300 and voltage 4000 in
		// the broadcast show as 30.0 °C and 4.0 V.
		assertEquals("42%", text(a, R.id.batteryView));
		assertEquals("42%", text(a, R.id.batterySmallView));
		// mdpi: the big bar's end cap runs from x 22 (1%) to 222 (100%), the small one's from 5 to 51
		assertBar(a.findViewById(R.id.batteryView), R.drawable.battery_en_empty_c00, 0, 22 + (int) (200 / 99.0 * 41));
		assertBar(a.findViewById(R.id.batterySmallView), R.drawable.small_en_empty_c00, 0, 5 + (int) (46 / 99.0 * 41));
		assertPlug(a, R.id.radioBatt, R.drawable.ic_plug_battery, "Battery: Yes", "AC charger: No", "USB: No");
		assertEquals("30.0 °C", text(a, R.id.info_temp));
		assertEquals("4.0 V", text(a, R.id.info_volt));
		assertEquals("Good", text(a, R.id.info_health));
		assertEquals("Li-ion", text(a, R.id.info_tech));

		// Fahrenheit is set before the next broadcast, and the new reading shows in it.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("temperature_units", "F").commit();
		// Status 2 with plugged 2 is charging over USB; health 3 shows as Overheat.
		Host.sendBattery(Host.battery(12, 2, 2).putExtra("temperature", 310).putExtra("voltage", 4100)
				.putExtra("health", 3).putExtra("technology", "Li-poly"));
		assertEquals("12%", text(a, R.id.batteryView));
		assertEquals("12%", text(a, R.id.batterySmallView));
		assertBar(a.findViewById(R.id.batteryView), R.drawable.battery_en_empty_c00, 3, 22 + (int) (200 / 99.0 * 11));
		assertBar(a.findViewById(R.id.batterySmallView), R.drawable.small_en_empty_c00, 3, 5 + (int) (46 / 99.0 * 11));
		assertPlug(a, R.id.radioUSB, R.drawable.ic_plug_usb, "Battery: No", "AC charger: No", "USB: Yes");
		// 310 gives 31.0 °C, and 31.0 × 1.8 + 32 = 87.8 °F.
		assertEquals("87.8 °F", text(a, R.id.info_temp));
		assertEquals("4.1 V", text(a, R.id.info_volt));
		assertEquals("Overheat", text(a, R.id.info_health));
		assertEquals("Li-poly", text(a, R.id.info_tech));

		// The same level with plugged 1 changes only the source, to AC.
		Host.sendBattery(Host.battery(12, 2, 1));
		assertPlug(a, R.id.radioAC, R.drawable.ic_plug_ac, "Battery: No", "AC charger: Yes", "USB: No");
	}

	@Test
	public void boundServiceShowsTimesAndLastPeriods() {
		// the service left a discharge from 50% that began 9 h 4 min 5 s ago, and a charge of 2 h 5 min
		long from = System.currentTimeMillis() - 9 * HOUR - 4 * MINUTE - 5000;
		// The estimate starts and ends at the same moment and level (50%), so no rate exists yet.
		// The last charge is stored complete, with its real speed.
		internal().edit().putInt("est_status", 3).putLong("est_date_from", from).putLong("est_date_to", from)
				.putInt("est_level_from", 50).putInt("est_level_to", 50).putLong("last_charging_time", 2 * HOUR + 5 * MINUTE)
				.putInt("last_charging_level_from", 20).putInt("last_charging_level_to", 80)
				.putFloat("last_charging_speed_real", 28.8f).commit();
		Host.sendBattery(Host.battery(50, 3, 0));
		BatteryProService service = Host.startService().get();
		BatteryProActivity a = start();
		// The short form drops the 5 seconds: 9 h 4 min 5 s shows as 9h 4m.
		assertEquals("9h 4m\n50%", text(a, R.id.info_charg_from));
		assertEquals("9 hours 4 minutes\n50%", text(a, R.id.info_charg_from_toppanel));
		assertStatusIcon(a, R.drawable.ic_status_discharging, "Discharging for");
		// No level change has happened since the start, so the time left stays at Estimating….
		assertEquals("Estimating…", text(a, R.id.info_time_left));
		assertEquals("Estimating…", text(a, R.id.info_time_left_toppanel));
		assertEquals("2h 5m\nFrom 20% to 80%\n28.8%/h", text(a, R.id.info_last_charging));
		assertEquals("Unknown", text(a, R.id.info_last_discharging));

		// 45% in 9 h 4 min: the 5% left lasts 1 h 0 min 27 s
		Host.sendBattery(Host.battery(5, 3, 0));
		// 45 points over about 9.07 hours is about 4.96 %/h, shown rounded as 5%/h.
		assertEquals("9h 4m\n50%\n5%/h", text(a, R.id.info_charg_from));
		assertEquals("9 hours 4 minutes\n50% (5%/h)", text(a, R.id.info_charg_from_toppanel));
		// The end time comes from the service's own estimator, formatted in the app's locale, so
		// the expected text matches the exact instant it computed.
		String end = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleManager.getLocale())
				.format(service.getEstimator().getEndTime());
		assertEquals("1h 0m\n" + end, text(a, R.id.info_time_left));
		assertEquals("About 1 hour 0 minutes\n" + end, text(a, R.id.info_time_left_toppanel));

		// plugged in and full: no estimate, and the discharge just ended becomes the last one
		Host.sendBattery(Host.battery(5, 5, 1));
		assertStatusIcon(a, R.drawable.ic_status_full, "Full for");
		assertEquals("Cannot be estimated", text(a, R.id.info_time_left));
		assertEquals("Cannot be estimated", text(a, R.id.info_time_left_toppanel));
		// The discharge that just ended, 50% to 5% at 5%/h, fills the last-discharging row. The
		// earlier charge row keeps its stored values.
		assertEquals("9h 4m\nFrom 50% to 5%\n5%/h", text(a, R.id.info_last_discharging));
		assertEquals("2h 5m\nFrom 20% to 80%\n28.8%/h", text(a, R.id.info_last_charging));
	}

	@Test
	public void tapsOnInfoRowsShowToasts() {
		BatteryProActivity a = mainScreen();
		// Each view is paired with the toast a tap on it must raise. The service has just started,
		// so the discharge time is 0 minutes and nothing is known about the last periods yet.
		Object[][] taps = {
				{R.id.ind_level_icon, "Battery, Discharging 42%"},
				{R.id.info_temp_icon, "Temperature: 30.0 °C"},
				{R.id.info_volt, "Voltage: 4.0 V"},
				{R.id.info_health_icon, "Health: Good"},
				{R.id.info_tech, "Technology: Li-ion"},
				{R.id.info_charg_from_icon, "Discharging for:\n0 minutes\n42%"},
				{R.id.info_time_left, "Time left:\nEstimating…"},
				{R.id.info_last_charging_icon, "Last charging:\nUnknown"},
				{R.id.info_last_discharging, "Last discharging:\nUnknown"}};
		for (Object[] tap : taps) {
			a.findViewById((Integer) tap[0]).performClick();
			assertEquals(tap[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void batteryUseOpensPowerUsageScreenOrDoesNothing() {
		BatteryProActivity a = mainScreen();
		// The battery-use button is the second child of the menu anchor's parent.
		View batteryUse = ((ViewGroup) a.findViewById(R.id.viewMainMenuAnchor).getParent()).getChildAt(1);
		batteryUse.performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(a).getNextStartedActivity().getAction());

		// With activity checks on, an intent that no activity resolves is not recorded. The second
		// click must then start nothing and must not fail the test.
		shadowOf(Host.app()).checkActivities(true); // no screen handles it now
		batteryUse.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void panelOpensClosesAndKeepsItsState() {
		Host.sendBattery(Host.battery(42, 3, 0));
		Host.startService();
		ActivityController<BatteryProActivity> first = Robolectric.buildActivity(BatteryProActivity.class).setup();
		Panel panel = first.get().findViewById(R.id.topPanel);
		assertTrue(panel.isOpen());
		first.get().findViewById(R.id.panelHandle).performClick();
		assertFalse(panel.isOpen());
		// The first activity is torn down completely, so the next start has to get the closed
		// state from what the app stored, not from this instance.
		first.pause().stop().destroy();

		BatteryProActivity a = start();
		assertFalse(((Panel) a.findViewById(R.id.topPanel)).isOpen());
		assertFalse(a.findViewById(R.id.panelContent).isShown());
		a.findViewById(R.id.panelHandle).performClick();
		assertTrue(a.findViewById(R.id.panelContent).isShown());
	}

	@Test
	public void menuKeyAndButtonOpenTheMenuWhoseItemsOpenTheirScreens() {
		BatteryProActivity a = mainScreen();
		// The expected screen for each of the six menu items in order; null marks the store search
		// item, which opens a market link and no class.
		Class<?>[] screens = {AboutProActivity.class, LikeItProActivity.class, null, SupportActivity.class,
				TranslationsProActivity.class, PreferencesProActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// Even items open the menu with the menu key and odd items with the anchor button, so
			// both ways to open it are tested.
			if (i % 2 == 0)
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			else
				a.findViewById(R.id.viewMainMenuAnchor).performClick();
			ListPopupWindow menu = shadowOf(Host.app()).getLatestListPopupWindow();
			assertTrue(menu.isShowing());
			ListView list = menu.getListView();
			assertEquals(6, list.getAdapter().getCount());
			// Clicking item i must close the popup and start that item's screen.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertFalse(menu.isShowing());
			Intent next = shadowOf(a).getNextStartedActivity();
			if (screens[i] == null)
				assertEquals("market://search?q=pub:Lorvonix", next.getDataString());
			else
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void firstStartShowsFirstRunDialog() {
		// With no first-run time stored, the first start shows Welcome; once it is accepted, the
		// next start shows no start-up dialog.
		AlertDialog dialog = startupDialog(mainScreen());
		assertEquals("Welcome", title(dialog));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertNull(startupDialog(start()));
	}

	/** Started 4 days ago, last asked to rate 3 days and a minute ago. */
	private static void rateDue() {
		long now = System.currentTimeMillis();
		// The last rate request is just over three days old, which is enough to bring the rate
		// dialog up on the next start.
		internal().edit().putLong("first_run_time", now - 4 * DAY).putLong("rate_ask_last_time", now - 3 * DAY - MINUTE).commit();
	}

	@Test
	public void rateOkOpensStoreAndNeverAsksAgain() {
		rateDue();
		BatteryProActivity a = mainScreen();
		AlertDialog rate = startupDialog(a);
		assertEquals("Rate Battery Level Pro", title(rate));
		press(rate, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.lorvonix.vv.batteryindicatorpro", shadowOf(a).getNextStartedActivity().getDataString());
		// Even 30 days later no rate dialog appears, so OK stops the requests for good.
		pass("rate_ask_last_time", 30 * DAY);
		assertNull(startupDialog(start()));
	}

	@Test
	public void rateLaterAndBackAskAgainTwoDaysLater() {
		rateDue();
		AlertDialog rate = startupDialog(mainScreen());
		press(rate, AlertDialog.BUTTON_NEUTRAL);
		// Later waits two days: two days minus a minute still shows nothing, and two more minutes
		// later the dialog returns.
		pass("rate_ask_last_time", 2 * DAY - MINUTE);
		assertNull(startupDialog(start()));
		pass("rate_ask_last_time", 2 * MINUTE);
		rate = startupDialog(start());
		assertEquals("Rate Battery Level Pro", title(rate));

		// Back dismisses the dialog and gives the same two-day wait as Later.
		rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(rate.isShowing());
		pass("rate_ask_last_time", 2 * DAY - MINUTE);
		assertNull(startupDialog(start()));
		pass("rate_ask_last_time", 2 * MINUTE);
		assertEquals("Rate Battery Level Pro", title(startupDialog(start())));
	}

	@Test
	public void rateNeverStopsAsking() {
		rateDue();
		BatteryProActivity a = mainScreen();
		// The negative button starts no store intent, and 30 days later there is still no rate
		// dialog.
		press(startupDialog(a), AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivity());
		pass("rate_ask_last_time", 30 * DAY);
		assertNull(startupDialog(start()));
	}

	@Test
	public void translationAsksComeOnePerStart() {
		Locale device = Locale.getDefault();
		try {
			// rate, translation (7 days) and translation update all due: one per start, in that order
			Locale.setDefault(Locale.GERMANY);
			rateDue();
			long due = System.currentTimeMillis() - 7 * DAY - MINUTE;
			internal().edit().putLong("transl_ask_last_time", due).putLong("transl_update_ask_last_time", due).commit();
			AlertDialog rate = startupDialog(mainScreen());
			assertEquals("Rate Battery Level Pro", title(rate));
			// Declining the rate dialog removes it, so the next start moves on to the translation
			// request.
			press(rate, AlertDialog.BUTTON_NEGATIVE);
			AlertDialog ask = startupDialog(start());
			assertEquals("This app is not yet translated into Deutsch. Would you like to help translate it?",
					shadowOf(ask).getMessage());

			// Polish has a translation, one that needs an update
			Locale.setDefault(new Locale("pl", "PL"));
			ask = startupDialog(start());
			assertEquals("The Polski translation needs an update. Would you like to help?", shadowOf(ask).getMessage());
		} finally {
			Locale.setDefault(device);
		}
	}
}
