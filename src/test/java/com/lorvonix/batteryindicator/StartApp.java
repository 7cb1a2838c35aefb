/*
 * Runs the app from its launcher entry against a battery state built from system properties and
 * prints the resulting texts instead of asserting them. The sticky battery broadcast goes out
 * first. The welcome screen is then accepted, the service is started, and the main screen is built
 * from the intent the welcome screen fired. The main looper is idled once, so the bind and any
 * queued view updates have landed before anything is read.
 */
package com.lorvonix.batteryindicator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: Robolectric plays Android's part. It launches the launcher activity,
 * accepts the welcome screen, builds the main screen with the service bound, plays the battery
 * from system properties (battery.level, .scale, .status, .plugged, .temperature, .voltage,
 * .health, .technology), prints what the screen and the notification show and saves a screenshot
 * to target/main-screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is sent sticky and before anything starts, so a receiver registered later
		// gets this state at once, and each extra takes its system property when one is set,
		// otherwise the default shown.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", Integer.getInteger("battery.level", 57))
				.putExtra("scale", Integer.getInteger("battery.scale", 100))
				.putExtra("status", Integer.getInteger("battery.status", 3))
				.putExtra("plugged", Integer.getInteger("battery.plugged", 0))
				.putExtra("temperature", Integer.getInteger("battery.temperature", 295))
				.putExtra("voltage", Integer.getInteger("battery.voltage", 3900))
				.putExtra("health", Integer.getInteger("battery.health", 2))
				.putExtra("technology", System.getProperty("battery.technology", "Li-ion")));

		// Resolves the launcher activity from the manifest instead of naming a class, so the start
		// follows whatever the manifest declares.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Activity welcome = Robolectric.buildActivity((Class<Activity>) Class.forName(info.activityInfo.name), launcher).setup().get();
		welcome.findViewById(R.id.buttonAccept).performClick();
		// This is the intent the accept button started, used below to build the main screen with
		// the same extras.
		Intent next = shadowOf(welcome).getNextStartedActivity();

		// The service is started before the main screen, so the screen's setup finds it running.
		BatteryProService service = Host.startService().get();
		@SuppressWarnings("unchecked")
		Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		// Lets the bind connect and queued view updates run before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== Main screen");
		print(main, "Level", R.id.batteryView);
		// Only AC and USB have radio buttons, so a state with neither checked is printed as
		// battery.
		System.out.println("Plugged: " + (((RadioButton) main.findViewById(R.id.radioAC)).isChecked() ? "AC"
				: ((RadioButton) main.findViewById(R.id.radioUSB)).isChecked() ? "USB" : "battery"));
		print(main, "Temperature", R.id.info_temp);
		print(main, "Voltage", R.id.info_volt);
		print(main, "Health", R.id.info_health);
		print(main, "Technology", R.id.info_tech);
		print(main, "Status for", R.id.info_charg_from);
		print(main, "Time left", R.id.info_time_left);
		print(main, "Status for (panel)", R.id.info_charg_from_toppanel);
		print(main, "Time left (panel)", R.id.info_time_left_toppanel);
		print(main, "Last charging", R.id.info_last_charging);
		print(main, "Last discharging", R.id.info_last_discharging);

		System.out.println("== Notification");
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// Inflates the notification's remote views into a real view, so its texts can be read the
		// same way as the main screen's.
		View content = notification.contentView.apply(app, null);
		print(content, "Title", R.id.title);
		print(content, "Text", R.id.text);
		print(content, "Temperature", R.id.temperature);
		print(content, "Voltage", R.id.voltage);

		View root = main.getWindow().getDecorView();
		// The decor view has a size, taken from the screen qualifier, only once setup has laid it
		// out, and a zero size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The native graphics mode makes this draw real pixels for the PNG.
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}

	private static void print(Activity activity, String label, int id) {
		print(activity.getWindow().getDecorView(), label, id);
	}

	private static void print(View parent, String label, int id) {
		// This throws if the id is missing from this view tree or is not a TextView.
		System.out.println(label + ": " + ((TextView) parent.findViewById(id)).getText());
	}
}
