/*
 * Goal bar view drawn entirely in onDraw as two rounded rectangles from the same reused paint. The
 * background spans the whole view and the foreground spans a share of the width set by the stored
 * percent. The three setters only store values; the view shows them the next time it draws.
 */
package com.lanratra.ibraceletplus.dup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A goal bar: the background over the full width and the progress part over progress percent of
 * it, capped at the full width.
 */
public class RunningTargetProgressBar extends View {
    /**
     * Percent of the goal as given by the caller; values above 100 are kept here and limited only
     * when drawn.
     */
    private int progress;
    private int barColor;
    private int barBgColor;
    /**
     * The paint and rectangle are created once and reused on every draw to avoid allocating in
     * onDraw. Each draw sets the colour and bounds again before using them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RunningTargetProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        this.progress = percent;
    }

    /**
     * colorId is a colour resource id (R.color.*).
     */
    public void setBarColor(int colorId) {
        this.barColor = getResources().getColor(colorId);
    }

    /**
     * colorId is a colour resource id (R.color.*).
     */
    public void setBarBgColor(int colorId) {
        this.barBgColor = getResources().getColor(colorId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A corner radius of half the height makes both ends of the bar fully round.
        float radius = height / 2f;

        paint.setColor(barBgColor);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Progress above 100 draws a full-width bar. Zero or negative skips the foreground,
        // leaving only the background. With a width of 200 and progress 30 the bar is 200 × 30 /
        // 100 = 60 px wide.
        int percent = Math.min(progress, 100);
        if (percent > 0) {
            paint.setColor(barColor);
            rect.set(0, 0, width * percent / 100f, height);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
