/*
 * Keeps a battery readout running in the background. An abstract Android service registers for
 * battery-changed broadcasts. On each one it picks an icon colour from plug state and level
 * thresholds, draws the icon into one shared bitmap and reposts a foreground notification under id
 * 2517. On every status change it closes out the charging or discharging session, stores its
 * duration, levels and speeds in the private "spInternal" preferences, and starts a fresh
 * TimeEstimator from them. Subclasses supply binding, the main activity intent and the small and
 * big widget updates, which get the level and remaining time after each broadcast.
 */
package com.lorvonix.batteryindicator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.lorvonix.tools.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

public abstract class BatteryService extends Service {

	/**
	 * Sent by pluggedStateChange, limited to this app's package, each time it closes a session and
	 * starts a new estimator.
	 */
	public static final String BROADCAST_PLUGGED_STATE_CHANGED = "com.lorvonix.batteryindicatorcommonlib.pluggedstatechanged";
	public static final int STATE_CHANGE_HISTORY_DEPTH = 1;

	private enum NotificationIconType { ICON_STATUS_BAR, ICON_BATTERY }
	private enum NotificationIconPosition { RIGHT, LEFT, NOT_MANAGED }

	/**
	 * One receiver instance serves the whole service lifetime; registerRcv and unregisterRcv add
	 * and remove this same object.
	 */
	private BatteryReceiver mBatteryReceiver = new BatteryReceiver();
	@SuppressWarnings("deprecation")
	private final IntentFilter mBatteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	private SharedPreferences mPreferences;
	private BatteryNotification mNotification;
	private NotificationManager mNotificationManager;
	private TimeEstimator mEstimator;
	private int mWarningLevel;
	private int mLowLevel;
	/**
	 * Set by loadSettings and cleared at the end of each broadcast, so the next broadcast after a
	 * settings load rebuilds the icon even when level and plug state are unchanged.
	 */
	private boolean mForceRedraw;
	private boolean mDisplayNotification, mDisplayIcon;
	protected boolean mWidgetTextBkgVisibility;
	private NotificationIconType mNotificationIconType;
	private NotificationIconPosition mNotificationIconPosition;

	private int mNotificationTitleTextColor = Color.WHITE;
	private float mNotificationTitleTextSize = 18;
	private int mNotificationContentTextColor = Color.WHITE;
	private float mNotificationContentTextSize = 14;
	private RemoteViews mContentView;
	private BatteryNotificationRedrawer mBatteryNotificationRedrawer = null;

	private int mBitmapIconWidth, mBitmapIconHeight;
	private Bitmap mBitmapIcon;
	private Canvas mBitmapIconCanvas;

	// icons
	private int []mIconColorRes = new int[4];
	/**
	 * Both arrays are indexed 0 charging, 1 discharging, 2 warning, 3 low; mColorResShift holds
	 * the colour offsets parsed from preferences and mIconColorRes the drawable ids derived from
	 * them.
	 */
	private int []mColorResShift = new int[4];

	private int mBaseColorResId;

	/**
	 * Starts at -1 so the first broadcast with a real level differs from it and feeds the
	 * estimator; mLastIcon at -1 makes the widget request methods do nothing until a broadcast has
	 * been handled.
	 */
	private int mLastLevel = -1;
	private int mLastIcon = -1;
	private int mLastColorShift;
	private LayerDrawable mLastDrawableIcon = null;

	private boolean mLastPlugged;
	/**
	 * Seeded in onCreate from the persisted estimator status, so a broadcast counts as a status
	 * change only when it differs from what was stored before.
	 */
	private int mLastStatusId = BatteryManager.BATTERY_STATUS_UNKNOWN;

	private StatusTimeInfo mLastChargingInfo;
	private StatusTimeInfo mLastDischargingInfo;

	protected Context mContext;
	private SharedPreferences mSpInternal;
	protected Intent mMainActivity;

	private BatteryReadableInformation mBatteryReadableInformation;

	protected boolean mMotorolaDevice = false;
	protected boolean mMotorolaPercentHackFailed = false;

	/**
	 * Replaces the broadcast level with the integer on the first line of the charge_counter file.
	 * Values 0 to 100 are used as is and 101 to 115 become 100. Anything outside 0..115, or a
	 * missing or unreadable file, marks the hack failed and returns supposedLevel unchanged.
	 * Example: a reading of 108 yields 100, while a reading of 120 yields supposedLevel.
	 */
	private int getMotorolaHackedOnePercentLevel(int supposedLevel) {
		int res = supposedLevel;
		try (FileReader fReader = new FileReader("/sys/class/power_supply/battery/charge_counter");
			BufferedReader bReader = new BufferedReader(fReader)) {
			int charge_counter = Integer.valueOf(bReader.readLine());
			if (charge_counter > 115 || charge_counter < 0)
				failMotorolaHack();
			else {
				if (charge_counter > 100)
					res = 100;
				else
					res = charge_counter;
			}
		} catch (FileNotFoundException ex) {
			failMotorolaHack();
		} catch (IOException ex) {
			failMotorolaHack();
		}

		return res;
	}

	/**
	 * Persists the failure under moto_hack_failed with a synchronous commit; within this process
	 * the receiver stops calling the hack once mMotorolaPercentHackFailed is true.
	 */
	private void failMotorolaHack() {
		mMotorolaPercentHackFailed = true;
		SharedPreferences.Editor editor = mSpInternal.edit();
		editor.putBoolean("moto_hack_failed", true);
		editor.commit();
	}

	@Override
	public abstract IBinder onBind(Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and reloads the persisted state.
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		
		// Runs before mContext and the preferences are set; it only changes the foreground state,
		// so it needs none of them.
		resetForegroundNotification();
		
		mContext = getApplicationContext();
		mBatteryReadableInformation = new BatteryReadableInformation(mContext);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mSpInternal = mContext.getSharedPreferences("spInternal", MODE_PRIVATE);
		mNotificationManager = (NotificationManager) BatteryService.this.getSystemService(Context.NOTIFICATION_SERVICE);

		mMotorolaDevice = Build.MANUFACTURER.equalsIgnoreCase("motorola");

		SharedPreferences.Editor editor = mSpInternal.edit();
		editor.putBoolean("moto_mode", mMotorolaDevice);
		editor.commit();

		// extract text colors and sizes
		if (Build.VERSION.SDK_INT < 9) {
			NotificationTextAttrExtractor tExt = new NotificationTextAttrExtractor(BatteryService.this);
			mNotificationTitleTextColor = tExt.getTitleTextColor();
			mNotificationTitleTextSize = tExt.getTitleTextSize();
			mNotificationContentTextColor = tExt.getContentTextColor();
			mNotificationContentTextSize = tExt.getContentTextSize();
		}

		// The notification wrapper must exist before loadSettings, which calls setIcon and setWhen
		// on it.
		if (Build.VERSION.SDK_INT < 21)
			mNotification = new BatteryNotificationUseNotification();
		else
			mNotification = new BatteryNotificationUseBuilder(BatteryService.this);

		setMainActivityIntent();

		// singleton settings
		loadSettings();
		// loadInternalData builds mEstimator, which setCurrentBatteryStatus reads next, so these
		// calls cannot be swapped.
		loadInternalData();
		
		// initialize plugged status
		setCurrentBatteryStatus();

		initWidgetUpdaters();
		// Registered last because registering for the sticky battery broadcast delivers the
		// current state right away, and the receiver needs the estimator, icons and notification
		// set up above.
		registerRcv();
		serviceState(true);

	}

	private void setCurrentBatteryStatus() {
		mLastStatusId = mEstimator.getStatus();
	}
	
	private void resetForegroundNotification() {
		
		// When Utils.hasJellyBeanMR2() is true, the service leaves the foreground and its
		// notification is removed. Otherwise it enters the foreground with an empty, non-clearable
		// notification under the same id 2517 that onReceive later reposts.
		if (Utils.hasJellyBeanMR2())
			stopForeground(true);
		else {
		
			final WeakReference<Notification> note = new WeakReference<Notification>(new Notification(0, null, System.currentTimeMillis()));
			note.get().flags |= Notification.FLAG_NO_CLEAR;
			startForeground(2517, note.get());
			
		}
		
	}

	@SuppressWarnings("deprecation")
	private void loadSettings() {

		// Hiding the notification drops the current foreground notification, and onReceive then
		// skips posting one.
		mDisplayNotification = mPreferences.getBoolean("notification_display", true);
		if (mDisplayNotification == false)
			resetForegroundNotification();

		mDisplayIcon = mPreferences.getBoolean("notification_display_icon", true);
		if (mDisplayIcon == false) {
			mNotification.setIcon(R.drawable.ic_stat_empty);
		}


		String iconPosition = mPreferences.getString("notification_icon_position", "right");
		// With the icon hidden the position is forced to RIGHT. The when timestamp is pinned to an
		// extreme value to steer where the notification sorts, and which extreme gives right or
		// left is swapped between API levels below 9 and 9 onward. NOT_MANAGED leaves when to
		// onReceive, which sets it to the current time on each redraw.
		if (iconPosition.equals("right") || mDisplayIcon == false) {
			mNotificationIconPosition = NotificationIconPosition.RIGHT;
			if (Build.VERSION.SDK_INT >= 9)
				mNotification.setWhen(Long.MIN_VALUE + 1);
			else
				mNotification.setWhen(Long.MAX_VALUE);
		} else if (iconPosition.equals("left")) {
			mNotificationIconPosition = NotificationIconPosition.LEFT;
			if (Build.VERSION.SDK_INT >= 9)
				mNotification.setWhen(Long.MAX_VALUE);
			else
				mNotification.setWhen(Long.MIN_VALUE + 1);
		} else
			mNotificationIconPosition = NotificationIconPosition.NOT_MANAGED;

		String iconType;
		if (Build.VERSION.SDK_INT < 21)
			iconType = mPreferences.getString("notification_icon_type", "filllevelpercentage");
		else
			iconType = mPreferences.getString("notification_icon_type", "filllevelpercentagewhite");
		mWarningLevel = mPreferences.getInt("level_warning", 30);
		mLowLevel = mPreferences.getInt("level_low", 15);
		// Colour choices are stored as strings and parsed to int offsets; a non-numeric value
		// throws NumberFormatException out of loadSettings.
		mColorResShift[0] = Integer.parseInt(mPreferences.getString("color_charging", "3"));
		mColorResShift[1] = Integer.parseInt(mPreferences.getString("color_discharging", "0"));
		mColorResShift[2] = Integer.parseInt(mPreferences.getString("color_warning", "1"));
		mColorResShift[3] = Integer.parseInt(mPreferences.getString("color_low", "2"));
		// colour variants are consecutive drawable ids after each base id
		if (iconType.equals("filled")) {
			// Example: with the filled type and color_warning at "1", mIconColorRes[2] is the
			// drawable id right after ic_stat_batt_0_c00.
			for (int j = 0; j < 4; j++)
				mIconColorRes[j] = R.drawable.ic_stat_batt_0_c00 + mColorResShift[j];
			mBaseColorResId = R.drawable.ic_stat_batt_0_c00;
		}
		else if (iconType.equals("filllevelpercentagecolor")) {
			for (int j = 0; j < 4; j++)
				mIconColorRes[j] = R.drawable.ic_stat_batt_2_c00 + mColorResShift[j];
			mBaseColorResId = R.drawable.ic_stat_batt_2_c00;
		}
		else if (iconType.equals("filllevelpercentagewhite")) {
			// The white type uses one drawable for all four states; the colour shift still reaches
			// the notification through the background picked in
			// createNotificationContentViewAndIntent.
			for (int j = 0; j < 4; j++)
					mIconColorRes[j] = R.drawable.ic_stat_batt_3_c99;
			mBaseColorResId = R.drawable.ic_stat_batt_3_c99;
		}
		// then "filllevelpercentage" / default
		else {
			for (int j = 0; j < 4; j++)
				mIconColorRes[j] = R.drawable.ic_stat_batt_1_c00 + mColorResShift[j];
			mBaseColorResId = R.drawable.ic_stat_batt_1_c00;
		}

		final String notification_info_icon_type = mPreferences.getString("notification_info_icon_type", "battery");
		if (notification_info_icon_type.equals("statusbar")) {
			mNotificationIconType = NotificationIconType.ICON_STATUS_BAR;
			// The bitmap is rebuilt on the first load, or when switching from battery mode
			// (redrawer set); nulling the redrawer lets a later switch back recreate it. Its size
			// comes from ic_stat_batt_0_c00 whatever icon type is chosen, and bounds are set when
			// onReceive loads the actual icon.
			if (mLastDrawableIcon == null || mBatteryNotificationRedrawer != null) {
				mLastDrawableIcon = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.ic_stat_batt_0_c00);
				mBitmapIconWidth = mLastDrawableIcon.getMinimumWidth();
				mBitmapIconHeight = mLastDrawableIcon.getMinimumHeight();

				mBitmapIcon = Bitmap.createBitmap(mBitmapIconWidth, mBitmapIconHeight, Bitmap.Config.ARGB_8888);
				mBitmapIconCanvas = new Canvas(mBitmapIcon);
				mBatteryNotificationRedrawer = null;

			}
		} else {
			mNotificationIconType = NotificationIconType.ICON_BATTERY;

			// The redrawer and its bitmap are made once and kept across reloads while battery mode
			// stays selected; only the colour ids below are refreshed each time.
			if (mBatteryNotificationRedrawer == null) {
				// base icons
				mLastDrawableIcon = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.stat_battery);
				mBatteryNotificationRedrawer = new BatteryNotificationRedrawer(mContext, mLastDrawableIcon);

				float scale = mContext.getResources().getDisplayMetrics().density;
				// The battery bitmap is 63 by 40 density-independent pixels; at density 2.0 that
				// is 126 by 80 pixels, with fractions dropped by the int cast.
				mBitmapIconWidth = (int) (63 * scale);
				mBitmapIconHeight = (int) (40 * scale);

				mLastDrawableIcon.setBounds(0, 0, mBitmapIconWidth, mBitmapIconHeight);

				mBitmapIcon = Bitmap.createBitmap(mBitmapIconWidth, mBitmapIconHeight, Bitmap.Config.ARGB_8888);
				mBitmapIconCanvas = new Canvas(mBitmapIcon);
			}

			// color settings
			mBatteryNotificationRedrawer.setColorChargingId(mColorResShift[0]);
			mBatteryNotificationRedrawer.setColorDischargingId(mColorResShift[1]);
			mBatteryNotificationRedrawer.setColorWarningId(mColorResShift[2]);
			mBatteryNotificationRedrawer.setColorLowId(mColorResShift[3]);

		}

		mWidgetTextBkgVisibility = mPreferences.getBoolean("widget_text_bkg_display", true);

		mForceRedraw = true;
	}

	/**
	 * Builds a new RemoteViews on every call, fills the title, status line, temperature and
	 * voltage, attaches the shared bitmap and a PendingIntent to mMainActivity, and hands both to
	 * the notification wrapper. colorShift only matters on API 21+ with the white status-bar icon,
	 * where it selects the background notification_icon_bg_c00 plus the shift; the other icon
	 * types get the fixed cxx background.
	 */
	@SuppressWarnings("deprecation")
	protected void createNotificationContentViewAndIntent(String mainText, String subText, String temperatureText, String voltageText, int colorShift) {

		if (mNotificationIconType == NotificationIconType.ICON_STATUS_BAR) {
			mContentView = new RemoteViews(getPackageName(), R.layout.battery_statusbar_notification);
			if(Build.VERSION.SDK_INT >= 21) {
				if(mBaseColorResId == R.drawable.ic_stat_batt_3_c99)
					mContentView.setInt(R.id.image_background, "setBackgroundResource", R.drawable.notification_icon_bg_c00 + colorShift);
				else
					mContentView.setInt(R.id.image_background, "setBackgroundResource", R.drawable.notification_icon_bg_cxx);
			}
		} else
			mContentView = new RemoteViews(getPackageName(), R.layout.battery_battery_notification);

		// Below API 9, the colours and sizes read by NotificationTextAttrExtractor in onCreate are
		// applied to every text view.
		if (Build.VERSION.SDK_INT < 9) {
			mContentView.setTextColor(R.id.title, mNotificationTitleTextColor);
			mContentView.setFloat(R.id.title, "setTextSize", mNotificationTitleTextSize);
			mContentView.setTextColor(R.id.text, mNotificationContentTextColor);
			mContentView.setFloat(R.id.text, "setTextSize", mNotificationContentTextSize);
			mContentView.setTextColor(R.id.temperature, mNotificationContentTextColor);
			mContentView.setFloat(R.id.temperature, "setTextSize", mNotificationContentTextSize);
			mContentView.setTextColor(R.id.voltage, mNotificationContentTextColor);
			mContentView.setFloat(R.id.voltage, "setTextSize", mNotificationContentTextSize);
		}

		// set text notification
		mContentView.setTextViewText(R.id.title, mainText);
		mContentView.setTextViewText(R.id.text, subText);
		mContentView.setTextViewText(R.id.temperature, temperatureText);
		mContentView.setTextViewText(R.id.voltage, voltageText);

		// set drawable notification
		mContentView.setImageViewBitmap(R.id.image, mBitmapIcon);

		mNotification.setContentView(mContentView);

		// set target intent
		mNotification.setContentIntent(PendingIntent.getActivity(mContext, 0, mMainActivity, PendingIntent.FLAG_UPDATE_CURRENT));

	}

	@Override
	public void onDestroy() {
		// Stores the stop time in milliseconds, removes the receiver, cancels all notifications
		// this app posted and marks the service as stopped in spInternal.
		SharedPreferences.Editor editor = mSpInternal.edit();
		editor.putLong("service_stop_date", new Date().getTime());
		editor.commit();

		unregisterRcv();
		mNotificationManager.cancelAll();
		serviceState(false);

		super.onDestroy();
	}

	/**
	 * Synchronous commit of the service_started flag; onCreate sets it true after registering the
	 * receiver and onDestroy sets it false.
	 */
	private void serviceState(boolean on) {
		SharedPreferences.Editor editor = mSpInternal.edit();
		editor.putBoolean("service_started", on);
		editor.commit();
	}

	private void loadInternalData() {

		// Missing keys fall back to zero, except the real speed, which defaults to -99.0F. Both
		// session records are loaded before the estimator because loadEstimator reads their
		// estimated velocities.
		long time = mSpInternal.getLong("last_charging_time", 0);
		int fromLevel = mSpInternal.getInt("last_charging_level_from", 0);
		int toLevel = mSpInternal.getInt("last_charging_level_to", 0);
		float speedEstimated = mSpInternal.getFloat("last_charging_speed", 0);
		float speed = mSpInternal.getFloat("last_charging_speed_real", -99.0F);
		mLastChargingInfo = new StatusTimeInfo(BatteryManager.BATTERY_STATUS_CHARGING, time, fromLevel, toLevel, speedEstimated, speed);

		time = mSpInternal.getLong("last_discharging_time", 0);
		fromLevel = mSpInternal.getInt("last_discharging_level_from", 0);
		toLevel = mSpInternal.getInt("last_discharging_level_to", 0);
		speedEstimated = mSpInternal.getFloat("last_discharging_speed", 0);
		speed = mSpInternal.getFloat("last_discharging_speed_real", -99.0F);
		mLastDischargingInfo = new StatusTimeInfo(BatteryManager.BATTERY_STATUS_DISCHARGING, time, fromLevel, toLevel, speedEstimated, speed);

		loadEstimator();
	}

	private void loadEstimator() {
		// With nothing stored, the estimator gets status unknown, both dates at the epoch, levels
		// -1 and a previous velocity of 0. For a stored charging or discharging status it inherits
		// that session's estimated velocity.
		int status = mSpInternal.getInt("est_status", BatteryManager.BATTERY_STATUS_UNKNOWN);
		Date dateFrom = new Date(mSpInternal.getLong("est_date_from", 0));
		Date dateTo = new Date(mSpInternal.getLong("est_date_to", 0));
		int levelFrom = mSpInternal.getInt("est_level_from", -1);
		int levelTo = mSpInternal.getInt("est_level_to", -1);

		float previousVelocity;
		if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
			previousVelocity = mLastDischargingInfo.getEstimatedVelocity();
		else if (status == BatteryManager.BATTERY_STATUS_CHARGING)
			previousVelocity = mLastChargingInfo.getEstimatedVelocity();
		else
			previousVelocity = 0.0F;

		mEstimator = new TimeEstimator(dateFrom, dateTo, levelFrom, levelTo, status, previousVelocity);
	}

	private void saveInternalData() {

		// Writes both session records under the keys loadInternalData reads, commits, then saves
		// the estimator in a second commit.
		SharedPreferences.Editor editor = mSpInternal.edit();

		editor.putLong("last_charging_time", mLastChargingInfo.getTime());
		editor.putInt("last_charging_level_from", mLastChargingInfo.getFromLevel());
		editor.putInt("last_charging_level_to", mLastChargingInfo.getToLevel());
		editor.putFloat("last_charging_speed", mLastChargingInfo.getEstimatedVelocity());
		editor.putFloat("last_charging_speed_real", mLastChargingInfo.getVelocity());

		editor.putLong("last_discharging_time", mLastDischargingInfo.getTime());
		editor.putInt("last_discharging_level_from", mLastDischargingInfo.getFromLevel());
		editor.putInt("last_discharging_level_to", mLastDischargingInfo.getToLevel());
		editor.putFloat("last_discharging_speed", mLastDischargingInfo.getEstimatedVelocity());
		editor.putFloat("last_discharging_speed_real", mLastDischargingInfo.getVelocity());

		editor.commit();

		saveEstimator();
	}

	private void saveEstimator() {
		SharedPreferences.Editor editor = mSpInternal.edit();
		editor.putInt("est_status", mEstimator.getStatus());
		editor.putLong("est_date_from", mEstimator.getFromDate().getTime());
		editor.putLong("est_date_to", mEstimator.getToDate().getTime());
		editor.putInt("est_level_from", mEstimator.getFromLevel());
		editor.putInt("est_level_to", mEstimator.getToLevel());
		editor.commit();
	}

	/**
	 * Closes the session the current estimator tracks, then starts a new one at this level.
	 * Elapsed time is now minus the estimator's start date; if it is not positive, no record is
	 * made and the previous one stays. A short session with a positive stored estimate keeps that
	 * estimate; otherwise the estimator's value is used. Example: a 240000 ms charge, under the
	 * 300000 ms limit, with a stored 0.5 keeps 0.5, while a two-hour discharge exceeds 3600000 ms
	 * and takes the estimator's value.
	 */
	private void pluggedStateChange(int level, int statusId) {

		StatusTimeInfo sti = null;

		Date now = new Date();

		if (mEstimator.getStatus() == BatteryManager.BATTERY_STATUS_DISCHARGING) {

			long time = now.getTime() - mEstimator.getFromDate().getTime();

			if (time > 0) {

				float speed;
				// a short discharge keeps the previous estimated speed;
				// if previous state info is invalid use current estimator values instead
				if (time > 3600000L || mLastDischargingInfo.getEstimatedVelocity() <= 0)
					speed = mEstimator.getEstimatedVelocity();
				else
					speed = mLastDischargingInfo.getEstimatedVelocity();

				sti = new StatusTimeInfo(BatteryManager.BATTERY_STATUS_DISCHARGING, time, mEstimator.getFromLevel(), level, speed, mEstimator.getVelocity());
				mLastDischargingInfo = sti;

			}

		} else if (mEstimator.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {

			long time = now.getTime() - mEstimator.getFromDate().getTime();

			if (time > 0) {

				float speed;
				// a short charge keeps the previous estimated speed;
				// if previous state info is invalid use current estimator values instead
				if (time > 300000L || mLastChargingInfo.getEstimatedVelocity() <= 0)
					speed = mEstimator.getEstimatedVelocity();
				else
					speed = mLastChargingInfo.getEstimatedVelocity();

				sti = new StatusTimeInfo(BatteryManager.BATTERY_STATUS_CHARGING, time, mEstimator.getFromLevel(), level, speed, mEstimator.getVelocity());
				mLastChargingInfo = sti;

			}

		}
		

		// The new estimator starts and ends at now with equal from and to levels, carrying the
		// estimated velocity of the matching session, which may have just been replaced above;
		// other statuses start at 0.
		if (statusId == BatteryManager.BATTERY_STATUS_CHARGING)
			mEstimator = new TimeEstimator(now, now, level, level, statusId, mLastChargingInfo.getEstimatedVelocity());
		else if (statusId == BatteryManager.BATTERY_STATUS_DISCHARGING)
			mEstimator = new TimeEstimator(now, now, level, level, statusId, mLastDischargingInfo.getEstimatedVelocity());
		else
			mEstimator = new TimeEstimator(now, now, level, level, statusId, 0.0F);

		// Committed before the broadcast is sent, so the stored session data already matches when
		// it goes out.
		saveInternalData();
		
		final Intent i = new Intent(BROADCAST_PLUGGED_STATE_CHANGED);
		i.setPackage(getPackageName());
		sendBroadcast(i);

	}

	private void registerRcv() {
		try {
			registerReceiver(mBatteryReceiver, mBatteryChangedIntentFilter);
		} catch (Exception e) {

		}
	}

	/**
	 * Exceptions are swallowed, so unregistering a receiver that is not registered, which throws
	 * IllegalArgumentException, passes silently.
	 */
	private void unregisterRcv() {
		try {
			unregisterReceiver(mBatteryReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Reloads settings, which sets mForceRedraw, then re-registers. Registering again for the
	 * sticky battery broadcast delivers the current state, so the notification is redrawn with the
	 * new settings without waiting for a battery change.
	 */
	public void refresh() {
		loadSettings();
		unregisterRcv();
		registerRcv();
	}

	/**
	 * Only registers or unregisters the receiver; no notification or widget is touched here.
	 */
	public void switchOnOff(boolean turnOn) {
		if (turnOn)
			registerRcv();
		else
			unregisterRcv();
	}

	public TimeEstimator getEstimator() {
		return mEstimator;
	}

	public StatusTimeInfo getLastChargingInfo() {
		return mLastChargingInfo;
	}

	public StatusTimeInfo getLastDischargingInfo() {
		return mLastDischargingInfo;
	}

	/**
	 * Remaining time is the estimator's end time minus the current time, clamped to 0. The
	 * estimating flag is true when estimation is not possible or still in progress. Nothing
	 * happens until a broadcast has set mLastIcon.
	 */
	public void requestWidgetSmallUpdate() {
		long time = mEstimator.getEndTime().getTime() - System.currentTimeMillis();
		if (time < 0)
			time = 0;

		if (mLastIcon != -1)
			updateWidgetsSmall(mLastLevel, time, !mEstimator.isEstimationPossible() || mEstimator.isEstimating(), mLastColorShift);

	}

	/**
	 * Same as the small update but for the big widgets, using the last level and colour shift
	 * stored by the receiver.
	 */
	public void requestWidgetBigUpdate() {
		long time = mEstimator.getEndTime().getTime() - System.currentTimeMillis();
		if (time < 0)
			time = 0;

		if (mLastIcon != -1)
			updateWidgetsBig(mLastLevel, time, !mEstimator.isEstimationPossible() || mEstimator.isEstimating(), mLastColorShift);

	}

	private void updateWidgets(int level, long timeLeft, boolean isEstimating, int colorId) {

		updateWidgetsSmall(level, timeLeft, isEstimating, colorId);
		updateWidgetsBig(level, timeLeft, isEstimating, colorId);

	}

	protected abstract void updateWidgetsSmall(int level, long timeLeft, boolean isEstimating, int colorId);

	protected abstract void updateWidgetsBig(int level, long timeLeft, boolean isEstimating, int colorId);

	protected abstract void setMainActivityIntent();

	protected abstract void initWidgetUpdaters();

	/**
	 * Subclasses implement the binder returned from onBind so clients can reach the service and
	 * its public methods.
	 */
	public abstract class LocalBinder extends Binder {

		public abstract BatteryService getService();

	}

	public class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean redraw_icon;

			Date now = new Date();

			// The locale is applied before any text is built; the single
			// BatteryReadableInformation is reused and pointed at the new intent.
			LocaleManager.changeLocale(mContext);
			BatteryReadableInformation bi = mBatteryReadableInformation;
			bi.setIntent(intent);

			int level = bi.getLevel();

			if (mMotorolaDevice && !mMotorolaPercentHackFailed)
				level = getMotorolaHackedOnePercentLevel(level);

			int statusId = bi.getStatusId();
			// A status change closes the old session before the level handling below.
			// mLastStatusId is updated only afterwards, so pluggedStateChange still sees the old
			// estimator.
			if (statusId != mLastStatusId) {
				pluggedStateChange(level, statusId);
				mLastStatusId = statusId;
			}

			boolean plugged = bi.isPlugged();

			int icon, colorShift;

			redraw_icon = false;
			// The previous icon and shift are reused when nothing changed and no redraw is forced.
			// Otherwise the charging colour wins whenever plugged. Unplugged, the low check comes
			// first, so with the defaults 15 and 30 a level of 15 is low, 16 to 30 is warning and
			// 31 is discharging.
			if (mForceRedraw == false && plugged == mLastPlugged && level == mLastLevel) {
				icon = mLastIcon;
				colorShift = mLastColorShift;
			} else {
				redraw_icon = true;

				if (plugged) {
					icon = mIconColorRes[0];
					colorShift = mColorResShift[0];
				} else {
					if (level <= mLowLevel) {
						icon = mIconColorRes[3];
						colorShift = mColorResShift[3];
					} else {
						if (level <= mWarningLevel) {
							icon = mIconColorRes[2];
							colorShift = mColorResShift[2];
						} else {
							icon = mIconColorRes[1];
							colorShift = mColorResShift[1];
						}
					}

				}
			}

			if (mDisplayNotification) {

				String mainText = level + "% " + bi.getStatusEx();

				if (redraw_icon) {

					if (mDisplayIcon) {

						// Drawable levels run from 0 to 10000, so the percentage is scaled by 100;
						// 57% becomes 5700.
						mNotification.setIcon(icon, level * 100);

						if (mNotificationIconPosition == NotificationIconPosition.NOT_MANAGED)
							mNotification.setWhen(now.getTime());

					}

					if (mNotificationIconType == NotificationIconType.ICON_STATUS_BAR) {

						// With the same icon and no forced redraw, only the level is reapplied.
						// The canvas is cleared with CLEAR first so the previous fill does not
						// show through transparent parts.
						if (icon == mLastIcon && mForceRedraw == false) {
							// just update level
							if (level != mLastLevel) {
								mLastDrawableIcon.setLevel(level * 100);

								mBitmapIconCanvas.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.CLEAR);
								mLastDrawableIcon.draw(mBitmapIconCanvas);
							}
						} else {

							// A different icon is loaded and mutated so setting its level does not
							// alter other users of the same resource, then sized to the bitmap
							// before drawing.
							mLastDrawableIcon = (LayerDrawable) context.getResources().getDrawable(icon);
							mLastDrawableIcon.mutate();
							mLastDrawableIcon.setLevel(level * 100);

							mLastDrawableIcon.setBounds(new Rect(0, 0, mBitmapIconWidth, mBitmapIconHeight));

							mBitmapIconCanvas.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.CLEAR);
							mLastDrawableIcon.draw(mBitmapIconCanvas);

						}
					} else {

						// In battery mode the redrawer paints into the same bitmap the
						// notification layout shows, given the level, plug state and force flag.
						mBatteryNotificationRedrawer.draw(mBitmapIconCanvas, level, plugged, mForceRedraw);

					}

				}

				// The estimator hears about a level only when it differs from the last one; the
				// else branch does the same, so estimates keep running while the notification is
				// hidden.
				if (level != mLastLevel) {
					mEstimator.levelChanged(now, level);
				}

				TextTools tt = new TextTools(context);
				createNotificationContentViewAndIntent(mainText, tt.getChargingStatusbarTimeLeft(mEstimator, now, bi), bi.getTemperature(), bi.getVoltage(), colorShift);
				// Reposting under id 2517, the id used in resetForegroundNotification, replaces
				// the foreground notification in place.
				startForeground(2517, mNotification.buildNotification());

			} else {
				if (level != mLastLevel)
					mEstimator.levelChanged(now, level);
			}

			// Stored even when no notification is shown, so the next broadcast compares against
			// them and the widget request methods can reuse them.
			mLastPlugged = plugged;

			mLastLevel = level;
			mLastIcon = icon;
			mLastColorShift = colorShift;

			// Widgets get the remaining time, clamped at 0, on every broadcast rather than only
			// when the level changes.
			long time = mEstimator.getEndTime().getTime() - now.getTime();
			if (time < 0)
				time = 0;

			updateWidgets(level, time, !mEstimator.isEstimationPossible() || mEstimator.isEstimating(), colorShift);

			mForceRedraw = false;
		}
	}

}
