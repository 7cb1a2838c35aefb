/*
 * Pro variant of the battery service that exposes itself to clients in the same process through
 * LocalBinder and sends widget updates to the Pro small and big updaters. The update methods use
 * the updaters that initWidgetUpdaters creates, so it must run before either update is requested.
 * Each update first applies the current text background setting, then passes the level, time left,
 * color id and estimating flag.
 */
package com.lorvonix.batteryindicator;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BatteryProService extends BatteryService {

	/*
	 * SERVICES
	 */
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same LocalBinder instance.
		return mBinder;
	}
	
	/*
	 * OVERRIDES
	 */

	@Override
	protected void setMainActivityIntent() {
		mMainActivity = new Intent(mContext, BatteryProActivityWelcome.class);
	}
	
	@Override
	protected void initWidgetUpdaters() {
		mWidgetUpdater = new ProWidgetUpdater(getApplicationContext());
		mWidgetBigUpdater = new ProWidgetBigUpdater(getApplicationContext());
	}
	
	@Override
	protected void updateWidgetsSmall(int level, long timeLeft, boolean isEstimating, int colorId) {
		// update small
		mWidgetUpdater.setTextBkgDisplay(mWidgetTextBkgVisibility);
		mWidgetUpdater.update(level, timeLeft, colorId, isEstimating);
	}
	
	@Override
	protected void updateWidgetsBig(int level, long timeLeft, boolean isEstimating, int colorId) {
		// update big
		mWidgetBigUpdater.setTextBkgDisplay(mWidgetTextBkgVisibility);
		mWidgetBigUpdater.update(level, timeLeft, colorId, isEstimating);
	}

	/*
	 * SERVICES
	 */

    public class LocalBinder extends Binder {
    	public BatteryProService getService() {
            return BatteryProService.this;
        }
    }	
	
    private final IBinder mBinder = new LocalBinder();
    
    protected ProWidgetUpdater mWidgetUpdater;
    protected ProWidgetBigUpdater mWidgetBigUpdater;
}
