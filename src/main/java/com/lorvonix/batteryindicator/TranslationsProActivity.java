/*
 * Makes the showSettings click handler open PreferencesProActivity, the pro preferences screen,
 * from this translations screen.
 */
package com.lorvonix.batteryindicator;

import android.content.Intent;
import android.view.View;

public class TranslationsProActivity extends TranslationsActivity
{
	public void showSettings( View view )
	{
        Intent intent = new Intent( this, PreferencesProActivity.class );
        startActivity( intent );		
	}
}
