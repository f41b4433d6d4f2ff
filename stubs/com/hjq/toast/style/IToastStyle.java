/*
 * Stand-in for the com.hjq toast library, which no registry serves: the colours a toast is drawn in.
 */
package com.hjq.toast.style;

public interface IToastStyle {
    int getBackgroundColor();

    int getTextColor();
}
