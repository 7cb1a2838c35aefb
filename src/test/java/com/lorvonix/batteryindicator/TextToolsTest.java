/*
 * Checks the texts built from charge estimates against a fixed start time T0, with every other
 * time given as an offset from it. The estimators take two times and two levels, and the expected
 * rates and durations below follow from those values. End times are checked with the same date
 * format and locale that clock() uses.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The duration, rate and end-time texts of the main screen and the status bar. */
@RunWith(RobolectricTestRunner.class)
public class TextToolsTest {

	/**
	 * These are the milliseconds in a minute, an hour and a day.
	 */
	private static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;
	private static final Date T0 = new Date(1700000000000L);
	private TextTools tt;

	private static Date at(long ms) {
		return new Date(T0.getTime() + ms);
	}

	/**
	 * Formats a medium date with a short time in the app's locale, the format of the end-time
	 * line.
	 */
	private static String clock(Date d) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleManager.getLocale()).format(d);
	}

	@Before
	public void setUp() {
		// The app locale is set before TextTools is built, so its texts and clock() agree.
		LocaleManager.changeLocale(Host.app());
		tt = new TextTools(Host.app());
	}

	@Test
	public void timeFromCountsDaysHoursAndMinutes() {
		VelocityEstimator e = new VelocityEstimator(T0, at(10 * MIN), 80, 75, 3);
		// Time is counted from T0, and a single minute is written in the singular.
		assertEquals("1 minute", tt.getChargingInfoTimeFrom(e, at(MIN)));
		assertEquals("2 hours 5 minutes", tt.getChargingInfoTimeFrom(e, at(2 * HOUR + 5 * MIN)));
		// When days are shown, a zero hour count still appears.
		assertEquals("1 day 0 hours 3 minutes", tt.getChargingInfoTimeFrom(e, at(DAY + 3 * MIN)));
		assertEquals("2 days 1 hour 1 minute", tt.getChargingInfoTimeFrom(e, at(2 * DAY + HOUR + MIN)));
		assertEquals("1d 0h 3m", tt.getChargingInfoTimeFromVShort(e, at(DAY + 3 * MIN)));
		// The status bar form shortens minutes to min and adds the level.
		assertEquals("for 1 hour 1 min, 80%", tt.getChargingStatusbarTimeFrom(e, at(HOUR + MIN)));
	}

	@Test
	public void levelAndRate() {
		// 5% in 10 minutes: 30 %/h, shown after the start level
		TimeEstimator e = new TimeEstimator(T0, at(10 * MIN), 80, 75, 3, 0f);
		assertEquals("\n80% (30%/h)", tt.getChargingInfoFromPercentAndVelocityInfo(e));
		assertEquals("\n80%\n30%/h", tt.getChargingInfoFromPercentAndVelocityInfoVShort(e));
		// the previous session's rate is not shown as this one's
		TimeEstimator warm = new TimeEstimator(T0, at(2 * MIN), 80, 79, 3, 10f);
		// One point in 2 minutes leaves only the level line.
		assertEquals("\n80%", tt.getChargingInfoFromPercentAndVelocityInfoVShort(warm));
		// No elapsed time and no change in level give an empty text.
		assertEquals("", tt.getChargingInfoFromPercentInfo(new VelocityEstimator(T0, T0, 100, 100, 5)));
	}

	@Test
	public void timeLeftIsUnknownEstimatingOrADurationWithTheEndTime() {
		assertEquals("Cannot be estimated", tt.getChargingInfoTimeLeft(new TimeEstimator(T0, T0, 100, 100, 5, 0f), T0));
		TimeEstimator warm = new TimeEstimator(T0, at(2 * MIN), 80, 79, 3, 0f);
		// Some change over too short a time, with no stored rate, gives the estimating text.
		assertEquals("Estimating…", tt.getChargingInfoTimeLeft(warm, at(2 * MIN)));

		// 75% left at 30 %/h: 2 h 30 min after the last reading
		TimeEstimator e = new TimeEstimator(T0, at(10 * MIN), 80, 75, 3, 0f);
		// 75 / 30 = 2.5 h = 150 min, counted from the reading at 10 minutes, so the end falls at
		// 160 minutes.
		Date end = at(160 * MIN);
		assertEquals("About 2 hours 30 minutes\n" + clock(end), tt.getChargingInfoTimeLeft(e, at(10 * MIN)));
		assertEquals("2h 30m\n" + clock(end), tt.getChargingInfoTimeLeftVShort(e, at(10 * MIN)));
		assertEquals("2h 30m left", tt.getChargingStatusbarTimeLeft(e, at(10 * MIN), null));
		// once the end has passed: zero, and the clock shows now
		assertEquals("About 0 minutes\n" + clock(at(DAY)), tt.getChargingInfoTimeLeft(e, at(DAY)));
		// a day or more leaves the minutes out
		TimeEstimator slow = new TimeEstimator(T0, at(2 * HOUR), 80, 78, 3, 0f);
		// Two points in 2 hours is 1 %/h, so 78 left takes 78 h, which is 3 days 6 hours, ending
		// at 2 + 78 = 80 h.
		assertEquals("About 3 days 6 hours\n" + clock(at(80 * HOUR)), tt.getChargingInfoTimeLeft(slow, at(2 * HOUR)));
		// At 26 h 5 min, a day or more keeps only the days and hours.
		assertEquals("1d 2h", tt.getVeryShortTimeLeft(26 * HOUR + 5 * MIN));
	}

	@Test
	public void lastPeriodShowsDurationLevelsAndRateOrUnknown() {
		assertEquals("Unknown", tt.getLastChargingInfo(new StatusTimeInfo(2, 0, 0, 0, 0, -99)));
		// The extra second is dropped and the rate is shown with one decimal, so 12.34 becomes
		// 12.3.
		assertEquals("1d 1h 1m\nFrom 20% to 80%\n12.3%/h",
				tt.getLastChargingInfo(new StatusTimeInfo(2, DAY + HOUR + MIN + 1000, 20, 80, 0, 12.34f)));
		// With -99 as the rate the rate line is left out, and the zero duration above gives
		// Unknown.
		assertEquals("1h 0m\nFrom 90% to 60%", tt.getLastChargingInfo(new StatusTimeInfo(3, HOUR, 90, 60, 0, -99)));
	}
}
