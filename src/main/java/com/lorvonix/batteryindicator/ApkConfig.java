/*
 * Holds the market chosen at build time and helpers that read version data from the package
 * manager. getApkVersionName appends the suffix from getApkVersionSuffix, and that suffix depends
 * only on the constant TARGET_MARKET.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkConfig {
	
	/*
	 * CONSTANTS
	 */
	
	public static enum TargetMarket
	{
		GOOGLE_PLAY,
		SLIDE_ME,
		SAMSUNG_APPS,
		AMAZON_APPSTORE
	}
	
	/*
	 * INSTANCE
	 */
	
	public static ApkConfig getInstance() { return mInstance; }
	/**
	 * Created eagerly; the private constructor stops any other instance from being made.
	 */
	private static final ApkConfig mInstance = new ApkConfig();
	
	private ApkConfig() {}
	
	
	/*
	 * BY MARKET SETTINGS
	 */
	
	public static final TargetMarket TARGET_MARKET = TargetMarket.GOOGLE_PLAY;
	
		
	public static String getApkVersionName(Context context) {
		String verTxt = "";
		try {
			verTxt = context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException ex) {
			// When the lookup fails the result is the empty string, with no suffix added.
			return verTxt;
		}
		
		// return
		
		String suffix = getApkVersionSuffix();
		// With GOOGLE_PLAY the suffix is empty, so no trailing space is added; with SAMSUNG_APPS a
		// version name v becomes "v SA".
		if(suffix.length() > 0) {
			verTxt += " " + suffix;
		}
		return verTxt;
	}
	
	
	public static String getApkVersionSuffix() {
		String suffix = "";
		if(ApkConfig.TARGET_MARKET == ApkConfig.TargetMarket.SAMSUNG_APPS)
			suffix += "SA";
		else if(ApkConfig.TARGET_MARKET == ApkConfig.TargetMarket.SLIDE_ME)
			suffix += "SM";
		else if(ApkConfig.TARGET_MARKET == ApkConfig.TargetMarket.AMAZON_APPSTORE)
			suffix += "AA";
		// Empty for GOOGLE_PLAY, which is the only market not matched above.
		return suffix;
	}
	
	public static int getApkVersionCode(Context context) {
		int verCode = 0;
		try {
			verCode = context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException ex) {
		}
		// Zero when the package lookup fails.
		return verCode;
	}
}
