/*
 * Shows a title and message either as a dialog with a single OK button or as a toast. The dialog
 * records whether OK closed it. show resets that flag and getOkState reads it, so the state is
 * meaningful once the dialog has been dismissed, for example inside the listener given to show.
 */
package com.lorvonix.batteryindicator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class MessageBox 
{
    private String mTitle;
    private String mMessage;
    private Context mContext;
    private boolean mOkClicked;

    //---------------------------------------------------------------------
    public MessageBox(Context context, String title, String message)
    {
        mContext = context;
        mTitle = title;
        mMessage = message;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public void show()
    {
        // Reset so that a reused MessageBox doesn't report an OK from an earlier showing.
        mOkClicked = false;
        AlertDialog ad = this.prepareDialog();
        ad.show();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public void show(DialogInterface.OnDismissListener dismissListener)
    {        
        mOkClicked = false;
        AlertDialog ad = this.prepareDialog();
        // The listener fires on every dismissal, including the back key, so getOkState is what
        // tells OK apart from other ways of closing.
        ad.setOnDismissListener(dismissListener);
        ad.show();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    private AlertDialog prepareDialog()
    {
        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);

        ad.setTitle(mTitle);
        ad.setMessage(mMessage);

        AlertDialog a = ad.create();
        // The OK handler sets the flag before dismissing, so a dismiss listener already sees true.
        a.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                mOkClicked = true;
                dialog.dismiss();
            }
        });
        
        return a;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public boolean getOkState()
    {
        return mOkClicked;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public void showToastShort()
    {
        // Toasts show only the message; the title is not used.
        Toast toast = Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT);
        toast.show();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public void showToastLong()
    {
        Toast toast = Toast.makeText(mContext, mMessage, Toast.LENGTH_LONG);
        toast.show();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public void showOnMyToast(Toast toast)
    {        
        // setText works only on a toast created with Toast.makeText and throws otherwise. Passing
        // the toast in lets a caller keep one toast for successive messages.
        toast.setText(mMessage);
        toast.show();
    }
    //---------------------------------------------------------------------
}
