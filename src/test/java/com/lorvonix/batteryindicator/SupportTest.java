/*
 * Checks the support screen: its expandable panels, the check on the problem description and the
 * e-mail report. Each test builds the activity, types into the description field, presses the send
 * button through the helpers imported from WindowsTest and reads the alert dialog that Robolectric
 * recorded last. The report is expected only after that dialog is answered, by its button or by
 * dismissal, and after the main looper has idled.
 */
package com.lorvonix.batteryindicator;

import static com.lorvonix.batteryindicator.WindowsTest.chosen;
import static com.lorvonix.batteryindicator.WindowsTest.next;
import static com.lorvonix.batteryindicator.WindowsTest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.lorvonix.tools.ui.ExpandablePanel;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	@Test
	public void panelsOpenOneAtATimeAndTheReportGoesOutAfterTheInfoBox() {
		ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class).setup();
		SupportActivity support = controller.get();
		ExpandablePanel problem = (ExpandablePanel) support.findViewById(R.id.panelProblemAddWidget);
		ExpandablePanel report = (ExpandablePanel) support.findViewById(R.id.panelReportOtherProblem);
		// Clicking the first child, the panel's header, toggles the panel, and opening the report
		// panel must close the problem panel.
		problem.getChildAt(0).performClick();
		report.getChildAt(0).performClick();
		assertFalse(problem.isExpanded());
		assertTrue(report.isExpanded());

		// The open panel must survive the activity being recreated.
		support = controller.recreate().get();
		assertTrue(((ExpandablePanel) support.findViewById(R.id.panelReportOtherProblem)).isExpanded());

		description(support).setText("The widget stays at 0%");
		press(support, R.string.support_btn_send_problem_report);
		// Nothing has gone out while the info box is still showing.
		assertNull(next(support));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(support.getString(R.string.support_problem_report_email_info), shadowOf(info).getMessage().toString());
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work queued by the button click before the started activity is read.
		Host.idle();

		Intent mail = chosen(next(support));
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The report text starts with the typed description followed by a blank line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The widget stays at 0%\n\n"));
	}

	@Test
	public void emptyOrBlankDescriptionShowsTheMessageAndRefocusesTheField() {
		SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
		((ExpandablePanel) support.findViewById(R.id.panelReportOtherProblem)).getChildAt(0).performClick();
		// An empty text and a text of only spaces and newlines both count as blank.
		for (String blank : new String[] { "", "  \n " }) {
			description(support).setText(blank);
			// Focus is cleared first, so the later check proves that the dialog's button moved
			// focus back to the field.
			description(support).clearFocus();
			assertFalse(description(support).isFocused());
			press(support, R.string.support_btn_send_problem_report);
			AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(support.getString(R.string.support_problem_report_empty_description),
					shadowOf(box).getMessage().toString());
			box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
			assertTrue(description(support).isFocused());
			// A blank description sends nothing.
			assertNull(next(support));
		}
	}

	/** The report holds the version and the flags the main screen and the service write. */
	@Test
	public void reportContents() {
		// These flags in the internal preferences file must appear in the report as YES or NO.
		Host.app().getSharedPreferences("spInternal", Context.MODE_PRIVATE).edit()
				.putBoolean("moto_mode", true).putBoolean("moto_hack_failed", false).commit();
		SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
		description(support).setText("x");
		press(support, R.string.support_btn_send_problem_report);
		// Dismissing the info box, rather than pressing its button, is enough for the report to go
		// out.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Host.idle();

		Intent mail = chosen(next(support));
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "support@lorvonix.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Send problem report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// With the description x, the text begins with it, then a blank line, then the version
		// line.
		assertTrue(text, text.startsWith("x\n\nApp version: 1.0\n"));
		assertTrue(text, text.endsWith("\nMoto mode: YES\nMoto hack failed: NO\n"));
	}

	private static EditText description(SupportActivity support) {
		return (EditText) support.findViewById(R.id.editOtherProblemDescription);
	}
}
