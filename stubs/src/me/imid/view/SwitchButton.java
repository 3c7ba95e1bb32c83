/*
 * A small stand-in, written for this project, for the outside SwitchButton library (no registry
 * serves that library). It has only the members this app calls.
 */
package me.imid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track, green when on and grey when off, with a white knob on the
 * right when on and on the left when off. A tap toggles it and fires the
 * OnCheckedChangeListener (CompoundButton does both).
 */
public class SwitchButton extends CompoundButton {

    private static final int ON_COLOR = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int OFF_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);
    private static final int WIDTH_DP = 52;
    private static final int HEIGHT_DP = 30;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKnobPaint.setColor(Color.WHITE);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (WIDTH_DP * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (HEIGHT_DP * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The knob is drawn only at one end, so a toggle snaps with no slide, whereas the library's
     * switch animates the knob and lets it be dragged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;

        mTrackPaint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        mTrack.set(left, top, left + w, top + h);
        canvas.drawRoundRect(mTrack, radius, radius, mTrackPaint);

        float knobRadius = radius - h / 10;
        float knobX = isChecked() ? left + w - radius : left + radius;
        canvas.drawCircle(knobX, top + radius, knobRadius, mKnobPaint);
    }
}
