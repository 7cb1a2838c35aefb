/*
 * Shows the "like it" window and turns taps on its buttons into outside actions: rating,
 * following, sharing through a send chooser, by email or by SMS, and opening translations. Each of
 * these public methods takes the tapped View, so layout onClick handlers can call them. onCreate
 * sets the window's title, layout and icon ids, lets WindowActivity build the window, and then
 * calls the addAdditionalControls hook. Subclasses supply the rating step, the translate screen
 * and the download link that all three share messages embed. The follow and share methods each
 * build an Intent, wrap it in a chooser and drop any failure to start it.
 */
package com.lorvonix.batteryindicator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

//---------------------------------------------------------------------
public abstract class LikeItActivity extends WindowActivity
{
    
    //---------------------------------------------------------------------
    protected abstract void rateApp();
    public abstract void showTranslate(View target);
    protected abstract String getMarketDownloadWebLink();
    //---------------------------------------------------------------------    
    
    //---------------------------------------------------------------------    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These three ids are assigned before super.onCreate, so they already hold this window's
        // values when WindowActivity.onCreate runs. Moving them below the super call would leave
        // that call with whatever the fields held before.
        mTitleResId = R.string.menu_like_it;
        mContentLayoutResId = R.layout.window_like_it;
        mIconResId = R.drawable.ic_wnd_like;
        
        super.onCreate(savedInstanceState);
        
        // Runs after the base setup, so an override can work with whatever super.onCreate built;
        // in this class it does nothing.
        addAdditionalControls();
    }
    //---------------------------------------------------------------------    
    
    //---------------------------------------------------------------------    
    public void showRateApp(View target)
    {
        rateApp();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public void showFollowFacebook(View target)
    {
        // ACTION_VIEW on an http URI goes to apps that can open web links, and the chooser below
        // lists them under the follow button's label.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/batteryindicator_redirect.php?target=social&snetwork=facebook"));
        
        // Any exception from starting the chooser is swallowed, so the tap simply does nothing.
        // ActivityNotFoundException, when no app can handle the intent, is one such case.
        try {
            startActivity(Intent.createChooser(browserIntent, getString(R.string.like_it_btn_follow_facebook)));
        }
        catch (Exception e) {
            // nothing
        }
    }
    //---------------------------------------------------------------------    
    
    //---------------------------------------------------------------------    
    public void showShareFacebook(View target)
    {
        // ACTION_SEND with type text/plain reaches any app that accepts shared text. The subject
        // is the recommendation title with the app name filled in. The body fills the app name and
        // then the subclass's download link into the message string, so that string's format
        // specifiers must take two arguments in that order.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                             String.format(getString(R.string.like_it_email_recommendation_title), getString(R.string.app_name)));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                             String.format(getString(R.string.like_it_email_recommendation_message), getString(R.string.app_name), getMarketDownloadWebLink()));
        try
        {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.like_it_btn_share_facebook)));
        }
        catch (Exception e)
        {
            // nothing
        }
    }
    //---------------------------------------------------------------------    
   
    //---------------------------------------------------------------------
    public void showShareEmail(View target)
    {
        // Uses the same subject and body as showShareFacebook. Only the MIME type given to setType
        // and the chooser title differ, so which apps the chooser offers depends on that type
        // string.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                             String.format(getString(R.string.like_it_email_recommendation_title), getString(R.string.app_name)));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                             String.format(getString(R.string.like_it_email_recommendation_message), getString(R.string.app_name), getMarketDownloadWebLink()));
        try
        {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.like_it_btn_share_email)));
        }
        catch (Exception e)
        {
            // nothing
        } 
    }
    //---------------------------------------------------------------------    
        
    //---------------------------------------------------------------------
    public void showShareSms(View target)
    {
        // ACTION_VIEW on a bare sms: URI opens a messaging app with no recipient. The text travels
        // in the sms_body extra and is built from the SMS recommendation string with the app name
        // and the download link.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
        sendIntent.setData(Uri.parse("sms:"));         
        sendIntent.putExtra("sms_body",
                             String.format(getString(R.string.like_it_sms_recommendation_message), getString(R.string.app_name), getMarketDownloadWebLink()));
        try
        {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.like_it_btn_share_sms)));
        }
        catch (Exception e)
        {
            // nothing
        }   
    }
    //---------------------------------------------------------------------    
        
    //---------------------------------------------------------------------  
    protected void addAdditionalControls()
    {
        // abstract class don't do anything here
    }
    //---------------------------------------------------------------------
}
