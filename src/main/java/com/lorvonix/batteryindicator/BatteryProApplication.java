package com.lorvonix.batteryindicator;

import android.app.Application;

import com.lorvonix.batteryindicator.acra.HockeySender;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts crash reporting with the app; reports go to HockeyApp through HockeySender.
 */
@ReportsCrashes
public class BatteryProApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		// Runs after ACRA.init, so it configures the error reporter that init sets up.
		ACRA.getErrorReporter().setReportSender(new HockeySender(getString(R.string.hockeyapp_app_id)));
	}
}
