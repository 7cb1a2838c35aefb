/*
 * Builds AboutProActivity under chosen default locales and stored preferences, and checks which
 * translation and theme it loads. The translation is read from the window title text, and the
 * theme from the resolved infoTextColor attribute. A change to the "locale" or "theme" preference
 * is noticed on resume: the activity finishes and records a restart intent, and the test builds a
 * new activity from that intent. The default Locale is process-wide, so it is restored after every
 * test.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleThemeTest {

	/**
	 * Each theme is told apart only by its resolved infoTextColor.
	 */
	private static final int BLACK_INFO_TEXT = 0xFFE0E0E0, LIGHT_INFO_TEXT = 0xFF202020;
	/**
	 * Captured when the test instance is built, before any test calls Locale.setDefault.
	 */
	private final Locale deviceLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	@Test
	public void languageFollowsTheDeviceAndReloadsWhenChanged() {
		Locale.setDefault(new Locale("pl", "PL"));
		ActivityController<AboutProActivity> about = Robolectric.buildActivity(AboutProActivity.class).setup();
		// With no locale preference stored, a Polish device locale selects the Polish strings.
		assertEquals("O aplikacji", title(about.get()));

		prefs().edit().putString("locale", "en").commit();
		// Pausing and resuming is all it takes for the activity to pick up the changed preference.
		about.pause().resume();

		assertTrue(about.get().isFinishing());
		Intent restart = shadowOf(about.get()).getNextStartedActivity();
		// The restart intent is built into a new activity, which now shows English.
		assertEquals("About", title(Robolectric.buildActivity(AboutProActivity.class, restart).setup().get()));
	}

	@Test
	public void automaticTakesTheNearestTranslationElseTheFirstAndAChosenCodeStands() {
		Locale.setDefault(new Locale("de", "DE"));
		// German device locale, automatic choice: the title comes out in English.
		assertEquals("About", title(Robolectric.buildActivity(AboutProActivity.class).setup().get()));

		prefs().edit().putString("locale", "pl").commit();
		// An explicitly chosen code takes precedence over the German device locale.
		assertEquals("O aplikacji", title(Robolectric.buildActivity(AboutProActivity.class).setup().get()));

		// A code with no translation is used as it is; its strings fall back to the default ones.
		prefs().edit().putString("locale", "pt-rBR").commit();
		AboutProActivity about = Robolectric.buildActivity(AboutProActivity.class).setup().get();
		// The configuration keeps the chosen pt-BR even though the title text is the default
		// English.
		assertEquals(new Locale("pt", "BR"), about.getResources().getConfiguration().locale);
		assertEquals("About", title(about));
	}

	@Test
	public void themeIsBlackByDefaultLightWhenChosenAndReloadsWhenChanged() {
		ActivityController<AboutProActivity> about = Robolectric.buildActivity(AboutProActivity.class).setup();
		assertEquals(BLACK_INFO_TEXT, infoTextColor(about.get()));
		// A resume with no preference change must not restart the activity.
		about.pause().resume();
		assertFalse(about.get().isFinishing());

		prefs().edit().putString("theme", "AppTheme.Light").commit();
		about.pause().resume();

		assertTrue(about.get().isFinishing());
		Intent restart = shadowOf(about.get()).getNextStartedActivity();
		assertEquals(LIGHT_INFO_TEXT, infoTextColor(Robolectric.buildActivity(AboutProActivity.class, restart).setup().get()));
	}

	@Test
	public void oldThemeNameIsMovedAndUnknownFallsBackToBlack() {
		// An older stored name is read as the light theme and rewritten in the preferences under
		// the current name.
		prefs().edit().putString("theme", "Theme.Light").commit();
		assertEquals(LIGHT_INFO_TEXT, infoTextColor(Robolectric.buildActivity(AboutProActivity.class).setup().get()));
		assertEquals("AppTheme.Light", prefs().getString("theme", null));

		// A name with no matching theme loads the black theme, and the stored value is replaced by
		// AppTheme.Black.
		prefs().edit().putString("theme", "AppTheme.Missing").commit();
		assertEquals(BLACK_INFO_TEXT, infoTextColor(Robolectric.buildActivity(AboutProActivity.class).setup().get()));
		assertEquals("AppTheme.Black", prefs().getString("theme", null));
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.textWindowTitle)).getText().toString();
	}

	private static int infoTextColor(Activity a) {
		TypedValue value = new TypedValue();
		// Passing true resolves references, so value.data holds the final colour and not a
		// resource id.
		a.getTheme().resolveAttribute(R.attr.infoTextColor, value, true);
		return value.data;
	}
}
