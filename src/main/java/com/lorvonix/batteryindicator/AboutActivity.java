/*
 * Base about screen that shows the app title and version and leaves the rate action to subclasses.
 * onCreate assigns the title, layout and icon resource ids before calling super.onCreate, and
 * looks up its text views only after that call. It then fills the title and version views and
 * finally calls the addAdditionalControls hook.
 */
package com.lorvonix.batteryindicator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public abstract class AboutActivity extends WindowActivity {

	/*
	 * OVERRIDE IN SUBCLASSES
	 */
	
	protected abstract void rateApp();
	/**
	 * Hook that runs at the end of onCreate, after both texts are set; it does nothing by default.
	 */
	protected void addAdditionalControls() {}
	
	
	/*
	 * ACTIVITY LYFE-CYKLE
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// setup basic properties and controller
		
		mTitleResId = R.string.menu_about;
		mContentLayoutResId = R.layout.window_about;
		mIconResId = R.drawable.ic_wnd_about;
		super.onCreate(savedInstanceState);
		
		// setup localized texts
		TextView txt = (TextView) findViewById(R.id.textAppTitle);
		// The format string gets the app name as its first argument and the company name as its
		// second.
		txt.setText(String.format(getString(R.string.about_app_plus_author),
				getString(R.string.app_name),
				getString(R.string.company_name)));
		
		TextView txtVer = (TextView) findViewById(R.id.textVersionTxt);
		// Shows the version name with any market suffix, or an empty string if the package lookup
		// fails.
		txtVer.setText(ApkConfig.getApkVersionName(this));

		
		// setup additional controls (if any)
		addAdditionalControls();
	}
	
	
	/*
	 * HANDLERS FOR UI CONTROLS
	 */

	public void openTranslationSystem(View v) {
		URLRedirections.goToTranslationPage(this);
	}
	public void showRateApp(View v) {
		rateApp();
	}
	
	
}
