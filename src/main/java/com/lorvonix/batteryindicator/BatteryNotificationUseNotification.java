/*
 * BatteryNotification that writes the public fields of one Notification directly, without a
 * builder. buildNotification returns that same object, so setter calls made afterwards change a
 * notification that was already returned.
 */
package com.lorvonix.batteryindicator;

import android.app.Notification;
import android.app.PendingIntent;
import android.widget.RemoteViews;

public class BatteryNotificationUseNotification implements BatteryNotification {

	/*
	 * CONSTRUCTOR
	 */
	
	public BatteryNotificationUseNotification() {
		// build the notification
		mNotification = new Notification();
		// Marks it ongoing and not removable by clear-all; defaults of 0 turn off the default
		// sound, vibration and lights.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		mNotification.defaults = 0;
	}
	
	
	/*
	 * SETUP METHODS
	 */
	
	@Override
	public void setIcon(int iconResId) {
		mNotification.icon = iconResId;
	}

	@Override
	public void setIcon(int iconResId, int level) {
		mNotification.icon = iconResId;
		mNotification.iconLevel = level;
	}
	
	@Override
	public void setWhen(long timestamp) {
		mNotification.when = timestamp;
	}

	@Override
	public void setContentView(RemoteViews remoteViews) {
		mNotification.contentView = remoteViews;
	}

	@Override
	public void setContentIntent(PendingIntent intent) {
		mNotification.contentIntent = intent;
	}
	
	@Override
	public Notification buildNotification() {
		return mNotification;
	}
	
	/*
	 * MEMBERS
	 */
	private Notification mNotification;
	
}
