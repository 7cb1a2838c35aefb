/*
 * Applies the theme named in the default preferences before the activity is created. It rewrites
 * the stored name when it is an older form or matches no style, and reports when the stored theme
 * or locale no longer matches the one in use.
 */
package com.lorvonix.batteryindicator;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ThemedActivity extends LocalizedActivity {

    protected String mThemeName;
    protected TypedArray mThemeAttrs;

    /**
     * The theme must be set before super.onCreate and before obtainStyledAttributes, so views and
     * the Themes attributes resolve against the chosen theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setThemeSafe();
        mThemeAttrs = obtainStyledAttributes(R.styleable.Themes);
        super.onCreate(savedInstanceState);
    }

    protected void setThemeSafe()
    {
        String themeName =PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "AppTheme.Black");

        // Migrate old theme names that lacked the "App" prefix
        if (themeName.substring(0,5).equals("Theme"))
        {
            themeName = "App"+themeName;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("theme", themeName);
            editor.commit();
        }

        // getIdentifier returns 0 when no style has this name. That sends control to the fallback,
        // which resets the preference to AppTheme.Black.
        int themeId=getResources().getIdentifier(themeName, "style", getPackageName());

        if (themeId>0) {
            mThemeName=themeName;
            setTheme(themeId);
        }
        else
        {
            mThemeName="AppTheme.Black";
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("theme", mThemeName);
            editor.commit();
            themeId=getResources().getIdentifier(mThemeName, "style", getPackageName());
            setTheme(themeId);
        }
    }

    /**
     * True when either preference has changed since this activity applied it; the locale is
     * compared with the value kept by the base class.
     */
    @Override
    protected boolean isReloadNeeded()
    {
        return !mThemeName.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "AppTheme.Black")) || !mLocaleValue.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("locale", "auto"));
    }

}
