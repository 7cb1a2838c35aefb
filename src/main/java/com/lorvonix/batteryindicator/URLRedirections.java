package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the vendor's redirect pages in a browser.
 */
public class URLRedirections {

	/**
	 * The target is appended unencoded, so it must stay URL-safe, e.g. "translation".
	 */
	private static final String REDIRECT_URL = "http://www.vendor.example/batteryindicator_redirect.php?target=";

	public static void goToTranslationPage(Context context) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT_URL + "translation"));
		// Needed when the context is not an activity, as with the application context.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Failures are ignored, so the tap does nothing when no browser is there.
		try {
			context.startActivity(browserIntent);
		} catch (Exception e) {
			// nothing
		}
	}
}
