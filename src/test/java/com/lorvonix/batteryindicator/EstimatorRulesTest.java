package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VelocityEstimator and TimeEstimator: rates in %/hour, the warm-up and the end time. */
@RunWith(RobolectricTestRunner.class)
public class EstimatorRulesTest {

	/**
	 * MIN is one minute in milliseconds. Every time is an offset from T0, so the expected end
	 * times read as minutes.
	 */
	private static final long MIN = 60000;
	private static final Date T0 = new Date(1700000000000L);

	private static Date at(long ms) {
		return new Date(T0.getTime() + ms);
	}

	@Test
	public void velocityIsPositiveInTheDirectionOfTheStatus() {
		// 80% to 77% in 30 minutes is 3% per half hour, 6 %/h. With status 3 (discharging) a
		// falling level counts as positive.
		VelocityEstimator e = new VelocityEstimator(T0, at(30 * MIN), 80, 77, 3);
		assertEquals(6f, e.getVelocity(), 0.001f);
		assertEquals(6f, e.getEstimatedVelocity(), 0.001f);
		assertFalse(e.isEstimating());

		// 77% to 71% in the last 30 minutes gives the current rate of 12 %/h. 80% to 71% over the
		// whole 60 minutes gives 9 %/h.
		e.levelChanged(at(60 * MIN), 71);
		assertEquals(12f, e.getCurrentVelocity(), 0.001f);
		assertEquals(9f, e.getVelocity(), 0.001f);

		// a level falling while charging is clamped to 0; full gives no estimate
		assertEquals(0f, new VelocityEstimator(T0, at(30 * MIN), 50, 48, 2).getVelocity(), 0f);
		VelocityEstimator full = new VelocityEstimator(T0, at(30 * MIN), 100, 100, 5);
		assertFalse(full.isEstimationPossible());
		assertEquals(0f, full.getEstimatedVelocity(), 0f);
	}

	@Test
	public void warmUpEndsAfterFiveMinutesOrTwoPercent() {
		// 1% in 2 minutes passes neither warm-up limit, so there is no estimated rate yet. 6
		// minutes, or 2%, ends the warm-up.
		VelocityEstimator e = new VelocityEstimator(T0, at(2 * MIN), 80, 79, 3);
		assertTrue(e.isEstimating());
		assertEquals(0f, e.getEstimatedVelocity(), 0f);
		assertFalse(new VelocityEstimator(T0, at(6 * MIN), 80, 79, 3).isEstimating());
		assertFalse(new VelocityEstimator(T0, at(MIN), 80, 78, 3).isEstimating());
	}

	@Test
	public void warmUpUsesThePreviousRateForTheEndTime() {
		// 79% left at 10 %/h: 7.9 hours
		TimeEstimator e = new TimeEstimator(T0, at(2 * MIN), 80, 79, 3, 10f);
		assertFalse(e.isEstimating());
		assertTrue(e.isPreviousVelocityUsed());
		assertEquals(10f, e.getEstimatedVelocity(), 0f);
		// 79% at 10 %/h is 7.9 h, 474 minutes, counted from "to" and not from "from".
		assertEquals(at(2 * MIN + 474 * MIN), e.getEndTime());

		// charging: 49% left at 20 %/h
		assertEquals(at(2 * MIN + 147 * MIN), new TimeEstimator(T0, at(2 * MIN), 50, 51, 2, 20f).getEndTime());

		// no previous rate: still estimating, the end time stays at "to"
		TimeEstimator none = new TimeEstimator(T0, at(2 * MIN), 80, 79, 3, 0f);
		assertTrue(none.isEstimating());
		assertEquals(at(2 * MIN), none.getEndTime());
	}

	@Test
	public void endTimeExtrapolatesTowardsEmptyOrFull() {
		// discharging: 5% in 10 minutes, 75% left takes 150 minutes
		TimeEstimator e = new TimeEstimator(T0, at(10 * MIN), 80, 75, 3, 10f);
		assertFalse(e.isPreviousVelocityUsed());
		// 5% in 10 minutes is 30 %/h. The 75% left takes 150 minutes after the 10-minute mark.
		assertEquals(at(160 * MIN), e.getEndTime());
		// charging: 5% in 10 minutes, 45% left takes 90 minutes
		assertEquals(at(100 * MIN), new TimeEstimator(T0, at(10 * MIN), 50, 55, 2, 0f).getEndTime());

		// a level change ends the warm-up and sets the end time
		TimeEstimator later = new TimeEstimator(T0, at(2 * MIN), 80, 79, 3, 0f);
		// These are the numbers of the test above. They arrive through levelChanged, so the
		// previous rate of 0 no longer matters.
		later.levelChanged(at(10 * MIN), 75);
		assertFalse(later.isEstimating());
		assertEquals(at(160 * MIN), later.getEndTime());
	}
}
