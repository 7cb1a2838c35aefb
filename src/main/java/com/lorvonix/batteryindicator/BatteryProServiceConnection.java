/*
 * Keeps a reference to the bound BatteryProService by unwrapping its LocalBinder. getService
 * returns null before the connection is made and after the connection is lost.
 */
package com.lorvonix.batteryindicator;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BatteryProServiceConnection implements ServiceConnection {
    
	@Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // cast the IBinder and get the service instance
        mService = ((BatteryProService.LocalBinder)service).getService();
    }
    
	@Override
    public void onServiceDisconnected(ComponentName className) {
        mService = null;
    }
	
	/*
	 * ACCESSORS
	 */
	public BatteryProService getService() { return mService; }
	
	/*
	 * MEMBERS
	 */
    protected BatteryProService mService;
}
