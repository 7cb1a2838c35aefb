/*
 * Hook of the code's string/resource hiding: the app hands it a context early. Here it only
 * holds that context; it decodes nothing, and by the owner's rule no decoder is written.
 */
package com.lorvonix.vv.batteryindicatorpro.Sa;

import android.content.Context;

/**
 * Keeps the context passed by the app.
 */
public class fsvs {

	/**
	 * Static, so it lives as long as the process; an activity passed here would stay referenced.
	 */
	private static Context sContext;

	/** Stores the context. */
	public static void setContext(Context context) {
		sContext = context;
	}
}
