/*
 * Big version of the pro widget, giving the WidgetUpdater hooks a 126 by 80 dp battery icon (twice
 * the small 63 by 40), the big drawable and layout, and BatteryWidgetBigRedrawer. The activity
 * intent is inherited from ProWidgetUpdater, so taps open the same welcome screen.
 */
package com.lorvonix.batteryindicator;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;

public class ProWidgetBigUpdater extends ProWidgetUpdater
{
    public ProWidgetBigUpdater(Context context) {super(context);}

    protected ComponentName getComponentName(Context context)
    {
        return new ComponentName(context, BatteryProWidgetBig.class);
    }

    @Override
    protected int getBatteryIconWidthDp() { return 126; }

    @Override
    protected int getBatteryIconHeightDp() { return 80; }

    @Override
    protected int getBatteryDrawableId()
    {
        return R.drawable.widget_big_battery;
    }

    @Override
    protected int getWidgetLayoutId()
    {
        return R.layout.widget_big;
    }

    @Override
    protected IWidgetRedrawer getWidgetRedrawer(Context context, LayerDrawable drawableIcon)
    {
        return new BatteryWidgetBigRedrawer(context, drawableIcon);
    }
}
