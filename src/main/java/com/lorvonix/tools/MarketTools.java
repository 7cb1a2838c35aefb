package com.lorvonix.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvonix.batteryindicator.ApkConfig;

/**
 * Store links for the market set in {@link ApkConfig#TARGET_MARKET}. The store app is opened
 * when installed, otherwise the web page.
 */
public class MarketTools {

	/**
	 * Package names used in store and web links; on Amazon, PRO_ID also stands for the publisher
	 * in moreApps.
	 */
	private static final String PRO_ID = "com.lorvonix.vv.batteryindicatorpro";
	private static final String FREE_ID = "com.lorvonix.vv.batteryindicator";
	private static final String COMPASS_ID = "com.lorvonix.vv.compass";
	private static final String MY_JUMP_ID = "com.lorvonix.vv.myjump";
	private static final String MIRROR_ID = "com.lorvonix.vv.mirror";
	private static final String PUBLISHER = "Lorvonix";

	/** Opens the Pro listing, where it can be rated. */
	public static void ratePro(Context context) {
		openListing(context, PRO_ID);
	}

	/** Opens the store's list of the publisher's apps. */
	public static void moreApps(Context context) {
		String storeLink;
		String webLink;
		// Each market has its own search link; any value not listed falls to Google Play through
		// default.
		switch (ApkConfig.TARGET_MARKET) {
		case SLIDE_ME:
			storeLink = "sam://search?q=pub:" + PUBLISHER;
			webLink = "https://slideme.org/applications?text=" + PUBLISHER;
			break;
		case SAMSUNG_APPS:
			storeLink = "samsungapps://SearchResult/" + PUBLISHER;
			webLink = "https://galaxystore.samsung.com/search?keyword=" + PUBLISHER;
			break;
		// Built from the Pro id with showAll=1 rather than from the publisher name.
		case AMAZON_APPSTORE:
			storeLink = "amzn://apps/android?p=" + PRO_ID + "&showAll=1";
			webLink = "https://www.amazon.com/gp/mas/dl/android?p=" + PRO_ID + "&showAll=1";
			break;
		case GOOGLE_PLAY:
		default:
			storeLink = "market://search?q=pub:" + PUBLISHER;
			webLink = "https://play.google.com/store/search?q=pub:" + PUBLISHER;
			break;
		}
		open(context, storeLink, webLink);
	}

	/** Opens the compass app's listing. */
	public static void downloadCompass(Context context) {
		openListing(context, COMPASS_ID);
	}

	/** Opens the "my jump" app's listing. */
	public static void downloadMyJump(Context context) {
		openListing(context, MY_JUMP_ID);
	}

	/** Opens the mirror app's listing. */
	public static void downloadMirror(Context context) {
		openListing(context, MIRROR_ID);
	}

	/** Web link of the Pro (true) or free (false) listing. */
	public static String getMarketWebLink(boolean pro) {
		// Always the web page, never a store scheme, so the link opens without any store app.
		return getWebLink(pro ? PRO_ID : FREE_ID);
	}

	/** Name of the target market, e.g. "Google Play". */
	public static String getMarketWebCode() {
		switch (ApkConfig.TARGET_MARKET) {
		case SLIDE_ME:
			return "SlideME";
		case SAMSUNG_APPS:
			return "Samsung Apps";
		case AMAZON_APPSTORE:
			return "Amazon Appstore";
		case GOOGLE_PLAY:
		default:
			return "Google Play";
		}
	}

	/**
	 * Store-app scheme; open falls back to getWebLink when no app handles it.
	 */
	private static String getStoreLink(String appId) {
		switch (ApkConfig.TARGET_MARKET) {
		case SLIDE_ME:
			return "sam://details?id=" + appId;
		case SAMSUNG_APPS:
			return "samsungapps://ProductDetail/" + appId;
		case AMAZON_APPSTORE:
			return "amzn://apps/android?p=" + appId;
		case GOOGLE_PLAY:
		default:
			return "market://details?id=" + appId;
		}
	}

	private static String getWebLink(String appId) {
		switch (ApkConfig.TARGET_MARKET) {
		case SLIDE_ME:
			return "https://slideme.org/applications?text=" + appId;
		case SAMSUNG_APPS:
			return "https://galaxystore.samsung.com/detail/" + appId;
		case AMAZON_APPSTORE:
			return "https://www.amazon.com/gp/mas/dl/android?p=" + appId;
		case GOOGLE_PLAY:
		default:
			return "https://play.google.com/store/apps/details?id=" + appId;
		}
	}

	private static void openListing(Context context, String appId) {
		open(context, getStoreLink(appId), getWebLink(appId));
	}

	private static void open(Context context, String storeLink, String webLink) {
		// The store app is tried first; ActivityNotFoundException means nothing handles its
		// scheme, so the web link follows. Other exceptions are not caught.
		try {
			startView(context, storeLink);
		}
		catch (ActivityNotFoundException e) {
			try {
				startView(context, webLink);
			}
			catch (ActivityNotFoundException e2) {
				// no store and no browser: nothing to open
			}
		}
	}

	private static void startView(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Throws ActivityNotFoundException when no app can view the link; open catches it.
		context.startActivity(intent);
	}
}
