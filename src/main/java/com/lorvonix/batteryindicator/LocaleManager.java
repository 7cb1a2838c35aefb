/*
 * Decides the app's UI locale from the "locale" preference and applies it to a Context's
 * resources. On every call, changeLocale rebuilds the translation list from resources and resolves
 * either the system locale or the stored code to a LocaleItem. It then writes the resulting locale
 * into the resource configuration. The list, locale and language name stay in static fields for
 * the getters, which return null until changeLocale has run once.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

//---------------------------------------------------------------------
public class LocaleManager
{
    /**
     * The single instance holds no state: all data lives in the static fields and is reached
     * through static methods.
     */
    private static final LocaleManager mInstance = new LocaleManager();
    
    protected static LocaleList mLocaleList;
    protected static String mLocaleValue;
    protected static Locale mLocale;
    protected static String mLanguageName;
        
    //---------------------------------------------------------------------
    private LocaleManager()
    {
        // cannot create instance of this class
    }
    //---------------------------------------------------------------------

    //---------------------------------------------------------------------
    public static LocaleManager getInstance()
    {
        return mInstance;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public static void changeLocale(Context context)
    {
        mLocaleList = new LocaleList(context.getResources().getStringArray(R.array.listTranslations));
        
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // auto means follow the system language; any other value is taken as a resource-form code
        // such as pt-rBR.
        mLocaleValue = settings.getString("locale", "auto");
        
        LocaleCode newLocaleCode;
        
        if(mLocaleValue.equals("auto") == true)
        {                       
            // The system locale is converted to resource form and matched through LocaleList, so
            // the applied locale comes from the matched item's code, not from the system. Example:
            // system de_AT gives de-rAT; if an item coded de lists de-rAT among its additional
            // codes, the applied locale is de with no country.
            LocaleCode lnCode = new LocaleCode(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
            LocaleItem newLocaleItem = mLocaleList.getLanguageItem(lnCode.toLnResCode());
            newLocaleCode = new LocaleCode(newLocaleItem.getCode());
            mLanguageName = newLocaleItem.getName();
        }
        else
        {            
            newLocaleCode = new LocaleCode(mLocaleValue);
            // The locale is built from the stored code as it is. The name, though, comes from the
            // lookup, which can fall back to the first item when nothing matches.
            mLanguageName = mLocaleList.getLanguageItem(mLocaleValue).getName();
        }
        
        mLocale = new Locale(newLocaleCode.getLanguage(), newLocaleCode.getCountry());
        
        // Setting the configuration's locale and pushing it with updateConfiguration makes later
        // resource lookups through this context resolve in the chosen language.
        Configuration conf = res.getConfiguration();
        conf.locale = mLocale;
        res.updateConfiguration(conf, dm);
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public static LocaleList getLocaleList()
    {
        return mLocaleList;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public static Locale getLocale()
    {
        return mLocale;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public static String getLanguageName()
    {
        return mLanguageName;
    }
    //---------------------------------------------------------------------
}
