/*
 * Runs the Google Play licence check for the main screen, built on BatteryActivity. A subclass
 * calls checkLicense; allow does nothing, while a refusal or a library error shows the
 * not-licensed dialog. The dialog lets the user only buy, which opens the Pro listing, or quit,
 * and both choices close the activity. onDestroy releases the checker.
 */
package com.lorvonix.batteryindicator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;
import com.lorvonix.tools.MarketTools;

/**
 * Main screen with the Google Play licence check; a refusal covers it with the not-licensed
 * dialog.
 */
public abstract class LicenseCheckGPActivity extends BatteryActivity {

	/**
	 * Only this id is built here; onCreateDialog passes every other id to the superclass.
	 */
	protected static final int DIALOG_NOT_LICENSED = 20;

	/**
	 * The publisher's public key is not in this repository.
	 */
	private static final String BASE64_PUBLIC_KEY = "";

	private LicenseChecker mLicenseChecker;

	protected void checkLicense() {
		// Each call makes a new checker; the field keeps the latest one so onDestroy can release
		// it.
		mLicenseChecker = new LicenseChecker(this, new StrictPolicy(), BASE64_PUBLIC_KEY);
		mLicenseChecker.checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow(int reason) {
			}

			@Override
			public void dontAllow(int reason) {
				showNotLicensed();
			}

			@Override
			public void applicationError(int errorCode) {
				// A library error is handled like a refusal, so every outcome except allow blocks
				// the screen.
				showNotLicensed();
			}
		});
	}

	private void showNotLicensed() {
		// The callback may arrive off the main thread, so the dialog is shown from the UI thread,
		// and not at all once the activity is finishing.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing())
					showDialog(DIALOG_NOT_LICENSED);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_NOT_LICENSED)
			return super.onCreateDialog(id);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back cannot dismiss it, so the screen stays covered until one of the two buttons closes
		// the activity.
		builder.setCancelable(false);
		builder.setTitle(R.string.license_not_licensed_title);
		builder.setMessage(R.string.license_not_licensed_message);
		builder.setPositiveButton(R.string.license_buy, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				MarketTools.ratePro(LicenseCheckGPActivity.this);
				finish();
			}});
		builder.setNegativeButton(R.string.license_quit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				finish();
			}});
		return builder.create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The checker is null when checkLicense was never called.
		if (mLicenseChecker != null)
			mLicenseChecker.onDestroy();
	}
}
