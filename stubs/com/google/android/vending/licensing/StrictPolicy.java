/*
 * Stand-in for StrictPolicy of Google's License Verification Library, which no registry
 * serves: the policy an app hands to LicenseChecker.
 */
package com.google.android.vending.licensing;

/**
 * Policy that allows access only after a licensed response, which the stand-in never gives.
 */
public class StrictPolicy implements Policy {
}
