/*
 * Stand-in for the Policy interface of Google's License Verification Library, which no
 * registry serves; only the members an app calls.
 */
package com.google.android.vending.licensing;

/**
 * Decides whether the app may run; the stand-in only names the refusal it reports.
 */
public interface Policy {

	int NOT_LICENSED = 0x0231;
}
