/*
 * Adjusts the status bar through window flags and system UI visibility flags: it can draw the page
 * beneath a transparent bar, switch the bar's icons between dark and light, or paint the bar in a
 * solid colour. getStatusBarHeight reads the platform's own dimension so pages can pad their top.
 */
package com.lz.localgamecmydr.utils.StatusBarUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Lays the page out under a transparent status bar; pages pad their top by getStatusBarHeight.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // A translucent-status window ignores setStatusBarColor, so that flag is cleared and the
        // window is made to draw the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // The new flags are OR-ed onto the current ones, so a light status bar set earlier is
        // kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * dark: dark icons and text on the status bar (Android M and later).
     */
    public static void setStatusBarFontColor(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // The current flags are read, changed and written back, so the layout flags set by
        // setTranslucentStatusBar survive a colour change.
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Paints the status bar with a colour drawable.
     */
    public static void setStatusBarBg(Activity activity, Drawable drawable) {
        // Only a ColorDrawable gives a single colour to use; any other drawable is ignored.
        if (drawable instanceof ColorDrawable) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(((ColorDrawable) drawable).getColor());
        }
    }
}
