/*
 * Stand-in for StrictPolicy of Google's License Verification Library, which no registry
 * serves: allows access only after a LICENSED response.
 */
package com.google.android.vending.licensing;

/**
 * Allows access only when the last response was {@link Policy#LICENSED}.
 */
public class StrictPolicy implements Policy {

	private int mLastResponse = RETRY;

	/** Records a server response. */
	public void processServerResponse(int response) {
		mLastResponse = response;
	}

	@Override
	public boolean allowAccess() {
		return mLastResponse == LICENSED;
	}
}
