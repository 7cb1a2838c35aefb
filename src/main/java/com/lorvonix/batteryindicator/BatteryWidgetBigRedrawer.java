package com.lorvonix.batteryindicator;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;

/**
 * Big widget picture: twice the small one, so the energy rectangles are doubled.
 */
public class BatteryWidgetBigRedrawer extends BatteryWidgetRedrawer {

	public BatteryWidgetBigRedrawer(Context context, LayerDrawable icon) {
		super(context, icon);
		// Scales the inherited rectangles in place, e.g. (2,3,10,20) becomes (4,6,20,40).
		for (Rect r : mEnergyCoords) {
			r.set(r.left * 2, r.top * 2, r.right * 2, r.bottom * 2);
		}
	}
}
