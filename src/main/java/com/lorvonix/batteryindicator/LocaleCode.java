/*
 * Holds a language and country pair in normalized form, with a lowercase language and an uppercase
 * country, and renders it as the resource qualifier code, such as pt-rBR. It can be built from a
 * Locale, from separate codes, or by parsing that same resource form, so parse and toLnResCode
 * round-trip.
 */
package com.lorvonix.batteryindicator;

import java.util.Locale;

//---------------------------------------------------------------------
public class LocaleCode
{
    protected String mLanguage;
    protected String mCountry;
    
    //---------------------------------------------------------------------
    public LocaleCode(Locale locale)
    {
        mLanguage = locale.getLanguage().toLowerCase();
        mCountry = locale.getCountry().toUpperCase();        
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public LocaleCode(String languageCode, String countryCode)
    {
        mLanguage = languageCode.toLowerCase();
        mCountry = countryCode.toUpperCase();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public LocaleCode(String lnCode)
    {
        this.parse(lnCode);
    }
    //---------------------------------------------------------------------
        
    //---------------------------------------------------------------------        
    public void parse(String lnCode)
    {
        // Reads fixed positions: characters 0-1 are the language and 4-5 the country, which skips
        // the -r between them. For example, pt-rBR gives pt and BR, while en, or any string of 2
        // to 5 characters, gives an empty country. The input must have at least two characters, or
        // substring throws.
        mLanguage = lnCode.substring(0, 2).toLowerCase();        
        if (lnCode.length() >= 6)
            mCountry = lnCode.substring(4, 6).toUpperCase();
        else
            mCountry = "";
    }
    //---------------------------------------------------------------------    
    
    //---------------------------------------------------------------------
    /**
     * Returns locale code for resources
     */
    public String toLnResCode()
    {
        String ret = mLanguage;
        // The country is appended only when it has at least two characters. An empty country
        // therefore yields just the language, e.g. de, while pt with BR yields pt-rBR.
        if (mCountry.length() >= 2)
            ret = ret + "-r" + mCountry;
        return ret;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------   
    public String getLanguage()
    {
        return mLanguage;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public String getCountry()
    {
        return mCountry;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    @Override
    public String toString()
    {
        return toLnResCode();
    }
    //---------------------------------------------------------------------    
}
