/*
 * Shows the language window, with text naming the app and its available languages, and a button
 * handler that opens the translation page; subclasses supply showSettings.
 */
package com.lorvonix.batteryindicator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

public abstract class TranslationsActivity extends WindowActivity {
    abstract public void showSettings(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTitleResId = R.string.menu_language;
        mContentLayoutResId = R.layout.window_translations;
        mIconResId = R.drawable.ic_wnd_translations;
        super.onCreate(savedInstanceState);
        TextView textTranslationsText = (TextView)findViewById(R.id.textTranslationsText);
        textTranslationsText.setText(String.format(getString(R.string.language_change_info), getString(R.string.app_name), getLanguageList())+"\n\n"+getString(R.string.language_change_info2));
    }

    /**
     * Sorts the language items in their natural order and joins their names with commas; with no
     * items the result is an empty string.
     */
    private String getLanguageList()
    {
        StringBuilder sb = new StringBuilder();

        final LocaleItem items[] = LocaleManager.getLocaleList().getLanguageItems();
        Arrays.sort(items);

        if (items.length>0) sb.append(items[0].getName());
        for (int i=1; i<items.length;i++)
        {
            sb.append(", ");
            sb.append(items[i].getName());
        }

        return sb.toString();
    }

    public void openTranslationSystem(View v) {
        URLRedirections.goToTranslationPage(this);
    }
}
