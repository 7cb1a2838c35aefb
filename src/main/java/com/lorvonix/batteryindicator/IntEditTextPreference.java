package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * EditTextPreference whose value is stored as an int rather than a string, so it can be read
 * with SharedPreferences.getInt (e.g. the warning and low battery levels). Text that is not a
 * whole number is ignored and the previous value is kept.
 */
public class IntEditTextPreference extends EditTextPreference
{
    public IntEditTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // Digits-only keyboard; parse still checks the text and trims surrounding spaces.
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Returns the number in text, or null when text is not a whole number.
     */
    private static Integer parse(String text)
    {
        if (text == null)
            return null;
        try
        {
            // Values outside the int range also throw here and count as invalid.
            return Integer.valueOf(text.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * The default is read as an int but handed on as a string, because EditTextPreference casts
     * the default value to String.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return String.valueOf(a.getInt(index, 0));
    }

    @Override
    public void setText(String text)
    {
        Integer value = parse(text);
        // Invalid input leaves the current value unchanged.
        if (value == null)
            return;
        super.setText(String.valueOf(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue)
    {
        if (!shouldPersist())
            return defaultReturnValue;

        // A default that is not a number, e.g. null or "abc", reads as 0.
        Integer def = parse(defaultReturnValue);
        // The stored value is an int, handed to EditTextPreference as text because it works only
        // on strings.
        return String.valueOf(getPersistedInt(def != null ? def : 0));
    }

    @Override
    protected boolean persistString(String value)
    {
        Integer v = parse(value);
        // Returning false leaves storage untouched, e.g. for "12a".
        if (v == null)
            return false;
        return persistInt(v);
    }
}
