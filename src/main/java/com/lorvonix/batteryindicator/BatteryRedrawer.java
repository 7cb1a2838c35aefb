/*
 * Draws a battery gauge as the layered background of a TextView. run() writes the percentage as
 * text and sizes the tube to the right-plug layer. It then swaps the four energy layers to a color
 * set chosen from the charging flag and two level thresholds in the default preferences, and
 * places, shows or hides those layers by level. State arrives only through the setters and is read
 * only in run(), so the setters must be called before it. Geometry is given for display density
 * 1.5 and scaled by density / 1.5.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

public class BatteryRedrawer implements Runnable 
{
	private static final int POS_TUBE = 0;
	private static final int POS_EN_L1 = 1;
	private static final int POS_EN_L = 2;
	private static final int POS_EN_M = 3;
	private static final int POS_EN_R = 4;
	
	private static final int TUBE_OFFSET = 47;
	private static final int RPLUG_WIDTH = 68;
	
	private static final int EN_M_R_OFFSET = 13;
	private static final int EN_R_RPLUG_OFFSET = 1; // Right from RPLUG_WIDTH
	private static final int EN_R_WIDTH = 25;	
	
	/**
	 * Indexed by the POS_ constants and rescaled in place by the constructor, e.g. at density 3.0
	 * the tube rectangle (21, 0, 373, 230) becomes (42, 0, 746, 460).
	 */
	private Rect[] mEnergyCoords =
		{new Rect(21, 0, 373, 230),
		 new Rect(31, 30, 53, 201), 
		 new Rect(29, 6, 43, 224), 
		 new Rect(43, 6, 365, 224), 
		 new Rect(33, 6, 365, 224)};	
	
	/**
	 * Offsets added to each color set's base drawable id; run() picks which one applies.
	 */
	protected int mColorLowId;
	protected int mColorWarningId;
	protected int mColorChargingId;
	protected int mColorDischargingId;
	
	protected Context mContext;
	protected Resources mResources;
	protected SharedPreferences mPreferences;
	
	protected boolean mCharging;
	
	protected String mPlugged;
	protected String mStatus;
	
	protected int mLevel;
	
	protected TextView mViewBattery;
	
	protected float mScale;

	public BatteryRedrawer(Context context, TextView viewBattery) 
	{
		mViewBattery = viewBattery;
		mContext = context;
		mResources = mContext.getResources();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mScale = mContext.getResources().getDisplayMetrics().density;
		for (Rect r : mEnergyCoords) 
		{
			r.bottom = (int) (r.bottom * (mScale / 1.5));
			r.top = (int) (r.top * (mScale / 1.5));
			r.left = (int) (r.left * (mScale / 1.5));
			r.right = (int) (r.right * (mScale / 1.5));
		}
	}
	
	public void setColorLowId(int id) { mColorLowId = id; }
	public void setColorWarningId(int id) { mColorWarningId = id; }
	public void setColorChargingId(int id) { mColorChargingId = id; }
	public void setColorDischargingId(int id) { mColorDischargingId = id; }
	public void setCharging(boolean charging) { mCharging = charging; }
	public void setPlugged(String plugged) { mPlugged = plugged; }
	public void setStatus(String status) { mStatus = status; }
	public void setLevel(int level) { mLevel = level; }
	public int getLevel() { return mLevel; }
	public void setViewBattery(TextView viewBattery) { mViewBattery = viewBattery; }
	
	@Override
	public void run() 
	{		
		mViewBattery.setText(mLevel + "%");
		
		// The background must be a LayerDrawable with BitmapDrawables at layers 0 and 2 to 6.
		// Layer 6 is the right plug, and its bounds fix the right end of the gauge.
		LayerDrawable layers = (LayerDrawable) mViewBattery.getBackground();
		
		BitmapDrawable rPlugDrawable = ((BitmapDrawable) layers.getDrawable(6));
		Rect rPlugBounds = rPlugDrawable.getBounds();
		// Energy level rectangle has range <minPos; maxPos>
		int maxPos = rPlugBounds.right - (int) ((RPLUG_WIDTH * mScale) / 1.5) 
				- (int) ((EN_R_RPLUG_OFFSET * mScale) / 1.5);
		// Level 1 maps to minPos and level 100 to maxPos. At density 1.5 with the plug ending at
		// 400, maxPos is 400 - 68 - 1 = 331 and minPos 33, so level 50 gives 33 + (int)(298 / 99.0
		// * 49) = 33 + 147 = 180.
		int minPos = mEnergyCoords[POS_EN_R].left;
		int currentPos = minPos + (int) ((maxPos - minPos) / 99.0 * (mLevel - 1));
		
		BitmapDrawable tubeDrawable = ((BitmapDrawable) layers.getDrawable(0));
		tubeDrawable.setBounds(mEnergyCoords[POS_TUBE].left, mEnergyCoords[POS_TUBE].top, 
				rPlugBounds.right - (int) ((TUBE_OFFSET * mScale) / 1.5), mEnergyCoords[POS_TUBE].bottom);
		
		// Change colors for charging mode
		// Drawable ids are consecutive per color; the color id is an offset from each base id
		if (mCharging)
		{ 	
			// Charging overrides any level. Otherwise the low threshold (default 15) is tested
			// before the warning one (default 30), so a level at or below both gets the low color.
			// Layers are replaced before the bounds and alpha below are set, because those calls
			// act on whatever drawable each layer holds at that point.
			layers.setDrawableByLayerId(layers.getId(2), 
					mResources.getDrawable(R.drawable.battery_en_empty_c00 + mColorChargingId));
			layers.setDrawableByLayerId(layers.getId(3), 
					mResources.getDrawable(R.drawable.battery_en_left_c00 + mColorChargingId));
			layers.setDrawableByLayerId(layers.getId(4), 
					mResources.getDrawable(R.drawable.battery_en_middle_c00 + mColorChargingId));
			layers.setDrawableByLayerId(layers.getId(5), 
					mResources.getDrawable(R.drawable.battery_en_right_c00 + mColorChargingId));
		}
		else if (mLevel <= mPreferences.getInt("level_low", 15))
		{
			layers.setDrawableByLayerId(layers.getId(2), 
					mResources.getDrawable(R.drawable.battery_en_empty_c00 + mColorLowId));
			layers.setDrawableByLayerId(layers.getId(3), 
					mResources.getDrawable(R.drawable.battery_en_left_c00 + mColorLowId));
			layers.setDrawableByLayerId(layers.getId(4), 
					mResources.getDrawable(R.drawable.battery_en_middle_c00 + mColorLowId));
			layers.setDrawableByLayerId(layers.getId(5), 
					mResources.getDrawable(R.drawable.battery_en_right_c00 + mColorLowId));
		}
		else if (mLevel <= mPreferences.getInt("level_warning", 30))
		{
			layers.setDrawableByLayerId(layers.getId(2), 
					mResources.getDrawable(R.drawable.battery_en_empty_c00 + mColorWarningId));
			layers.setDrawableByLayerId(layers.getId(3), 
					mResources.getDrawable(R.drawable.battery_en_left_c00 + mColorWarningId));
			layers.setDrawableByLayerId(layers.getId(4), 
					mResources.getDrawable(R.drawable.battery_en_middle_c00 + mColorWarningId));
			layers.setDrawableByLayerId(layers.getId(5), 
					mResources.getDrawable(R.drawable.battery_en_right_c00 + mColorWarningId));
		}
		else
		{
			layers.setDrawableByLayerId(layers.getId(2), 
					mResources.getDrawable(R.drawable.battery_en_empty_c00 + mColorDischargingId));
			layers.setDrawableByLayerId(layers.getId(3), 
					mResources.getDrawable(R.drawable.battery_en_left_c00 + mColorDischargingId));
			layers.setDrawableByLayerId(layers.getId(4), 
					mResources.getDrawable(R.drawable.battery_en_middle_c00 + mColorDischargingId));
			layers.setDrawableByLayerId(layers.getId(5), 
					mResources.getDrawable(R.drawable.battery_en_right_c00 + mColorDischargingId));
		}
		
		// At level 0 only the empty piece shows, in the POS_EN_L1 rectangle. At level 1 or more it
		// is hidden and the left, middle and right pieces show. A negative level, such as -1 from
		// a missing extra, hides all four.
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
			// The middle piece runs from its fixed left edge to EN_M_R_OFFSET past currentPos, so
			// it reaches under the right cap that starts at currentPos. Its bitmap repeats
			// horizontally to fill any width.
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
			// The right cap is EN_R_WIDTH wide after scaling, e.g. 25 at density 1.5, 50 at
			// density 3.0.
			enDrawable.setBounds(currentPos, mEnergyCoords[POS_EN_R].top, 
					currentPos + (int) ((EN_R_WIDTH * mScale) / 1.5), mEnergyCoords[POS_EN_R].bottom);
			enDrawable.setAlpha(255);
		} 
		else 
		{
			enDrawable.setAlpha(0);
		}		
		
		// Both invalidations are needed so the new bounds, alpha and text are redrawn.
		layers.invalidateDrawable(layers);
		mViewBattery.invalidate();
	}
}
