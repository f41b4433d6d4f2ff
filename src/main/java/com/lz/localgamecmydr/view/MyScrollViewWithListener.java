/*
 * Forwards the ScrollView's vertical offset to the one registered listener each time the framework
 * reports a scroll change.
 */
package com.lz.localgamecmydr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each new scrollY.
 */
public class MyScrollViewWithListener extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener mOnScrollListener;

    public MyScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            // Only t, the new vertical offset, is passed on; with no listener set, the view
            // scrolls like a plain ScrollView.
            mOnScrollListener.onScroll(t);
        }
    }
}
