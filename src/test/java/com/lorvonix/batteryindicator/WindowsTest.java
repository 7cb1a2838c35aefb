/*
 * Drives the app's about, like-it, translations and main-menu windows under Robolectric, clicking
 * their buttons and checking the intent each click starts. The press helper finds a button by its
 * visible text, searching depth-first under R.id.scrollContent. The next helper pops the oldest
 * intent the shadow activity recorded, so each press is followed by one next call, and a leftover
 * intent would be read by the next check. The chosen helper unwraps intents that go through a
 * chooser.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lorvonix.tools.MarketTools;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {

	/**
	 * Store-app listing address; PRO_WEB is the https listing expected when no store app resolves,
	 * and REDIRECT takes a target name appended after it.
	 */
	private static final String PRO_RATING = "market://details?id=com.lorvonix.vv.batteryindicatorpro";
	private static final String PRO_WEB = "https://play.google.com/store/apps/details?id=com.lorvonix.vv.batteryindicatorpro";
	private static final String REDIRECT = "http://www.vendor.example/batteryindicator_redirect.php?target=";

	@Test
	public void aboutShowsAppVersionAndOpensRatingAndTranslationPages() {
		// setup() runs create, start and resume, so the views exist before they are looked up.
		Activity about = Robolectric.buildActivity(AboutProActivity.class).setup().get();
		assertEquals("Battery Level Pro by Lorvonix", text(about, R.id.textAppTitle));
		assertEquals("1.0", text(about, R.id.textVersionTxt));

		press(about, R.string.about_btn_rate);
		assertEquals(PRO_RATING, next(about).getDataString());
		press(about, R.string.about_btn_translate);
		assertEquals(REDIRECT + "translation", next(about).getDataString());
	}

	@Test
	public void likeItButtonsOpenTheirChoosersAndScreens() {
		Activity likeIt = Robolectric.buildActivity(LikeItProActivity.class).setup().get();
		// The shared text ends with the web listing address, not the store one.
		String message = "Hi, I use Battery Level Pro to watch my battery and I think you'd like it too. "
				+ "You can get it here: " + PRO_WEB;

		press(likeIt, R.string.about_btn_rate);
		assertEquals(PRO_RATING, next(likeIt).getDataString());

		press(likeIt, R.string.like_it_btn_follow_facebook);
		// Following goes through a chooser, so the view intent is read from its EXTRA_INTENT.
		Intent follow = chosen(next(likeIt));
		assertEquals(Intent.ACTION_VIEW, follow.getAction());
		assertEquals(REDIRECT + "social&snetwork=facebook", follow.getDataString());

		press(likeIt, R.string.like_it_btn_share_facebook);
		assertShare(chosen(next(likeIt)), "text/plain", message);
		press(likeIt, R.string.like_it_btn_share_email);
		// The email share is checked against the type string "plain/text", while the share before
		// it uses "text/plain".
		assertShare(chosen(next(likeIt)), "plain/text", message);

		press(likeIt, R.string.like_it_btn_share_sms);
		Intent sms = chosen(next(likeIt));
		assertEquals("sms:", sms.getDataString());
		assertEquals("Try Battery Level Pro: " + PRO_WEB, sms.getStringExtra("sms_body"));

		press(likeIt, R.string.about_btn_translate);
		// Here translate opens the translations window in the app, whereas the about window opens
		// the redirect page.
		assertEquals(TranslationsProActivity.class.getName(), next(likeIt).getComponent().getClassName());
	}

	@Test
	public void translationsListLanguagesAndOpenSettingsAndTranslationPage() {
		Activity translations = Robolectric.buildActivity(TranslationsProActivity.class).setup().get();
		assertEquals("Battery Level Pro is available in these languages: English, Polski.\n\n"
				+ "You can change the language in the settings. If your language is missing, you can help translate the app.",
				text(translations, R.id.textTranslationsText));

		press(translations, R.string.menu_settings);
		assertEquals(PreferencesProActivity.class.getName(), next(translations).getComponent().getClassName());
		press(translations, R.string.about_btn_translate);
		assertEquals(REDIRECT + "translation", next(translations).getDataString());
	}

	@Test
	public void moreAppsFromTheMainMenuSearchesThePublisher() {
		Host.startService();
		Activity main = Robolectric.buildActivity(BatteryProActivity.class).setup().get();
		main.findViewById(R.id.viewMainMenuAnchor).performClick();
		// Clicking the anchor shows a list popup, and the shadow application returns the latest
		// one shown.
		ListView list = shadowOf(Host.app()).getLatestListPopupWindow().getListView();
		Host.idle();
		// getChildAt counts laid-out rows, so index 2 matches adapter position 2 only while the
		// list is unscrolled.
		View moreApps = list.getChildAt(2);
		assertEquals("More apps", ((TextView) moreApps.findViewById(android.R.id.text1)).getText().toString());
		// The row view, position and id are passed as a real tap would pass them.
		list.performItemClick(moreApps, 2, list.getItemIdAtPosition(2));
		assertEquals("market://search?q=pub:Lorvonix", next(main).getDataString());
	}

	/** Without a store app the listing opens in the browser; with neither nothing is started. */
	@Test
	public void storeLinksFallBackToTheWebPage() {
		// With checking on, starting an intent that no activity resolves is not recorded, so next
		// returns null while the package manager has neither a store app nor a browser.
		shadowOf(Host.app()).checkActivities(true);
		Activity about = Robolectric.buildActivity(AboutProActivity.class).setup().get();
		press(about, R.string.about_btn_rate);
		assertNull(next(about));

		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		// CATEGORY_DEFAULT is needed because implicit startActivity intents match only filters
		// that carry it.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(browser, web);

		// The store scheme still resolves nothing, so the https listing is started instead.
		press(about, R.string.about_btn_rate);
		assertEquals(PRO_WEB, next(about).getDataString());
		// The publisher search is called directly and falls back to its https address the same
		// way.
		MarketTools.moreApps(about);
		assertEquals("https://play.google.com/store/search?q=pub:Lorvonix", next(about).getDataString());
	}

	private static void assertShare(Intent share, String type, String message) {
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(type, share.getType());
		assertEquals("Try Battery Level Pro", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Returns null once every recorded intent has been consumed.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Fails unless the intent is a chooser, then returns the wrapped target.
	 */
	static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Throws if the id is missing or is not a TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the window's button showing the given text. */
	static void press(Activity activity, int textResId) {
		// When no button shows the text, find returns null and the click throws, failing the test.
		View button = find(activity.findViewById(R.id.scrollContent), activity.getString(textResId));
		button.performClick();
	}

	/**
	 * Pre-order depth-first search that returns the first Button, in child order, whose text
	 * equals the given text exactly.
	 */
	private static View find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
