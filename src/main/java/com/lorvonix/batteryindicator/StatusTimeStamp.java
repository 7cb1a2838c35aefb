/*
 * Records a battery level and a state-change code at a date, with setters for each field and
 * helpers that format them for display.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class StatusTimeStamp
{
    private Date mDate;
    private int mLevel;
    private int mStateChange;

    public StatusTimeStamp(Date date, int level, int stateChange)
    {
        mDate = date;
        mLevel = level;
        mStateChange = stateChange;
    }

    public Date getDate()
    {
        return mDate;
    }

    public void setDate(Date date)
    {
        mDate = date;
    }

    public int getLevel()
    {
        return mLevel;
    }

    public void setLevel(int level)
    {
        mLevel = level;
    }

    /**
     * Uses the date format that Android's DateFormat picks for the context's locale.
     */
    public String getDateReadable(Context context)
    {
        return DateFormat.getDateFormat(context).format(mDate);
    }

    /**
     * Hours and minutes are joined without zero padding, so 9:05 prints as "9:5".
     */
    public String getTimeReadable()
    {
        return mDate.getHours() + ":" + mDate.getMinutes();
    }

    /**
     * Appends a percent sign, so a level of 42 gives "42%".
     */
    public String getLevelReadable()
    {
        return mLevel + "%";
    }

    public int getStateChange()
    {
        return mStateChange;
    }

    public void setStateChange(int stateChange)
    {
        this.mStateChange = stateChange;
    }
}
