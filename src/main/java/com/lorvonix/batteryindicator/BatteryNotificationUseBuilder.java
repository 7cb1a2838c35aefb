/*
 * BatteryNotification backed by a single Notification.Builder, which is created ongoing with no
 * default sound, vibration or lights, and which every setter writes to. buildNotification builds
 * from the builder's current state, so each result reflects all setter calls made so far.
 */
package com.lorvonix.batteryindicator;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

@TargetApi(11)
public class BatteryNotificationUseBuilder implements BatteryNotification {

	/*
	 * CONSTRUCTOR
	 */
	
	public BatteryNotificationUseBuilder(Context context) {
		// build the notification
		mNotificationBuilder = new Notification.Builder(context.getApplicationContext());
		mNotificationBuilder.setOngoing(true);
		mNotificationBuilder.setDefaults(0);
	}
	
	
	/*
	 * SETUP METHODS
	 */
	
	@Override
	public void setIcon(int iconResId) {
		mNotificationBuilder.setSmallIcon(iconResId);
	}

	@Override
	public void setIcon(int iconResId, int level) {
		mNotificationBuilder.setSmallIcon(iconResId, level);
	}
	
	@Override
	public void setWhen(long timestamp) {
		mNotificationBuilder.setWhen(timestamp);
	}

	@Override
	public void setContentView(RemoteViews remoteViews) {
		mNotificationBuilder.setContent(remoteViews);
	}

	@Override
	public void setContentIntent(PendingIntent intent) {
		mNotificationBuilder.setContentIntent(intent);
	}
	
	@Override
	public Notification buildNotification() {
		// build() exists from API 16; older releases use getNotification(), which the API 11
		// target of the class allows.
		return (Build.VERSION.SDK_INT >= 16)
				? mNotificationBuilder.build() : mNotificationBuilder.getNotification();
	}
	
	/*
	 * MEMBERS
	 */
	private Notification.Builder mNotificationBuilder;
	
}
