/*
 * Stand-in for the Policy interface of Google's License Verification Library, which no
 * registry serves; only the members an app calls.
 */
package com.google.android.vending.licensing;

/**
 * Decides from server responses whether the app may run.
 */
public interface Policy {

	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	/** True when the app may run. */
	boolean allowAccess();
}
