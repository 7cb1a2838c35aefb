package com.lorvonix.tools.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.lorvonix.batteryindicator.R;

/**
 * Welcome screen shown until the user accepts it once; the choice is kept in the default
 * preferences under "welcome_accepted".
 */
public abstract class WelcomeActivity extends Activity {

	private static final String PREF_ACCEPTED = "welcome_accepted";

	/** Called on acceptance (also at once when accepted before); true closes the screen. */
	protected abstract boolean onAccepted();

	/** Called when the user refuses; the screen is closed afterwards. */
	protected abstract void onRefused();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Already accepted: no layout is set, and onAccepted alone decides whether the screen
		// closes at once.
		if (prefs.getBoolean(PREF_ACCEPTED, false)) {
			if (onAccepted())
				finish();
			return;
		}

		setContentView(R.layout.welcome);
		TextView text = (TextView) findViewById(R.id.textWelcome);
		// The app name fills the format argument of welcome_text.
		text.setText(String.format(getString(R.string.welcome_text), getString(R.string.app_name)));

		findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes before onAccepted runs, so acceptance is kept whatever onAccepted
				// does.
				prefs.edit().putBoolean(PREF_ACCEPTED, true).commit();
				if (onAccepted())
					finish();
			}
		});

		findViewById(R.id.buttonRefuse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is stored, so the screen shows again next time.
				onRefused();
				finish();
			}
		});
	}
}
