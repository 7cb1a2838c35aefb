/*
 * Holds one charge or discharge summary: status, time, start and end level, and both an estimated
 * and a measured velocity. The constructor sets every field and only getters follow, so an
 * instance cannot change after it is built.
 */
package com.lorvonix.batteryindicator;

public class StatusTimeInfo
{
    private int mStatus;
    private long mTime;
    private int mFromLevel;
    private int mToLevel;
    private float mEstimatedVelocity;
    private float mVelocity;

    public StatusTimeInfo(int status, long time, int fromLevel, int toLevel,
                          float estVelocity, float velocity)
    {
        mStatus = status;
        mTime = time;
        mFromLevel = fromLevel;
        mToLevel = toLevel;
        mEstimatedVelocity = estVelocity;
        mVelocity = velocity;
    }

    public long getTime()
    {
        return mTime;
    }

    public int getFromLevel()
    {
        return mFromLevel;
    }

    public int getToLevel()
    {
        return mToLevel;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public float getEstimatedVelocity()
    {
        return mEstimatedVelocity;
    }

    public float getVelocity()
    {
        return mVelocity;
    }
}
