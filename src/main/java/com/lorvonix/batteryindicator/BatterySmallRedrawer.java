/*
 * Draws the gauge for a small battery. run() follows BatteryRedrawer's flow but uses smaller
 * geometry, the small_ color sets, and also sets an accessibility description on a separate icon
 * view. The constants, rectangles and scale redeclare the parent's names, so the overriding run()
 * reads these copies. Colors, level, status, plug text, preferences and the text view still come
 * from the parent's fields and setters.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

public class BatterySmallRedrawer extends BatteryRedrawer
{
	protected static final int POS_TUBE = 0;
	protected static final int POS_EN_L1 = 1;
	protected static final int POS_EN_L = 2;
	protected static final int POS_EN_M = 3;
	protected static final int POS_EN_R = 4;
	
	protected static final int TUBE_OFFSET = 10;
	protected static final int RPLUG_WIDTH = 18;
	
	protected static final int EN_M_R_OFFSET = 3;
	protected static final int EN_R_RPLUG_OFFSET = 0; // Right from RPLUG_WIDTH
	protected static final int EN_R_WIDTH = 6;	
	
	/**
	 * Scaled in this constructor after the parent has scaled its own array, e.g. at density 3.0
	 * (6, 0, 83, 60) becomes (12, 0, 166, 120).
	 */
	protected Rect[] mEnergyCoords =
		{new Rect(6, 0, 83, 60),
		 new Rect(9, 8, 14, 52), 
		 new Rect(8, 2, 12, 58), 
		 new Rect(12, 0, 15, 58), 
		 new Rect(8, 2, 14, 58)};
	
	protected View mViewBatteryIcon;
	/**
	 * Hides the parent's private field; both hold the display density.
	 */
	private float mScale;

	public BatterySmallRedrawer(Context context, TextView viewBattery, View viewBatteryIcon) 
	{
		super(context, viewBattery);  
		mViewBatteryIcon = viewBatteryIcon;
		mScale = mContext.getResources().getDisplayMetrics().density;
		for (Rect r : mEnergyCoords) 
		{
			r.bottom = (int) (r.bottom * (mScale / 1.5));
			r.top = (int) (r.top * (mScale / 1.5));
			r.left = (int) (r.left * (mScale / 1.5));
			r.right = (int) (r.right * (mScale / 1.5));
		}
	}
	
	@Override
	public void run() 
	{		
		mViewBattery.setText(mLevel + "%");
		
		// Uses the texts given to setPlugged and setStatus; string concatenation shows an unset
		// one as "null".
		mViewBatteryIcon.setContentDescription(mPlugged + ", " + mStatus + " " + mLevel + "%");
		
		LayerDrawable layers = (LayerDrawable) mViewBattery.getBackground();
		
		BitmapDrawable rPlugDrawable = ((BitmapDrawable) layers.getDrawable(6));
		Rect rPlugBounds = rPlugDrawable.getBounds();
		// Energy level rectangle has range <minPos; maxPos>
		int maxPos = rPlugBounds.right - (int) ((RPLUG_WIDTH * mScale) / 1.5) 
				- (int) ((EN_R_RPLUG_OFFSET * mScale) / 1.5);
		// At density 1.5 with the plug ending at 100, maxPos is 100 - 18 - 0 = 82 and minPos 8, so
		// level 50 gives 8 + (int)(74 / 99.0 * 49) = 8 + 36 = 44.
		int minPos = mEnergyCoords[POS_EN_R].left;
		int currentPos = minPos + (int) ((maxPos - minPos) / 99.0 * (mLevel - 1));
		
		BitmapDrawable tubeDrawable = ((BitmapDrawable) layers.getDrawable(0));
		tubeDrawable.setBounds(mEnergyCoords[POS_TUBE].left, mEnergyCoords[POS_TUBE].top, 
				rPlugBounds.right - (int) ((TUBE_OFFSET * mScale) / 1.5), mEnergyCoords[POS_TUBE].bottom);
		
		// Change colors for charging mode
		// Drawable ids are consecutive per color; the color id is an offset from each base id
		if (mCharging)
		{ 	
			// Selection order matches the parent: charging, then low, then warning, else
			// discharging. Replacing layers before bounds and alpha are set keeps those settings
			// on the drawables actually drawn.
			layers.setDrawableByLayerId(layers.getId(2), 
					mResources.getDrawable(R.drawable.small_en_empty_c00 + mColorChargingId));
			layers.setDrawableByLayerId(layers.getId(3), 
					mResources.getDrawable(R.drawable.small_en_left_c00 + mColorChargingId));
			layers.setDrawableByLayerId(layers.getId(4), 
					mResources.getDrawable(R.drawable.small_en_middle_c00 + mColorChargingId));
			layers.setDrawableByLayerId(layers.getId(5), 
					mResources.getDrawable(R.drawable.small_en_right_c00 + mColorChargingId));
		}
		else if (mLevel <= mPreferences.getInt("level_low", 15))
		{
			layers.setDrawableByLayerId(layers.getId(2), 
					mResources.getDrawable(R.drawable.small_en_empty_c00 + mColorLowId));
			layers.setDrawableByLayerId(layers.getId(3), 
					mResources.getDrawable(R.drawable.small_en_left_c00 + mColorLowId));
			layers.setDrawableByLayerId(layers.getId(4), 
					mResources.getDrawable(R.drawable.small_en_middle_c00 + mColorLowId));
			layers.setDrawableByLayerId(layers.getId(5), 
					mResources.getDrawable(R.drawable.small_en_right_c00 + mColorLowId));
		}
		else if (mLevel <= mPreferences.getInt("level_warning", 30))
		{
			layers.setDrawableByLayerId(layers.getId(2), 
					mResources.getDrawable(R.drawable.small_en_empty_c00 + mColorWarningId));
			layers.setDrawableByLayerId(layers.getId(3), 
					mResources.getDrawable(R.drawable.small_en_left_c00 + mColorWarningId));
			layers.setDrawableByLayerId(layers.getId(4), 
					mResources.getDrawable(R.drawable.small_en_middle_c00 + mColorWarningId));
			layers.setDrawableByLayerId(layers.getId(5), 
					mResources.getDrawable(R.drawable.small_en_right_c00 + mColorWarningId));
		}
		else
		{
			layers.setDrawableByLayerId(layers.getId(2), 
					mResources.getDrawable(R.drawable.small_en_empty_c00 + mColorDischargingId));
			layers.setDrawableByLayerId(layers.getId(3), 
					mResources.getDrawable(R.drawable.small_en_left_c00 + mColorDischargingId));
			layers.setDrawableByLayerId(layers.getId(4), 
					mResources.getDrawable(R.drawable.small_en_middle_c00 + mColorDischargingId));
			layers.setDrawableByLayerId(layers.getId(5), 
					mResources.getDrawable(R.drawable.small_en_right_c00 + mColorDischargingId));
		}
		
		// Level 0 shows only the empty piece. Level 1 or more shows the left, middle and right
		// pieces instead, and a negative level hides all four.
		BitmapDrawable enDrawable = ((BitmapDrawable) layers.getDrawable(2));
		if (mLevel == 0) 
		{
			enDrawable.setBounds(mEnergyCoords[POS_EN_L1].left, mEnergyCoords[POS_EN_L1].top, 
					mEnergyCoords[POS_EN_L1].right, mEnergyCoords[POS_EN_L1].bottom);
			enDrawable.setAlpha(255);
		} 
		else 
		{
			enDrawable.setAlpha(0);
		}
		enDrawable = ((BitmapDrawable) layers.getDrawable(3));
		if (mLevel >= 1) 
		{
			enDrawable.setBounds(mEnergyCoords[POS_EN_L].left, mEnergyCoords[POS_EN_L].top, 
					mEnergyCoords[POS_EN_L].right, mEnergyCoords[POS_EN_L].bottom);
			enDrawable.setAlpha(255);
		} 
		else 
		{
			enDrawable.setAlpha(0);
		}
		enDrawable = ((BitmapDrawable) layers.getDrawable(4));
		if (mLevel >= 1) 
		{
			// Reaches 3 scaled pixels past currentPos so the repeating middle bitmap sits under
			// the right cap, which is 6 wide at density 1.5.
			enDrawable.setBounds(mEnergyCoords[POS_EN_M].left, mEnergyCoords[POS_EN_M].top, 
					currentPos + (int) ((EN_M_R_OFFSET * mScale) / 1.5), mEnergyCoords[POS_EN_M].bottom);
			enDrawable.setAlpha(255);
		} 
		else 
		{
			enDrawable.setAlpha(0);
		}
		enDrawable.setTileModeX(Shader.TileMode.REPEAT);
		enDrawable = ((BitmapDrawable) layers.getDrawable(5));
		if (mLevel >= 1) 
		{
			enDrawable.setBounds(currentPos, mEnergyCoords[POS_EN_R].top, 
					currentPos + (int) ((EN_R_WIDTH * mScale) / 1.5), mEnergyCoords[POS_EN_R].bottom);
			enDrawable.setAlpha(255);
		} 
		else 
		{
			enDrawable.setAlpha(0);
		}		
		
		// The layer set and the text view are redrawn so the new geometry and percentage appear.
		layers.invalidateDrawable(layers);
		mViewBattery.invalidate();
	}
}
