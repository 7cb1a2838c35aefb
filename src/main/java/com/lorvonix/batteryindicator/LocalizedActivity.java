/*
 * Base activity that keeps its screen in the language chosen in the "locale" preference. It
 * applies that locale on creation and whenever the options menu is built, and it remembers the
 * preference value it was created with. It restarts itself when that value has changed by the time
 * it resumes, or whenever the device configuration changes.
 */
package com.lorvonix.batteryindicator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;

//---------------------------------------------------------------------
public class LocalizedActivity extends Activity
{    
    protected String mLocaleValue;

    //---------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // isReloadNeeded later compares against the value remembered here. The locale is applied
        // before super.onCreate, so creation already runs with the chosen language set on the base
        // context.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        mLocaleValue = settings.getString("locale", "auto");        
        LocaleManager.changeLocale(getBaseContext());
        
        super.onCreate(savedInstanceState);
    }
    //---------------------------------------------------------------------
   
    //---------------------------------------------------------------------
    @Override
    protected void onResume()
    {                
        reloadWhenNeeded();
        
        super.onResume();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Always restarts, so onCreate runs again and reapplies the preferred locale over the new
        // configuration.
        reload();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Reapplies the locale each time the menu is built; returning true lets the menu be shown.
        LocaleManager.changeLocale(getBaseContext());   
        return true;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    protected void reloadWhenNeeded()
    {
        if (isReloadNeeded())
            reload();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    protected boolean isReloadNeeded()
    {  
        // True when the preference has changed since this activity was created. mLocaleValue is
        // set in onCreate, which always runs before onResume.
        return !mLocaleValue.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("locale", "auto"));
    }
    //---------------------------------------------------------------------

    //---------------------------------------------------------------------
    protected void reload()
    {
        // Restarts with the same intent by finishing and then starting again. The zero transitions
        // on both sides and FLAG_ACTIVITY_NO_ANIMATION keep the swap from animating.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    //---------------------------------------------------------------------
}
