/*
 * Estimates how fast the battery charges or drains, in percent per hour, from a start level and an
 * end level with their times. It also tracks the rate of the most recent single step. The
 * constructor or levelChanged supplies a new end point. updateIsEstimationPossible and
 * calculateVelocity then recompute the flags and rates from the shared from/to fields.
 * calculateCurrentVelocity reads the previous end point, so it must run before mTo and mToLevel
 * are overwritten. While discharging, level deltas are sign-flipped so that drain reads as a
 * positive rate.
 */
package com.lorvonix.batteryindicator;

import android.os.BatteryManager;

import java.util.Date;

//------------------------------------------------------------------------------
public class VelocityEstimator
{
	/**
	 * Start and end of the measured range; levelChanged moves the end forward while the start
	 * stays fixed.
	 */
	protected	Date			mFrom;  
	protected	Date			mTo;  
	protected	int				mFromLevel;  
	protected	int				mToLevel;  

	protected	float			mVelocity;			// [%/hour]
	/**
	 * Rate over only the last step, from the previous end point to the newest level, not over the
	 * whole range.
	 */
	protected	float			mCurrentVelocity;	// [%/hour]
	protected	boolean			mIsEstimationPossible;

	protected	int				mStatus;

	/**
	 * True when the range is too short to trust, in which case mEstimatedVelocity is held at 0.
	 */
	protected	boolean			mIsEstimating;
	protected	float			mEstimatedVelocity;
	protected	static final long MILLISECONDS_IN_HOUR = 3600000;
	//----------------------------------------------------------------------
	protected VelocityEstimator()
	{
		// constructor for subclasses
	}
	//----------------------------------------------------------------------
	public VelocityEstimator( Date from, Date to, int fromLevel, int toLevel, int status )
	{
		mFrom = from;
		mTo = to;
		mFromLevel = fromLevel;
		mToLevel = toLevel;
		mStatus = status;
		mIsEstimating = false;
		mVelocity = -99.F;

		// Must run first because calculateVelocity reads mIsEstimationPossible.
		updateIsEstimationPossible();
		calculateVelocity();
	}
	//----------------------------------------------------------------------
	public int getStatus()
	{
		return mStatus;
	}
	//----------------------------------------------------------------------
	public Date getFromDate()
	{
		return mFrom;
	}
	//----------------------------------------------------------------------
	public Date getToDate()
	{
		return mTo;
	}
	//----------------------------------------------------------------------
	public int getFromLevel()
	{
		return mFromLevel;
	}
	//----------------------------------------------------------------------
	public int getToLevel()
	{
		return mToLevel;
	}
	//----------------------------------------------------------------------
	protected void updateIsEstimationPossible()
	{
		// Only charging or discharging give a meaningful rate; any other status, or an end time
		// before the start, disables estimation.
		mIsEstimationPossible = ((mStatus == BatteryManager.BATTERY_STATUS_CHARGING) || (mStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)) &&
								(getDeltaTime() >= 0);
	}
	//----------------------------------------------------------------------
	protected void calculateVelocity()
	{
		mIsEstimating = false;
		mVelocity = 0.F;

		if( !mIsEstimationPossible )
		{
			mEstimatedVelocity = 0.F;
		}
		else
		{
			long time = getDeltaTime();	// [milliseconds]
			int distanceLevel = getDeltaLevel();

			// A zero time span leaves mVelocity at 0 instead of dividing by zero.
			if( time > 0 )
			{
				// Example: discharging from 80% to 74% over 2 hours gives a delta of 6, so 6 *
				// 3600000 / 7200000 = 3 %/hour.
				mVelocity = (float)( ((double)distanceLevel * MILLISECONDS_IN_HOUR) / time );
			}
			// A level moving against the status, such as rising while discharging, gives a
			// negative rate, which is clamped to 0.
			if( mVelocity < 0.F )
				mVelocity = 0.F;

			// By operator precedence this reads (over 5 minutes and any progress) or (at least 2
			// percent); e.g. 1% after 4 minutes keeps estimating, while 1% after 6 minutes gives a
			// rate.
			if( (time > 300000) && (distanceLevel > 0) || (distanceLevel >= 2) )		// >5 minutes or at least 2%
			{
				mEstimatedVelocity = (float)( ((double)distanceLevel * MILLISECONDS_IN_HOUR) / time );
			}
			else
			{
				mIsEstimating = true;
				mEstimatedVelocity = 0.F;
			}
		}
	}
	//----------------------------------------------------------------------
	public boolean isEstimationPossible()
	{
		return mIsEstimationPossible;
	}
	//----------------------------------------------------------------------
	public boolean isEstimating()
	{
		return mIsEstimating;
	}
	//----------------------------------------------------------------------
	public void levelChanged( Date date, int level )
	{
		updateIsEstimationPossible();
		// Runs before the end point moves, so the step is measured from the previous end level and
		// time.
		calculateCurrentVelocity( date, level );
		mTo = date;
		mToLevel = level;
		calculateVelocity();
	}
	//----------------------------------------------------------------------
	private void calculateCurrentVelocity( Date date, int level )
	{
		long deltaTime = date.getTime() - mTo.getTime();	// [milliseconds]
		mCurrentVelocity = 0.F;
		// A repeated or earlier date leaves the current rate at 0.
		if( deltaTime > 0 )
		{
			int deltaLevel = level - mToLevel;
			if( mStatus == BatteryManager.BATTERY_STATUS_DISCHARGING )
				deltaLevel = -deltaLevel;
			mCurrentVelocity = (float)( ((double)deltaLevel * MILLISECONDS_IN_HOUR) / deltaTime );
		}
	}
	//----------------------------------------------------------------------
	public float getEstimatedVelocity()
	{
		// returns possibly estimated velocity - if estimation is not possible returns 0
		return mEstimatedVelocity;
	}
	//----------------------------------------------------------------------
	public float getCurrentVelocity()
	{
		// returns velocity of the last level change only - if no time has passed returns 0
		return mCurrentVelocity;
	}
	//----------------------------------------------------------------------
	public float getVelocity()
	{
		// returns correctly calculated velocity of range value - if estimation is not possible returns 0
		return mVelocity;
	}
	//----------------------------------------------------------------------
	public long getDeltaTime()
	{
		// In milliseconds; negative if the end precedes the start.
		return mTo.getTime() - mFrom.getTime();
	}
	//----------------------------------------------------------------------
	public int getDeltaLevel()
	{
		int deltaLevel = mToLevel - mFromLevel;
		if( mStatus == BatteryManager.BATTERY_STATUS_DISCHARGING )
			deltaLevel = -deltaLevel;

		return deltaLevel;
	}
	//----------------------------------------------------------------------
}
//------------------------------------------------------------------------------
