/*
 * One-shot connection: as soon as the service connects, it requests a big-widget update and
 * unbinds itself through the context it was given. Each update therefore needs a new instance and
 * a new bind.
 */
package com.lorvonix.batteryindicator;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

public class BatteryProServiceWidgetBigConnection extends BatteryProServiceConnection {

	/*
	 * OVERRIDES
	 */
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		mService.requestWidgetBigUpdate();
		mContext.unbindService(this);
	}
	
	/*
	 * CONSTRUCTORS
	 */

	public BatteryProServiceWidgetBigConnection(Context context) {
		mContext = context;
	}
	
	/*
	 * FIELDS
	 */
	
    protected Context mContext;
}
