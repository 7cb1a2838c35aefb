/*
 * Robolectric tests that read battery broadcast intents through BatteryReadableInformation. They
 * check the percentage, the status and plug texts, and the temperature and voltage formats,
 * including the temperature-unit setting.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The battery broadcast's extras as numbers and texts. */
@RunWith(RobolectricTestRunner.class)
public class BatteryReadableInformationTest {

	private static BatteryReadableInformation info(Intent intent) {
		return new BatteryReadableInformation(Host.app(), intent);
	}

	@Test
	public void levelIsLevelOverScaleInPercent() {
		// Level 45 on a scale of 50 is 45 / 50 × 100 = 90%; with no scale extra the result is -1.
		assertEquals(90, info(new Intent().putExtra("level", 45).putExtra("scale", 50)).getLevel());
		assertEquals(-1, info(new Intent().putExtra("level", 45)).getLevel());
	}

	@Test
	public void notChargingReadsAsDischarging() {
		// Status 4 with no plug, which is BatteryManager's not-charging, is reported as status 3,
		// "Discharging".
		BatteryReadableInformation bi = info(Host.battery(50, 4, 0));
		assertEquals(3, bi.getStatusId());
		assertEquals("Discharging", bi.getStatus());
		assertFalse(bi.isPlugged());
		assertEquals("Charging (AC charger)", info(Host.battery(50, 2, 1)).getStatusEx());
		assertEquals("USB", info(Host.battery(50, 2, 2)).getPlugged());
	}

	@Test
	public void temperatureInCelsiusOrFahrenheitAndVoltageInVolts() {
		// Temperature comes in tenths of a degree (285 → 28.5 °C), and voltage in millivolts (4123
		// → 4.123 V).
		BatteryReadableInformation bi = info(Host.battery(50, 3, 0).putExtra("temperature", 285).putExtra("voltage", 4123));
		assertEquals("28.5 \u00b0C", bi.getTemperature());
		assertEquals("4.123 V", bi.getVoltage());
		// The same object now gives 28.5 × 9 / 5 + 32 = 83.3 °F, so the unit setting is read on
		// each call.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("temperature_units", "F").commit();
		assertEquals("83.3 \u00b0F", bi.getTemperature());
	}
}
