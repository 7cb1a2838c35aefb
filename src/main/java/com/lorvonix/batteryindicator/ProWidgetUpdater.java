/*
 * Fills in the WidgetUpdater hooks for the small pro widget. It gives the BatteryProWidget
 * component, a 63 by 40 dp battery icon, the widget drawable and layout, a BatteryWidgetRedrawer
 * wrapped around the given layered icon, and an intent for BatteryProActivityWelcome.
 * ProWidgetBigUpdater overrides everything except that intent.
 */
package com.lorvonix.batteryindicator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;

public class ProWidgetUpdater extends WidgetUpdater
{
    public ProWidgetUpdater(Context context) {super(context);}

    protected ComponentName getComponentName(Context context)
    {
        return new ComponentName(context, BatteryProWidget.class);
    }

    @Override
    protected int getBatteryIconWidthDp() { return 63; }

    @Override
    protected int getBatteryIconHeightDp() { return 40; }

    @Override
    protected int getBatteryDrawableId()
    {
        return R.drawable.widget_battery;
    }

    @Override
    protected int getWidgetLayoutId()
    {
        return R.layout.widget;
    }

    @Override
    protected IWidgetRedrawer getWidgetRedrawer(Context context, LayerDrawable drawableIcon)
    {
        return new BatteryWidgetRedrawer(context, drawableIcon);
    }
    @Override
    protected Intent getActivityIntent(Context context)
    {
        return new Intent(context, BatteryProActivityWelcome.class);
    }
}
