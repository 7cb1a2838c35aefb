/*
 * Builds the app's settings screen as an abstract base class that leaves the battery-service hooks
 * to subclasses. It loads the preference XML and inserts a code-built language list first in the
 * general category. Each list preference's summary shows its chosen entry. Every change arrives
 * through one listener, which refreshes the service for the keys listed in
 * REFRESH_SERVICE_WHEN_KEYS and restarts the activity when the language changes. onCreate applies
 * the locale before anything reads strings, then calls setServiceIntent before bindBatteryService;
 * onDestroy undoes the listener registration and the binding.
 */
package com.lorvonix.batteryindicator;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public abstract class PreferencesActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener
{

    //KEYS
    public static final String KEY_CAT_GENERAL =
            "cat_general";
    public static final String KEY_LIST_THEME =
            "theme";
    public static final String KEY_LIST_LOCALE =
            "locale";
    public static final String KEY_LIST_TEMPERATURE_UNITS =
            "temperature_units";
    public static final String KEY_LIST_NOTIFICATION_ICON_POSITION =
            "notification_icon_position";
    public static final String KEY_LIST_NOTIFICATION_ICON_TYPE =
            "notification_icon_type";
    public static final String KEY_BOOL_NOTIFICATION_DISPLAY =
            "notification_display";
    public static final String KEY_BOOL_NOTIFICATION_DISPLAY_ICON =
            "notification_display_icon";
    public static final String KEY_LIST_NOTIFICATION_INFO_ICON_TYPE =
            "notification_info_icon_type";
    public static final String KEY_BOOL_WIDGET_TEXT_BKG_DISPLAY =
            "widget_text_bkg_display";
    public static final String KEY_INT_LEVEL_WARNING =
            "level_warning";
    public static final String KEY_INT_LEVEL_LOW =
            "level_low";
    public static final String KEY_LIST_COLOR_CHARGING =
            "color_charging";
    public static final String KEY_LIST_COLOR_DISCHARGING =
            "color_discharging";
    public static final String KEY_LIST_COLOR_WARNING =
            "color_warning";
    public static final String KEY_LIST_COLOR_LOW =
            "color_low";
    public static final String KEY_PREF_INTERNAL_FIRST_RUN_DATE =
            "first_run_time"; //date, default 0
    public static final String KEY_PREF_INTERNAL_TRANSL_ASK_LAST_DATE
            = "transl_ask_last_time"; //date, default 0
    public static final String KEY_PREF_INTERNAL_NEVER_TRANSL_ASK =
            "never_transl_ask"; //bool, default 0
    public static final String KEY_PREF_INTERNAL_TRANSL_UPDATE_ASK_LAST_DATE
            = "transl_update_ask_last_time"; //date, default 0
    public static final String KEY_PREF_INTERNAL_NEVER_TRANSL_UPDATE_ASK =
            "never_transl_update_ask"; //bool, default 0
    public static final String KEY_PREF_INTERNAL_RATE_ASK_LAST_DATE =
            "rate_ask_last_time"; //date, default 0
    public static final String KEY_PREF_INTERNAL_NEVER_RATE_ASK =
            "never_rate"; //bool, default 0;
    public static final String KEY_PREF_INTERNAL_MIRROR_ASK_LAST_DATE =
            "mirror_ask_last_time"; //date, default 0
    public static final String KEY_PREF_INTERNAL_NEVER_MIRROR_ASK =
            "never_mirror_ask"; //bool, default 0;
    public static final String KEY_PREF_INTERNAL_MYJUMP_ASK_LAST_DATE =
            "myjump_ask_last_time"; //date, default 0
    public static final String KEY_PREF_INTERNAL_NEVER_MYJUMP_ASK =
            "never_myjump_ask"; //bool, default 0;
    public static final String KEY_PREF_INTERNAL_PANEL_EXPANDED =
            "panel_expanded"; //bool, default 1
    public static final String KEY_PREF_INTERNAL_ESTIMATOR_STATUS =
            "est_status"; //int, default 1
    public static final String KEY_PREF_INTERNAL_ESTIMATOR_LEVEL_FROM =
            "est_level_from"; //int, default -1
    public static final String KEY_PREF_INTERNAL_ESTIMATOR_DATE_FROM =
            "est_date_from"; //date, default 0
    public static final String KEY_PREF_INTERNAL_ESTIMATOR_LEVEL_TO =
            "est_level_to"; //int, default -1
    public static final String KEY_PREF_INTERNAL_ESTIMATOR_DATE_TO =
            "est_date_to"; //date, default 0
    public static final String KEY_PREF_INTERNAL_LAST_CHARGING_LEVEL_FROM =
            "last_charging_level_from"; //int, default 0
    public static final String KEY_PREF_INTERNAL_LAST_CHARGING_LEVEL_TO =
            "last_charging_level_to"; //int, default 0
    public static final String KEY_PREF_INTERNAL_LAST_DISCHARGING_LEVEL_FROM =
            "last_discharging_level_from"; //int, default 0
    public static final String KEY_PREF_INTERNAL_LAST_DISCHARGING_LEVEL_TO =
            "last_discharging_level_to"; //int, default 0
    public static final String KEY_PREF_INTERNAL_LAST_CHARGING_TIME =
            "last_charging_time"; //long, default 0
    public static final String KEY_PREF_INTERNAL_LAST_CHARGING_SPEED =
            "last_charging_speed_real"; //float, default -99
    public static final String KEY_PREF_INTERNAL_LAST_CHARGING_EST_SPEED =
            "last_charging_speed"; //float, default 0
    public static final String KEY_PREF_INTERNAL_LAST_DISCHARGING_TIME =
            "last_discharging_time"; //long, default 0
    public static final String KEY_PREF_INTERNAL_LAST_DISCHARGING_SPEED =
            "last_discharging_speed_real"; //float, default -99
    public static final String KEY_PREF_INTERNAL_LAST_DISCHARGING_EST_SPEED =
            "last_discharging_speed"; //float, default 0
    public static final String KEY_PREF_INTERNAL_SERVICE_ON =
            "service_started"; //bool, default 1
    public static final String KEY_PREF_INTERNAL_SERVICE_STOP_DATE =
            "service_stop_date"; //date, default 0
    public static final String KEY_PREF_INTERNAL_MOTO_MODE =
            "moto_mode"; //bool, default 0
    public static final String KEY_PREF_INTERNAL_MOTO_HACK_FAILED =
            "moto_hack_failed"; //bool, default 0
    public static final String KEY_PREF_INTERNAL_COMPASS_ASK_LAST_DATE
            = "compass_ask_last_time"; //date, default 0
    public static final String KEY_PREF_INTERNAL_NEVER_COMPASS_ASK =
            "never_compass_ask"; //bool, default 0
    public static final String KEY_STRING_ACRA_USER_EMAIL =
            "acra.user.email"; //string, default null

    //DEFAULT VALUES
    public static final String DEF_LIST_THEME =
            "AppTheme.Black";
    public static final String DEF_LIST_LOCALE =
            "auto";
    public static final String DEF_LIST_TEMPERATURE_UNITS =
            "C";
    public static final String DEF_LIST_NOTIFICATION_ICON_POSITION =
            "right";
    public static final String DEF_LIST_NOTIFICATION_ICON_TYPE =
            "filllevelpercentage";
    public static final boolean DEF_BOOL_NOTIFICATION_DISPLAY =
            true;
    public static final boolean DEF_BOOL_NOTIFICATION_DISPLAY_ICON =
            true;
    public static final String DEF_LIST_NOTIFICATION_INFO_ICON_TYPE =
            "battery";
    public static final boolean DEF_BOOL_WIDGET_TEXT_BKG_DISPLAY =
            true;
    /**
     * Warning threshold defaults above the low threshold (30 against 15), so a falling level
     * reaches warning before low.
     */
    public static final int DEF_INT_LEVEL_WARNING =
            30;
    public static final int DEF_INT_LEVEL_LOW =
            15;
    /**
     * Color choices are stored as strings because ListPreference persists its selected entry value
     * as a String.
     */
    public static final String DEF_LIST_COLOR_CHARGING =
            "3";
    public static final String DEF_LIST_COLOR_DISCHARGING =
            "0";
    public static final String DEF_LIST_COLOR_WARNING =
            "1";
    public static final String DEF_LIST_COLOR_LOW =
            "2";
    public static final long DEF_PREF_INTERNAL_FIRST_RUN_DATE =
            0;
    public static final long DEF_PREF_INTERNAL_TRANSL_ASK_LAST_DATE
            = 0;
    public static final boolean DEF_PREF_INTERNAL_NEVER_TRANSL_ASK =
            false;
    public static final long DEF_PREF_INTERNAL_TRANSL_UPDATE_ASK_LAST_DATE
            = 0;
    public static final boolean DEF_PREF_INTERNAL_NEVER_TRANSL_UPDATE_ASK =
            false;
    public static final long DEF_PREF_INTERNAL_RATE_ASK_LAST_DATE =
            0;
    public static final boolean DEF_PREF_INTERNAL_NEVER_RATE_ASK =
            false;
    public static final long DEF_PREF_INTERNAL_MIRROR_ASK_LAST_DATE =
            0;
    public static final boolean DEF_PREF_INTERNAL_NEVER_MIRROR_ASK =
            false;
    public static final long DEF_PREF_INTERNAL_MYJUMP_ASK_LAST_DATE =
            0;
    public static final boolean DEF_PREF_INTERNAL_NEVER_MYJUMP_ASK =
            false;
    public static final boolean DEF_PREF_INTERNAL_PANEL_EXPANDED =
            true;
    public static final int DEF_PREF_INTERNAL_ESTIMATOR_STATUS =
            1;
    public static final int DEF_PREF_INTERNAL_ESTIMATOR_LEVEL_FROM =
            -1;
    public static final long DEF_PREF_INTERNAL_ESTIMATOR_DATE_FROM =
            0;
    public static final int DEF_PREF_INTERNAL_ESTIMATOR_LEVEL_TO =
            -1;
    public static final long DEF_PREF_INTERNAL_ESTIMATOR_DATE_TO =
            0;
    public static final int DEF_PREF_INTERNAL_LAST_CHARGING_LEVEL_FROM =
            0;
    public static final int DEF_PREF_INTERNAL_LAST_CHARGING_LEVEL_TO =
            0;
    public static final int DEF_PREF_INTERNAL_LAST_DISCHARGING_LEVEL_FROM =
            0;
    public static final int DEF_PREF_INTERNAL_LAST_DISCHARGING_LEVEL_TO =
            0;
    public static final long DEF_PREF_INTERNAL_LAST_CHARGING_TIME =
            0;
    public static final float DEF_PREF_INTERNAL_LAST_CHARGING_SPEED =
            -99;
    public static final float DEF_PREF_INTERNAL_LAST_CHARGING_EST_SPEED =
            0;
    public static final long DEF_PREF_INTERNAL_LAST_DISCHARGING_TIME =
            0;
    public static final float DEF_PREF_INTERNAL_LAST_DISCHARGING_SPEED =
            -99;
    public static final float DEF_PREF_INTERNAL_LAST_DISCHARGING_EST_SPEED =
            0;
    public static final boolean DEF_PREF_INTERNAL_SERVICE_ON =
            true;
    public static final long DEF_PREF_INTERNAL_SERVICE_STOP_DATE =
            0;
    public static final boolean DEF_PREF_INTERNAL_MOTO_MODE =
            false;
    public static final boolean DEF_PREF_INTERNAL_MOTO_HACK_FAILED =
            false;
    public static final long DEF_PREF_INTERNAL_COMPASS_ASK_LAST_DATE
            = 0;
    public static final boolean DEF_PREF_INTERNAL_NEVER_COMPASS_ASK =
            false;
    /**
     * Null default, so readers of this key get null until a value is stored.
     */
    public static final String DEF_STRING_ACRA_USER_EMAIL =
            null;

    //VARIABLES
    protected Intent mServiceIntent;
    private SharedPreferences mSharedPrefs;
    /**
     * Keys whose ListPreference summary is kept equal to the selected entry; the locale list is
     * left out because setLocalePreferenceSummary builds its own summary.
     */
    private String mListPreferencesKeys[] =
            {
                    KEY_LIST_THEME,
                    KEY_LIST_TEMPERATURE_UNITS,
                    KEY_LIST_NOTIFICATION_ICON_POSITION,
                    KEY_LIST_NOTIFICATION_ICON_TYPE,
                    KEY_LIST_NOTIFICATION_INFO_ICON_TYPE,
                    KEY_LIST_COLOR_CHARGING,
                    KEY_LIST_COLOR_DISCHARGING,
                    KEY_LIST_COLOR_WARNING,
                    KEY_LIST_COLOR_LOW
            };
    /**
     * Holds only the preferences from mListPreferencesKeys that the XML actually defines, so
     * updateListPreferenceSummary never meets a null.
     */
    private ArrayList<ListPreference> mListPreferences;
    /**
     * Any change to one of these keys ends in a single refreshService call.
     */
    private static final String REFRESH_SERVICE_WHEN_KEYS[] =
            {
                    KEY_LIST_LOCALE,
                    KEY_BOOL_NOTIFICATION_DISPLAY,
                    KEY_BOOL_NOTIFICATION_DISPLAY_ICON,
                    KEY_LIST_NOTIFICATION_ICON_POSITION,
                    KEY_LIST_NOTIFICATION_ICON_TYPE,
                    KEY_LIST_NOTIFICATION_INFO_ICON_TYPE,
                    KEY_LIST_TEMPERATURE_UNITS,
                    KEY_INT_LEVEL_WARNING,
                    KEY_INT_LEVEL_LOW,
                    KEY_LIST_COLOR_CHARGING,
                    KEY_LIST_COLOR_DISCHARGING,
                    KEY_LIST_COLOR_WARNING,
                    KEY_LIST_COLOR_LOW,
                    KEY_BOOL_WIDGET_TEXT_BKG_DISPLAY
            };
    /**
     * Created in code by addLocalePreference rather than in the preference XML, because its
     * entries come from LocaleManager at run time.
     */
    protected ListPreference mLocalePreference;

    //ABSTRACT METHODS
    protected abstract void setServiceIntent();
    protected abstract void bindBatteryService();
    protected abstract void unbindBatteryService();
    protected abstract boolean isServiceRunning();
    /**
     * Called when a key in REFRESH_SERVICE_WHEN_KEYS or the locale changes.
     */
    protected abstract void refreshService();

    //ANDROID METHODS
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before setTitle and super.onCreate so every getString below resolves in the saved
        // language.
        LocaleManager.changeLocale(getBaseContext());

        setTitle(getString(R.string.settings_name));

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // Must follow addPreferencesFromResource, because it looks up the general category that
        // the XML defines.
        addLocalePreference();

        //set list preferences
        mListPreferences = new ArrayList<ListPreference>();

        //listen to preferences change, for setting ListPrefs summaries
        mSharedPrefs = getPreferenceManager().getSharedPreferences();
        // Registered for the lifetime of the activity; onDestroy removes it.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);

        //update all listprefsSummaries
        for(String prefKey : mListPreferencesKeys)
        {
            ListPreference pref =
                    (ListPreference) getPreferenceManager().
                            findPreference(prefKey);
            // Keys with no matching preference are skipped, so a missing XML entry just means no
            // summary upkeep.
            if(pref != null)
            {
                mListPreferences.add(pref);
                updateListPreferenceSummary(prefKey);
            }
        }

        //drop the last icon type in versions < 11
        if(Build.VERSION.SDK_INT < 11)
        {
            ListPreference pref =
                    (ListPreference) getPreferenceManager().
                            findPreference(KEY_LIST_NOTIFICATION_ICON_TYPE);
            if (pref != null)
            {
                CharSequence[] entries = pref.getEntries();
                // Relies on the list having at least one entry, since an empty list would give a
                // negative array size and throw.
                CharSequence[] newEntries = new CharSequence[entries.length - 1];
                int i;
                for (i = 0; i < newEntries.length; i++)
                {
                    newEntries[i] = entries[i];
                }
                pref.setEntries(newEntries);

                CharSequence[] values = pref.getEntryValues();
                CharSequence[] newValues = new CharSequence[values.length - 1];
                for (i = 0; i < newValues.length; i++)
                {
                    newValues[i] = values[i];
                }
                pref.setEntryValues(newValues);

                // The summary is recomputed because the entry arrays it reads were just replaced.
                updateListPreferenceSummary(KEY_LIST_NOTIFICATION_ICON_TYPE);
            }
        }


        setServiceIntent();
        bindBatteryService();
    }

    /**
     * Restarts the activity so the preference screen is rebuilt under the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        reload();
    }

    /**
     * Builds the language list with "auto" first and the translations after it, sorted by
     * LocaleItem's natural order; with three translations this gives four entries, indexes 1 to 3
     * holding the sorted items.
     */
    protected void addLocalePreference()
    {
        mLocalePreference = new ListPreference(this);
        mLocalePreference.setTitle(R.string.pref_language);
        mLocalePreference.setDialogTitle(R.string.pref_language);
        mLocalePreference.setKey(PreferencesActivity.KEY_LIST_LOCALE);
        mLocalePreference.setDefaultValue(DEF_LIST_LOCALE);
        mLocalePreference.setOrder(0);

        LocaleItem[] translatedItems = LocaleManager.getLocaleList().getLanguageItems();
        Arrays.sort(translatedItems);

        CharSequence[] entries = new CharSequence[translatedItems.length + 1];
        CharSequence[] entryValues = new CharSequence[translatedItems.length + 1];

        //1st item is always automatic
        entries[0] = getString(R.string.pref_locale_automatic);
        entryValues[0] = DEF_LIST_LOCALE;

        //for all items
        for(int i = 0; i < translatedItems.length; i++)
        {
            //add an item into the list
            entries[i+1] = translatedItems[i].getName();
            entryValues[i+1] = translatedItems[i].getCode();
        }

        mLocalePreference.setEntries(entries);
        mLocalePreference.setEntryValues(entryValues);

        // The cast and the addPreference call assume the XML declares the general category;
        // without it addPreference would throw a NullPointerException.
        PreferenceCategory cat =  (PreferenceCategory) getPreferenceScreen().
                findPreference(PreferencesActivity.KEY_CAT_GENERAL);

        cat.addPreference(mLocalePreference);

        //set summary
        setLocalePreferenceSummary();
    }

    /**
     * For "auto" it names the language LocaleManager finds for the device's default language and
     * country, then adds an explanatory line. For any other value it shows the selected entry's
     * label.
     */
    protected void setLocalePreferenceSummary()
    {
        String summary;
        if(mLocalePreference.getValue().equals(DEF_LIST_LOCALE))
        {
            LocaleCode detectedCode = new LocaleCode(
                    Locale.getDefault().getLanguage(),
                    Locale.getDefault().getCountry());

            summary = getString(R.string.pref_list_value) +
                    " " +
                    LocaleManager.getLocaleList()
                            .getLanguageItem(detectedCode.toLnResCode())
                            .getName();

            summary += "\n" + getString(R.string.pref_locale_automatic_summ);
        }
        else
        {
            summary = getString(R.string.pref_list_value) +
                    " " +
                    mLocalePreference.getEntry();
        }

        mLocalePreference.setSummary(summary);
    }

    /**
     * Unregisters the listener and unbinds, undoing what onCreate set up.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

        unbindBatteryService();
    }

    /**
     * A locale change refreshes the service and reloads the whole screen, so no summary update is
     * needed there. For any other key the summary update does nothing unless the key is a tracked
     * list preference, and the loop returns after the first matching refresh key.
     */
    public void onSharedPreferenceChanged(
            SharedPreferences pref,
            String prefKey)
    {
        if(prefKey.equals(KEY_LIST_LOCALE))
        {
            //refresh current service
            refreshService();

            reload();
        }
        else
        {
            //if the prefKey is notification icon type
            if(prefKey.equals(KEY_LIST_NOTIFICATION_ICON_TYPE) && Build.VERSION.SDK_INT >= 21)
            {
                // The fallback equals the compared value, so an unset icon type never triggers the
                // dialog; only an explicit non-white choice on API 21+ does.
                if(!pref.getString(KEY_LIST_NOTIFICATION_ICON_TYPE, "filllevelpercentagewhite")
                        .equals("filllevelpercentagewhite"))
                {
                    showAlertRecommendedWhiteIcon();
                }
            }

            //change summary of listprefs
            updateListPreferenceSummary(prefKey);

            //refresh certain prefs
            for(int i = 0; i < REFRESH_SERVICE_WHEN_KEYS.length; i++)
            {
                if(prefKey.equals(REFRESH_SERVICE_WHEN_KEYS[i]))
                {
                    refreshService();
                    return;
                }
            }
        }
    }

    private void showAlertRecommendedWhiteIcon()
    {
        // Puts the fourth string of listIconType into the message, so that array must have at
        // least four items.
        String[] values = getResources().getStringArray(R.array.listIconType);
        new AlertDialog.Builder(this)
                .setTitle(R.string.lollipop_white_icon_recommended_dialog_title)
                .setMessage(String.format(getString(R.string.lollipop_white_icon_recommended_dialog_content), values[3]))
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }



    //OTHER METHODS

    protected void startBatteryService()
    {
        startService(mServiceIntent);
        bindBatteryService();
    }

    /**
     * Stops through the same intent used to start; the binding is left in place.
     */
    protected void stopBatteryService()
    {
        stopService(mServiceIntent);
    }



    /**
     * Linear search by key that stops at the first match; summary is the value label, a space,
     * then the entry's display text.
     */
    private void updateListPreferenceSummary(String key)
    {
        //update summary from list of listPrefs
        for(ListPreference pref : mListPreferences)
        {
            if(pref.getKey().equals(key))
            {
                pref.setSummary(getString(R.string.pref_list_value) +
                        " " +
                        pref.getEntry());
                break;
            }
        }
    }

    /**
     * Stores one extra string entry before the superclass saves, so the saved bundle always holds
     * at least one entry.
     */
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Finishes and restarts with the same intent, with animations turned off on both sides, so the
     * screen is rebuilt without a visible transition.
     */
    protected void reload()
    {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }


}
