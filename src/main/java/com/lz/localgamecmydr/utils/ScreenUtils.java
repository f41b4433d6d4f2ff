package com.lz.localgamecmydr.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ScreenUtils {

    // Width of the design drafts, in dp.
    private static final float DESIGN_WIDTH = 375f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A size from the 375dp-wide design scaled to this screen's width, in px.
     */
    public static int getFitScreenSizeDp2Px(Context context, float designDp) {
        return (int) (getScreenWidth(context) * designDp / DESIGN_WIDTH + 0.5f);
    }

    /**
     * Hides the navigation bar; it comes back for a moment on a swipe from the edge.
     */
    public static void hideSystemUI(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
