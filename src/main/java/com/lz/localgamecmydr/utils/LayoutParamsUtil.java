/*
 * Changes width, height and margins on a view's existing layout params and reapplies them, with
 * one method each for LinearLayout, FrameLayout and RelativeLayout params. Each method casts
 * getLayoutParams to its own type, so the view must already carry params of that type, or the cast
 * throws ClassCastException. A null view is ignored.
 */
package com.lz.localgamecmydr.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 修改控件的布局参数 方便进行适配
 */
public class LayoutParamsUtil {
    /**
     * A size is applied only when it is greater than this value. 0 and positive pixel counts are
     * set, but -1 and -2, which are MATCH_PARENT and WRAP_CONTENT, leave the current width or
     * height unchanged.
     */
    public static final int ORIGINNAL_SIZE = -1;

    /**
     * 设置控件的线性布局的布局参数
     * @param v
     * @param width
     * @param height
     * @param margin
     */
    public static void setLinearLayoutParams(View v,int width,int height,int[] margin){
        if (v == null){
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (width > ORIGINNAL_SIZE){
            lp.width = width;
        }
        if (height > ORIGINNAL_SIZE){
            lp.height = height;
        }
        // Margins are read by index as left, top, right, bottom, and a shorter array sets only the
        // first ones. For example, {5, 10} sets left 5 and top 10 and keeps the existing right and
        // bottom, while null leaves all four.
        if (margin != null){
            if (margin.length > 0){
                lp.leftMargin = margin[0];
            }
            if (margin.length > 1){
                lp.topMargin = margin[1];
            }
            if (margin.length > 2){
                lp.rightMargin = margin[2];
            }
            if (margin.length > 3){
                lp.bottomMargin = margin[3];
            }
        }
        // Passing the params back through setLayoutParams makes the view request a new layout, so
        // the changes are applied.
        v.setLayoutParams(lp);
    }

    /**
     * 设置控件的帧布局的布局参数
     * @param v
     * @param width
     * @param height
     * @param margin
     */
    public static void setFrameLayoutParams(View v,int width,int height,int[] margin){
        if (v == null){
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        if (width > ORIGINNAL_SIZE){
            lp.width = width;
        }
        if (height > ORIGINNAL_SIZE){
            lp.height = height;
        }
        if (margin != null){
            if (margin.length > 0){
                lp.leftMargin = margin[0];
            }
            if (margin.length > 1){
                lp.topMargin = margin[1];
            }
            if (margin.length > 2){
                lp.rightMargin = margin[2];
            }
            if (margin.length > 3){
                lp.bottomMargin = margin[3];
            }
        }
        v.setLayoutParams(lp);
    }
    /**
     * 设置控件的相对布局的布局参数
     * @param v
     * @param width
     * @param height
     * @param margin
     */
    public static void setRelativeLayoutParams(View v, int width, int height, int[] margin){
        if (v == null){
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (width > ORIGINNAL_SIZE){
            lp.width = width;
        }
        if (height > ORIGINNAL_SIZE){
            lp.height = height;
        }
        if (margin != null){
            if (margin.length > 0){
                lp.leftMargin = margin[0];
            }
            if (margin.length > 1){
                lp.topMargin = margin[1];
            }
            if (margin.length > 2){
                lp.rightMargin = margin[2];
            }
            if (margin.length > 3){
                lp.bottomMargin = margin[3];
            }
        }
        v.setLayoutParams(lp);
    }
}
