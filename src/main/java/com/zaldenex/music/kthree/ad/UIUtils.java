/*
 * Converts the display width to dp for ad slot sizes by dividing pixels by the display density.
 */
package com.zaldenex.music.kthree.ad;

import android.content.Context;

/**
 * Screen sizes for ad slots.
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float px2dip(Context context, float px) {
        // Example: 1080 px at density 3.0 gives 360 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
