/*
 * Turns estimator state and durations into localized display text for the battery screens and the
 * status bar. A duration is split into days, hours and minutes, either by DateTools between two
 * dates or by integer division of a millisecond count. The parts are joined from string resources
 * in a full form, a very short form using the _vs resources, and status-bar forms. Time-left texts
 * come from a TimeEstimator: unknown when no estimate is possible, a placeholder while it is still
 * estimating, and otherwise the time to its end time plus a date. Velocities are shown with at
 * most one decimal.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.os.BatteryManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class TextTools {
	
	/**
	 * Source of every string resource used here.
	 */
	protected Context mContext;
	
	public TextTools(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Time elapsed since the estimator's start date. Hours appear whenever there are days, even at
	 * zero, so 2 days, 0 hours and 5 minutes shows all three parts. With no days and no hours,
	 * only minutes are shown, and a count of exactly 1 uses the singular resource.
	 */
	public String getChargingInfoTimeFrom(VelocityEstimator estimator, Date nowTime) {
        DateTools dt = new DateTools(estimator.getFromDate());
        long days = dt.getTotalDaysToDate(nowTime);
        long hours = dt.getHoursToDate(nowTime);
        long minutes = dt.getMinutesToDate(nowTime);
        String d = "";
        String h = "";

        if (days == 1) {
            d = mContext.getString(R.string.info_1_day);
        } else if (days > 1) {
            d = String.format(mContext.getString(R.string.info_days), days);
        }
        if (hours == 1) {
            h = mContext.getString(R.string.info_1_hour);
        } else if (hours > 1 || days > 0) {
            h = String.format(mContext.getString(R.string.info_hours), hours);
        }
        String m;
        if (minutes == 1) {
            m = mContext.getString(R.string.info_1_minute);
        } else {
            m = String.format(mContext.getString(R.string.info_minutes), minutes);
        }

        String s = m;
        if (days > 0) s = d + " " + h + " " + m;
        else if (hours > 0) s = h + " " + m;
        return s;
    }

	/**
	 * Very short form of the elapsed time. The day text is always formatted but is used only when
	 * days is above 0.
	 */
	public String getChargingInfoTimeFromVShort(VelocityEstimator estimator, Date nowTime) {
        DateTools dt = new DateTools(estimator.getFromDate());
        long days = dt.getTotalDaysToDate(nowTime);
        long hours = dt.getHoursToDate(nowTime);
        long minutes = dt.getMinutesToDate(nowTime);
        String d = "";
        String h = "";

        d = String.format(mContext.getString(R.string.info_days_vs), days);

        if (hours > 0 || days > 0) h = String.format(mContext.getString(R.string.info_hours_vs), hours);
        String m = String.format(mContext.getString(R.string.info_minutes_vs), minutes);

        String s = m;
        if (days > 0) s = d + " " + h + " " + m;
        else if (hours > 0) s = h + " " + m;
        return s;
    }

    /**
     * A stored time of 0 means there is no record and yields the unknown text. Otherwise the
     * milliseconds are split: 90061000 gives 1 day, 25 % 24 = 1 hour and 1501 % 60 = 1 minute. A
     * line with the from and to levels follows.
     */
    public String getLastChargingInfo(StatusTimeInfo timeInfo) {
        String s;
        if (timeInfo.getTime() == 0) {
            s = mContext.getString(R.string.info_unknown);
        } else {
            long days = timeInfo.getTime() / 86400000;
            long hours = (timeInfo.getTime() / 3600000) % 24;
            long minutes = (timeInfo.getTime() / 60000) % 60;
            String d = "";
            String h = "";

            d = String.format(mContext.getString(R.string.info_days_vs), days);

            if (hours > 0 || days > 0) h = String.format(mContext.getString(R.string.info_hours_vs), hours);
            String m = String.format(mContext.getString(R.string.info_minutes_vs), minutes);

            String timeFormated = m;
            if (days > 0) timeFormated = d + " " + h + " " + m;
            else if (hours > 0) timeFormated = h + " " + m;

            s = timeFormated + "\n" + String.format(mContext.getString(R.string.info_from_level_to_level), timeInfo.getFromLevel(), timeInfo.getToLevel());

            float velocity = timeInfo.getVelocity();
            // A velocity of -99 is treated as absent, so the rate line is left out. Otherwise #.#
            // turns 12.34 into 12.3 and 12.0 into 12.
            if (velocity != -99)
            {
                DecimalFormat df = new DecimalFormat("#.#");
                s = s + "\n" + String.format(mContext.getString(R.string.info_percent_per_hour), df.format(velocity));
            }
        }
        return s;
    }

    /**
     * Prefixes the level with a line break only when there is a level. The rate is appended in
     * brackets only when an estimate is possible and the level has moved, that is, getDeltaLevel
     * is above 0.
     */
    public String getChargingInfoFromPercentAndVelocityInfo(TimeEstimator estimator)
    {
        String s=getChargingInfoFromPercentInfo(estimator);
        if (s.length()>0) s="\n"+s;
        if (estimator.isEstimationPossible()) {
            if (estimator.getDeltaLevel()>0) s+=" ("+getChargingDischargingVelocity(estimator)+")";
        }

        return s;
    }

    /**
     * Puts the rate on its own line only when estimating has finished, an estimate is possible,
     * and the estimate rests on measured rather than previous velocity.
     */
    public String getChargingInfoFromPercentAndVelocityInfoVShort(TimeEstimator estimator)
    {
        String s=getChargingInfoFromPercentInfo(estimator);
        if (s.length()>0) s="\n"+s;
        if (!estimator.isEstimating()) {
            if (estimator.isEstimationPossible()) {
                if (!estimator.isPreviousVelocityUsed()) s=s+"\n"+getChargingDischargingVelocity(estimator);
            }
        }

        return s;
    }

    /**
     * Gives the start level with a percent sign while charging or discharging; any other status
     * yields an empty string.
     */
    public String getChargingInfoFromPercentInfo(VelocityEstimator estimator)
    {
        String s="";

        if (estimator.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING || estimator.getStatus() == BatteryManager.BATTERY_STATUS_DISCHARGING)
        {
            s=estimator.getFromLevel()+"%";
        }

        return s;
    }

	/**
	 * Takes the rate from estimator.getVelocity and formats it with at most one decimal into the
	 * per-hour text.
	 */
	public String getChargingDischargingVelocity(VelocityEstimator estimator)
	{
		float velocity = estimator.getVelocity();
        
        DecimalFormat df = new DecimalFormat("#.#");  
        return String.format(mContext.getString(R.string.info_percent_per_hour), df.format(velocity));
	}

    public String getBatteryLevelReadable(int level)
    {
        return level+"%";
    }

	/**
	 * Counting starts from the earlier of now and the end time, so an end time already passed
	 * gives a zero duration rather than a negative one. When there are days, the minutes are
	 * dropped: 1 day, 3 hours and 20 minutes shows only days and hours.
	 */
	public String getChargingInfoTimeLeft(TimeEstimator estimator, Date nowTime)
    {
    	String s="";
        if (!estimator.isEstimationPossible()) {
            s=mContext.getString(R.string.info_time_unknown);
        }
        else
        {
	    	if (estimator.isEstimating()) {
	            s=mContext.getString(R.string.info_time_estimation);
	        }
	        else
	        {
                Date countFrom=nowTime;
                if (nowTime.getTime()>estimator.getEndTime().getTime()) countFrom=estimator.getEndTime();
                DateTools dt = new DateTools(countFrom);
	            long days = dt.getTotalDaysToDate(estimator.getEndTime());
	            long hours = dt.getHoursToDate(estimator.getEndTime());
	            long minutes = dt.getMinutesToDate(estimator.getEndTime());
	            String d = "";
	            String h = "";
	            if (days == 1) {
	                d = mContext.getString(R.string.info_1_day);
	            } else if (days > 1) {
	                d = String.format(mContext.getString(R.string.info_days), days);
	            }
	            if (hours == 1) {
	                h = mContext.getString(R.string.info_1_hour);
	            } else if (hours > 1 || days > 0) {
	                h = String.format(mContext.getString(R.string.info_hours), hours);
	            }
	            String m;
	            if (minutes == 1) {
	                m = mContext.getString(R.string.info_1_minute);
	            } else {
	                m = String.format(mContext.getString(R.string.info_minutes), minutes);
	            }

	            
	            String durationFormated = m;
	            if (days > 0) durationFormated = d + " " + h;
	            else if (hours > 0) durationFormated = h + " " + m;
	            
	            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleManager.getLocale());
	            // The date line shows the end time while it is still ahead, and otherwise the
	            // current time.
	            if (nowTime.getTime()<estimator.getEndTime().getTime())
	            {
	            	durationFormated+="\n"+df.format(estimator.getEndTime());
	            }
	            else
	            {
	            	durationFormated+="\n"+df.format(nowTime);
	            }
	    
	            s = String.format(mContext.getString(R.string.info_time_about), durationFormated);
	        }
        }
        return s;
    }

    /**
     * Follows the same steps as getChargingInfoTimeLeft, but uses the _vs resources and leaves out
     * the info_time_about wrapper.
     */
    public String getChargingInfoTimeLeftVShort(TimeEstimator estimator, Date nowTime)
    {
        String s="";
        if (!estimator.isEstimationPossible()) {
            s=mContext.getString(R.string.info_time_unknown);
        }
        else
        {
            if (estimator.isEstimating()) {
                s=mContext.getString(R.string.info_time_estimation);
            }
            else
            {
                Date countFrom=nowTime;
                if (nowTime.getTime()>estimator.getEndTime().getTime()) countFrom=estimator.getEndTime();
                DateTools dt = new DateTools(countFrom);
                long days = dt.getTotalDaysToDate(estimator.getEndTime());
                long hours = dt.getHoursToDate(estimator.getEndTime());
                long minutes = dt.getMinutesToDate(estimator.getEndTime());
                String d = "";
                String h = "";

                d = String.format(mContext.getString(R.string.info_days_vs), days);

                if (hours > 0 || days > 0) h = String.format(mContext.getString(R.string.info_hours_vs), hours);
                String m = String.format(mContext.getString(R.string.info_minutes_vs), minutes);

                String durationFormated = m;
                if (days > 0) durationFormated = d + " " + h;
                else if (hours > 0) durationFormated = h + " " + m;

                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleManager.getLocale());
                if (nowTime.getTime()<estimator.getEndTime().getTime())
                {
                    durationFormated+="\n"+df.format(estimator.getEndTime());
                }
                else
                {
                    durationFormated+="\n"+df.format(nowTime);
                }

                s = durationFormated;
            }
        }
        return s;
    }

	/**
	 * Status-bar time left: empty when no estimate is possible, with no date line, and days are
	 * formatted only from 1 upward.
	 */
	public String getChargingStatusbarTimeLeft(TimeEstimator estimator, Date nowTime, BatteryReadableInformation readableInfo)
	{
		String s="";
        if (!estimator.isEstimationPossible()) {
            s="";
        }
        else
        {
	    	if (estimator.isEstimating()) {
	            s=mContext.getString(R.string.info_time_estimation);
	        }
	        else
	        {
                Date countFrom=nowTime;
                if (nowTime.getTime()>estimator.getEndTime().getTime()) countFrom=estimator.getEndTime();
                DateTools dt = new DateTools(countFrom);
	            long days = dt.getTotalDaysToDate(estimator.getEndTime());
	            long hours = dt.getHoursToDate(estimator.getEndTime());
	            long minutes = dt.getMinutesToDate(estimator.getEndTime());
	            String d = "";
	            String h = "";

                if (days >= 1) d = String.format(mContext.getString(R.string.info_days_vs), days);
	            if (hours >= 1 || days > 0) h = String.format(mContext.getString(R.string.info_hours_vs), hours);
	            String m = String.format(mContext.getString(R.string.info_minutes_vs), minutes);
	            
	            String durationFormated = m;
	            if (days > 0) durationFormated = d + " " + h;
	            else if (hours > 0) durationFormated = h + " " + m;
	           
	            s = String.format(mContext.getString(R.string.status_bar_time_left), durationFormated);
	        }
        }
        return s;
	}

	/**
	 * Elapsed time for the status bar. The _s hour resources are used when days precede the hours,
	 * and the _s minute resources when hours is above 0; otherwise the plain ones are used. The
	 * current level is appended only once an estimate is possible and estimating has finished.
	 */
	public String getChargingStatusbarTimeFrom(VelocityEstimator estimator, Date nowTime) {	
		DateTools dt = new DateTools(estimator.getFromDate());	
		long days = dt.getTotalDaysToDate(nowTime);
		long hours = dt.getHoursToDate(nowTime);
		long minutes = dt.getMinutesToDate(nowTime);
		String d = "";
		String h = "";

		if (days == 1) {
		    d = mContext.getString(R.string.info_1_day);
		} else if (days > 1) {
		    d = String.format(mContext.getString(R.string.info_days), days);
		}
	
		if (hours == 1) {
			if (days > 0) {
				h = mContext.getString(R.string.info_1_hour_s);
			} else {
				h = mContext.getString(R.string.info_1_hour);
			}
		} else if (hours > 1 || days > 0) {
			if (days > 0) {
				h = String.format(mContext.getString(R.string.info_hours_s), hours);
			} else {
				h = String.format(mContext.getString(R.string.info_hours), hours);
			}
		}

		String m;
		if (minutes == 1) {
			if (hours > 0) {
				m = mContext.getString(R.string.info_1_minute_s);
			} else {
				m = mContext.getString(R.string.info_1_minute);
			}
		} else {
		
			if (hours > 0) {
				m = String.format(mContext.getString(R.string.info_minutes_s), minutes);
			} else {
				m = String.format(mContext.getString(R.string.info_minutes), minutes);
			}
		}

		String s = m;
		if (days > 0)
		{
			s = d + " " + h + " " + m;
		}
		else if (hours > 0)
		{
			s = h + " " + m;
		}

		if (estimator.isEstimationPossible())
		{
			if (!estimator.isEstimating())
			{
				s += ", " + getBatteryLevelReadable(estimator.getFromLevel());
			}
		}
		
		s=String.format(mContext.getString(R.string.status_bar_for), s);
		return s;
	}

    /**
     * Splits a millisecond count as getLastChargingInfo does, but minutes appear only when there
     * are no days. So 90061000 gives days and hours, 3660000 gives 1 hour and 1 minute, and
     * anything under a minute gives 0 minutes.
     */
    public String getVeryShortTimeLeft(long timeLeft)
    {
        long days = timeLeft / 86400000;
        long hours = (timeLeft / 3600000) % 24;
        long minutes = (timeLeft / 60000) % 60;
        String d = "";
        String h = "";
        String m = "";

        if (days > 0) d = String.format(mContext.getString(R.string.info_days_vs), days);
        if (hours > 0 || days > 0) h = String.format(mContext.getString(R.string.info_hours_vs), hours);
        if (days == 0) m = String.format(mContext.getString(R.string.info_minutes_vs), minutes);

        String s = m;
        if (days > 0) s = d + " " + h;
        else if (hours > 0) s = h + " " + m;
        return s;
    }
}
