/*
 * Concrete like-it window that fills LikeItActivity's three hooks: rating goes to
 * MarketTools.ratePro, the download link comes from MarketTools.getMarketWebLink(true), and the
 * translate button opens TranslationsProActivity.
 */
package com.lorvonix.batteryindicator;

import android.content.Intent;
import android.view.View;

import com.lorvonix.tools.MarketTools;

//---------------------------------------------------------------------
public class LikeItProActivity extends LikeItActivity
{
    
    //---------------------------------------------------------------------
    @Override
    protected void rateApp()
    {
        MarketTools.ratePro(this);
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    @Override
    protected String getMarketDownloadWebLink()
    {
        return MarketTools.getMarketWebLink(true);
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------  
    @Override
    public void showTranslate(View target)
    {    
        // An explicit intent inside this app starts the translations screen directly, with no
        // chooser and no exception handling, unlike the share buttons in LikeItActivity.
        Intent i = new Intent(LikeItProActivity.this, TranslationsProActivity.class);
        startActivity(i);
    }
    //---------------------------------------------------------------------
}
