/*
 * Draws a circular sleep chart: a faint outer band, an inner ring split into colored arcs for each
 * sleep segment, hour tick marks labeled 0, 6, 12 and 18 clockwise from the top, and three
 * centered text lines. The constructor reads styled attributes first, and then builds the paints
 * from them, so initAttrs must run before initVariable. Callers hand over data through
 * setProgress, which stores it and schedules a redraw. onDraw reads those fields and draws nothing
 * until progress is non-negative and a segment array has been supplied.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.SleepItem;

public class DupSleepTasksView extends View {
	private float mRadius;          //半径
	private float mStrokeWidth;     //圆环宽度
	private float mOuterStrokeWidth;//外环宽度
	private float mRingRadius;      //圆环半径
	private float mOuterRingRadius; //外环半径
	private Paint mRingPaint;    //画圆环的画笔
	private Paint mRingDeepPaint;	//画深睡的画笔
	private Paint mRingExtremelyLightPaint;	//画极浅睡的画笔
	private Paint mRingEmptyPaint;	//画无效睡的画笔
	private Paint mClockPaint;	//时钟深色
	private Paint mClockLightPaint;	//时钟浅色
	private Paint mClockTextPaint;	//数字字体
	private Paint mDataTextPaint; //画数字的画笔
	private Paint mDescTextPaint; //画描述的画笔
	private Paint mCirclePaint;    //画扇形的画笔
	private Paint mOuterRingPaint;//画外环的画笔
	private int mRingColor;      //圆环颜色
	private int mCircleColor;    //扇形颜色
	private int mCircleColorDeep; //深睡区颜色
	private int mCircleColorExtremelyLight; //极浅睡区颜色
	private int mCircleColorEmpty; //无效睡区颜色
	private int mOuterRingColor;  //外环颜色
	private int mDataTextColor;  //数字颜色
	private int mDescTextColor;  //描述颜色
	private int mProgress; //当前进度
	/**
	 * Canvas angles start at three o'clock and grow clockwise, so the default of -90 set in
	 * initVariable starts the segments at twelve o'clock; only the six-argument setProgress
	 * replaces it.
	 */
	private float mStartAngle; //起始角度
	private float mTxtHeight; //数字高度
	private float mTxtWidth;  //数字宽度
	private int mXCenter;     //中点x
	private int mYCenter;     //中点y
	private String mCount;      //显示数字，如步数和卡路里
	private String mTitle;      //数字描述
	private String mSubTitle;   //子描述，比如完成度
	/**
	 * Each element's type picks the paint and its angle sets the sweep; a null element is not
	 * drawn but still takes a slot of the default angle.
	 */
	private SleepItem[] mSleepItem;//睡眠数据集合


	public DupSleepTasksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initVariable();
	}

	/**
	 * Reads the GZSleepTasksView attributes, with defaults in pixels of radius 80, ring stroke 10
	 * and outer stroke 20, and white for every color.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.GZSleepTasksView, 0, 0);
		mRadius = typeArray.getDimension(R.styleable.GZSleepTasksView_sleepRadius, 80);
		mRingColor = typeArray.getColor(R.styleable.GZSleepTasksView_sleepRingColor,
				Color.WHITE);
		mCircleColorDeep = typeArray.getColor(
				R.styleable.GZSleepTasksView_sleepDeepColor, Color.WHITE);
		mCircleColorExtremelyLight = typeArray.getColor(
				R.styleable.GZSleepTasksView_sleepExtremelyLightColor,
				Color.WHITE);
		mCircleColorEmpty = typeArray.getColor(
				R.styleable.GZSleepTasksView_sleepEmptyColor, Color.WHITE);
		mStrokeWidth = typeArray.getDimension(
				R.styleable.GZSleepTasksView_sleepStrokeWidth, 10);
		mOuterRingColor = typeArray.getColor(
				R.styleable.GZSleepTasksView_sleepOuterRingColor, Color.WHITE);
		mOuterStrokeWidth = typeArray.getDimension(
				R.styleable.GZSleepTasksView_sleepOuterStrokeWidth, 20);
		mDataTextColor = typeArray.getColor(
				R.styleable.GZSleepTasksView_sleepDataTextColor, Color.WHITE);
		mDescTextColor = typeArray.getColor(
				R.styleable.GZSleepTasksView_sleepDescTextColor, Color.WHITE);
		typeArray.recycle();
		// Each ring's centerline sits half a stroke outside mRadius, so every stroke's inner edge
		// lies on mRadius: radius 80 with stroke 10 gives 85, a band from 80 to 90, and outer
		// stroke 20 gives 90, a band from 80 to 100.
		mRingRadius = mRadius + mStrokeWidth / 2;
		mOuterRingRadius = mRadius + mOuterStrokeWidth / 2;
	}

	/**
	 * Text sizes scale with the radius: at 80 the number is 40, the clock labels 20 and the
	 * descriptions about 13.3. mTxtHeight, the number's font height rounded up, later spaces the
	 * three center lines.
	 */
	private void initVariable() {

		mStartAngle = -90;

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
		// setColor also sets alpha, so this call must come after it; 30 of 255 leaves the outer
		// band about 12 percent opaque.
		mOuterRingPaint.setAlpha(30);


		mRingDeepPaint = new Paint();
		mRingDeepPaint.setAntiAlias(true);
		mRingDeepPaint.setColor(mCircleColorDeep);
		mRingDeepPaint.setStyle(Paint.Style.STROKE);
		mRingDeepPaint.setStrokeWidth(mStrokeWidth);

		mRingExtremelyLightPaint = new Paint();
		mRingExtremelyLightPaint.setAntiAlias(true);
		mRingExtremelyLightPaint.setColor(mCircleColorExtremelyLight);
		mRingExtremelyLightPaint.setStyle(Paint.Style.STROKE);
		mRingExtremelyLightPaint.setStrokeWidth(mStrokeWidth);

		mRingEmptyPaint = new Paint();
		mRingEmptyPaint.setAntiAlias(true);
		mRingEmptyPaint.setColor(mCircleColorEmpty);
		mRingEmptyPaint.setStyle(Paint.Style.STROKE);
		mRingEmptyPaint.setStrokeWidth(mStrokeWidth);

		// Each tick is drawn as two adjacent half-degree strokes, the first in the empty-sleep
		// color and the second in the description color.
		mClockPaint = new Paint();
		mClockPaint.setAntiAlias(true);
		mClockPaint.setColor(mCircleColorEmpty);
		mClockPaint.setStyle(Paint.Style.STROKE);
		mClockPaint.setStrokeWidth(mStrokeWidth);

		mClockLightPaint = new Paint();
		mClockLightPaint.setAntiAlias(true);
		mClockLightPaint.setColor(mDescTextColor);
		mClockLightPaint.setStyle(Paint.Style.STROKE);
		mClockLightPaint.setStrokeWidth(mStrokeWidth);

		mDataTextPaint = new Paint();
		mDataTextPaint.setAntiAlias(true);
		mDataTextPaint.setStyle(Paint.Style.FILL);
		mDataTextPaint.setColor(mDataTextColor);
		mDataTextPaint.setTextSize(mRadius / 2);

		mClockTextPaint = new Paint();
		mClockTextPaint.setAntiAlias(true);
		mClockTextPaint.setStyle(Paint.Style.FILL);
		mClockTextPaint.setColor(mDataTextColor);
		mClockTextPaint.setTextSize(mRadius / 4);
		mClockTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		mDescTextPaint = new Paint();
		mDescTextPaint.setAntiAlias(true);
		mDescTextPaint.setStyle(Paint.Style.FILL);
		mDescTextPaint.setColor(mDescTextColor);
		mDescTextPaint.setTextSize(mRadius / 6);

		FontMetrics fm = mDataTextPaint.getFontMetrics();
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The center is recomputed on every draw, so it follows the view's current size.
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;

		if(mProgress < 0|| mSleepItem == null){
			return;
		}
		float total = 0;
		// The band length counts slots rather than real segment angles: each element adds the
		// fixed item angle, whatever its own angle is.
		for (int i = 0; i < mSleepItem.length; i++) {
			float angle = CommonAttributes.sleep_item_angle;
			total += angle;
		}
		RectF ovalOut = new RectF();
		ovalOut.left = mXCenter - mOuterRingRadius;
		ovalOut.top = mYCenter - mOuterRingRadius;
		ovalOut.right = mOuterRingRadius * 2 + (mXCenter - mOuterRingRadius);
		ovalOut.bottom = mOuterRingRadius * 2 + (mYCenter - mOuterRingRadius);
		// The extra degree here and on each segment arc overlaps neighbouring arcs, so no hairline
		// seam shows between them.
		canvas.drawArc(ovalOut, mStartAngle, total + 1, false, mOuterRingPaint);

		RectF oval = new RectF();
		oval.left = mXCenter - mRingRadius;
		oval.top = mYCenter - mRingRadius;
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

		// Walks clockwise from the start angle; each drawn segment advances by its own angle, and
		// a null element advances by the fixed item angle and leaves a gap.
		float mCurAngle = mStartAngle;
		for (int i = 0; i < mSleepItem.length; i++) {
			float angle = CommonAttributes.sleep_item_angle;
			SleepItem item = mSleepItem[i];
			if(item != null){
				angle = item.getmAngle();
				// Type 1 uses the empty color, 2 the extremely-light color, 3 the base ring color
				// and 4 the deep color; any other type draws nothing but still advances the angle.
				switch (item.getmType()) {
					case 1 :
						canvas.drawArc(oval, mCurAngle, angle + 1, false, mRingEmptyPaint);
						break;
					case 2 :
						canvas.drawArc(oval, mCurAngle, angle + 1, false, mRingExtremelyLightPaint);
						break;
					case 3 :
						canvas.drawArc(oval, mCurAngle, angle + 1, false, mRingPaint);
						break;
					case 4 :
						canvas.drawArc(oval, mCurAngle, angle + 1, false, mRingDeepPaint);
						break;
				}
			}
			mCurAngle += angle;
		}

		RectF ovalClock = new RectF();
		// The tick ring's radius is the outer radius plus half the outer stroke minus half the
		// ring stroke, so its outer edge meets the band's outer edge: 90 + 10 - 5 = 95, a stroke
		// covering 90 to 100.
		ovalClock.left = mXCenter - mOuterRingRadius - mOuterStrokeWidth / 2 + mStrokeWidth / 2;
		ovalClock.top = mYCenter - mOuterRingRadius - mOuterStrokeWidth / 2 + mStrokeWidth / 2;
		ovalClock.right = mOuterRingRadius * 2 + (mXCenter - mOuterRingRadius) + mOuterStrokeWidth / 2 - mStrokeWidth / 2;
		ovalClock.bottom = mOuterRingRadius * 2+ (mYCenter - mOuterRingRadius) + mOuterStrokeWidth / 2 - mStrokeWidth / 2;
		FontMetrics fm = mClockTextPaint.getFontMetrics();
		int mClockTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
		
		String clock = "0";
		mTxtWidth = mClockTextPaint.measureText(clock, 0, clock.length());
		// "0" sits centered at the top, its baseline pushed inside the outer edge by half the
		// label height plus 10 pixels.
		canvas.drawText(clock, mXCenter - mTxtWidth / 2, mYCenter - (mRadius + mOuterStrokeWidth)+ mClockTxtHeight / 2 +10, mClockTextPaint);
		// Ticks are 15 degrees apart, one per hour over 24 hours. Each quarter gets five ticks,
		// skipping the label's own position: here i = 0 puts a dark stroke from -75.5 to -75 and a
		// light one from -75 to -74.5.
		for(int i = 0 ; i < 5; i++){
			canvas.drawArc(ovalClock, -75.5f + 15 * i, 0.5f, false, mClockPaint);
			canvas.drawArc(ovalClock, -75f + 15 * i, 0.5f, false, mClockLightPaint);
		}
		
		clock = "6";
		mTxtWidth = mClockTextPaint.measureText(clock, 0, clock.length());
		// "6" is right-aligned 5 pixels inside the outer edge at three o'clock, its baseline
		// lowered by a third of the label height to sit roughly centered.
		canvas.drawText(clock, mXCenter + (mRadius + mOuterStrokeWidth) - mTxtWidth - 5, mYCenter + mClockTxtHeight / 3, mClockTextPaint);
		for(int i = 0 ; i < 5; i++){
			canvas.drawArc(ovalClock, 14.5f + 15 * i, 0.5f, false, mClockPaint);
			canvas.drawArc(ovalClock, 15f + 15 * i, 0.5f, false, mClockLightPaint);
		}
		
		clock = "12";
		mTxtWidth = mClockTextPaint.measureText(clock, 0, clock.length());
		// "12" is centered at the bottom, its baseline 5 pixels inside the outer edge.
		canvas.drawText(clock, mXCenter - mTxtWidth / 2, mYCenter + (mRadius + mOuterStrokeWidth)- 5, mClockTextPaint);
		for(int i = 0 ; i < 5; i++){
			canvas.drawArc(ovalClock, 104.5f + 15 * i, 0.5f, false, mClockPaint);
			canvas.drawArc(ovalClock, 105f + 15 * i, 0.5f, false, mClockLightPaint);
		}
		
		clock = "18";
		mTxtWidth = mClockTextPaint.measureText(clock, 0, clock.length());
		// "18" starts at the left outer edge at nine o'clock.
		canvas.drawText(clock, mXCenter - (mRadius + mOuterStrokeWidth), mYCenter + mClockTxtHeight / 3, mClockTextPaint);
		for(int i = 0 ; i < 5; i++){
			canvas.drawArc(ovalClock, -165.5f + 15 * i, 0.5f, false, mClockPaint);
			canvas.drawArc(ovalClock, -165f + 15 * i, 0.5f, false, mClockLightPaint);
		}

		String txtStep = mCount;
		mTxtWidth = mDataTextPaint.measureText(txtStep, 0, txtStep.length());
		// The number's baseline sits a quarter of mTxtHeight below the center; the title goes
		// three quarters of mTxtHeight above it and the subtitle line the same distance below.
		canvas.drawText(txtStep, mXCenter - mTxtWidth / 2 , mYCenter + mTxtHeight / 4, mDataTextPaint);

		String txtStepTitle = mTitle;
		mTxtWidth = mDescTextPaint.measureText(txtStepTitle, 0, txtStepTitle.length());
		canvas.drawText(txtStepTitle, mXCenter - mTxtWidth / 2 , mYCenter - mTxtHeight / 2 - mTxtHeight / 4, mDescTextPaint);

		// Concatenates the subtitle, the progress and a percent sign, so "Done " with progress 75
		// reads "Done 75%".
		String txtStepProportional = mSubTitle  + mProgress+"%";
		mTxtWidth = mDescTextPaint.measureText(txtStepProportional, 0, txtStepProportional.length());
		canvas.drawText(txtStepProportional, mXCenter - mTxtWidth / 2 , mYCenter + mTxtHeight / 2 + mTxtHeight / 4, mDescTextPaint);
		
	}

	/**
	 * 设置参数
	 * 
	 * @param progress
	 *            进度
	 */
	public void setProgress(int progress, String count, String title,
			String subTitle) {
		// This overload leaves the segment array and start angle as they were, so until the
		// six-argument version has supplied an array, onDraw returns early.
		mProgress = progress;
		mCount = count;
		mTitle = title;
		mSubTitle = subTitle;
		postInvalidate();
	}
	
	public void setProgress(int progress, String count, String title,
			String subTitle, float startAngle, SleepItem[] sItem) {
		mProgress = progress;
		mCount = count;
		mTitle = title;
		mSubTitle = subTitle;
		mSleepItem = sItem;
		mStartAngle = startAngle;
		// postInvalidate only schedules a redraw, and it can be called from any thread.
		postInvalidate();
	}

}
