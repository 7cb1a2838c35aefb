package com.lorvonix.tools;

import java.io.File;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen and device facts.
 */
public class DeviceTools {

	/**
	 * Checked in this order by isRooted; the first existing path ends the search.
	 */
	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
		"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
	};

	/** Size of the application's display area in pixels. */
	@SuppressWarnings("deprecation")
	public static Point getApplicationFullScreenDimensions(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Falls back to the resource metrics when the window service is not available.
		if (wm != null)
			wm.getDefaultDisplay().getMetrics(metrics);
		else
			metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/** Logical density (1.0 for mdpi, 2.0 for xhdpi, ...). */
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** Density bucket and dpi, e.g. "xhdpi (320 dpi)". */
	public static String getScreenDensityString(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		String name;
		// Buckets are tested from the lowest dpi up, so a dpi lands in the first bucket at or
		// above it: 240 gives hdpi, 300 xhdpi, 420 xxhdpi, anything above 480 xxxhdpi.
		if (dpi <= DisplayMetrics.DENSITY_LOW)
			name = "ldpi";
		else if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
			name = "mdpi";
		else if (dpi <= DisplayMetrics.DENSITY_TV)
			name = "tvdpi";
		else if (dpi <= DisplayMetrics.DENSITY_HIGH)
			name = "hdpi";
		else if (dpi <= DisplayMetrics.DENSITY_XHIGH)
			name = "xhdpi";
		else if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
			name = "xxhdpi";
		else
			name = "xxxhdpi";
		return name + " (" + dpi + " dpi)";
	}

	/** Screen size class: small, normal, large, xlarge or undefined. */
	public static String getScreenSizeString(Context context) {
		// Only the size bits are kept; the rest of screenLayout holds other flags such as long or
		// layout direction.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (size) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		// Also covers SCREENLAYOUT_SIZE_UNDEFINED (0).
		default:
			return "undefined";
		}
	}

	/** True when an su binary is found in one of the usual places. */
	public static boolean isRooted() {
		// Only the file's existence is checked; nothing is run, and paths that cannot be read
		// count as missing.
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	/** True when the app is installed on external storage. */
	public static boolean isInstalledOnExternalStorage(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		// Set for apps installed on or moved to external storage; false otherwise.
		return (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}
}
