/*
 * Pro about screen whose rate action opens the Pro rating through MarketTools.
 */
package com.lorvonix.batteryindicator;

import com.lorvonix.tools.MarketTools;

public class AboutProActivity extends AboutActivity {

	@Override
	protected void rateApp() {
		MarketTools.ratePro(this);
	}

}
