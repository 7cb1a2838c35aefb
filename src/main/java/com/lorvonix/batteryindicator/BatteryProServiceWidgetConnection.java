/*
 * One-shot connection: as soon as the service connects, it requests a small-widget update and
 * unbinds itself through the context it was given. Each update therefore needs a new instance and
 * a new bind.
 */
package com.lorvonix.batteryindicator;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

public class BatteryProServiceWidgetConnection extends BatteryProServiceConnection {

	/*
	 * OVERRIDES
	 */
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		mService.requestWidgetSmallUpdate();
		mContext.unbindService(this);
	}
	
	/*
	 * CONSTRUCTORS
	 */

	public BatteryProServiceWidgetConnection(Context context) {
		mContext = context;
	}
	
	/*
	 * FIELDS
	 */
    
    protected Context mContext;
}
