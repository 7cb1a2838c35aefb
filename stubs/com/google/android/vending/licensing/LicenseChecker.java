/*
 * Stand-in for LicenseChecker of Google's License Verification Library, which no registry
 * serves and whose licensing server cannot be reached here. It always refuses: there is no
 * key check and no way to pass.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * License checker that always answers "not licensed".
 */
public class LicenseChecker {

	/**
	 * Arguments ignored; the library's constructor parses the key.
	 */
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/** Reports {@link Policy#NOT_LICENSED} to the callback on the main thread. */
	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/** Nothing to release. */
	public void onDestroy() {
	}
}
