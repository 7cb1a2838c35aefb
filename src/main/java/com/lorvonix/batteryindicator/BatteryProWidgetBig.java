/*
 * Big widget provider that, on each update, starts BatteryProService and binds a one-shot
 * connection that asks it to redraw the big widget, then runs the parent's onUpdate.
 */
package com.lorvonix.batteryindicator;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class BatteryProWidgetBig extends BatteryProWidget {

	/*
	 * OVERRIDES
	 */
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// get application context
		Context appContext = context.getApplicationContext();

		// start service
        Intent serviceIntent = new Intent(appContext, BatteryProService.class);
        appContext.startService(serviceIntent);
        
        // bind service
        BatteryProServiceWidgetBigConnection conn = new BatteryProServiceWidgetBigConnection(appContext);
        // The service is started first because a bind with flags 0 does not create it; the bind
        // uses the application context because the connection unbinds through that same context.
        appContext.bindService(serviceIntent, conn, 0);

		// do the default
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
