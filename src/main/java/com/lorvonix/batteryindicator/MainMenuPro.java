/*
 * Concrete main menu with six entries, built on MainMenuBase. The constructor fills the item array
 * and then calls init. show sizes and opens the popup the same way the base class does.
 * onItemClick maps the tapped row to a screen, or to MarketTools for more apps, and then lets the
 * base dismiss the popup.
 */
package com.lorvonix.batteryindicator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvonix.tools.DeviceTools;
import com.lorvonix.tools.MarketTools;
import com.lorvonix.tools.PopupMenuItem;

//---------------------------------------------------------------------
public class MainMenuPro extends MainMenuBase implements AdapterView.OnItemClickListener
{
    // positions on popup menu
    private static final int POS_ABOUT              = 0;
    /**
     * Each position is the previous one plus one, so the order of these constants is the row order
     * and POS_SETTINGS + 1 is the item count. A new entry in the chain also needs an array slot
     * below and a case in onItemClick.
     */
    private static final int POS_LIKE_IT            = POS_ABOUT + 1;
    private static final int POS_MORE_APPS          = POS_LIKE_IT + 1;
    private static final int POS_TECHNICAL_SUPPORT  = POS_MORE_APPS + 1;    
    private static final int POS_TRANSLATE          = POS_TECHNICAL_SUPPORT + 1;    
    private static final int POS_SETTINGS           = POS_TRANSLATE + 1;
    
    //---------------------------------------------------------------------
    public MainMenuPro(Context context, View anchorView)
    {
        super(context, anchorView);
        // Six slots, indexes 0 to 5, and every slot is filled below before init reads the array.
        mMenuItems = new PopupMenuItem[(POS_SETTINGS + 1)];
        
        mMenuItems[POS_ABOUT] = new PopupMenuItem(R.drawable.ic_wnd_about, R.string.menu_about);
        mMenuItems[POS_LIKE_IT] = new PopupMenuItem(R.drawable.ic_wnd_like, R.string.menu_like_it);
        mMenuItems[POS_MORE_APPS] = new PopupMenuItem(R.drawable.ic_wnd_more_apps, R.string.menu_more_apps);
        mMenuItems[POS_TECHNICAL_SUPPORT] = new PopupMenuItem(R.drawable.ic_wnd_support, R.string.menu_support);
        mMenuItems[POS_TRANSLATE] = new PopupMenuItem(R.drawable.ic_wnd_translations, R.string.menu_language);
        mMenuItems[POS_SETTINGS] = new PopupMenuItem(R.drawable.ic_wnd_settings, R.string.menu_settings);
        
        // init runs last because the adapter it builds reads mMenuItems.
        init(context);
    }
    //---------------------------------------------------------------------    
    
    //---------------------------------------------------------------------
    @Override
    public void show()
    {
        Point screen = DeviceTools.getApplicationFullScreenDimensions(mContext);
        float density = DeviceTools.getScreenDensity(mContext);
        
        mPopupMenu.setContentWidth(mAnchorView.getWidth());
        // Same sizing as MainMenuBase.show: anchor width, an 8 dp left shift, and a height cap of
        // 80% in portrait or the full height in landscape.
        mPopupMenu.setHorizontalOffset((int)(-8 * density));

        if (screen.x < screen.y)
            mPopupMenu.setMaxHeight((int)(screen.y * 0.8));
        else
            mPopupMenu.setMaxHeight(screen.y);
        
        mPopupMenu.setAnchorView(mAnchorView);
        mPopupMenu.show();

        // handle menu key
        mPopupMenu.getListView().setOnKeyListener(new View.OnKeyListener()
        {            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Releasing MENU while the list has focus closes the menu; other keys are left
                // unhandled.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU)
                {
                    mPopupMenu.dismiss();
                    return true;
                }
                
                return false;
            }
        });
    }
    //---------------------------------------------------------------------
        
    //---------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Relies on the clicked row's context being an Activity; a row built from any other
        // context would throw ClassCastException here.
        Activity activity = (Activity)v.getContext();
        
        // A position outside these cases starts nothing, and the popup is still dismissed below.
        switch(position)
        {
        case POS_TRANSLATE:
            activity.startActivity(new Intent(activity, TranslationsProActivity.class));
            break;
            
        case POS_ABOUT:
            activity.startActivity(new Intent(activity, AboutProActivity.class));
            break;
            
        case POS_LIKE_IT:
            activity.startActivity(new Intent(activity, LikeItProActivity.class));
            break;
            
        case POS_MORE_APPS:
            MarketTools.moreApps(v.getContext());
            break;
            
        case POS_TECHNICAL_SUPPORT:
            // Goes through getSupportActivity, so a subclass can swap the support screen without
            // changing this switch.
            activity.startActivity(new Intent(activity, getSupportActivity()));
            break;
            
        case POS_SETTINGS:
            activity.startActivity(new Intent(activity, PreferencesProActivity.class));
            break;
        }
        
        // Dismissal comes after the target has been started, in every case.
        super.onItemClick(parent, v, position, id);
    }
    //---------------------------------------------------------------------    
}
