/*
 * Runs a battery dashboard with a large battery graphic, a small battery in a slide-down panel,
 * text rows for temperature, voltage, health and technology, plug-source radio buttons and
 * charging time estimates. Two broadcast receivers, registered in onResume and removed in onPause,
 * push each battery change into two redrawers and the text views. They then run runnables that
 * read timing data from the subclass's service once it reports connected. The private "spInternal"
 * preferences hold panel state plus per-prompt timestamps and flags. onStart reads those to decide
 * whether to show a first-run, rate or translation dialog. Subclasses supply the service binding,
 * estimator, menu and destination intents through the abstract methods.
 */
package com.lorvonix.batteryindicator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonix.tools.MarketTools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.miscwidgets.interpolator.EasingType;
import org.miscwidgets.interpolator.ExpoInterpolator;
import org.miscwidgets.widget.Panel;

/**
 * onCreate expects R.layout.main to contain the panel, both battery views and every info row
 * looked up by id in this class. Themed resource ids come from the inherited mThemeAttrs.
 */
public abstract class BatteryActivity extends ThemedActivity {
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog, each mapping to one create*Dialog
	 * factory.
	 */
	protected static final int DIALOG_FIRST_RUN = 10;
	protected static final int DIALOG_RATE = 11;
	protected static final int DIALOG_TRANSL_ASK = 12;
	protected static final int DIALOG_TRANSL_UPDATE_ASK = 13;
	protected static final int DIALOG_MIRROR = 14;
	protected static final int DIALOG_MYJUMP = 15;
	protected static final int DIALOG_COMPASS = 16;
	
    /**
     * Each AFTER value is how long onStart waits after the stored last-ask time before showing a
     * prompt. Each DELAY value is how soon the matching delay*Ask method makes that prompt due
     * again. Rate example: delayRateAsk stores now − 3 days + 2 days = now − 1 day, so the elapsed
     * time passes 3 days again about 2 days later.
     */
    protected static final long RATE_ASK_DELAY = 2*24*60*60*1000;
    protected static final long RATE_ASK_AFTER = 3*24*60*60*1000;
	
    protected static final long TRANSL_ASK_DELAY = 2*24*60*60*1000;
    /**
     * Used when a translation check finds nothing to ask. Storing now − 7 days + 14 days puts the
     * timestamp 7 days in the future, so the elapsed time exceeds TRANSL_ASK_AFTER only after 14
     * days.
     */
    protected static final long TRANSL_ASK_CURRENTLY_NOT_NEEDED_DELAY = 2*7*24*60*60*1000;
    protected static final long TRANSL_ASK_AFTER = 7*24*60*60*1000;

    protected static final long MIRROR_ASK_DELAY = 2*24*60*60*1000;
    protected static final long MIRROR_ASK_AFTER = 4*24*60*60*1000;

    protected static final long MYJUMP_ASK_DELAY = 2*24*60*60*1000;
    protected static final long MYJUMP_ASK_AFTER = 5*24*60*60*1000;
    
    /**
     * Because AFTER and DELAY are equal here, delayCompassAsk stores the current time itself, so
     * the prompt is due again one day later.
     */
    protected static final long COMPASS_ASK_DELAY = 24*60*60*1000;
    protected static final long COMPASS_ASK_AFTER = 24*60*60*1000;
	
	/**
	 * Static, so one instance is shared by every activity instance. The new-task flag lets the
	 * system power usage screen start as its own task.
	 */
	private static final Intent mPowerUsageSummaryIntent =
			new Intent(Intent.ACTION_POWER_USAGE_SUMMARY).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	
	
	/**
	 * Holds the status id of the last battery broadcast, which the battery receiver writes just
	 * before running mUpdateTimeInfo; that runnable picks the status icon from it. It starts as
	 * unknown, so the default icon branch applies until the first broadcast arrives.
	 */
	private int mCurrentStatusId = BatteryManager.BATTERY_STATUS_UNKNOWN;
	
	/**
	 * Private preferences file for UI state and prompt bookkeeping, kept apart from mPreferences,
	 * which holds the user's color settings.
	 */
	protected SharedPreferences mSpInternal;
	protected Intent mServiceIntent;
	/**
	 * Created in onCreate; onDestroy clears every callback and message posted to it.
	 */
	protected Handler mHandler;
	protected BatteryRedrawer mUpdateBattery;
	protected BatterySmallRedrawer mUpdateSmallBattery;
	/**
	 * One toast reused by showToast through MessageBox, so a new message replaces the previous
	 * one. onPause cancels it.
	 */
	protected Toast mInfoToast;

	/**
	 * Reset at the start of each onStart and set when the rate or a translation prompt is shown.
	 * Each later check in the same onStart then skips its own prompt, so at most one of those
	 * three appears per start.
	 */
	protected boolean shownStartupDialog = false;
	
	/**
	 * True when Build.MANUFACTURER matches the checked name in any letter case. While
	 * mMotorolaPercentHackFailed stays false, the battery receiver replaces the broadcast level
	 * with the value from getMotorolaHackedOnePercentLevel.
	 */
	protected boolean mMotorolaDevice = false;
	/**
	 * Set by failMotorolaHack after the first bad read, so later broadcasts skip the file. It
	 * starts false in every new instance.
	 */
	protected boolean mMotorolaPercentHackFailed = false;
	
	private SharedPreferences mPreferences;
	/**
	 * Built lazily by showMainMenu and reused after that.
	 */
	private MainMenuBase mMainMenu = null;

	/**
	 * Both receivers are built in onCreate, registered in onResume and unregistered in onPause, so
	 * they only run while the activity is resumed.
	 */
	private BroadcastReceiver mMyBatteryReceiver;
	private BroadcastReceiver mPluggedStateChangedReceiver;

	
    /**
     * The order here matters. The layout must be set before any findViewById, setServiceIntent
     * must run before startService reads mServiceIntent, and both redrawers must exist before the
     * battery receiver and loadSettings in onResume use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();
		mSpInternal = getSharedPreferences("spInternal",MODE_PRIVATE);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
  		mMotorolaDevice = Build.MANUFACTURER.equalsIgnoreCase("motorola");
		
		// Store whether this is a Motorola device in shared preferences.
		Editor editor = mSpInternal.edit();
		editor.putBoolean("moto_mode", mMotorolaDevice);
		editor.commit();

        setContentView(R.layout.main);
        Panel panel = (Panel) findViewById(R.id.topPanel);
        // The opened panel's distance from the bottom depends on orientation, with the smaller
        // value used in landscape.
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	panel.setOpenedPanelDistFromBottom(39);
        }
        else {
        	panel.setOpenedPanelDistFromBottom(59);
        }
        
        // Set the repeating tile mode of the panel handle drawables from code.
        tileModeWorkaround(panel);
        
        // Set focus on handle
        View panelHandle = findViewById(R.id.panelHandle);
        panelHandle.requestFocus();
        // Created once with empty text so showToast can refill and reshow the same toast.
        mInfoToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        
        // HACK - Add correct tile set for background, depending on its height 
        final View panelContent = findViewById(R.id.panelContent);
        // The panel content has no height before its first layout, so the background is chosen in
        // a global layout listener rather than here.
        ViewTreeObserver vto = panelContent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener (new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = panelContent.getHeight();
				// Layout passes that still report a height of 0 are ignored, and the listener
				// stays attached until a real height appears.
				if (height > 0) {
					// Picks one of four resources at the theme's panelBkg id plus height modulo 4.
					// For example, a height of 310 gives 310 % 4 = 2, so the id used is base + 2.
					// This requires those four resources to have consecutive ids and each to be a
					// bitmap, as the cast below demands.
					panelContent.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_panelBkg, 0)+height%4);
					BitmapDrawable bg = (BitmapDrawable)panelContent.getBackground();
					// Repeats the bitmap in both directions so it tiles across the content instead
					// of stretching.
					bg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					ViewTreeObserver obs = panelContent.getViewTreeObserver();
					// Removing the listener makes the choice run only once, for the first non-zero
					// height; later size changes keep that background.
					obs.removeGlobalOnLayoutListener(this);				
				}
			}
		});
        
        setServiceIntent();
        
        // The panel moves with exponential easing of type OUT.
        panel.setInterpolator(new ExpoInterpolator(EasingType.Type.OUT));
        
        BatteryView bv = (BatteryView)findViewById(R.id.batteryView); 
        // Each battery view gets its own redrawer; the battery receiver later fills these same
        // objects with data and runs them.
        mUpdateBattery = new BatteryRedrawer(this, bv);
        bv.setBatteryRedrawer(mUpdateBattery);
        
        BatteryView smallBatteryView = (BatteryView)findViewById(R.id.batterySmallView);
        // The small redrawer also receives the level icon view.
        mUpdateSmallBattery = new BatterySmallRedrawer(this, smallBatteryView, findViewById(R.id.ind_level_icon)); 
        smallBatteryView.setBatteryRedrawer(mUpdateSmallBattery);
        
        // Only builds the receiver; registration waits until onResume.
        prepareMyBatteryReceiver();
        
        // The service is started and then bound; bindBatteryService runs again in each onResume.
        startService(mServiceIntent);
        bindBatteryService();

        preparePluggedStateChangedReceiver();
        
        // Restores the open state that onPause saved; the default of true opens the panel on first
        // launch.
        if (mSpInternal.getBoolean("panel_expanded", true)) {
        	panel.setOpen(true, true);
        }
    }
    
    /**
     * Loads six themed handle drawables: closed and opened, each in normal, focused and pressed
     * forms. It makes the bitmap in layer 0 of each repeat horizontally, then wraps each set of
     * three in a StateListDrawable given to the panel. Every resource must be a LayerDrawable
     * whose first layer is a BitmapDrawable, or the casts throw.
     */
    @SuppressWarnings("deprecation")
	private void tileModeWorkaround(Panel panel)
    {
        Resources res = getResources();

        LayerDrawable ld = (LayerDrawable) res.getDrawable(mThemeAttrs.getResourceId(R.styleable.Themes_handleClosed, 0));
        BitmapDrawable bg = (BitmapDrawable) ld.getDrawable(0);
        bg.setTileModeX(TileMode.REPEAT);
        // Writes the tiled bitmap back into the layer drawable under id 0.
        ld.setDrawableByLayerId(0, bg);

        LayerDrawable ld_f = (LayerDrawable) res.getDrawable(mThemeAttrs.getResourceId(R.styleable.Themes_handleClosedFocused, 0));
        BitmapDrawable bgFocused = (BitmapDrawable) ld_f.getDrawable(0);
        bgFocused.setTileModeX(TileMode.REPEAT);
        ld_f.setDrawableByLayerId(0, bgFocused);

        LayerDrawable ld_p = (LayerDrawable) res.getDrawable(mThemeAttrs.getResourceId(R.styleable.Themes_handleClosedPressed, 0));
        BitmapDrawable bgPressed = (BitmapDrawable) ld_p.getDrawable(0);
        bgPressed.setTileModeX(TileMode.REPEAT);
        ld_p.setDrawableByLayerId(0, bgPressed);

        // StateListDrawable uses the first state set that matches. Pressed is therefore added
        // before focused, and the empty set, which matches any state, goes last as the fallback.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, ld_p);
        states.addState(new int[] {android.R.attr.state_focused}, ld_f);
        states.addState(new int[] { }, ld);
        panel.setClosedHandle(states);

        LayerDrawable ld1 = (LayerDrawable) res.getDrawable(mThemeAttrs.getResourceId(R.styleable.Themes_handleOpened, 0));
        BitmapDrawable bg1 = (BitmapDrawable) ld1.getDrawable(0);
        bg1.setTileModeX(TileMode.REPEAT);
        ld1.setDrawableByLayerId(0, bg1);

        LayerDrawable ld_f1 = (LayerDrawable) res.getDrawable(mThemeAttrs.getResourceId(R.styleable.Themes_handleOpenedFocused, 0));
        BitmapDrawable bgFocused1 = (BitmapDrawable) ld_f1.getDrawable(0);
        bgFocused1.setTileModeX(TileMode.REPEAT);
        ld_f1.setDrawableByLayerId(0, bgFocused1);

        LayerDrawable ld_p1 = (LayerDrawable) res.getDrawable(mThemeAttrs.getResourceId(R.styleable.Themes_handleOpenedPressed, 0));
        BitmapDrawable bgPressed1 = (BitmapDrawable) ld_p1.getDrawable(0);
        bgPressed1.setTileModeX(TileMode.REPEAT);
        ld_p1.setDrawableByLayerId(0, bgPressed1);

        // The opened handle uses the same pressed, focused, fallback order.
        StateListDrawable states1 = new StateListDrawable();
        states1.addState(new int[] {android.R.attr.state_pressed}, ld_p1);
        states1.addState(new int[] {android.R.attr.state_focused}, ld_f1);
        states1.addState(new int[] { }, ld1);
        
        panel.setOpenedHandle(states1);
    }
    
    
    /**
     * Checks prompts in a fixed order: first run, rate, new translation, translation update. Each
     * timed check seeds its timestamp on the very first start. It can only fire on a later start,
     * once the time elapsed since that stamp exceeds its AFTER constant.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	shownStartupDialog = false;
    	
    	// FIRST RUN
        if (mSpInternal.getLong("first_run_time", 0)==0)
        {
    		// The first-run time is stored before the dialog shows, so the dialog appears only
    		// once. It does not set shownStartupDialog, but on a first start the other timestamps
    		// read 0, so none of them can fire.
    		long firstRunTime = System.currentTimeMillis();
    		Editor editor = mSpInternal.edit();
    		editor.putLong("first_run_time", firstRunTime);
    		editor.commit();
        	showDialog(DIALOG_FIRST_RUN);
        }
        
    	// RATE APPLICATION?
    	long rateAskDate = mSpInternal.getLong("rate_ask_last_time", 0);
        // A read of 0 means the key was never set. Storing now starts the 3-day wait, while the
        // local rateAskDate stays 0, so the check below cannot fire in this same call.
        if (rateAskDate==0)
        {
    		Editor editor = mSpInternal.edit();
    		editor.putLong("rate_ask_last_time", System.currentTimeMillis());
    		editor.commit();
        }
        boolean never = mSpInternal.getBoolean("never_rate", false);
        // Example: with the stamp three days and one minute old and never_rate false, the rate
        // dialog shows and claims this start.
        if (!never && (rateAskDate!=0) && (System.currentTimeMillis()-rateAskDate)>RATE_ASK_AFTER)
        {
        	shownStartupDialog = true;
        	showDialog(DIALOG_RATE);
        }

        // NEW TRANSLATION?
        LocaleCode lnCode = new LocaleCode(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
    	long translationAskDate = mSpInternal.getLong("transl_ask_last_time", 0);
        if (translationAskDate==0)
        {
    		Editor editor = mSpInternal.edit();
    		editor.putLong("transl_ask_last_time", System.currentTimeMillis());
    		editor.commit();
        }
        // This runs only if the rate prompt did not claim this start, so the rate prompt wins when
        // both are due.
        if (!shownStartupDialog && !mSpInternal.getBoolean("never_transl_ask", false) && (translationAskDate!=0) && ((System.currentTimeMillis()-translationAskDate)>TRANSL_ASK_AFTER))
        {
        	// If the current language is already supported there is nothing to ask, so the check
        	// is postponed instead of showing the dialog.
        	if (LocaleManager.getLocaleList().isLanguageSupported(lnCode.toLnResCode()))
        	{
        		Editor editor = mSpInternal.edit();
        		// Stores now − 7 days + 14 days, which is 7 days ahead of now, so the next check
        		// comes in 14 days.
        		editor.putLong("transl_ask_last_time", System.currentTimeMillis()-TRANSL_ASK_AFTER+TRANSL_ASK_CURRENTLY_NOT_NEEDED_DELAY);
        		editor.commit();
        	}
        	else
        	{
	        	shownStartupDialog = true;
	        	showDialog(DIALOG_TRANSL_ASK);
        	}
        }

        
        // TRANSLATION UPDATE?
    	long translationUpdateAskDate = mSpInternal.getLong("transl_update_ask_last_time", 0);
        if (translationUpdateAskDate==0)
        {
    		Editor editor = mSpInternal.edit();
    		editor.putLong("transl_update_ask_last_time", System.currentTimeMillis());
    		editor.commit();
        }        
        if (!shownStartupDialog && !mSpInternal.getBoolean("never_transl_update_ask", false) && (translationUpdateAskDate!=0) && ((System.currentTimeMillis()-translationUpdateAskDate)>TRANSL_ASK_AFTER))
        {
        	// The dialog shows only when the locale list reports that the current locale's
        	// translation needs an update.
        	if (LocaleManager.getLocaleList().languageNeedsUpdate(new LocaleCode(LocaleManager.getLocale()).toLnResCode()))
        	{
        		shownStartupDialog = true;
        		showDialog(DIALOG_TRANSL_UPDATE_ASK);
        	}
        	else
        	{
        		Editor editor = mSpInternal.edit();
        		// When no update is needed, the check is postponed by the same 14 days as the
        		// new-translation case.
        		editor.putLong("transl_update_ask_last_time", System.currentTimeMillis()-TRANSL_ASK_AFTER+TRANSL_ASK_CURRENTLY_NOT_NEEDED_DELAY);
        		editor.commit();
        	}
        }
        
    }
    
	/**
	 * never* methods set a flag that makes the matching prompt skip permanently. delay* methods
	 * rewrite the last-ask time so the prompt is due again after its DELAY constant.
	 */
	private void neverTranslAsk() {
		Editor editor = mSpInternal.edit();
		editor.putBoolean("never_transl_ask", true);
		editor.commit();
	}

	private void neverTranslUpdateAsk() {
		Editor editor = mSpInternal.edit();
		editor.putBoolean("never_transl_update_ask", true);
		editor.commit();
	}

	/**
	 * Stores now − 7 days + 2 days = now − 5 days, so the ask becomes due again after 2 more days.
	 */
	private void delayTranslAsk() {
		Editor editor = mSpInternal.edit();
		editor.putLong("transl_ask_last_time", System.currentTimeMillis()-TRANSL_ASK_AFTER+TRANSL_ASK_DELAY);
		editor.commit();
	}

	private void delayTranslUpdateAsk() {
		Editor editor = mSpInternal.edit();
		editor.putLong("transl_update_ask_last_time", System.currentTimeMillis()-TRANSL_ASK_AFTER+TRANSL_ASK_DELAY);
		editor.commit();
	}


	private void neverRate() {
		Editor editor = mSpInternal.edit();
		editor.putBoolean("never_rate", true);
		editor.commit();
	}

	private void neverMirror() {
		Editor editor = mSpInternal.edit();
		editor.putBoolean("never_mirror_ask", true);
		editor.commit();
	}

	private void delayRateAsk() {
		Editor editor = mSpInternal.edit();
		editor.putLong("rate_ask_last_time", System.currentTimeMillis()-RATE_ASK_AFTER+RATE_ASK_DELAY);
		editor.commit();
	}

	/**
	 * Stores now − 4 days + 2 days = now − 2 days, so the prompt is due again after 2 more days.
	 */
	private void delayMirrorAsk() {
		Editor editor = mSpInternal.edit();
		editor.putLong("mirror_ask_last_time", System.currentTimeMillis()-MIRROR_ASK_AFTER+MIRROR_ASK_DELAY);
		editor.commit();
	}


	private void neverMyJump() {
		Editor editor = mSpInternal.edit();
		editor.putBoolean("never_myjump_ask", true);
		editor.commit();
	}

	/**
	 * Stores now − 5 days + 2 days = now − 3 days, so the prompt is due again after 2 more days.
	 */
	private void delayMyJumpAsk() {
		Editor editor = mSpInternal.edit();
		editor.putLong("myjump_ask_last_time", System.currentTimeMillis()-MYJUMP_ASK_AFTER+MYJUMP_ASK_DELAY);
		editor.commit();
	}


	private void neverCompass() {
		Editor editor = mSpInternal.edit();
		editor.putBoolean("never_compass_ask", true);
		editor.commit();
	}

	private void delayCompassAsk() {
		Editor editor = mSpInternal.edit();
		editor.putLong("compass_ask_last_time", System.currentTimeMillis()-COMPASS_ASK_AFTER+COMPASS_ASK_DELAY);
		editor.commit();
	}

    /**
     * Unbinds the battery service and drops every callback and message pending on mHandler, so
     * none of them runs after destruction.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unbindBatteryService();
    	mHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Refreshes the last charging and last discharging rows on the custom plugged-state broadcast.
     * It does so only when the service is connected, because those rows read data supplied through
     * it.
     */
    private void preparePluggedStateChangedReceiver() {
        mPluggedStateChangedReceiver = new BroadcastReceiver() {        	
    		@Override 
   	     	public void onReceive(Context context, Intent intent) {
    			
    			if (isServiceConnected()) {
			        runOnUiThread(mUpdateLastTimes);
    			}
		    }
    	};        
    }
        
    /**
     * Listens for ACTION_BATTERY_CHANGED. Because that broadcast is sticky, registering in
     * onResume delivers the current state at once, so the screen fills without waiting for a
     * change.
     */
    private void prepareMyBatteryReceiver() {
        mMyBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	
            	// Wraps the intent to give readable values and text; the level may be replaced
            	// just below.
            	BatteryReadableInformation bi = new BatteryReadableInformation(context, intent);
            	
            	// Battery level
        		int level = bi.getLevel();
        		// Applies only on the matched manufacturer and while no file read has failed. A
        		// failing read also returns the broadcast level unchanged.
        		if (mMotorolaDevice && !mMotorolaPercentHackFailed) {
        			level = getMotorolaHackedOnePercentLevel(level);        			
        		}
            	
            	// BATTERY GRAPH
                mUpdateBattery.setCharging(bi.isPlugged());
                // Both redrawers receive the same plug, status and level, so the large and small
                // batteries always agree.
                mUpdateBattery.setPlugged(bi.getPlugged());
                mUpdateBattery.setStatus(bi.getStatus());
                mUpdateBattery.setLevel(level);
                mUpdateSmallBattery.setCharging(bi.isPlugged());
                mUpdateSmallBattery.setPlugged(bi.getPlugged());
                mUpdateSmallBattery.setStatus(bi.getStatus());
                mUpdateSmallBattery.setLevel(level);
                
                // Receivers registered without a handler run onReceive on the main thread. There,
                // runOnUiThread executes its runnable immediately, so both views redraw before the
                // text rows update.
                runOnUiThread(mUpdateBattery);
                runOnUiThread(mUpdateSmallBattery);
                
                // TEXT ROWS
                ((TextView)findViewById(R.id.info_temp)).setText(bi.getTemperature());
                ((TextView)findViewById(R.id.info_volt)).setText(bi.getVoltage());
                ((TextView)findViewById(R.id.info_health)).setText(bi.getHealth());
                
                ((TextView)findViewById(R.id.info_tech)).setText(bi.getTechnology());
                
                // STATUS
                ImageView batteryIco =  (ImageView)findViewById(R.id.ind_level_icon);
                
                // Reads the raw "plugged" extra, with -1 when it is absent. -1 and any value other
                // than AC or USB fall to the default branch and show the battery as unplugged.
                // Each branch checks one radio button and writes a yes or no content description
                // for all three buttons.
                switch(intent.getIntExtra("plugged", -1))
                {
                // battery
                default:
					  RadioButton rb = (RadioButton)findViewById(R.id.radioBatt);
					  rb.setChecked(true);
					  rb.setContentDescription(getString(R.string.bat_unplugged)+": "+getString(R.string.yes));
					  ((RadioButton)findViewById(R.id.radioAC))
					  	.setContentDescription(getString(R.string.bat_plugged_ac)+": "+getString(R.string.no));
					  ((RadioButton)findViewById(R.id.radioUSB))
					  	.setContentDescription(getString(R.string.bat_plugged_usb)+": "+getString(R.string.no));
					  batteryIco.setImageResource(mThemeAttrs.getResourceId(R.styleable.Themes_icPlugBattery, 0));
					  break;
					  	
                //AC
                case BatteryManager.BATTERY_PLUGGED_AC:
					  RadioButton rbAC = (RadioButton)findViewById(R.id.radioAC);
					  rbAC.setChecked(true);
					  rbAC.setContentDescription(getString(R.string.bat_plugged_ac)+": "+getString(R.string.yes));
					  ((RadioButton)findViewById(R.id.radioUSB))
					  	.setContentDescription(getString(R.string.bat_plugged_usb)+": "+getString(R.string.no));
					  ((RadioButton)findViewById(R.id.radioBatt))
					  	.setContentDescription(getString(R.string.bat_unplugged)+": "+getString(R.string.no));
					  batteryIco.setImageResource(mThemeAttrs.getResourceId(R.styleable.Themes_icPlugAC, 0));
                      break;
                      
                // USB
                case BatteryManager.BATTERY_PLUGGED_USB:
					  RadioButton rbUSB = (RadioButton)findViewById(R.id.radioUSB);
					  rbUSB.setChecked(true);
					  rbUSB.setContentDescription(getString(R.string.bat_plugged_usb)+": "+getString(R.string.yes));
					  ((RadioButton)findViewById(R.id.radioAC))
					  	.setContentDescription(getString(R.string.bat_plugged_ac)+": "+getString(R.string.no));
					  ((RadioButton)findViewById(R.id.radioBatt))
					  	.setContentDescription(getString(R.string.bat_unplugged)+": "+getString(R.string.no));
					  batteryIco.setImageResource(mThemeAttrs.getResourceId(R.styleable.Themes_icPlugUSB, 0));
					  break;
                }
               
                // Status
                mCurrentStatusId = bi.getStatusId();
                
                // mCurrentStatusId has just been set, so mUpdateTimeInfo sees this broadcast's
                // status. The run is skipped while isServiceConnected is false.
                if (isServiceConnected()) {
			        runOnUiThread(mUpdateTimeInfo);
                }
            }
        };        
    }
    
    
    /**
     * Reads the first line of the charge_counter file as an integer percentage. Values from 0 to
     * 115 are accepted, and 101 to 115 are clamped to 100, so 108 returns 100. A value outside
     * that range, a missing file or an I/O error calls failMotorolaHack and returns supposedLevel.
     * try-with-resources closes both readers on every path.
     */
    private int getMotorolaHackedOnePercentLevel(int supposedLevel) {
    	// Read
		try (FileReader fReader = new FileReader("/sys/class/power_supply/battery/charge_counter");
	    	BufferedReader bReader = new BufferedReader(fReader)) {
	    	int chargeCounter = Integer.valueOf(bReader.readLine());
			if ((chargeCounter>115) || (chargeCounter<0)) {
				failMotorolaHack();
			} else {
				// Theoretically, charge level may be more than 100%.
				return chargeCounter>100 ? 100 : chargeCounter;
			}
		} catch (FileNotFoundException e) {
			failMotorolaHack();
		} catch (IOException e) {
			failMotorolaHack();
		}
		// return unchanged level
		return supposedLevel;
	}

    
    /**
     * Also persists "moto_hack_failed" in spInternal, though this class only checks the in-memory
     * field.
     */
    private void failMotorolaHack() {
    	// Just remember that the hack doesn't work
    	mMotorolaPercentHackFailed = true;
    	Editor editor = mSpInternal.edit();
    	editor.putBoolean("moto_hack_failed", true);
    	editor.commit();
    }
    
    // BROADCAST RECEIVERS REGISTERING/UNREGISTERING
    private void registerPluggedStateChangedReceiver() {
    	// The receiver registered here was built in onCreate by
    	// preparePluggedStateChangedReceiver; the action string is custom.
    	registerReceiver(mPluggedStateChangedReceiver, new IntentFilter("com.lorvonix.batteryindicatorcommonlib.pluggedstatechanged"));
    }
    
	private void unregisterPluggedStateChangedReceiver() {
    	unregisterReceiver(mPluggedStateChangedReceiver);
    }

    private void registerMyBatteryReceiver() {
        registerReceiver(mMyBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    
    private void unregisterMyBatteryReceiver() {
        unregisterReceiver(mMyBatteryReceiver);
    }
    
    /**
     * Unregisters both receivers that onResume registered and saves whether the panel is open, for
     * onCreate to restore. It also cancels any toast still showing.
     */
    @Override
    protected void onPause() {
    	unregisterMyBatteryReceiver();
    	unregisterPluggedStateChangedReceiver();
        
        Panel panel = (Panel) findViewById(R.id.topPanel);
        Editor editor = mSpInternal.edit();
        editor.putBoolean("panel_expanded", panel.isOpen());
        editor.commit();

        mInfoToast.cancel();
        
        super.onPause();
    }
    
    
    /**
     * Colors are reloaded before the receivers register, so the first redraw driven by the sticky
     * battery broadcast uses the current settings. The service is bound again on every resume.
     */
    @Override
    protected void onResume() {
       	super.onResume();
    	
        loadSettings();
        
        registerMyBatteryReceiver();
        registerPluggedStateChangedReceiver();
        bindBatteryService();
    }
    
    
    // Loads the battery color settings from shared preferences.
	private void loadSettings() {
		// Colors are stored as strings in the default preferences and parsed to int ids. The
		// defaults are 3 for charging, 0 for discharging, 1 for warning and 2 for low, and both
		// redrawers get identical ids.
		mUpdateBattery.setColorChargingId(Integer.parseInt(mPreferences.getString("color_charging", "3")));
		mUpdateBattery.setColorDischargingId(Integer.parseInt(mPreferences.getString("color_discharging", "0")));
		mUpdateBattery.setColorWarningId(Integer.parseInt(mPreferences.getString("color_warning", "1")));
		mUpdateBattery.setColorLowId(Integer.parseInt(mPreferences.getString("color_low", "2")));

		mUpdateSmallBattery.setColorChargingId(Integer.parseInt(mPreferences.getString("color_charging", "3")));
		mUpdateSmallBattery.setColorDischargingId(Integer.parseInt(mPreferences.getString("color_discharging", "0")));
		mUpdateSmallBattery.setColorWarningId(Integer.parseInt(mPreferences.getString("color_warning", "1")));
		mUpdateSmallBattery.setColorLowId(Integer.parseInt(mPreferences.getString("color_low", "2")));
	}
	
	
    /**
     * Adds one fixed entry, so the bundle is never empty, before the superclass writes its own
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // WORKAROUND FOR BUG 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
      // The menu key is consumed on key-up and opens the custom main menu instead of the system
      // one; any other key goes to the default handling.
      if (keyCode == KeyEvent.KEYCODE_MENU)
      {
    	  showMainMenu(); 
        return true;
      }
      return super.onKeyUp(keyCode, event);
    }
    
    private void showMainMenu() {
    	if (mMainMenu==null) {
    		mMainMenu = createMainMenu();
    	}
		mMainMenu.show();
    }
    
    
    /**
     * Takes a View to fit the click-handler signature; the view itself is not used, and neither is
     * it in the next three handlers.
     */
    public void showMoreAppsWindow(View view) {
		MarketTools.moreApps(this);
	}
    
    public void showSettingsWindow(View view) {
    	startActivity(getPreferencesIntent());
	}
    
    
    public void showAboutWindow(View view) {		
		startActivity(getAboutIntent());
	}
    
    
	public void showLikeItWindow(View view) {
    	startActivity(getLikeItIntent());
    }

    
    /**
     * Legacy managed-dialog hook. showDialog calls it the first time an id is used, and the
     * activity keeps the returned dialog for later calls. An unknown id returns null.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	AlertDialog dialog;
        switch (id) {
	        case DIALOG_FIRST_RUN:	
	        	dialog = createFirstRunDialog();
	        	break;
	
	        case DIALOG_RATE:
	        	dialog = createRateDialog();
	        	break;
	
	        case DIALOG_TRANSL_ASK:
        		dialog = createTranslationsAskDialog();
        		break;

	        case DIALOG_TRANSL_UPDATE_ASK:
	        	dialog = createTranslationsUpdateAskDialog();
	        	break;

	        case DIALOG_MIRROR:
	        	dialog = createMirrorDialog();
	        	break;

	        case DIALOG_MYJUMP:
	        	dialog = createMyJumpDialog();
	        	break;

	        case DIALOG_COMPASS:
	        	dialog = createCompassDialog();
	        	break;

	        default:
	        	dialog = null;
        }

        return dialog;
    }

    
    /**
     * Fills both texts in the inflated layout with the app name; OK only cancels the dialog.
     */
    protected AlertDialog createFirstRunDialog() {
	       	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	        
	        View layout = inflater.inflate(R.layout.dialog_first_run, null);
	        
	        ((TextView)layout.findViewById(R.id.textWelcomeText))
	        	.setText(String.format(getString(R.string.first_run_welcome_text), getString(R.string.app_name)));
	        ((TextView)layout.findViewById(R.id.textImportantNoticeText))
	        	.setText(String.format(getString(R.string.first_run_important_text), getString(R.string.app_name)));
	        
	        builder.setTitle(getString(R.string.first_run_title))
	      	   .setView(layout)
	           .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface di, int id) {
	                  di.cancel();
	               }});
	        
	        return builder.create();
    }

    
    /**
     * OK sets never_rate and then calls rateApp. Cancel postpones by RATE_ASK_DELAY, and Never
     * only sets the flag. Back goes through the key listener below and postpones just like Cancel.
     */
    protected AlertDialog createRateDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setCancelable(true);
    	
		builder.setPositiveButton(getString(R.string.dialog_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverRate();
					rateApp();
				}});
		
		builder.setNeutralButton(getString(R.string.dialog_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					delayRateAsk();
				}});
		
		builder.setNegativeButton(getString(R.string.dialog_never),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverRate();
				}});

		// Returning true for every key consumes all key events, so the dialog's default key
		// handling never runs. Back is dismissed and postponed here instead.
		builder.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					di.dismiss();
					delayRateAsk();
				}
				return true;
			}});
		
		builder.setTitle(String.format(getString(R.string.rate_app_title), getString(R.string.app_name)));
		builder.setMessage(String.format(getString(R.string.rate_app_message), getString(R.string.app_name)));
		builder.setIcon(R.drawable.ic_wnd_about);		
		
		return builder.create();
	}

    
    /**
     * Follows the rate dialog's button pattern using the compass flag and timestamp. OK downloads
     * through MarketTools, and the body is the shared other-app layout with the compass title and
     * icon.
     */
    protected AlertDialog createCompassDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setCancelable(true);
    	
		builder.setPositiveButton(getString(R.string.dialog_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverCompass();
					MarketTools.downloadCompass(BatteryActivity.this);
				}});
		
		builder.setNeutralButton(getString(R.string.dialog_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					delayCompassAsk();
				}});
		
		builder.setNegativeButton(getString(R.string.dialog_never),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverCompass();
				}});

		builder.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					di.dismiss();
					delayCompassAsk();
				}
				return true;
			}});
		
		builder.setTitle(getString(R.string.compass_app_title));
		View newAppPromoLayout = getLayoutInflater().inflate(R.layout.dialog_other_app_ask, null);
		((TextView)newAppPromoLayout.findViewById(R.id.textText)).setText(String.format(getString(R.string.new_app_promo_question), getString(R.string.compass_app_title)));
		((ImageView)newAppPromoLayout.findViewById(R.id.imageIcon)).setImageResource(R.drawable.ic_compass);
		builder.setView(newAppPromoLayout);

		builder.setIcon(R.drawable.ic_wnd_about);
		
		return builder.create();
	}


    /**
     * Same pattern as createCompassDialog, but with the myjump flag, timestamp, title and icon.
     */
    protected AlertDialog createMyJumpDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setCancelable(true);
    	
		builder.setPositiveButton(getString(R.string.dialog_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverMyJump();
					MarketTools.downloadMyJump(BatteryActivity.this);
				}});
		
		builder.setNeutralButton(getString(R.string.dialog_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					delayMyJumpAsk();
				}});
		
		builder.setNegativeButton(getString(R.string.dialog_never),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverMyJump();
				}});

		builder.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					di.dismiss();
					delayMyJumpAsk();
				}
				return true;
			}});
		
		builder.setTitle(getString(R.string.myjump_app_title));
		View newAppPromoLayout = getLayoutInflater().inflate(R.layout.dialog_other_app_ask, null);
		((TextView)newAppPromoLayout.findViewById(R.id.textText)).setText(String.format(getString(R.string.new_app_promo_question), getString(R.string.myjump_app_title)));
		((ImageView)newAppPromoLayout.findViewById(R.id.imageIcon)).setImageResource(R.drawable.ic_myjump);
		builder.setView(newAppPromoLayout);

		builder.setIcon(R.drawable.ic_wnd_about);
		
		return builder.create();
	}


    /**
     * Same pattern as createCompassDialog, but with the mirror flag, timestamp, title and icon.
     */
    protected AlertDialog createMirrorDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setCancelable(true);
    	
		builder.setPositiveButton(getString(R.string.dialog_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverMirror();
					MarketTools.downloadMirror(BatteryActivity.this);
				}});
		
		builder.setNeutralButton(getString(R.string.dialog_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					delayMirrorAsk();
				}});
		
		builder.setNegativeButton(getString(R.string.dialog_never),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverMirror();
				}});

		builder.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					di.dismiss();
					delayMirrorAsk();
				}
				return true;
			}});
		
		builder.setTitle(getString(R.string.mirror_app_title));
		View newAppPromoLayout = getLayoutInflater().inflate(R.layout.dialog_other_app_ask, null);
		((TextView)newAppPromoLayout.findViewById(R.id.textText)).setText(String.format(getString(R.string.new_app_promo_question), getString(R.string.mirror_app_title)));
		((ImageView)newAppPromoLayout.findViewById(R.id.imageIcon)).setImageResource(R.drawable.ic_mirror);
		builder.setView(newAppPromoLayout);

		builder.setIcon(R.drawable.ic_wnd_about);
		
		return builder.create();
	}


    /**
     * OK and Never both set never_transl_ask, so onStart stops checking; OK also opens the
     * translation page. Cancel and Back postpone by TRANSL_ASK_DELAY.
     */
    protected AlertDialog createTranslationsAskDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setCancelable(true);
    	
		builder.setPositiveButton(getString(R.string.dialog_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverTranslAsk();
					URLRedirections.goToTranslationPage(BatteryActivity.this);
				}});
		
		builder.setNeutralButton(getString(R.string.dialog_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					delayTranslAsk();
				}});
		
		builder.setNegativeButton(getString(R.string.dialog_never),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverTranslAsk();
				}});

		builder.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					di.dismiss();
					delayTranslAsk();
				}
				return true;
			}});
		
		builder.setTitle(getString(R.string.transl_ask_title));
		// Names the default locale's display language, whereas the update dialog names the
		// language reported by LocaleManager.
		builder.setMessage(String.format(getString(R.string.transl_ask_message), Locale.getDefault().getDisplayLanguage()));
		builder.setIcon(R.drawable.ic_wnd_translations);
		
		return builder.create();        	
	}

    
    /**
     * Same pattern as createTranslationsAskDialog, but with never_transl_update_ask and the update
     * timestamp.
     */
    protected AlertDialog createTranslationsUpdateAskDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	
    	builder.setCancelable(true);
    	
		builder.setPositiveButton(getString(R.string.dialog_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverTranslUpdateAsk();
					URLRedirections.goToTranslationPage(BatteryActivity.this);
				}});
		
		builder.setNeutralButton(getString(R.string.dialog_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					delayTranslUpdateAsk();
				}});
		
		builder.setNegativeButton(getString(R.string.dialog_never),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					di.dismiss();
					neverTranslUpdateAsk();
				}});

		builder.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					di.dismiss();
					delayTranslUpdateAsk();
				}
				return true;
			}});
		
		builder.setTitle(getString(R.string.transl_ask_title));
		builder.setMessage(String.format(getString(R.string.transl_update_ask_message), LocaleManager.getLanguageName()));
		builder.setIcon(R.drawable.ic_wnd_translations);
		
		return builder.create();        	
	}

    
    /**
     * Opened by showAboutWindow and showLikeItWindow respectively.
     */
    abstract protected Intent getAboutIntent();
	abstract protected Intent getLikeItIntent();
    
    /**
     * Override this to add whatever controls you want to the about layout.
     */
    protected void addAdditionalControlsToAboutLayout(View aboutLayout) {        
    }
    
    
    abstract protected Intent getPreferencesIntent();

    abstract public void showTranslationsWindow(View view);
    
    abstract protected void rateApp();
    
    abstract protected MainMenuBase createMainMenu();
   
    /**
     * Read by mUpdateLastTimes. An exception thrown here or in the charging variant makes that
     * runnable show unknown and retry.
     */
    abstract protected StatusTimeInfo getLastDischargingInfo();

    abstract protected StatusTimeInfo getLastChargingInfo();

	/**
	 * Gates the receivers' runs of mUpdateLastTimes and mUpdateTimeInfo.
	 */
	abstract protected boolean isServiceConnected();
    
    /**
     * Called in onCreate and again in every onResume, but unbound only in onDestroy, so
     * implementations have to tolerate repeated binding.
     */
    abstract protected void bindBatteryService();
    
    abstract protected void unbindBatteryService();
    
    /**
     * Called in onCreate just before startService(mServiceIntent), so it is what fills
     * mServiceIntent.
     */
    abstract protected void setServiceIntent();

    /**
     * Called once per run of mUpdateTimeInfo to build the charging-from and time-left texts.
     */
    abstract protected TimeEstimator getEstimator();
    
    
    /**
     * Catching Exception covers any failure to start, not only a missing handler, and in each case
     * the tap has no effect.
     */
    public void showBattUse(View view) {
		try {
			startActivity(mPowerUsageSummaryIntent);
		} catch (Exception e) {
			// there is not any activity to handle this intent
		}
	}
    
    
    public void showOptionsMenu(View view) {
	    showMainMenu();
    }
    

    /**
     * Fills the last charging and last discharging rows from the subclass's StatusTimeInfo,
     * formatted by TextTools. On any exception it shows unknown and reschedules itself with a
     * delay that grows by 5 s per failure. The delays run 5, 10, 15, 20 and 25 s, and retries stop
     * after the fifth failure.
     */
    protected final Runnable mUpdateLastTimes = new Runnable() {
    	// Consecutive failure count, kept across runs of this single Runnable instance.
    	private int mCounter = 0;
    	
        public void run() {
        	
        	TextView infoLastCharging = (TextView) findViewById(R.id.info_last_charging);
        	TextView infoLastDischarging = (TextView) findViewById(R.id.info_last_discharging);
        	Context context = BatteryActivity.this;
        	
    		try {
		        TextTools tt = new TextTools(BatteryActivity.this);
		        StatusTimeInfo lastDischarging = getLastDischargingInfo();
		        StatusTimeInfo lastCharging = getLastChargingInfo();
		        infoLastDischarging.setText(tt.getLastChargingInfo(lastDischarging));
		        infoLastCharging.setText(tt.getLastChargingInfo(lastCharging));
		        // A success resets the count, so a later failure starts again from a 5 s delay.
		        mCounter = 0;
    		} catch (Exception e) {
    			// Show unknown info and retry up to five times with a growing delay.
    			
    			mCounter++;
    	        // Both rows show unknown even if only one lookup failed, since a single try covers
    	        // both.
    	        infoLastDischarging.setText(context.getString(R.string.info_unknown));
    	        infoLastCharging.setText(context.getString(R.string.info_unknown));
    			
    			if (mCounter<=5) {
    				// Example: the third consecutive failure waits 3 × 5000 = 15000 ms. Posting to
    				// a view runs the retry on the UI thread.
    				infoLastDischarging.postDelayed(this, mCounter*5000);
    			}
    		}
        }
    };

    
    /**
     * Sets the status icons and their content descriptions, inside and outside the panel, from
     * mCurrentStatusId. It then writes the charging-from and time-left texts, all computed against
     * one Date so the four texts describe the same moment.
     */
    protected final Runnable mUpdateTimeInfo = new Runnable() {
        public void run() {
        	
        	TextView info = (TextView) findViewById(R.id.info_charg_from);
        	TextView icon = (TextView) findViewById(R.id.info_charg_from_icon);
        	TextView infoTop = (TextView) findViewById(R.id.info_charg_from_toppanel);
        	TextView iconTop = (TextView) findViewById(R.id.info_charg_from_icon_toppanel);
        	Context context = BatteryActivity.this;
        	
        	switch(mCurrentStatusId) {
        	case BatteryManager.BATTERY_STATUS_CHARGING:
        		icon.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusCharging, 0));
        		icon.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_charging)));
        		iconTop.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusCharging, 0));
        		iconTop.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_charging)));
        		break;
        	case BatteryManager.BATTERY_STATUS_DISCHARGING:
        		icon.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusDischarging, 0));
        		icon.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_discharging)));
        		iconTop.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusDischarging, 0));
        		iconTop.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_discharging)));
        		break;
        	case BatteryManager.BATTERY_STATUS_FULL:
        		icon.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusFull, 0));
        		icon.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_full)));
        		iconTop.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusFull, 0));
        		iconTop.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_full)));
        		break;
        	// Not charging reuses the discharging icon but keeps its own description.
        	case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
        		icon.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusDischarging, 0));
        		icon.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_not_charging)));
        		iconTop.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusDischarging, 0));
        		iconTop.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_not_charging)));
        		break;
        	// Unknown and any other status id land here, including the initial value before the
        	// first broadcast.
        	default:
        		icon.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusUnknown, 0));
        		icon.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_unknown)));
        		iconTop.setBackgroundResource(mThemeAttrs.getResourceId(R.styleable.Themes_icStatusUnknown, 0));
        		iconTop.setContentDescription(String.format(getString(R.string.status_charging_discharging_for),getString(R.string.bat_status_unknown)));
        		break;
        		
        	}
        	        	
	        TextTools tt = new TextTools(context);
	        Date now = new Date();
	        
	        // Fetched once and shared by all four texts in this run.
	        TimeEstimator estimator = getEstimator();
        	
	        // Charging info outside panel
	        info.setText(tt.getChargingInfoTimeFromVShort(estimator, now) + tt.getChargingInfoFromPercentAndVelocityInfoVShort(estimator));
	        
        	// Charging info inside pannel
	        infoTop.setText(tt.getChargingInfoTimeFrom(estimator, now) + tt.getChargingInfoFromPercentAndVelocityInfo(estimator));
	        
        	// Time left info outside and inside panel
	        TextView infoTimeLeft = (TextView) findViewById(R.id.info_time_left);
	        TextView infoTimeLeftTop = (TextView) findViewById(R.id.info_time_left_toppanel);
	        // The short VShort variants go outside the panel and the full variants inside it.
	        infoTimeLeft.setText(tt.getChargingInfoTimeLeftVShort(estimator, now));
	        infoTimeLeftTop.setText(tt.getChargingInfoTimeLeft(estimator, now));
        }
    };    
    

	/**
	 * Click handler that dispatches on the clicked view's id; each row's icon and its text share
	 * one branch. Messages go into the shared mInfoToast, so a new tap replaces the previous
	 * message.
	 */
	public void showToast(View view) {
		int id = view.getId();
		if (id==R.id.ind_level_icon) {
			new MessageBox(this,"",((ImageView)findViewById(R.id.ind_level_icon)).getContentDescription().toString())
				.showOnMyToast(mInfoToast);			
		}
		else if ((id==R.id.info_temp_icon) || (id==R.id.info_temp)) {
			new MessageBox(this,"",getString(R.string.status_temperature) + ": "+ ((TextView)findViewById(R.id.info_temp)).getText())
				.showOnMyToast(mInfoToast);
		}
		else if ((id==R.id.info_volt_icon) || (id==R.id.info_volt)) {
			// read voltage 
			BatteryReadableInformation bi = new BatteryReadableInformation(this);
			// Rereads the voltage on demand, passing the text currently shown, and writes the
			// result back to the row first, so the toast and the row match.
			String voltage = bi.getVoltageOnDemandFromFile(((TextView)findViewById(R.id.info_volt)).getText().toString());
			((TextView)findViewById(R.id.info_volt)).setText(voltage);
			
			new MessageBox(this,"",getString(R.string.status_voltage) + ": "+ ((TextView)findViewById(R.id.info_volt)).getText())
				.showOnMyToast(mInfoToast);			
		}
		else if ((id==R.id.info_health_icon) || (id==R.id.info_health)) {
			new MessageBox(this,"",getString(R.string.status_health) + ": "+ ((TextView)findViewById(R.id.info_health)).getText())
				.showOnMyToast(mInfoToast);
		}
		else if ((id==R.id.info_tech_icon) || (id==R.id.info_tech)) {
			new MessageBox(this,"",getString(R.string.status_technology) + ": "+ ((TextView)findViewById(R.id.info_tech)).getText())
				.showOnMyToast(mInfoToast);
		}
		else if ((id==R.id.info_charg_from_icon) || (id==R.id.info_charg_from) ||
				(id==R.id.info_charg_from_icon_toppanel) || (id==R.id.info_charg_from_toppanel)) {
			// The outer and in-panel views of this row produce the same message, built from the
			// in-panel icon's description and the in-panel text.
			new MessageBox(this,"",((TextView)findViewById(R.id.info_charg_from_icon_toppanel)).getContentDescription() +":\n"+ ((TextView)findViewById(R.id.info_charg_from_toppanel)).getText())
				.showOnMyToast(mInfoToast);
			
		}
		else if ((id==R.id.info_time_left_icon) || (id==R.id.info_time_left) ||
				(id==R.id.info_time_left_icon_toppanel) || (id==R.id.info_time_left_toppanel)) {
			new MessageBox(this,"",((TextView)findViewById(R.id.info_time_left_icon_toppanel)).getContentDescription() +":\n"+ ((TextView)findViewById(R.id.info_time_left_toppanel)).getText())
				.showOnMyToast(mInfoToast);
			
		}
		else if ((id==R.id.info_last_discharging_icon) || (id==R.id.info_last_discharging)) {
			// For the last discharging and last charging rows, the message uses the row's own icon
			// description and text.
			new MessageBox(this,"",((TextView)findViewById(R.id.info_last_discharging_icon)).getContentDescription() +":\n"+ ((TextView)findViewById(R.id.info_last_discharging)).getText())
				.showOnMyToast(mInfoToast);
			
		}
		else if ((id==R.id.info_last_charging_icon) || (id==R.id.info_last_charging)) {
			new MessageBox(this,"",((TextView)findViewById(R.id.info_last_charging_icon)).getContentDescription() +":\n"+ ((TextView)findViewById(R.id.info_last_charging)).getText())
				.showOnMyToast(mInfoToast);
			
		}
	}
    
}
