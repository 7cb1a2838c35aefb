package com.lorvonix.batteryindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view whose background is the battery layer-list; the redrawer runs again whenever the size
 * changes, so the picture follows the layout.
 */
public class BatteryView extends TextView {

	/**
	 * Null until set; size changes before then only update the background bounds.
	 */
	private BatteryRedrawer mBatteryRedrawer;

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBatteryRedrawer(BatteryRedrawer batteryRedrawer) {
		mBatteryRedrawer = batteryRedrawer;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The layer-list takes the new size first, as drawing would, so that the layers placed by
		// the redrawer are not reset afterwards.
		getBackground().setBounds(0, 0, w, h);
		// Posted rather than run, so the redraw comes after the current layout pass.
		if (mBatteryRedrawer != null)
			post(mBatteryRedrawer);
	}
}
