package com.lorvonix.batteryindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;

/**
 * Small widget picture: the notification battery drawn in the given colour, whatever the state.
 */
public class BatteryWidgetRedrawer extends BatteryNotificationRedrawer implements IWidgetRedrawer {

	/**
	 * -1 is outside the colours 0..9, so the first draw with any of them counts as a colour
	 * change.
	 */
	private int mColorId = -1;

	public BatteryWidgetRedrawer(Context context, LayerDrawable icon) {
		super(context, icon);
	}

	@Override
	public void draw(Canvas canvas, int level, int colorId) {
		// The charging path paints with the charging colour alone, so it carries the given colour;
		// a new colour forces the redraw that an unchanged level would skip.
		boolean colorChanged = colorId != mColorId;
		mColorId = colorId;
		setColorChargingId(colorId);
		// The true argument takes the charging path, which carries the colour set just above.
		draw(canvas, level, true, colorChanged);
	}
}
