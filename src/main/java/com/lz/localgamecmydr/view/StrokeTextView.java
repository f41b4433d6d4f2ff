/*
 * Draws an outline behind the text by repeating TextView's own placement of its layout: it takes
 * the padded box, applies the vertical gravity offset, and draws the layout with the shared paint
 * in stroke style. It then restores fill style and lets super.onDraw draw the normal text over it.
 */
package com.lz.localgamecmydr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView whose text has an outline: the text is drawn once as a stroke, then filled on top.
 */
public class StrokeTextView extends TextView {

    private static final int STROKE_COLOR = Color.parseColor("#8B4A1C");
    private final float mStrokeWidth;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2dp width converted to pixels; at a density of 3 the stroke is 6px.
        mStrokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // the same offsets TextView uses for its text
            int top = getExtendedPaddingTop();
            int boxHeight = getHeight() - top - getExtendedPaddingBottom();
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            // When the text is taller than the box, no gravity offset is added and the text starts
            // at the top padding.
            if (layout.getHeight() < boxHeight) {
                if (verticalGravity == Gravity.BOTTOM) {
                    top += boxHeight - layout.getHeight();
                } else if (verticalGravity == Gravity.CENTER_VERTICAL) {
                    // For example, a 100px box holding a 60px layout moves the text down by 20px.
                    top += (boxHeight - layout.getHeight()) / 2;
                }
            }
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(STROKE_COLOR);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), top);
            layout.draw(canvas);
            canvas.restore();
            // super.onDraw sets the paint colour from the text colour but leaves the style alone,
            // so without FILL the text would be drawn as a second outline.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
