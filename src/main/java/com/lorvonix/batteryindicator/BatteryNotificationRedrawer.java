/*
 * Redraws a layered battery icon onto the caller's canvas for a given level and charging state.
 * The LayerDrawable passed in is reused. Each draw swaps its four energy layers for drawables in
 * the color of the current state, then sets their bounds and alpha so the right edge of the bar
 * tracks the level, from its start position up to the plug layer. Coordinates are written for
 * density 1.5 and scaled by density / 1.5. A call with an unchanged level and charging state
 * returns early unless forceRedraw is set.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;

public class BatteryNotificationRedrawer {

	/*
	 * COLORES
	 */
	private int mColorLowId;
	private int mColorWarningId;
	private int mColorChargingId;
	private int mColorDischargingId;
	/**
	 * Each id is added to the ..._c00 resource ids in draw, so all four energy drawables of a
	 * color must sit at that same offset from their _c00 resources; an id that is never set stays
	 * 0.
	 */
	public void setColorLowId(int id) { mColorLowId = id; }
	public void setColorWarningId(int id) { mColorWarningId = id; }
	public void setColorChargingId(int id) { mColorChargingId = id; }
	public void setColorDischargingId(int id) { mColorDischargingId = id; }
	
	
	
	/*
	 * REDRAWING
	 */
	
	public void draw(Canvas canvas, int level, boolean charging, boolean forceRedraw) {
		
		// check if redraw required
		
		if(!forceRedraw && level == mLevel && charging == mCharging)
			return;
		
		// save new values
		
		mLevel = level;
		// These cached values drive the early return above; mLevel starts at -1, so the first call
		// always redraws.
		mCharging = charging;
		
		// get RemotePlug coordinates
		
		BitmapDrawable drawRPlug = (BitmapDrawable)mIcon.getDrawable(6);
		// Layer 6 is the plug; its right bound anchors both the right end of the tube and the
		// position of a full bar.
		Rect boundsRPlug = drawRPlug.getBounds();
		// Plug right minus its scaled width; the next statement maps levels 1..100 linearly onto
		// mEnergyCoords[POS_EN_R].left..posRPlugRight. At density 1.5 with the plug's right at
		// 100, posRPlugRight is 82, level 50 gives 8 + (int)(74 / 99.0 * 49) = 44, and level 100
		// gives 82.
		int posRPlugRight = boundsRPlug.right - (int)(RPLUG_WIDTH * mScale / 1.5)
				- (int)(EN_R_RPLUG_OFFSET * mScale / 1.5);
		
		// energy right edge position scaled by level
		
		int posERight = mEnergyCoords[POS_EN_R].left + (int)((posRPlugRight - mEnergyCoords[POS_EN_R].left)
				/ 99.0 * (mLevel - 1));
		
		BitmapDrawable drawTube = (BitmapDrawable)mIcon.getDrawable(POS_TUBE);
		// The tube keeps its scaled left, top and bottom, but its right end follows the plug,
		// stopping TUBE_OFFSET (scaled) short of the plug's right bound.
		drawTube.setBounds(mEnergyCoords[POS_TUBE].left, mEnergyCoords[POS_TUBE].top,
				boundsRPlug.right - (int)(TUBE_OFFSET * mScale / 1.5),
				mEnergyCoords[POS_TUBE].bottom);
		
		
		// update energy (layers 2..5, resource ids offset by color id)
		
		if(mCharging) {
			// charging
			mIcon.setDrawableByLayerId(mIcon.getId(2), mResources.getDrawable(
					R.drawable.small_en_empty_c00 + mColorChargingId));
			mIcon.setDrawableByLayerId(mIcon.getId(3), mResources.getDrawable(
					R.drawable.small_en_left_c00 + mColorChargingId));
			mIcon.setDrawableByLayerId(mIcon.getId(4), mResources.getDrawable(
					R.drawable.small_en_middle_c00 + mColorChargingId));
			mIcon.setDrawableByLayerId(mIcon.getId(5), mResources.getDrawable(
					R.drawable.small_en_right_c00 + mColorChargingId));
		}
		else {
			// Charging is checked first; otherwise level_low (default 15) is tested before
			// level_warning (default 30), so with the defaults 15 is low, 16..30 is warning and 31
			// and above use the discharging color.
			if(mLevel <= mPreferences.getInt("level_low", 15)) {
				// low energy
				mIcon.setDrawableByLayerId(mIcon.getId(2), mResources.getDrawable(
						R.drawable.small_en_empty_c00 + mColorLowId));
				mIcon.setDrawableByLayerId(mIcon.getId(3), mResources.getDrawable(
						R.drawable.small_en_left_c00 + mColorLowId));
				mIcon.setDrawableByLayerId(mIcon.getId(4), mResources.getDrawable(
						R.drawable.small_en_middle_c00 + mColorLowId));
				mIcon.setDrawableByLayerId(mIcon.getId(5), mResources.getDrawable(
						R.drawable.small_en_right_c00 + mColorLowId));
			}
			else if(mLevel <= mPreferences.getInt("level_warning", 30)) {
				// warning energy
				mIcon.setDrawableByLayerId(mIcon.getId(2), mResources.getDrawable(
						R.drawable.small_en_empty_c00 + mColorWarningId));
				mIcon.setDrawableByLayerId(mIcon.getId(3), mResources.getDrawable(
						R.drawable.small_en_left_c00 + mColorWarningId));
				mIcon.setDrawableByLayerId(mIcon.getId(4), mResources.getDrawable(
						R.drawable.small_en_middle_c00 + mColorWarningId));
				mIcon.setDrawableByLayerId(mIcon.getId(5), mResources.getDrawable(
						R.drawable.small_en_right_c00 + mColorWarningId));
			}
			else {
				// high energy
				mIcon.setDrawableByLayerId(mIcon.getId(2), mResources.getDrawable(
						R.drawable.small_en_empty_c00 + mColorDischargingId));
				mIcon.setDrawableByLayerId(mIcon.getId(3), mResources.getDrawable(
						R.drawable.small_en_left_c00 + mColorDischargingId));
				mIcon.setDrawableByLayerId(mIcon.getId(4), mResources.getDrawable(
						R.drawable.small_en_middle_c00 + mColorDischargingId));
				mIcon.setDrawableByLayerId(mIcon.getId(5), mResources.getDrawable(
						R.drawable.small_en_right_c00 + mColorDischargingId));
			}
		}
		
		// Layers are read back after the swaps above, so bounds and alpha apply to the new
		// drawables; mEnergyCoords indices 1..4 map to layers 2..5.
		BitmapDrawable drawEL = (BitmapDrawable)mIcon.getDrawable(2);
		// The empty-level marker shows only at level 0 and the bar pieces below only from level 1,
		// so exactly one of the two is visible.
		if(mLevel == 0) {
			// empty level
			drawEL.setBounds(mEnergyCoords[POS_EN_L1].left, mEnergyCoords[POS_EN_L1].top,
					mEnergyCoords[POS_EN_L1].right, mEnergyCoords[POS_EN_L1].bottom);
			drawEL.setAlpha(0xFF);
		}
		else {
			drawEL.setAlpha(0);
		}

		BitmapDrawable drawELBkg = (BitmapDrawable)mIcon.getDrawable(3);
		if(mLevel >= 1) {
			// left edge
			drawELBkg.setBounds(mEnergyCoords[POS_EN_L].left, mEnergyCoords[POS_EN_L].top,
					mEnergyCoords[POS_EN_L].right, mEnergyCoords[POS_EN_L].bottom);
			drawELBkg.setAlpha(0xFF);
		}
		else {
			drawELBkg.setAlpha(0);
		}
		
		// The middle slide runs from its fixed left to EN_M_R_OFFSET (scaled) past the start of
		// the right edge, so it overlaps that piece; the horizontal repeat tiles the bitmap across
		// the width instead of stretching it.
		BitmapDrawable drawEM = (BitmapDrawable)mIcon.getDrawable(4);
		if(mLevel >= 1) {
			// middle slide
			drawEM.setBounds(mEnergyCoords[POS_EN_M].left, mEnergyCoords[POS_EN_M].top,
					posERight + (int)(EN_M_R_OFFSET * mScale / 1.5),
					mEnergyCoords[POS_EN_M].bottom);
			drawEM.setAlpha(0xFF);
		}
		else {
			drawEM.setAlpha(0);
		}
		drawEM.setTileModeX(Shader.TileMode.REPEAT);
		
		// The right edge is a fixed-width piece (EN_R_WIDTH scaled) placed at posERight, so it
		// moves with the level.
		BitmapDrawable drawER = (BitmapDrawable)mIcon.getDrawable(5);
		if(mLevel >= 1) {
			// right edge
			drawER.setBounds(posERight, mEnergyCoords[POS_EN_R].top,
					posERight + (int)(EN_R_WIDTH * mScale / 1.5),
					mEnergyCoords[POS_EN_R].bottom);
			drawER.setAlpha(0xFF);
		}
		else {
			drawER.setAlpha(0);
		}
		
		// redraw notification
		
		canvas.drawColor(Color.argb(0, 0, 0, 0), PorterDuff.Mode.CLEAR);
		// The CLEAR fill above erases the canvas to transparent first, so the previous icon does
		// not show through transparent areas.
		mIcon.draw(canvas);
	}
	
	
	/*
	 * MEMBERS
	 */

	private int mLevel = -1;
	private boolean mCharging;
	
	private Resources mResources;
	private Context mContext;
	private SharedPreferences mPreferences;
	
	/**
	 * Layer indices used by draw: 0 tube, 2 empty marker, 3 left edge, 4 middle slide, 5 right
	 * edge, 6 plug; layers 2..5 are replaced by id on each redraw.
	 */
	private LayerDrawable mIcon;
	/**
	 * Display density; every coordinate and offset is multiplied by mScale / 1.5.
	 */
	private float mScale;
	/**
	 * Coordinates at density 1.5, indexed by the POS_ constants; each instance gets new Rects from
	 * this initializer, and the constructor scales them in place exactly once.
	 */
	protected Rect[] mEnergyCoords = {
			new Rect(6, 0, 83, 60),	// Tube
			new Rect(9, 8, 14, 52), // Empty level
			new Rect(8, 2, 12, 58), // Left edge
			new Rect(12, 0, 15, 58),// Middle slide
			new Rect(8, 2, 14, 58)	// Right edge
	};
	
	public BatteryNotificationRedrawer(Context context, LayerDrawable icon) {
		mIcon = icon;
		mContext = context;
		mResources = mContext.getResources();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mScale = mContext.getResources().getDisplayMetrics().density;
		// Each compound assignment truncates the product to int; at density 3.0 the factor is 2,
		// so the tube Rect(6, 0, 83, 60) becomes (12, 0, 166, 120).
		for(Rect r : mEnergyCoords) {
			r.bottom *= (mScale / 1.5);
			r.top *= (mScale / 1.5);
			r.left *= (mScale / 1.5);
			r.right *= (mScale / 1.5);
		}
	}
	
	/*
	 * CONSTANTS
	 */
	
	protected static final int POS_TUBE = 0;
	/**
	 * POS_ values index mEnergyCoords, not the layers of the icon.
	 */
	protected static final int POS_EN_L1 = 1;
	protected static final int POS_EN_L = 2;
	protected static final int POS_EN_M = 3;
	protected static final int POS_EN_R = 4;
	
	/**
	 * Offsets and widths are in density-1.5 pixels and are scaled by mScale / 1.5 where they are
	 * used.
	 */
	protected static final int TUBE_OFFSET = 10;
	protected static final int RPLUG_WIDTH = 18;
	protected static final int EN_R_RPLUG_OFFSET = 0;
	protected static final int EN_R_WIDTH = 6;
	protected static final int EN_M_R_OFFSET = 3;
}
