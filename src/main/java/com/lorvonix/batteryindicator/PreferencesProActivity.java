/*
 * Pro version of the settings screen, wired to BatteryProService through a
 * BatteryProServiceConnection. Binding uses flag 0, so a service that is not running is not
 * created, and isServiceRunning simply checks whether the connection holds a service.
 */
package com.lorvonix.batteryindicator;

import android.content.Intent;

public class PreferencesProActivity extends PreferencesActivity
{
    //variables
    protected BatteryProServiceConnection mServiceConnection;

    //methods
    protected void setServiceIntent()
    {
        mServiceIntent = new Intent(this, BatteryProService.class);
        mServiceConnection = new BatteryProServiceConnection();
    }

    protected void bindBatteryService()
    {
        bindService(
                mServiceIntent,
                mServiceConnection,
                0); //0 to not automatically create service
    }

    protected void unbindBatteryService()
    {
        unbindService(mServiceConnection);
    }

    protected boolean isServiceRunning()
    {
        return mServiceConnection.getService() != null;
    }

    protected void refreshService()
    {
        try {
            // If no service is bound, getService yields null and the call throws; the catch then
            // starts and binds the service.
            mServiceConnection.getService().refresh();
        }
        catch (Exception e) {
            startBatteryService();
        }
    }
}
