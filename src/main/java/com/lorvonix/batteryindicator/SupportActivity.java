/*
 * Shows a support window with two expandable panels that behave as an accordion, so opening one
 * hides the other. The second panel holds a description box. Its Send button checks for text,
 * shows an info dialog and, once that dialog is dismissed, sends a report that includes a few
 * internal flags. The id of the open panel is saved with the instance state. It is re-expanded the
 * next time the window gains focus, and then the pending value is cleared.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvonix.tools.TechnicalSupportReportSender;
import com.lorvonix.tools.ui.ExpandablePanel;

public class SupportActivity extends WindowActivity {

    /**
     * Bundle key under which the open panel's view id is saved.
     */
    private static final String EXPANDED_PANEL_RES_ID = "expandedPanelResId";
    /**
     * View id of the panel to re-expand when the window next gains focus; 0 means none is pending.
     * It is filled by onRestoreInstanceState and cleared by onWindowFocusChanged.
     */
    private int mExpandedPanelResId = 0;

    /**
     * Title, layout and icon ids are assigned before super.onCreate so they are already set when
     * the inherited onCreate runs. Text setup and panel listeners come after it because they look
     * up views with findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTitleResId = R.string.menu_support;
        mContentLayoutResId = R.layout.window_support;
        mIconResId = R.drawable.ic_wnd_support;

        super.onCreate(savedInstanceState);

        initTexts();
        prepareExpandablePanels();
    }

    /**
     * Attaches expand listeners that collapse the other panel; the collapse callbacks do nothing.
     */
    protected void prepareExpandablePanels() {
        final ExpandablePanel problemPanel=(ExpandablePanel)findViewById(R.id.panelProblemAddWidget);
        problemPanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
            @Override
            public void onExpand(View handle, View content) {
                hideOtherPanels(problemPanel);
            }
            @Override
            public void onCollapse(View handle, View content) {
            }
        });

        final ExpandablePanel reportPanel = (ExpandablePanel)findViewById(R.id.panelReportOtherProblem);
        reportPanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
            @Override
            public void onExpand(View handle, View content) {
                // Focus moves to the description box as soon as its panel opens, so the user can
                // type at once.
                findViewById(R.id.editOtherProblemDescription).requestFocus();
                hideOtherPanels(reportPanel);
            }
            @Override
            public void onCollapse(View handle, View content) {
            }
        });
    }

    /**
     * Hides each of the two panels that is not the given one; passing null or any other panel
     * hides both.
     */
    protected void hideOtherPanels(ExpandablePanel preservePanel) {
        final ExpandablePanel problemPanel=(ExpandablePanel)findViewById(R.id.panelProblemAddWidget);
        if (problemPanel!=preservePanel) problemPanel.hide();

        final ExpandablePanel reportPanel = (ExpandablePanel)findViewById(R.id.panelReportOtherProblem);
        if (reportPanel!=preservePanel) reportPanel.hide();
    }

    /**
     * Inserts the send button's label into the report instructions, so the text names the same
     * button the user sees.
     */
    private void initTexts() {
        TextView textView = (TextView)findViewById(R.id.textReportOtherProblem);
        textView.setText(String.format(getString(R.string.support_report_other_problem),
                     getString(R.string.support_btn_send_problem_report)));
    }

    /**
     * A description that is empty or only whitespace is rejected with a dialog that returns focus
     * to the box when dismissed. Otherwise an info dialog is shown first, and the report is sent
     * only from its dismiss listener, which reads the box again at that moment without trimming.
     */
    public void btnSendProblemReportClick(View v) {
        EditText edit=(EditText)findViewById(R.id.editOtherProblemDescription);
        if (edit.getText().toString().trim().length() == 0)
        {
            MessageBox mb = new MessageBox(this, getString(R.string.support_btn_send_problem_report),
                    getString(R.string.support_problem_report_empty_description));
            mb.show(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SupportActivity.this.findViewById(R.id.editOtherProblemDescription).requestFocus();
                }
            });
        }
        else
        {
            MessageBox mb = new MessageBox(this, getString(R.string.support_btn_send_problem_report),
                    getString(R.string.support_problem_report_email_info));
            mb.show(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EditText edit=(EditText)findViewById(R.id.editOtherProblemDescription);
                    String description=edit.getText().toString();
                    TechnicalSupportReportSender.sendReport(SupportActivity.this, description, getString(R.string.support_btn_send_problem_report), null, getAppTechInfo());
                }
            });
        }
    }

    /**
     * Builds two lines from the private "spInternal" preferences, each flag converted by
     * booleanToYesNoString; a missing key counts as false.
     */
    public String getAppTechInfo() {
        SharedPreferences spInternal = getSharedPreferences("spInternal", Context.MODE_PRIVATE);
        String res;
        res="Moto mode: "+ TechnicalSupportReportSender.booleanToYesNoString(spInternal.getBoolean("moto_mode", false));
        res+="\nMoto hack failed: "+TechnicalSupportReportSender.booleanToYesNoString(spInternal.getBoolean("moto_hack_failed", false));
        return res;
    }

    /**
     * Saves the id from getExpandedPanelResId, which is 0 when neither panel is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXPANDED_PANEL_RES_ID, getExpandedPanelResId());
    }

    /**
     * getInt yields 0 when the key is absent, and 0 means no panel is re-expanded.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mExpandedPanelResId=savedInstanceState.getInt(EXPANDED_PANEL_RES_ID);
    }

    /**
     * Returns the first panel's id when it is expanded, even if the second is expanded as well.
     * Otherwise it returns the second panel's id if that one is expanded, else 0.
     */
    private int getExpandedPanelResId() {
        int res=R.id.panelProblemAddWidget;

        final ExpandablePanel problemPanel=(ExpandablePanel)findViewById(R.id.panelProblemAddWidget);
        if (!problemPanel.isExpanded()) {
            final ExpandablePanel reportPanel = (ExpandablePanel)findViewById(R.id.panelReportOtherProblem);
            res=reportPanel.isExpanded() ? R.id.panelReportOtherProblem : 0;
        }

        return res;
    }

    /**
     * Expanding the restored panel waits for window focus. Resetting the id to 0 stops later focus
     * changes, such as closing a dialog, from expanding it again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mExpandedPanelResId!=0) {
            ExpandablePanel panel=(ExpandablePanel)findViewById(mExpandedPanelResId);
            panel.expand();
            mExpandedPanelResId=0;
        }
    }

}
