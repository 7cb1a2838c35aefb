/*
 * Loads every translation entry from an array of resource strings and answers lookups by
 * resource-form language code, such as de-rAT. Each lookup first tries an exact, case-insensitive
 * match against every item's code and additional codes. getLanguageItem and languageNeedsUpdate
 * then fall back to the first general item with the same two-letter language, and getLanguageItem
 * finally falls back to the first item. Array order therefore decides which item wins when several
 * match.
 */
package com.lorvonix.batteryindicator;

//---------------------------------------------------------------------
public class LocaleList
{
    private LocaleItem[] mItems;
    
    //---------------------------------------------------------------------
    public LocaleList(String[] initStrings)
    {
        load(initStrings);
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    private void load(String[] initStrings)
    {
        int len = initStrings.length;           
        mItems = new LocaleItem[len];
        
        for (int i = 0; i < len; i++)
            mItems[i] = new LocaleItem(initStrings[i]);
    }
    //---------------------------------------------------------------------  
    
    //---------------------------------------------------------------------
    public boolean isLanguageSupported(String lnCode)
    {
        // Unlike getLanguageItem, the retry here strips the country and looks for an exact match
        // on the bare language. So de-rAT counts as supported only if some item's code or
        // additional code is exactly de, and the general flag plays no part. A code shorter than
        // two characters that finds no exact match throws here.
        int index = findExactLanguageIndex(lnCode);
        
        if(index == -1)
            index = findExactLanguageIndex(lnCode.substring(0, 2));
        
        return index != -1 ? true : false;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    private int findExactLanguageIndex(String lnCode)
    {
        // Returns the first match in array order, and an item's own code is checked before its
        // additional codes.
        for (int i = 0; i < mItems.length; i++)
        {
            // first try building language code
            if (mItems[i].getCode().equalsIgnoreCase(lnCode))
                return i;
            
            // otherwise check additional codes
            String[] additional = mItems[i].getAdditionalCodes();
            for(int j = 0; j < additional.length; j++)
            {
                if (additional[j].equalsIgnoreCase(lnCode))
                    return i;
            }
        }
        
        return -1;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    private int findNotExactLanguageIndex(String lnCode)
    {
        // Compares only the first two characters, so every item code must be at least two
        // characters long. Only items flagged general qualify; for de-rAT, a general item coded
        // de-rDE would match.
        String s = lnCode.substring(0, 2);
        
        // search only for general locale codes
        for (int i = 0; i < mItems.length; i++)
        {
            if (mItems[i].getCode().substring(0, 2).equalsIgnoreCase(s) && mItems[i].isGeneral() == true)
                return i;
            
            String[] additional = mItems[i].getAdditionalCodes();
            for(int j = 0; j < additional.length; j ++)
            {
                // Empty additional codes, which an empty field in the resource string produces,
                // are skipped before substring could throw on them.
                if(!additional[j].equals("") && additional[j].substring(0, 2).equalsIgnoreCase(s) && mItems[i].isGeneral() == true)
                    return i;
            }
        }
            
        return -1;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public boolean languageNeedsUpdate(String lnCode)
    {
        int index = findExactLanguageIndex(lnCode);
        
        if (index == -1)
            index = findNotExactLanguageIndex(lnCode);
        
        // False when no item matches at all; otherwise the matched item's needs-update flag.
        return index != -1 && mItems[index].needsUpdate() ? true : false;        
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public LocaleItem getLanguageItem(String lnCode)
    {
        int index = findExactLanguageIndex(lnCode);
        
        if (index == -1)
            index = findNotExactLanguageIndex(lnCode);
        
        // With no match, the first item is used, so the resource array's first entry acts as the
        // fallback language. An empty array makes this line throw.
        if (index == -1)
            index = 0;
        
        return mItems[index];
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public LocaleItem[] getLanguageItems()
    {
        // clone copies only the array, so callers can reorder or sort it without affecting this
        // list, but the LocaleItem objects are shared.
        return mItems.clone();
    }
    //---------------------------------------------------------------------
    
}
