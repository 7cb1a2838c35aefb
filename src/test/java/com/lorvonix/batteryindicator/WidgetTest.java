/*
 * Checks the home-screen widgets end to end under Robolectric: the configuration welcome, the
 * small and big battery pictures, the texts and the tap target. The service is started with a
 * battery state, widgets are placed through the shadow widget manager, and the main looper is
 * idled so the service's update reaches the widget views before they are read. Pictures are
 * compared by single pixels against the top-left pixel of the matching colour drawable. Those
 * checks therefore depend on where the fill ends at a given level.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest {

	/** Robolectric's home screen lacks the update of all of a provider's widgets that Android does. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Passes a provider-wide update on to every widget id of that provider, so views
			// fetched by id see it.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void placingAnswersWithTheWidgetIdOnceTheWelcomeIsAccepted() {
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(Host.app(), WidgetConfigurationActivityWelcome.class);
		// The id 7 is passed in so the test can check that the result carries it back.
		Activity refused = Robolectric.buildActivity(WidgetConfigurationActivityWelcome.class,
				new Intent(configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		refused.findViewById(R.id.buttonRefuse).performClick();
		// Refusing stops the service and cancels the placing.
		assertEquals(BatteryProService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
		assertTrue(refused.isFinishing());

		Activity accepted = Robolectric.buildActivity(WidgetConfigurationActivityWelcome.class,
				new Intent(configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		accepted.findViewById(R.id.buttonAccept).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
		// Accepting returns OK with the same widget id.
		assertEquals(7, shadowOf(accepted).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(accepted.isFinishing());

		// accepted once: the next placing answers at once; without extras it sets no result
		Activity noExtras = Robolectric.buildActivity(WidgetConfigurationActivityWelcome.class, configure).setup().get();
		// The accept is remembered, so this instance finishes at once, and without an id it leaves
		// the result cancelled with no intent.
		assertTrue(noExtras.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noExtras).getResultCode());
		assertNull(shadowOf(noExtras).getResultIntent());
	}

	@Test
	public void placedWidgetsAreDrawnOnUpdateAndOnEachBatteryBroadcast() {
		// without the notification, whose tap intent is the widget's, only a widget makes one
		settings().putBoolean("notification_display", false).commit();
		Host.sendBattery(Host.battery(57, 3, 0));
		Host.startService();
		// no widget placed: nothing is drawn
		assertNull(PendingIntent.getActivity(Host.app(), 0, new Intent(Host.app(), BatteryProActivityWelcome.class), PendingIntent.FLAG_NO_CREATE));

		// FLAG_NO_CREATE in the check above only looks the intent up and returns null if it was
		// never made.
		int small = widgets().createWidget(BatteryProWidget.class, R.layout.widget);
		// started, and bound (Robolectric lists the bind as a start too), then unbound after the update
		List<Intent> started = shadowOf(Host.app()).getAllStartedServices();
		assertEquals(2, started.size());
		assertEquals(BatteryProService.class.getName(), started.get(0).getComponent().getClassName());
		Host.idle();
		// After idling, the widget update has let go of its bind.
		assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
		View view = widgets().getViewFor(small);
		assertEquals("57%", text(view, R.id.textBattery));
		assertTimeLeftHidden(view); // estimating
		Bitmap picture = picture(view);
		// The small picture is 63 px wide, and at 57% the point x = 20 lies in the fill while x =
		// 40 lies in the empty tube.
		assertEquals(63, picture.getWidth());
		assertEquals(colour(R.drawable.small_en_middle_c00), picture.getPixel(20, 20));
		assertEquals(colour(R.drawable.battery_tube), picture.getPixel(40, 20));

		int big = widgets().createWidget(BatteryProWidgetBig.class, R.layout.widget_big);
		Host.idle();
		View bigView = widgets().getViewFor(big);
		assertEquals("57%", text(bigView, R.id.textBattery));
		// The big picture is twice as wide, at 126 px.
		assertEquals(126, picture(bigView).getWidth());

		// warning level (30 and under): its colour, to the level
		Host.sendBattery(Host.battery(20, 3, 0));
		assertEquals("20%", text(view, R.id.textBattery));
		assertEquals("20%", text(bigView, R.id.textBattery));
		// The same views are updated by the broadcast, and at 20% the fill takes the warning
		// colour and ends before x = 20.
		assertEquals(colour(R.drawable.small_en_middle_c01), picture(view).getPixel(12, 20));
		assertEquals(colour(R.drawable.battery_tube), picture(view).getPixel(20, 20));
	}

	@Test
	public void tappingAWidgetOpensTheWelcomeScreenAndThenTheMainScreen() {
		Host.sendBattery(Host.battery(57, 3, 0));
		Host.startService();
		int id = widgets().createWidget(BatteryProWidget.class, R.layout.widget);
		Host.idle();

		widgets().getViewFor(id).performClick();
		Intent tap = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(BatteryProActivityWelcome.class.getName(), tap.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(BatteryProActivityWelcome.class, tap).setup().get();
		welcome.findViewById(R.id.buttonAccept).performClick();
		assertEquals(BatteryProActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeLeftIsShownWithItsBackgroundPerSettingAndHiddenWithoutEstimate() {
		// the last discharge ran at 7 %/h: 50% lasts 7 h 8 min 34 s
		Host.app().getSharedPreferences("spInternal", 0).edit().putFloat("last_discharging_speed", 7f).commit();
		// The rate from the last discharge is used before this session has any rate, and the
		// widget text cuts off the seconds.
		settings().putBoolean("widget_text_bkg_display", false).commit();
		Host.sendBattery(Host.battery(50, 3, 0));
		BatteryProService service = Host.startService().get();
		View view = widgets().getViewFor(widgets().createWidget(BatteryProWidget.class, R.layout.widget));
		Host.idle();
		assertEquals("7h 8m", text(view, R.id.textTimeLeft));
		assertEquals(View.VISIBLE, view.findViewById(R.id.textTimeLeft).getVisibility());
		// With the background setting off, only the text shows.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.textTimeLeftBkg).getVisibility());

		settings().putBoolean("widget_text_bkg_display", true).commit();
		// Setting changes reach the widget when the service refreshes.
		service.refresh();
		Host.idle();
		assertEquals(View.VISIBLE, view.findViewById(R.id.textTimeLeftBkg).getVisibility());

		// full: no estimate
		Host.sendBattery(Host.battery(100, 5, 1));
		// A full battery gives no estimate, so the text and its background are hidden and the text
		// is empty.
		assertTimeLeftHidden(view);
		// 5 min 59.999 s shows as 5m because the value is cut, not rounded.
		assertEquals("5m", new TextTools(Host.app()).getVeryShortTimeLeft(5 * 60000 + 59999));
	}

	@Test
	public void pictureFollowsLevelAndColourAndTheBigOneIsTwiceTheSmall() {
		int[] pictures = {R.drawable.widget_battery, R.drawable.widget_big_battery};
		// s is the scale, 1 for the small picture and 2 for the big one, and every size and test
		// point is multiplied by it.
		for (int s = 1; s <= 2; s++) {
			LayerDrawable icon = (LayerDrawable) Host.app().getResources().getDrawable(pictures[s - 1]);
			icon.setBounds(0, 0, 63 * s, 40 * s);
			IWidgetRedrawer redrawer = s == 1 ? new BatteryWidgetRedrawer(Host.app(), icon) : new BatteryWidgetBigRedrawer(Host.app(), icon);
			Bitmap bitmap = Bitmap.createBitmap(63 * s, 40 * s, Bitmap.Config.ARGB_8888);
			// The canvas is reused between draws without being cleared, so each check sees what
			// the last draw left there.
			Canvas canvas = new Canvas(bitmap);

			// At level 0 only the empty mark at x = 7 gets colour 4, and x = 12 stays as tube.
			redrawer.draw(canvas, 0, 4); // empty: only the empty mark
			assertEquals(colour(R.drawable.small_en_empty_c04), bitmap.getPixel(7 * s, 20 * s));
			assertEquals(colour(R.drawable.battery_tube), bitmap.getPixel(12 * s, 20 * s));
			redrawer.draw(canvas, 100, 4); // full: up to the plug
			assertEquals(colour(R.drawable.small_en_middle_c04), bitmap.getPixel(50 * s, 20 * s));
			redrawer.draw(canvas, 100, 2); // same level, other colour: redrawn
			assertEquals(colour(R.drawable.small_en_middle_c02), bitmap.getPixel(50 * s, 20 * s));
		}
	}

	private static SharedPreferences.Editor settings() {
		// Each call returns a fresh editor, and callers commit it themselves.
		return PreferenceManager.getDefaultSharedPreferences(Host.app()).edit();
	}

	private static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(Host.app()));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static Bitmap picture(View widget) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imgBattery)).getDrawable()).getBitmap();
	}

	private static int colour(int drawable) {
		// The top-left pixel of a colour drawable stands for its colour.
		return ((BitmapDrawable) Host.app().getResources().getDrawable(drawable)).getBitmap().getPixel(0, 0);
	}

	private static void assertTimeLeftHidden(View widget) {
		// Hidden means the text and its background are both invisible and the text is empty.
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.textTimeLeftBkg).getVisibility());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.textTimeLeft).getVisibility());
		assertEquals("", text(widget, R.id.textTimeLeft));
	}
}
