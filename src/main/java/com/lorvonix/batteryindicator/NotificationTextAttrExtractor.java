/*
 * Finds the text color and size the system uses for a notification's title and content lines. The
 * constructor builds a standard notification whose title and text are marker strings and inflates
 * its content view. It then walks the view tree for TextViews showing those markers and copies
 * their colors and sizes into the fields the getters return. On API 23 and above, or when a marker
 * is not found, the field defaults are kept, and if inflating or walking throws, the title color
 * becomes black.
 */
package com.lorvonix.batteryindicator;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

/*
 * Extracts color and text size of default title and content labels in notification bar
 */
public class NotificationTextAttrExtractor
{    
	private static final String TAG = "NotificationTextAttrExtractor";
	
	private int mNotificationTitleTextColor = 0xFFFFFFFF;   // default white
	private float mNotificationTitleTextSize = 11;			   // default 11 scaled pixels
	private int mNotificationContentTextColor = 0xFFFFFFFF; // default white
	private float mNotificationContentTextSize = 11;          // default 11 scaled pixels
	
    /**
     * Each flag is set once its marker is found, and together they let the walk stop early. They
     * are never reset, since the walk runs only once, from the constructor.
     */
    private boolean bFoundTitle = false;
    private boolean bFoundContent = false;
    /**
     * Marker strings used as the sample notification's title and text. A TextView showing exactly
     * one of them is the label whose style is copied.
     */
    private final String COLOR_SEARCH_RECURSE_TIP = "_TITLE_TXT";
    private final String COLOR_SEARCH_RECURSE_CONTENT_TIP = "_CONTENT_TXT";
    private Context mContext;
    
    //---------------------------------------------------------------------
    public NotificationTextAttrExtractor(Context context)
    {
    	mContext = context;
        extractColors();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public int getTitleTextColor()
    {
    	return mNotificationTitleTextColor;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public float getTitleTextSize()
    {
    	return mNotificationTitleTextSize;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public int getContentTextColor()
    {
    	return mNotificationContentTextColor;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public float getContentTextSize()
    {
    	return mNotificationContentTextSize;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    private void recurseGroup(ViewGroup gp)
    {
    	// Depth-first walk: TextViews are checked against the markers, nested groups are searched
    	// recursively, and other views are skipped.
    	int count = gp.getChildCount();
    	
    	for (int i = 0; i < count; ++i)
    	{
    		if (gp.getChildAt(i) instanceof TextView)
    		{
    			TextView text = (TextView) gp.getChildAt(i);
    			String szText = text.getText().toString();
    			
    			if (COLOR_SEARCH_RECURSE_TIP.equals(szText))
    			{
    				mNotificationTitleTextColor = text.getTextColors().getDefaultColor();
    				// getTextSize returns pixels, and dividing by scaledDensity below turns that
    				// into scaled pixels, the unit of the defaults. For example, 22 px at a
    				// scaledDensity of 2.0 becomes 11.
    				mNotificationTitleTextSize = text.getTextSize();

                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager systemWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    systemWM.getDefaultDisplay().getMetrics(metrics);

                    mNotificationTitleTextSize /= metrics.scaledDensity;
    				
    				bFoundTitle = true;
    			}
    			else if (COLOR_SEARCH_RECURSE_CONTENT_TIP.equals(szText))
    			{
    				mNotificationContentTextColor = text.getTextColors().getDefaultColor();
    				mNotificationContentTextSize = text.getTextSize();

                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager systemWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    systemWM.getDefaultDisplay().getMetrics(metrics);

                    mNotificationContentTextSize /= metrics.scaledDensity;

                    bFoundContent = true;
    			}
    			
    			// Once both labels are found, this returns from the current group only; an
    			// enclosing call keeps looping over its remaining children.
    			if (true == bFoundTitle && true == bFoundContent) 
    				return;
    		}
    		else if (gp.getChildAt(i) instanceof ViewGroup)
    		{
    			recurseGroup((ViewGroup) gp.getChildAt(i));
    		}
    	}
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    @SuppressWarnings("deprecation")
	private void extractColors()
    {
    	// builds a dummy notification with marker texts and reads the style of its labels
    	
        // From API level 23 the sample notification can't be built, so the defaults above stay.
        if (Build.VERSION.SDK_INT >= 23)
            return;
        
        try
        {
	    	Notification ntf = new Notification();
	    
	    	try
	    	{
	    	    // setLatestEventInfo is looked up by reflection with its exact parameter types. If
	    	    // the lookup or the call fails, the error is only logged, and the steps below then
	    	    // work on a notification without that content.
	    	    Method deprecatedMethod = ntf.getClass().getMethod("setLatestEventInfo", Context.class,
	    	                                                         CharSequence.class, CharSequence.class, PendingIntent.class);
	    	    // A null PendingIntent is enough because only the layout is read; this
	    	    // notification is never posted.
	    	    deprecatedMethod.invoke(ntf, mContext, COLOR_SEARCH_RECURSE_TIP, COLOR_SEARCH_RECURSE_CONTENT_TIP, null);
	    	}
	    	catch (Exception e)
	    	{
	            Log.e(TAG, "Method not found", e);
	    	}
	    	
	    	LinearLayout group = new LinearLayout(mContext);
	        // RemoteViews.apply inflates the notification's content layout with the LinearLayout
	        // as parent. If contentView was never set, this dereference throws and the catch below
	        // runs.
	        ViewGroup event = (ViewGroup) ntf.contentView.apply(mContext, group);
	        
	        recurseGroup(event);
	        group.removeAllViews();
    	}
    	catch (Exception e)
    	{
            // On failure only the title color changes. The title size and both content values keep
            // what they held, whether defaults or values already copied.
            mNotificationTitleTextColor = Color.BLACK;	// fall back to a readable title color
    	}
    	
    }
    //---------------------------------------------------------------------
}
