package com.lorvonix.tools;

import android.os.Build;

/**
 * Android version checks.
 */
public class Utils {

	/** True on Android 2.2 (API 8) and later. */
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= 8;
	}

	/** True on Android 4.3 (API 18) and later. */
	public static boolean hasJellyBeanMR2() {
		// Literal levels match the Build.VERSION_CODES values, e.g. 18, and compare on any API.
		return Build.VERSION.SDK_INT >= 18;
	}
}
