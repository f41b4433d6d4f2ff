/*
 * Stand-in for the com.hjq toast library, which no registry serves: shows a real Toast on the main
 * thread, drawn in the colours of the style that was set.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.style.IToastStyle;

public class ToastUtils {
    private static Application sApplication;
    private static IToastStyle sStyle;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void setStyle(IToastStyle style) {
        sStyle = style;
    }

    public static void show(final CharSequence text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        if (sStyle != null) {
            // Only the style's text and background colours are applied here, with a fixed 12dp
            // padding; the library's styles also set padding, text size and corner radius.
            int padding = (int) (12 * sApplication.getResources().getDisplayMetrics().density);
            TextView view = new TextView(sApplication);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(sStyle.getTextColor());
            view.setBackgroundColor(sStyle.getBackgroundColor());
            toast.setView(view);
        }
        toast.show();
    }
}
