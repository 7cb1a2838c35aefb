/*
 * Extends the velocity estimate with a predicted time at which charging reaches 100% or
 * discharging reaches 0%. While its own measurements are not yet usable, a previous velocity
 * passed in can stand in, and a positive one ends the estimating state at once. The end time is
 * computed in the constructor and again on each level change, whenever an estimate is possible.
 */
package com.lorvonix.batteryindicator;

import android.os.BatteryManager;

import java.util.Date;

public class TimeEstimator extends VelocityEstimator {

    private Date mEndTime;

    private float mPreviousVelocity;
    private boolean mIsPreviousVelocityUsed;

    public TimeEstimator(Date from, Date to, int fromLevel, int toLevel, int status, float previousVelocity) {
        mPreviousVelocity = previousVelocity;

        mEndTime = to;
        mFrom = from;
        mTo = to;
        mFromLevel = fromLevel;
        mToLevel = toLevel;
        mStatus = status;
        mIsEstimating = false;
        mIsPreviousVelocityUsed = false;

        updateIsEstimationPossible();

        calculateVelocity();
        if (mIsEstimationPossible) calculateEndTime();
    }

    /**
     * When the base class leaves the estimate pending, the previous velocity replaces the
     * estimated one and is flagged as used.
     */
    @Override
    protected void calculateVelocity()
    {
        super.calculateVelocity();

        if (mIsEstimationPossible) {
            mIsPreviousVelocityUsed = false;
            if (mIsEstimating) {
                mEstimatedVelocity = mPreviousVelocity;
                mIsPreviousVelocityUsed = true;
            }

            if (mPreviousVelocity > 0) mIsEstimating = false;
        }
    }

    /**
     * The levels left run up to 100 when charging, and down to 0 otherwise. With a previous
     * velocity in percent per hour, 40 levels at 20 gives 2 hours past mTo. Otherwise the measured
     * rate is extrapolated: 10 levels in 30 minutes with 40 left gives 120 minutes. While still
     * estimating, the end time stays at mTo.
     */
    protected void calculateEndTime() {
        mEndTime = mTo;
        if (!mIsEstimating) {
            int levelLeft;
            if (mStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                levelLeft = 100 - mToLevel;
            } else {
                levelLeft = mToLevel;
            }


            if (mIsPreviousVelocityUsed) {
                mEndTime = new Date(mTo.getTime() + (long) (levelLeft * MILLISECONDS_IN_HOUR / mPreviousVelocity));
            } else {
                int deltaLevel = getDeltaLevel();
                long deltaTime = getDeltaTime();

                mEndTime = new Date(mTo.getTime() + levelLeft * deltaTime / deltaLevel);
            }
        }
    }

    @Override
    public void levelChanged(Date to, int toLevel)
    {
        super.levelChanged(to, toLevel);
        if (mIsEstimationPossible) calculateEndTime();
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public boolean isPreviousVelocityUsed()
    {
        return mIsPreviousVelocityUsed;
    }
}
