package com.lorvonix.batteryindicator;

import java.util.Date;

/**
 * Splits the span from a start date to a later date into whole days, hours (0..23) and minutes
 * (0..59).
 */
public class DateTools {

	private Date mFrom;

	public DateTools(Date from) {
		mFrom = from;
	}

	/**
	 * Negative when to is before the start, and each part below is then negative too.
	 */
	private long getSpan(Date to) {
		return to.getTime() - mFrom.getTime();
	}

	/**
	 * Example: a span of 90,061,000 ms gives 1 day, 1 hour and 1 minute.
	 */
	public long getTotalDaysToDate(Date to) {
		return getSpan(to) / 86400000;
	}

	public long getHoursToDate(Date to) {
		return (getSpan(to) / 3600000) % 24;
	}

	public long getMinutesToDate(Date to) {
		return (getSpan(to) / 60000) % 60;
	}
}
