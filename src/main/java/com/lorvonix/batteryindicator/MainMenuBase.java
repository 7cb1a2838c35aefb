/*
 * Drop-down popup menu anchored to a view, and the base for the concrete menus. A subclass
 * constructor calls super, fills mMenuItems and then calls init, which builds the popup and its
 * adapter from those items. show and onItemClick both use the popup, so init must have run first.
 * show sizes the popup from the anchor and the screen, opens it and lets the menu key close it;
 * onItemClick only closes it, and subclasses call it after acting.
 */
package com.lorvonix.batteryindicator;

import android.content.Context;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.lorvonix.tools.DeviceTools;
import com.lorvonix.tools.PopupMenuAdapter;
import com.lorvonix.tools.PopupMenuItem;

//---------------------------------------------------------------------
public class MainMenuBase implements AdapterView.OnItemClickListener
{      
    protected IcsListPopupWindow mPopupMenu;    
    
    private PopupMenuAdapter mAdapter;
    protected PopupMenuItem[] mMenuItems;
    protected View mAnchorView;
    /**
     * Application context, used only for screen metrics; the popup itself is built with the
     * context passed to init.
     */
    protected Context mContext;
    
    //---------------------------------------------------------------------
    public void show()
    {
        Point screen = DeviceTools.getApplicationFullScreenDimensions(mContext);
        float density = DeviceTools.getScreenDensity(mContext);
        
        // The popup matches the anchor's width and is shifted 8 dp to the left; at density 2.0 the
        // offset is -16 px.
        mPopupMenu.setContentWidth(mAnchorView.getWidth());
        mPopupMenu.setHorizontalOffset((int)(-8 * density));

        // In portrait the list is capped at 80% of the screen height, e.g. 1536 px of 1920; in
        // landscape the cap is the full height.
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
                // Acting on key-up of MENU closes the open menu and consumes the key; other keys
                // return false and pass on.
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
        mPopupMenu.dismiss();
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    public MainMenuBase(Context context, View anchorView)
    {       
        // Only the application context is kept, so this object holds no reference to the calling
        // activity's context.
        mContext = context.getApplicationContext();
        mAnchorView = anchorView;
    }
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    protected void init(Context context)
    {
        mPopupMenu = new IcsListPopupWindow(context);        
        // mMenuItems must be filled before this call, because the adapter is built from that
        // array.
        mAdapter = new PopupMenuAdapter(context, android.R.layout.simple_list_item_1, mMenuItems);        
        
        mPopupMenu.setAdapter(mAdapter);
        // A modal popup receives all touch and key input, which lets its list get the MENU key
        // events handled in show.
        mPopupMenu.setModal(true);
        
        mPopupMenu.setOnItemClickListener(this);
    }    
    //---------------------------------------------------------------------
    
    //---------------------------------------------------------------------
    protected Class<?> getSupportActivity()
    {
        // Hook for the support screen class; MainMenuPro starts whatever this returns.
        return SupportActivity.class;
    }
    //---------------------------------------------------------------------
}
