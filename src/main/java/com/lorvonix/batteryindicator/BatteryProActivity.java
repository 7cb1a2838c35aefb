/*
 * Pro main screen that binds to BatteryProService and reads discharge, charge and estimate data
 * from it through the connection. setServiceIntent creates the intent and a connection that, once
 * connected, posts mUpdateTimeInfo and mUpdateLastTimes to the UI thread. The service getters
 * dereference getService(), which is null until the connection is made, so they are valid only
 * while isServiceConnected is true. The navigation overrides return the Pro variants of the
 * preferences, about, like-it and translations screens.
 */
package com.lorvonix.batteryindicator;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.lorvonix.tools.MarketTools;

public class BatteryProActivity extends LicenseCheckGPActivity {

	/*
	 * OVERRIDES
	 */
	
	@Override
	protected StatusTimeInfo getLastDischargingInfo() {
		return mServiceConnection.getService().getLastDischargingInfo();
	}
	
	@Override
	protected StatusTimeInfo getLastChargingInfo() {
		return mServiceConnection.getService().getLastChargingInfo();
	}
	
	@Override
	protected TimeEstimator getEstimator() {
		return mServiceConnection.getService().getEstimator();
	}

	@Override
	protected void bindBatteryService() {
		// With flags 0 the bind does not create the service, so the connection fires only once the
		// service is running.
		bindService(mServiceIntent, mServiceConnection, 0);
	}

	@Override
	protected void unbindBatteryService() {
		unbindService(mServiceConnection);
	}

	@Override
	protected void setServiceIntent() {
		// set intent
		mServiceIntent = new Intent(this, BatteryProService.class);
		// set connection
		mServiceConnection = new BatteryProServiceConnection() {
            // The parent stores the service first, so the posted updates can read it.
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
            	// assign service
				super.onServiceConnected(className, service);
                // post related updates
				runOnUiThread(mUpdateTimeInfo);
				runOnUiThread(mUpdateLastTimes);
            }
		};
	}

	@Override
	protected Intent getPreferencesIntent() {
		return new Intent(this, PreferencesProActivity.class);
	}

	@Override
	protected boolean isServiceConnected() {
		return mServiceConnection.getService() != null;
	}

	@Override
	protected Intent getAboutIntent() {
		return new Intent(this, AboutProActivity.class);
	}

	@Override
	protected Intent getLikeItIntent() {
		return new Intent(this, LikeItProActivity.class);
	}
	
	@Override
	protected void rateApp() {
		MarketTools.ratePro(this);
	}
	
	
	/*
	 * MEMBERS
	 */
	
	protected BatteryProServiceConnection mServiceConnection;
	
	
	/*
	 * ACTIVITY LYFE-CYKLE
	 */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// checkLicense is inherited and runs only after the base setup in super.onCreate has
		// finished.
		checkLicense();
	}
	
	
	/*
	 * HANDLERS FOR UI CONTROLS
	 */

	public void showAbout(View v) {
		showAboutWindow(v);
	}
	
	@Override
	protected MainMenuBase createMainMenu() {
		return new MainMenuPro(this, findViewById(R.id.viewMainMenuAnchor));
	}
	
	@Override
	public void showTranslationsWindow(View v) {
		Intent i = new Intent(this, TranslationsProActivity.class);
		startActivity(i);
	}
	
	/*
	 * CONSTANTS
	 */
	protected static final long TESTER_OFFLINE_MODE_PERIOD = 604800000; // a week
	/**
	 * Both periods are in milliseconds: 604800000 is 7 × 86400000 and 345600000 is 4 × 86400000.
	 */
	protected static final long TESTER_OFFLINE_RETRY_PERIOD = 345600000; // 4 days
}
