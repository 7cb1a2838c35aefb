/*
 * Builds a plain-text support report and hands it to an e-mail app. The text is the description
 * and a blank line, then the app version, the device maker and model, the Android release with its
 * API level, and the screen density and size class. Root and external-storage checks from
 * DeviceTools follow as YES/NO, then the two optional blocks. The report is sent as an ACTION_SEND
 * to the support address through a chooser titled with the subject.
 */
package com.lorvonix.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvonix.batteryindicator.ApkConfig;
import com.lorvonix.batteryindicator.R;

/**
 * Sends a problem report by e-mail, with the app version and device facts appended.
 */
public class TechnicalSupportReportSender {

	/**
	 * Opens an e-mail chooser with the report. additionalInfo may be null.
	 */
	public static void sendReport(Context context, String description, String subject,
			String additionalInfo, String appTechInfo) {
		StringBuilder text = new StringBuilder();
		// The description is not checked, so a null one appends the text "null".
		text.append(description).append("\n\n");
		text.append("App version: ").append(ApkConfig.getApkVersionName(context)).append("\n");
		text.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
		text.append("Android: ").append(Build.VERSION.RELEASE)
			.append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
		text.append("Screen density: ").append(DeviceTools.getScreenDensityString(context)).append("\n");
		text.append("Screen size: ").append(DeviceTools.getScreenSizeString(context)).append("\n");
		text.append("Rooted: ").append(booleanToYesNoString(DeviceTools.isRooted())).append("\n");
		text.append("Installed on external storage: ")
			.append(booleanToYesNoString(DeviceTools.isInstalledOnExternalStorage(context))).append("\n");
		// Each optional block is skipped when it is null, so the report ends with the storage line
		// if neither is given.
		if (additionalInfo != null)
			text.append(additionalInfo).append("\n");
		if (appTechInfo != null)
			text.append(appTechInfo).append("\n");

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that accept e-mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.support_email) });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			// When no activity can take the intent, the exception is swallowed and the caller gets
			// no sign that nothing opened.
			context.startActivity(Intent.createChooser(intent, subject));
		}
		catch (ActivityNotFoundException e) {
			// no e-mail app: nothing to send with
		}
	}

	/** "YES" for true, "NO" for false. */
	public static String booleanToYesNoString(boolean value) {
		return value ? "YES" : "NO";
	}
}
