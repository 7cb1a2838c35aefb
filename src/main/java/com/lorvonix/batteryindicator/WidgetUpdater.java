/*
 * Renders the battery icon into an off-screen bitmap and pushes it, with level and time-left text,
 * to every placed instance of one widget provider. Subclasses supply the provider, drawable, icon
 * size in dp, redrawer, layout and click intent. The constructor calls these abstract methods, so
 * overrides must not rely on subclass fields, which are assigned only after it returns. The bitmap
 * and canvas are created once and redrawn on every update call.
 */
package com.lorvonix.batteryindicator;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Base widget updater class.
 */
public abstract class WidgetUpdater
{
	protected Context		mContext;
	protected ComponentName	mComponentName;
	protected AppWidgetManager mMngr;
	protected Bitmap		mBitmap;
	protected Canvas		mCanvas;
	protected IWidgetRedrawer mRedrawer;
	protected boolean 		mTextBkgDisplay;

	public WidgetUpdater( Context context )
	{
		mContext = context;
		mMngr = AppWidgetManager.getInstance( mContext );
		mComponentName = getComponentName( mContext );
		float density = mContext.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with truncation; e.g. 40 dp at density 1.5 gives 60 px.
		int bitmapIconWidth = (int)(getBatteryIconWidthDp() * density);
		int bitmapIconHeight = (int)(getBatteryIconHeightDp() * density);
		mBitmap = Bitmap.createBitmap( bitmapIconWidth, bitmapIconHeight, Bitmap.Config.ARGB_8888 );
		mCanvas = new Canvas( mBitmap );

		// The resource must be a layer list or the cast fails; its bounds match the bitmap so the
		// redrawer fills the whole image.
		LayerDrawable drawableIcon = (LayerDrawable)mContext.getResources().getDrawable( getBatteryDrawableId() );
		drawableIcon.setBounds( 0, 0, bitmapIconWidth, bitmapIconHeight );
		mRedrawer = getWidgetRedrawer( mContext, drawableIcon );
		mTextBkgDisplay = true;
	}

	protected abstract ComponentName getComponentName( Context context );
	protected abstract int getBatteryDrawableId();
	protected abstract int getBatteryIconWidthDp();
	protected abstract int getBatteryIconHeightDp();
	protected abstract IWidgetRedrawer getWidgetRedrawer( Context context, LayerDrawable drawableIcon );
	protected abstract int getWidgetLayoutId();
	protected abstract Intent getActivityIntent( Context context );

	public void update( int level, long timeLeft, int color, boolean isEstimating )
	{
		// Skips all drawing and view building when no widget of this provider is placed.
		if( mMngr.getAppWidgetIds( mComponentName ).length > 0 )
		{
			mRedrawer.draw( mCanvas, level, color );
	
			RemoteViews views = new RemoteViews( mContext.getPackageName(), getWidgetLayoutId() );
			views.setImageViewBitmap( R.id.imgBattery, mBitmap );
			Intent intentActivity = getActivityIntent( mContext );
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras on each update.
			PendingIntent pendingIntent = PendingIntent.getActivity( mContext, 0, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT );
			views.setOnClickPendingIntent( R.id.layoutWidget, pendingIntent );
	
			views.setTextViewText( R.id.textBattery, level + "%" );
	
			// While the rate is still being estimated, the time left is not shown: both the text
			// and its background are hidden.
			if( isEstimating )
			{
				views.setViewVisibility( R.id.textTimeLeftBkg, View.INVISIBLE );
				views.setTextViewText( R.id.textTimeLeft, "" );
				views.setViewVisibility( R.id.textTimeLeft, View.INVISIBLE );
			}
			else
			{
				// Background visibility follows setTextBkgDisplay, which defaults to shown.
				if( mTextBkgDisplay )
					views.setViewVisibility( R.id.textTimeLeftBkg, View.VISIBLE );
				else
					views.setViewVisibility( R.id.textTimeLeftBkg, View.INVISIBLE );

				TextTools tt = new TextTools( mContext );
				views.setTextViewText( R.id.textTimeLeft, tt.getVeryShortTimeLeft( timeLeft ) );
				views.setViewVisibility( R.id.textTimeLeft, View.VISIBLE );
			}
			
			mMngr.updateAppWidget( mComponentName, views );
		}
	}

	public void setTextBkgDisplay( boolean display )
	{
		mTextBkgDisplay = display;
	}

}
