/*
 * Drives the settings activity under Robolectric and checks what each preference shows, how values
 * are stored, and what a change sets off. A change can start the service, refresh the running
 * service's notification, recreate the screen on a language change or show an advice dialog. Most
 * tests build the activity with the service's binding refused. put() commits a value and then
 * idles the main looper, so work the change queued has run before the asserts. The default locale
 * is saved in each instance and put back after each test, since several tests change it.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit builds a new instance for each test, so this captures the locale before the test
	 * changes it.
	 */
	private final Locale deviceLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	@Test
	public void settingsScreenShowsEverySettingWithItsValue() {
		PreferencesProActivity a = settingsWithoutService();
		PreferenceCategory general = (PreferenceCategory) a.findPreference("cat_general");
		// A summary reads "Value: " followed by the entry of the current value, here the default.
		assertEquals("Value: Black", general.findPreference("theme").getSummary());
		assertEquals("Value: Celsius (°C)", general.findPreference("temperature_units").getSummary());
		assertNotNull(general.findPreference("locale"));
		assertEquals("[C, F]", values(a, "temperature_units"));
		for (String key : new String[] {"notification_display", "notification_display_icon", "widget_text_bkg_display"})
			assertTrue(key, ((CheckBoxPreference) a.findPreference(key)).isChecked());
		assertEquals("[right, left, notmanaged]", values(a, "notification_icon_position"));
		assertEquals("[filled, filllevelpercentage, filllevelpercentagecolor, filllevelpercentagewhite]",
				values(a, "notification_icon_type"));
		assertEquals("Value: Fill level with percentage", a.findPreference("notification_icon_type").getSummary());
		assertEquals("[battery, statusbar]", values(a, "notification_info_icon_type"));
		for (String key : new String[] {"color_charging", "color_discharging", "color_warning", "color_low"})
			assertEquals(key, "[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", values(a, key));
		assertEquals("Value: Blue", a.findPreference("color_charging").getSummary());
		assertEquals("Value: Red", a.findPreference("color_low").getSummary());

		// The levels are stored as ints, as the service reads them.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		// The default low level comes back as an int, not as a string.
		assertEquals(15, prefs.getInt("level_low", -1));
		((EditTextPreference) a.findPreference("level_warning")).setText("44");
		// Text typed into the edit preference is stored as an int as well, so getInt reads 44.
		assertEquals(44, prefs.getInt("level_warning", -1));
	}

	@Test
	public void changedSettingRefreshesTheRunningService() {
		// A battery state is sent before the service starts, and this activity is allowed to bind
		// to the service, unlike the ones built by settingsWithoutService.
		Host.sendBattery(Host.battery(57, 3, 0));
		ServiceController<BatteryProService> service = Host.startService();
		PreferencesProActivity a = Robolectric.buildActivity(PreferencesProActivity.class).setup().get();
		Host.idle();

		((ListPreference) a.findPreference("notification_info_icon_type")).setValue("statusbar");
		// A further broadcast makes the service post its foreground notification again, which must
		// then use the status bar layout.
		Host.sendBattery(Host.battery(56, 3, 0));

		assertEquals(R.layout.battery_statusbar_notification,
				shadowOf(service.get()).getLastForegroundNotification().contentView.getLayoutId());
	}

	@Test
	public void serviceSettingsStartTheStoppedServiceAndLanguageReloads() {
		PreferencesProActivity a = settingsWithoutService();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		// Every key here affects the service, and each value's type chooses the editor method in
		// put, so the levels go in as ints and the list values as strings.
		Object[][] changes = {
				{"notification_display", false}, {"notification_display_icon", false},
				{"widget_text_bkg_display", false}, {"level_warning", 40}, {"level_low", 10},
				{"notification_icon_position", "left"}, {"notification_icon_type", "filled"},
				{"notification_info_icon_type", "statusbar"}, {"temperature_units", "F"},
				{"color_charging", "5"}, {"color_discharging", "6"}, {"color_warning", "7"}, {"color_low", "8"}};
		for (Object[] change : changes) {
			put(prefs, (String) change[0], change[1]);
			// Each change must start the service even though it was not running, and taking the
			// next started service off the queue means each pass sees only its own start.
			Intent started = shadowOf(Host.app()).getNextStartedService();
			assertNotNull((String) change[0], started);
			assertEquals(BatteryProService.class.getName(), started.getComponent().getClassName());
		}

		// The theme affects only the screen, so no service start follows and the activity stays
		// open.
		put(prefs, "theme", "AppTheme.Light");
		assertNull(shadowOf(Host.app()).getNextStartedService());
		assertFalse(a.isFinishing());

		// A language change starts the service and restarts the screen by finishing it and
		// launching it again.
		put(prefs, "locale", "pl");
		assertNotNull(shadowOf(Host.app()).getNextStartedService());
		assertTrue(a.isFinishing());
		assertEquals(PreferencesProActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void iconTypeOtherThanWhiteRecommendsTheWhiteOne() {
		PreferencesProActivity a = settingsWithoutService();
		ListPreference iconType = (ListPreference) a.findPreference("notification_icon_type");

		iconType.setValue("filllevelpercentagewhite");
		// Choosing the white type itself shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Any other type opens a dialog that names the white one in quotes.
		iconType.setValue("filled");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("\"Fill level with percentage, white\""));
	}

	@Test
	public void summariesFollowTheValueAndLocaleSummaryNamesTheDetectedLanguage() {
		Locale.setDefault(new Locale("de", "DE"));
		PreferencesProActivity a = settingsWithoutService();
		// German is not among the translations listed, so the automatic choice shows English and
		// notes that it follows the system.
		assertEquals("Value: English\nFollows the system language", a.findPreference("locale").getSummary());
		((ListPreference) a.findPreference("color_low")).setValue("9");
		((ListPreference) a.findPreference("theme")).setValue("AppTheme.Light");
		assertEquals("Value: Grey", a.findPreference("color_low").getSummary());
		assertEquals("Value: Light", a.findPreference("theme").getSummary());

		Locale.setDefault(new Locale("pl", "PL"));
		// A fresh activity is needed to see the new default locale in the summary.
		a = settingsWithoutService();
		assertEquals("Value: Polski\nFollows the system language", a.findPreference("locale").getSummary());

		// A stored language overrides the device locale, so the summary drops the system note and
		// the screen title comes out in Polish.
		Locale.setDefault(Locale.US);
		put(PreferenceManager.getDefaultSharedPreferences(a), "locale", "pl");
		a = settingsWithoutService();
		assertEquals("Value: Polski", a.findPreference("locale").getSummary());
		assertEquals("Ustawienia", a.getTitle().toString());
	}

	@Test
	public void languageListStartsWithAutomaticThenTranslationsByName() {
		ListPreference locale = (ListPreference) settingsWithoutService().findPreference("locale");
		// The automatic choice comes first with the value auto, followed by one entry per
		// translation.
		assertEquals("[Automatic, English, Polski]", Arrays.toString(locale.getEntries()));
		assertEquals("[auto, en, pl]", Arrays.toString(locale.getEntryValues()));

		// Sorted by name, not by code.
		LocaleItem[] items = new LocaleList(new String[] {"pl|1|Polski|||1", "zh|1|Chinese|||0"}).getLanguageItems();
		// The items' natural order sorts by displayed name, so Chinese comes before Polski even
		// though pl comes before zh as a code.
		Arrays.sort(items);
		assertEquals("zh", items[0].getCode());
	}

	/**
	 * Settings while the service is not running. Robolectric would connect the bind (flag 0) with a
	 * null binder; Android connects nothing until the service runs, so the binding is refused here.
	 */
	private static PreferencesProActivity settingsWithoutService() {
		// This must run before the activity is built, because the bind happens during setup.
		shadowOf(Host.app()).declareComponentUnbindable(new ComponentName(Host.app(), BatteryProService.class));
		PreferencesProActivity a = Robolectric.buildActivity(PreferencesProActivity.class).setup().get();
		// Runs the work the activity queued during setup before the caller uses it.
		Host.idle();
		return a;
	}

	private static String values(PreferencesProActivity a, String key) {
		// Returns the entry values as text, for example "[C, F]", for a one-line compare.
		return Arrays.toString(((ListPreference) a.findPreference(key)).getEntryValues());
	}

	private static void put(SharedPreferences prefs, String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		// The editor method is chosen by the value's runtime type, and anything that is not a
		// Boolean or an Integer is cast to String.
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else
			editor.putString(key, (String) value);
		editor.commit();
		// Idling after the commit runs the work the change queued on the main looper before the
		// caller checks for started services, dialogs or summaries.
		Host.idle();
	}
}
