/*
 * Stand-in for LicenseCheckerCallback of Google's License Verification Library, which no
 * registry serves.
 */
package com.google.android.vending.licensing;

/**
 * Result of a license check.
 */
public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
