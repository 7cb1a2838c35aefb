/*
 * Checks which colour each redrawer picks for the energy bar from the plug state and the battery
 * level. The first pass uses the default thresholds and the second uses thresholds written to the
 * default shared preferences. Each check sets charging and level, runs the redrawer, and compares
 * the top-left pixel of background layers 2 to 5 with the drawable that the colour index selects.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The energy bar colour of the big and small battery: charging, low, warning or discharging. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedrawerColourTest {

	/**
	 * These colour indexes go to the redrawer as ids, and assertColour adds the same index to a
	 * drawable id, so each role picks its own drawable.
	 */
	private static final int CHARGING = 3, DISCHARGING = 0, WARNING = 1, LOW = 2;

	private static int pixel(Drawable d) {
		// Colours are compared by the top-left pixel only, and the cast fails if a layer is not a
		// bitmap drawable.
		return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
	}

	/** Redraws at the level and checks layers 2..5 against the drawables of the colour. */
	private static void assertColour(BatteryRedrawer r, int firstBase, boolean plugged, int level, int colour) {
		r.setCharging(plugged);
		r.setLevel(level);
		r.run();
		LayerDrawable layers = (LayerDrawable) r.mViewBattery.getBackground();
		for (int i = 0; i < 4; i++) {
			// This relies on the generated drawable ids: the four layers sit 10 ids apart and the
			// colours sit on consecutive ids, so warning (1) on layer 3 (i = 1) is firstBase + 11.
			Drawable expected = Host.app().getResources().getDrawable(firstBase + 10 * i + colour);
			assertEquals("level " + level + " layer " + (2 + i), pixel(expected), pixel(layers.getDrawable(2 + i)));
		}
	}

	private static BatteryRedrawer withColours(BatteryRedrawer r) {
		r.setColorChargingId(CHARGING);
		r.setColorDischargingId(DISCHARGING);
		r.setColorWarningId(WARNING);
		r.setColorLowId(LOW);
		return r;
	}

	@Test
	public void colourFollowsPlugAndThresholds() {
		TextView big = new TextView(Host.app());
		big.setBackgroundResource(R.drawable.battery);
		TextView small = new TextView(Host.app());
		small.setBackgroundResource(R.drawable.battery_small);
		BatteryRedrawer[] redrawers = {withColours(new BatteryRedrawer(Host.app(), big)),
				withColours(new BatterySmallRedrawer(Host.app(), small, new View(Host.app())))};
		int[] bases = {R.drawable.battery_en_empty_c00, R.drawable.small_en_empty_c00};

		for (int k = 0; k < 2; k++) {
			BatteryRedrawer r = redrawers[k];
			// Being plugged in wins over the level, so 10% still gives the charging colour.
			assertColour(r, bases[k], true, 10, CHARGING);
			// With the default bounds, 15 and under is low, 16 to 30 is warning and 31 and up is
			// discharging.
			assertColour(r, bases[k], false, 15, LOW);
			assertColour(r, bases[k], false, 16, WARNING);
			assertColour(r, bases[k], false, 30, WARNING);
			assertColour(r, bases[k], false, 31, DISCHARGING);
		}

		// the levels set in the settings
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putInt("level_low", 40).putInt("level_warning", 60).commit();
		// The same redrawers, not rebuilt, must pick up the stored levels, so low now reaches 40
		// and warning reaches 60.
		for (int k = 0; k < 2; k++) {
			assertColour(redrawers[k], bases[k], false, 40, LOW);
			assertColour(redrawers[k], bases[k], false, 60, WARNING);
			assertColour(redrawers[k], bases[k], false, 61, DISCHARGING);
		}
	}
}
