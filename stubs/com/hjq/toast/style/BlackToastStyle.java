/*
 * Stand-in for the com.hjq toast library, which no registry serves: white text on a black toast.
 */
package com.hjq.toast.style;

import android.graphics.Color;

public class BlackToastStyle implements IToastStyle {
    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public int getTextColor() {
        return Color.WHITE;
    }
}
