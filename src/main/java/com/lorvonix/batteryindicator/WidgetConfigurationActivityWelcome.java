/*
 * Welcome screen shown before widget configuration: accepting hands the widget id back to the host
 * as a successful result, and refusing stops BatteryProService.
 */
package com.lorvonix.batteryindicator;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.lorvonix.tools.ui.WelcomeActivity;

/**
 * Welcome activity for {@link WidgetConfigurationActivity}.
 */
public class WidgetConfigurationActivityWelcome extends WelcomeActivity
{
	@Override
	protected boolean onAccepted()
	{
		Bundle extras = getIntent().getExtras();
		if( extras != null )
		{
			// Falls back to INVALID_APPWIDGET_ID when the launching intent has extras but no id;
			// with no extras at all, no result is set.
			int appWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
			Intent resultValue = new Intent();
			resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
			setResult( RESULT_OK, resultValue );
		}

		return true;
	}

	@Override
	protected void onRefused()
	{
		Intent intent = new Intent( this, BatteryProService.class );
		stopService( intent );
	}
}
