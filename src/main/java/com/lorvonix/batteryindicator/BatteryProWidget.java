package com.lorvonix.batteryindicator;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Small widget; the service draws it, so an update starts the service and asks it once.
 */
public class BatteryProWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// The application context is used because a receiver's own context may not bind to
		// services.
		Context appContext = context.getApplicationContext();

		// The service is started first because the bind below uses flag 0 and would not create it.
		Intent serviceIntent = new Intent(appContext, BatteryProService.class);
		appContext.startService(serviceIntent);

		// The connection gets the application context, which outlives this call.
		BatteryProServiceWidgetConnection conn = new BatteryProServiceWidgetConnection(appContext);
		appContext.bindService(serviceIntent, conn, 0);

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
