/*
 * Common interface over the ways of building the ongoing battery notification: callers set the
 * icon, time, content view and tap intent, then call buildNotification.
 */
package com.lorvonix.batteryindicator;

import android.app.Notification;
import android.app.PendingIntent;
import android.widget.RemoteViews;

public interface BatteryNotification {
	public abstract void setIcon(int iconResId);
	public abstract void setIcon(int iconResId, int iconLevel);
	public abstract void setWhen(long timestamp);
	public abstract void setContentView(RemoteViews remoteViews);
	public abstract void setContentIntent(PendingIntent intent);
	public abstract Notification buildNotification();
}
