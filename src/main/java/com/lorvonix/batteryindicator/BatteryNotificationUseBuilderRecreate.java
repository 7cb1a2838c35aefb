/*
 * BatteryNotification that only stores the values passed to its setters and creates a new
 * Notification.Builder on every buildNotification call. That builder is given ongoing, no
 * defaults, the icon with its level, the time, the content view and the tap intent all in one
 * pass, so no builder state is shared between built notifications.
 */
package com.lorvonix.batteryindicator;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

@TargetApi(11)
public class BatteryNotificationUseBuilderRecreate implements BatteryNotification {

	/*
	 * CONSTRUCTOR
	 */
	
	public BatteryNotificationUseBuilderRecreate(Context context) {
		mContext = context.getApplicationContext();
	}
	
	
	/*
	 * SETUP METHODS
	 */
	
	@Override
	public void setIcon(int iconResId) {
		// The single-argument form keeps any level set earlier; mLevel stays 0 until the
		// two-argument form is called.
		mIcon = iconResId;
	}

	@Override
	public void setIcon(int iconResId, int level) {
		mIcon = iconResId;
		mLevel = level;
	}
	
	@Override
	public void setWhen(long timestamp) {
		mWhen = timestamp;
	}

	@Override
	public void setContentView(RemoteViews remoteViews) {
		mContent = remoteViews;
	}

	@Override
	public void setContentIntent(PendingIntent intent) {
		mIntent = intent;
	}
	
	@Override
	public Notification buildNotification() {
		Notification.Builder notificationBuilder = new Notification.Builder(mContext.getApplicationContext());
		notificationBuilder.setOngoing(true);
		notificationBuilder.setDefaults(0);
		// Always uses the overload that takes a level, passing the stored level even when only
		// setIcon(int) was called.
		notificationBuilder.setSmallIcon(mIcon, mLevel);
		notificationBuilder.setWhen(mWhen);
		notificationBuilder.setContent(mContent);
		notificationBuilder.setContentIntent(mIntent);
		// Uses build() from API 16 and getNotification() before it.
		return (Build.VERSION.SDK_INT >= 16)
				? notificationBuilder.build() : notificationBuilder.getNotification();
	}
	
	/*
	 * MEMBERS
	 */
	private int mIcon;
	private int mLevel;
	private long mWhen;
	private RemoteViews mContent;
	private PendingIntent mIntent;
	
	private Context mContext;
}
