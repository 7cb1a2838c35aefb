package com.lorvonix.batteryindicator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What Android does and Robolectric leaves to the caller: the battery broadcasts and the service.
 */
final class Host {

	private Host() {}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Intent battery(int level, int status, int plugged) {
		// With scale 100 the level reads directly as a percent. Temperature is in tenths of a
		// degree (300 shows as 30.0 °C) and voltage in millivolts (4000 shows as 4.0 V).
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
				.putExtra("status", status).putExtra("plugged", plugged).putExtra("temperature", 300)
				.putExtra("voltage", 4000).putExtra("health", 2).putExtra("technology", "Li-ion");
	}

	/** Plays the device: a sticky battery broadcast, delivered. */
	static void sendBattery(Intent battery) {
		// Sticky, so a receiver that registers later still gets the last battery state. Idling the
		// main looper delivers it.
		app().sendStickyBroadcast(battery);
		idle();
	}

	/** Creates the service and registers its binder, so the app's bindService calls connect. */
	static ServiceController<BatteryProService> startService() {
		ServiceController<BatteryProService> controller = Robolectric.buildService(BatteryProService.class).create();
		// Robolectric does not bind real services. Without this mapping the app's bindService
		// calls never connect.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BatteryProService.class), controller.get().onBind(null));
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
