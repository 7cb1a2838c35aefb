package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenShowsTheLevel() {
		Host.sendBattery(Host.battery(42, 3, 0));
		Host.startService();
		BatteryProActivity activity = Robolectric.buildActivity(BatteryProActivity.class).setup().get();
		Host.idle();
		assertEquals("42%", ((TextView) activity.findViewById(R.id.batteryView)).getText().toString());
	}
}
