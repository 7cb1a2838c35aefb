/*
 * Parses one translation entry from a pipe-separated resource string and exposes its fields; items
 * sort by display name. The six fields, in order, are code, general flag, display name,
 * comma-separated additional codes, translator and needs-update flag. Each flag is true only when
 * its field is exactly 1.
 */
package com.lorvonix.batteryindicator;

//---------------------------------------------------------------------
public class LocaleItem implements Comparable
{
    /**
     * split takes a regular expression, so the pipe must be escaped. An unescaped | would split
     * between every character.
     */
    private static final String DELIMITER = "\\|";
    private static final String LN_CODE_DELIMITER = "\\,";
    
    private String mCode;
    private String mName;
    private String[] mAdditionalCodes;
    private String mTranslator;
    private boolean mGeneralLanguage;
    private boolean mNeedUpdate;
    
    //---------------------------------------------------------------------
    public LocaleItem(String resourceString)
    {
        this.parse(resourceString);
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    private void parse(String resourceString)
    {
        // Each string must yield at least six parts, or the indexing below throws
        // ArrayIndexOutOfBoundsException. split drops trailing empty strings, so the last field
        // must be non-empty. For example, de|1|German|de-rAT,de-rCH|X|0 gives code de, general
        // true, two additional codes and no update needed.
        String[] parts = resourceString.split(LocaleItem.DELIMITER);
        
        mCode = parts[0];
        mGeneralLanguage = parts[1].equals("1");
        mName = parts[2];
        // An empty additional-codes field splits into one empty string, not an empty array. That
        // is why LocaleList's loose search skips empty entries.
        mAdditionalCodes = parts[3].split(LocaleItem.LN_CODE_DELIMITER);
        mTranslator =parts[4];
        mNeedUpdate = parts[5].equals("1");
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public String getCode()
    {
        return mCode;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public boolean isGeneral()
    {
        return mGeneralLanguage;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public String getName()
    {
        return mName;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public String getTranslator()
    {
        return mTranslator;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public String[] getAdditionalCodes()
    {
        return mAdditionalCodes;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public boolean needsUpdate()
    {
        return mNeedUpdate;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public int compareTo(Object another)
    {
        // Orders by display name with String.compareTo, which is case-sensitive. Passing anything
        // other than a LocaleItem throws ClassCastException.
        return this.mName.compareTo(((LocaleItem)another).getName());
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    @Override
    public String toString()
    {
        // The flags are written as true or false here, not in the 1 or 0 form that parse reads.
        String ret = mCode + "|" + mGeneralLanguage + "|" + mName + "|";
        
        for (int i = 0; i < mAdditionalCodes.length; i++)
        {
            ret += mAdditionalCodes[i];
            if(i < mAdditionalCodes.length -1)
                ret += ",";
        }
        
        ret += "|" + mTranslator + "|" + mNeedUpdate;
        
        return ret; 
    }
    //---------------------------------------------------------------------    
}
