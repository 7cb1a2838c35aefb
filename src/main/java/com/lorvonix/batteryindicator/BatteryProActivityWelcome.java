/*
 * Pro welcome screen: accepting opens the main battery screen, and refusing stops
 * BatteryProService. The base context is passed to fsvs.setContext as soon as it is attached.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.Intent;

import com.lorvonix.tools.ui.WelcomeActivity;
import com.lorvonix.vv.batteryindicatorpro.Sa.fsvs;

public class BatteryProActivityWelcome extends WelcomeActivity {

	@Override
	protected boolean onAccepted() {
		// go to battery activity (=level view)
		Intent intent = new Intent(this, BatteryProActivity.class);
		startActivity(intent);
		return true;
	}

	@Override
	protected void onRefused() {
		// stop the battery service
		Intent intent = new Intent(this, BatteryProService.class);
		stopService(intent);
	}
	

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		fsvs.setContext(newBase);
	}
}
