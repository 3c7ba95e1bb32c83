/*
 * Draws a circular progress gauge: a translucent full circle as a background band, a gradient arc
 * sweeping clockwise from twelve o'clock in proportion to progress out of 100, and up to three
 * centered text lines. The constructor reads styled attributes, then builds the paints from them;
 * setProgress stores the values and schedules a redraw. A negative progress leaves only the
 * background circle. Each text line is skipped when its string is null, and the last line needs
 * both the subtitle and the purpose count.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.lanratra.ibraceletplus.dup.R;

public class DupSportTasksView extends View {
	private float mRadius; // 半径

	private float mStrokeWidth; // 圆环宽度

	private float mOuterStrokeWidth;// 外环宽度

	private float mRingRadius; // 圆环半径

	private float mOuterRingRadius; // 外环半径

	private Paint mRingBgPaint; // 画圆环底色

	private Paint mRingPaint; // 画圆环的画笔

	private Paint mDataTextPaint; // 画数字的画笔

	private Paint mDescTextPaint; // 画数字描述的画笔

	private Paint mOuterRingPaint;// 画外环的画笔

	private int mRingBgColor;    // 圆环底色颜色

	private int mRingColor;      // 圆环颜色

	private int mOuterRingColor; // 外环颜色

	private int mDataTextColor;  // 数字颜色

	private int mDescTextColor;  // 描述颜色

	private int mProgress; // 当前进度

	/**
	 * Denominator of the sweep: progress 50 gives 180 degrees, and values above 100 sweep past a
	 * full turn.
	 */
	private int mTotalProgress = 100; // 总进度

	private float mTxtHeight; // 数字高度

	private float mTxtWidth;  // 数字宽度

	private int mXCenter;     // 中点x

	private int mYCenter;     // 中点y

	private String mCount;  // 显示数字，如步数和卡路里

	private String mTitle;  // 数字描述

	private String mSubTitle;// 子描述，比如完成度

	private String mPurposeCount; //目的

	/**
	 * Built lazily on the first draw, once the view has a size; later draws reuse it with the
	 * center taken at that time.
	 */
	private SweepGradient mRingShader = null;

	public DupSportTasksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initVariable();
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.GZSportTasksView, 0, 0);
		mRadius = typeArray.getDimension(R.styleable.GZSportTasksView_sportRadius, 80);
		mRingColor = typeArray.getColor(R.styleable.GZSportTasksView_sportRingColor,
				Color.WHITE);
		mRingBgColor = typeArray.getColor(R.styleable.GZSportTasksView_sportRingBgColor,
				Color.WHITE);
		mStrokeWidth = typeArray.getDimension(
				R.styleable.GZSportTasksView_sportStrokeWidth, 5);
		mOuterRingColor = typeArray.getColor(
				R.styleable.GZSportTasksView_sportOuterRingColor, Color.WHITE);
		mOuterStrokeWidth = typeArray.getDimension(
				R.styleable.GZSportTasksView_sportOuterStrokeWidth, 20);
		mDataTextColor = typeArray.getColor(
				R.styleable.GZSportTasksView_sportDataTextColor, Color.WHITE);
		mDescTextColor = typeArray.getColor(
				R.styleable.GZSportTasksView_sportDescTextColor, Color.WHITE);
		typeArray.recycle();
		// Places each ring's centerline half a stroke outside mRadius: the defaults of 80 and
		// stroke 5 give 82.5, and outer stroke 20 gives 90.
		mRingRadius = mRadius + mStrokeWidth / 2;
		mOuterRingRadius = mRadius + mOuterStrokeWidth / 2;
	}

	private void initVariable() {

		mRingBgPaint = new Paint();
		mRingBgPaint.setAntiAlias(true);
		mRingBgPaint.setColor(mRingBgColor);
		mRingBgPaint.setStyle(Paint.Style.STROKE);
		mRingBgPaint.setStrokeWidth(mOuterStrokeWidth);
		// The background circle uses the wide outer stroke, and alpha 30 must follow setColor
		// because setColor overwrites alpha.
		mRingBgPaint.setAlpha(30);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mOuterRingPaint = new Paint();
		mOuterRingPaint.setAntiAlias(true);
		mOuterRingPaint.setColor(mOuterRingColor);
		mOuterRingPaint.setStyle(Paint.Style.STROKE);
		mOuterRingPaint.setStrokeWidth(mOuterStrokeWidth);

		mDataTextPaint = new Paint();
		mDataTextPaint.setAntiAlias(true);
		mDataTextPaint.setStyle(Paint.Style.FILL);
		mDataTextPaint.setColor(mDataTextColor);
		mDataTextPaint.setTextSize(mRadius / 2);

		mDescTextPaint = new Paint();
		mDescTextPaint.setAntiAlias(true);
		mDescTextPaint.setStyle(Paint.Style.FILL);
		mDescTextPaint.setColor(mDescTextColor);
		mDescTextPaint.setTextSize(mRadius / 4);

		FontMetrics fm = mDataTextPaint.getFontMetrics();
		// Font height of the number, rounded up; it fixes the vertical offsets of all three text
		// lines.
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;

		if (mRingShader == null) {
			// With null positions the colors spread evenly around the circle, and the closing
			// yellow matches the first so the gradient has no seam at three o'clock.
			mRingShader = new SweepGradient(mXCenter, mYCenter, new int[] {
					Color.YELLOW, Color.BLUE, Color.GREEN, Color.RED,
					Color.YELLOW }, null);
			mRingPaint.setShader(mRingShader);
		}

		canvas.drawCircle(mXCenter, mYCenter, mOuterRingRadius, mRingBgPaint); // 外环


		if(mProgress >= 0){
			RectF oval = new RectF();
			oval.left = mXCenter - mOuterRingRadius;
			oval.top = mYCenter - mOuterRingRadius;
			oval.right = mOuterRingRadius * 2 + (mXCenter - mOuterRingRadius);
			oval.bottom = mOuterRingRadius * 2 + (mYCenter - mOuterRingRadius);

			// The progress arc uses the thinner ring radius, so it lies inside the background
			// band, whose inner edge is also mRadius.
			oval.left = mXCenter - mRingRadius;
			oval.top = mYCenter - mRingRadius;
			oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
			oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
			// The float cast avoids integer division: progress 37 gives 360 × 0.37 = 133.2
			// degrees.
			canvas.drawArc(oval, -90, 360 * ((float) mProgress / mTotalProgress),
					false, mRingPaint); // 圆环进度

			if (mCount != null) {
				String txtStep = mCount;
				mTxtWidth = mDataTextPaint.measureText(txtStep, 0, txtStep.length());
				canvas.drawText(txtStep, mXCenter - mTxtWidth / 2 , mYCenter + mTxtHeight / 4, mDataTextPaint);
			}

			if (mTitle != null) {
				String txtStepTitle = mTitle;
				mTxtWidth = mDescTextPaint.measureText(txtStepTitle, 0, txtStepTitle.length());
				// The title's baseline sits two thirds of mTxtHeight above the center.
				canvas.drawText(
						txtStepTitle,
						mXCenter - mTxtWidth / 2,
						mYCenter - mTxtHeight * 2 / 3, mDescTextPaint);
			}

			if (mSubTitle != null && mPurposeCount != null) {
				// Joins the two strings with a single space, for example "Goal" and "8000" become
				// "Goal 8000", drawn one full mTxtHeight below the center.
				String txtStepProportional = String.format("%1$s %2$s",
						mSubTitle, mPurposeCount);
				mTxtWidth = mDescTextPaint.measureText(txtStepProportional, 0,
						txtStepProportional.length());
				canvas.drawText(txtStepProportional, mXCenter - mTxtWidth / 2,
						mYCenter + mTxtHeight, mDescTextPaint);
			}
		}
	}

	/**
	 * 设置参数
	 * 
	 * @param progress
	 *            进度
	 */
	public void setProgress(int progress, String count, String title,
			String subTitle, String purposeCount) {
		mProgress = progress;
		mCount = count;
		mTitle = title;
		mSubTitle = subTitle;
		mPurposeCount = purposeCount;
		postInvalidate();
	}

}
