/*
 * Paints a battery icon in white on a fresh transparent ARGB bitmap each time drawRect is called.
 * The constructor converts the dip size to pixels once. Each call then draws three parts in order:
 * a stroked outline, a filled nub, and a filled level bar sized from the fraction.
 */
package com.lanratra.ibraceletplus.dup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the battery icon: an outline with a small terminal nub on the right, filled from the left
 * to the charge fraction. width and height are the bitmap's size in dip.
 */
public class DrawCG {
    private int width;
    private int height;

    public DrawCG(Context context, int width, int height) {
        this.width = DeviceInfo.DipToPixels(context, width);
        this.height = DeviceInfo.DipToPixels(context, height);
    }

    /**
     * Returns a new bitmap of the battery filled to fraction (0.75 fills three quarters).
     */
    public Bitmap drawRect(double fraction) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        // The stroke is a tenth of the height but never below one pixel, so a small icon keeps a
        // visible outline; a bitmap 30 px high gets a 3 px stroke.
        float stroke = Math.max(1f, height / 10f);
        float nubWidth = width / 10f;
        float half = stroke / 2f;
        // A stroke is centred on its rectangle's edge, so insetting the body by half the stroke
        // keeps the whole outline inside the bitmap. The body's right edge stops where the nub's
        // tenth of the width begins.
        RectF body = new RectF(half, half, width - nubWidth - half, height - half);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(body, paint);

        paint.setStyle(Paint.Style.FILL);
        // The nub fills the last tenth of the width across the middle third of the height; on a 60
        // px high bitmap that is rows 20 to 40.
        canvas.drawRect(width - nubWidth, height / 3f, width, height * 2 / 3f, paint);

        // The level bar sits two strokes inside the body on every side, leaving a gap between bar
        // and outline. Its width is the inner width times fraction, so 0 gives an empty rectangle
        // and 0.5 spans half of it.
        float inset = stroke * 2;
        float left = body.left + inset;
        float right = body.right - inset;
        canvas.drawRect(left, body.top + inset, left + (float) ((right - left) * fraction),
                body.bottom - inset, paint);
        return bitmap;
    }
}
