/*
 * Fresco progress drawable that draws progress as a circular arc instead of a bar. Each draw
 * strokes a full background ring first and then an arc whose sweep is proportional to the
 * drawable's level out of 10000. Both are drawn in the central fifth of the bounds.
 */
package com.zenneno.app.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ProgressBarDrawable;

public class CircleProgressBarDrawable extends ProgressBarDrawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLevel = 0;
    /**
     * Drawable levels run from 0 to 10000, so this is the level of a full circle.
     */
    private int maxLevel = 10000;

    @Override
    protected boolean onLevelChange(int level) {
        mLevel = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // With hide-when-zero set, nothing is drawn at all at level 0, not even the background
        // ring.
        if (getHideWhenZero() && mLevel == 0) {
            return;
        }
        drawBar(canvas, maxLevel, getBackgroundColor());
        drawBar(canvas, mLevel, getColor());
    }

    private void drawBar(Canvas canvas, int level, int color) {
        Rect bounds = getBounds();
        // Covers 40%–60% of the right and bottom edges: bounds 0,0,200,100 give 80,40,120,60, an
        // oval when the bounds are not square.
        RectF rect = new RectF((float) (bounds.right * 0.4), (float) (bounds.bottom * 0.4), (float) (bounds.right * 0.6), (float) (bounds.bottom * 0.6));
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6f);
        if (level != 0) {
            // Integer math before the cast: level 2500 gives 2500*360/10000 = 90 degrees, drawn
            // clockwise from the three o'clock position.
            canvas.drawArc(rect, 0f, (float) ((level * 360)/maxLevel), false, mPaint);
        }
    }
}
