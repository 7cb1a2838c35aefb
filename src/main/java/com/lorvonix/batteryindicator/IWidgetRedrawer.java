package com.lorvonix.batteryindicator;

import android.graphics.Canvas;

/**
 * Draws the widget's battery picture at a level in one of the colours (0..9).
 */
public interface IWidgetRedrawer {
	/**
	 * An unchanged level and colour need not redraw, as in BatteryWidgetRedrawer.
	 */
	public void draw(Canvas canvas, int level, int colorId);
}
