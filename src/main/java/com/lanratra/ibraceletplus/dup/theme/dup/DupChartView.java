/*
 * Draws a per-date bar chart of sport or sleep values held in a ChartEntity, with a labelled grid
 * and an optional tooltip for one touched column. The constructor turns the entity's dp sizes into
 * pixels and counts its date list (wList) and label list (hList). onDraw then calls drawAxis and
 * drawChart in that order, and both derive the same column pitch from the canvas width, so ticks
 * and bars line up. The plot fills the upper half of totalHeight below startY, and the lower half
 * holds the x labels. Callers set touchPos and unitType, which only drawChart reads, to pick and
 * label the tooltip column.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.dup.utils.SportHistoryItem;
import com.lanratra.ibraceletplus.dup.utils.SysUtils;
import com.lanratra.ibraceletplus.dup.widget.ChartEntity;
import com.lanratra.ibraceletplus.dup.widget.DeviceInfo;

import java.math.BigDecimal;

/**
 * Built in code with its ChartEntity; there is no (Context, AttributeSet) constructor, so it
 * cannot be inflated from a layout file.
 */
public class DupChartView extends View {
    /**
     * Light colour used for the baseline, the horizontal grid lines and every x tick except the
     * first.
     */
    private Paint paint;
    /**
     * Darker colour used only for the tick at column 0.
     */
    private Paint paint2;
    private Paint xLinePaint;
    private Paint axisTextPaint;
    private Paint xPointPaint;
    private Paint xPointInnerPaint;
    /**
     * The four running paints and the five sleep paints below are bar colours; drawChart picks one
     * of them per draw from entity.chartActivityType.
     */
    private Paint runningActivityPaint;
    private Paint runningStepPaint;
    private Paint runningDistancePaint;
    private Paint runningCaloriePaint;

    private Paint sleepTotalPaint;
    private Paint sleepDeepPaint;
    private Paint sleepLightPaint;
    private Paint sleepExtremelyLightPaint;
    private Paint sleepAwakePaint;
    private Paint mPointPaint;
    /**
     * Field initializers run in order before the constructor body, while zWith is still 0, so
     * startX through zHeight all start at 0 until the constructor overwrites them.
     */
    private float zWith = 0;
    /**
     * Subtracted from the plot height in drawChart; at 0 the bars may use the whole upper half of
     * totalHeight.
     */
    private float zPadding = 0;
    /**
     * Left margin in pixels. Y labels are drawn to its left, and the right margin is startX / 2.
     */
    private float startX = zWith;
    private float startY = zWith;
    /**
     * Full measured height in pixels; the plot is its upper half and the x labels sit in the lower
     * half.
     */
    private float totalHeight = zWith;
    private float lineHeight = zWith;
    private float zHeight = zWith;
    private int nUnitType = 0;
    private ChartEntity entity;
    /**
     * Column count taken from wList, and label count from hList; each is 0 when its list is null
     * or empty.
     */
    private int wSize = 0;
    private int hSize = 0;

    /**
     * X position in pixels of the selected column, clamped into the plot range only while drawing.
     */
    private float touchPos = -1;
    private Paint touchPaint;
    private Paint touchTextPaint;

    /**
     * Suffix appended to the step, calorie and distance tooltip values.
     */
    private String unitType = "";

    public DupChartView(Context context, ChartEntity ent) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_light));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_dark));
        paint2.setStrokeWidth(2);

        paint2.setStyle(Paint.Style.FILL);
        paint2.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        xLinePaint = new Paint();
        xLinePaint.setAntiAlias(true);
        xLinePaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_goal_line));
        xLinePaint.setStrokeWidth(2);
        xLinePaint.setStyle(Paint.Style.FILL);

        axisTextPaint = new Paint();
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_goal_line));
        axisTextPaint.setStrokeWidth(2);
        axisTextPaint.setStyle(Paint.Style.FILL);
        axisTextPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));


        xPointPaint = new Paint();
        xPointPaint.setAntiAlias(true);
        xPointPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_green));
        xPointPaint.setStyle(Paint.Style.FILL);

        xPointInnerPaint = new Paint();
        xPointInnerPaint.setAntiAlias(true);
        xPointInnerPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_white));
        xPointInnerPaint.setStyle(Paint.Style.FILL);

        /**************************/
        //运动种类
        runningActivityPaint = new Paint();
        runningActivityPaint.setAntiAlias(true);
        runningActivityPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_activity));
        runningActivityPaint.setStyle(Paint.Style.FILL);
        //步数
        runningStepPaint = new Paint();
        runningStepPaint.setAntiAlias(true);
        runningStepPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_step));
        runningStepPaint.setStyle(Paint.Style.FILL);
        //距离
        runningDistancePaint = new Paint();
        runningDistancePaint.setAntiAlias(true);
        runningDistancePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_distance));
        runningDistancePaint.setStyle(Paint.Style.FILL);
        //卡路里
        runningCaloriePaint = new Paint();
        runningCaloriePaint.setAntiAlias(true);
        runningCaloriePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_calorie));
        runningCaloriePaint.setStyle(Paint.Style.FILL);
        /********************************************************/

        //睡眠种类
        //睡眠总量
        sleepTotalPaint = new Paint();
        sleepTotalPaint.setAntiAlias(true);
        sleepTotalPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_total));
        sleepTotalPaint.setStyle(Paint.Style.FILL);
        //深度睡眠
        sleepDeepPaint = new Paint();
        sleepDeepPaint.setAntiAlias(true);
        sleepDeepPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_deep));
        sleepDeepPaint.setStyle(Paint.Style.FILL);
        //浅度睡眠
        sleepLightPaint = new Paint();
        sleepLightPaint.setAntiAlias(true);
        sleepLightPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_light));
        sleepLightPaint.setStyle(Paint.Style.FILL);
        //极浅睡眠
        sleepExtremelyLightPaint = new Paint();
        sleepExtremelyLightPaint.setAntiAlias(true);
        sleepExtremelyLightPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_extremelylight));
        sleepExtremelyLightPaint.setStyle(Paint.Style.FILL);
        //清醒
        sleepAwakePaint = new Paint();
        sleepAwakePaint.setAntiAlias(true);
        sleepAwakePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_awake));
        sleepAwakePaint.setStyle(Paint.Style.FILL);

        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(context.getResources().getColor(R.color.sport_chart_line_gz));
        mPointPaint.setStyle(Paint.Style.FILL);

        //touch
        touchPaint = new Paint();
        touchPaint.setAntiAlias(true);
        touchPaint.setColor(getResources().getColor(R.color.red));
        touchPaint.setStrokeWidth(5f);
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        //touch text
        touchTextPaint = new Paint();
        touchTextPaint.setAntiAlias(true);
        touchTextPaint.setColor(getResources().getColor(R.color.white));
        touchTextPaint.setStrokeWidth(3f);
        touchTextPaint.setStyle(Paint.Style.FILL);
        touchTextPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        this.entity = ent;
        // Every size in the entity is in dp and is converted to pixels once here, so later changes
        // to the entity's sizes do not affect this view.
        this.zWith = DeviceInfo.DipToPixels(getContext(), ent.row_weight);
        this.startX = DeviceInfo.DipToPixels(getContext(), ent.startX);
        this.startY = DeviceInfo.DipToPixels(getContext(), ent.startY);
        this.zHeight = DeviceInfo.DipToPixels(getContext(), ent.row_height);
        this.totalHeight = DeviceInfo.DipToPixels(getContext(), ent.row_height);
        // For example row_height 200 dp, three labels and row_weight 10 dp give 200 * 2 + 10 = 410
        // dp, then converted to pixels.
        this.lineHeight = DeviceInfo.DipToPixels(getContext(), ent.row_height * ((ent.hList != null ? ent.hList.size() : 0) - 1) + ent.row_weight);
        this.wSize = (ent != null && ent.wList != null && ent.wList.size() > 0) ? ent.wList.size() : 0;
        this.hSize = (ent != null && ent.hList != null && ent.hList.size() > 0) ? ent.hList.size() : 0;
    }

    /**
     * Adds the ceiling of each character's width, so the result can be a few pixels wider than the
     * summed float widths; null or empty text gives 0.
     */
    public static int getTextWidth(Paint p, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            p.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * 绘制坐标系
     *
     * @param canvas
     */
    public void drawAxis(Canvas canvas) {
        int maxValue = 0;

        if (entity != null && entity.wList.size() > 0) {
            for (int i = 0; i < wSize; i++) {
                String curDate = entity.wList.get(i);
                SportHistoryItem item = entity.map.get(curDate);
                SleepHistoryItem sitem = entity.mapSleep.get(curDate);
                int rate = 0;
                switch (entity.chartActivityType) {
                    //运动种类
                    case CommonAttributes.E_CHART_ACTIVIT_ACTIVITY: {
                        if (item != null) {
                            rate = 0;
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_ACTIVIT_STEPS: {
                        //步数
                        if (item != null) {
                            rate = item.getStep();
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_ACTIVIT_CALORIES: {
                        //卡路里
                        if (item != null) {
                            rate = item.getCalorie();
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_ACTIVIT_DISTANCE: {
                        if (item != null) {
                            rate = item.getDistance();
                        }
                        break;
                    }
                    //睡眠种类
                    case CommonAttributes.E_CHART_SLEEP_TOTAL: {
                        if (sitem != null) {
                            rate = sitem.getmAwake() + sitem.getmLight() + sitem.getmDeep();
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_SLEEP_DEEP: {
                        if (sitem != null) {
                            rate = sitem.getmDeep();
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_SLEEP_LIGHT: {
                        if (sitem != null) {
                            rate = sitem.getmLight();
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_SLEEP_EXTREMELY_LIGHT: {
                        if (sitem != null) {
                            rate = sitem.getmExtremelyLight();
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_SLEEP_AWAKE: {
                        if (sitem != null) {
                            rate = sitem.getmAwake();
                        }
                        break;
                    }
                }

                if (maxValue < rate) {
                    maxValue = rate;
                }
            }
        }

        //X轴
        float x = startX;
        float y = startY;
        // Column pitch: the span from startX to width - startX / 2 is split into wSize - 1 gaps,
        // so there are ticks at both ends. For example width 1080 and startX 80 leave 960 px; with
        // 25 dates each gap is 40 px.
        float widthp = (canvas.getWidth() - startX * 3 / 2) / (wSize - 1);

        // Baseline at the bottom of the plot, half of totalHeight below startY.
        canvas.drawLine(startX, startY + totalHeight / 2, canvas.getWidth() - startX / 2, startY + totalHeight / 2, paint);

        Rect rect = new Rect();
        // Height of a lowercase letter, used to centre the y labels on their grid lines and to
        // push the x labels below the baseline.
        paint.getTextBounds("a", 0, 1, rect);
        int fFontHeight = rect.height();

        int cnt = 0;
        // Number of grid intervals. Activity charts use 10 steps of 10 percent; sleep charts use 6
        // for the day view and 12 for the month and year views, matching the labels below.
        switch (entity.chartActivityType) {
            //运动种类
            case CommonAttributes.E_CHART_ACTIVIT_ACTIVITY:
            case CommonAttributes.E_CHART_ACTIVIT_STEPS:
            case CommonAttributes.E_CHART_ACTIVIT_CALORIES:
            case CommonAttributes.E_CHART_ACTIVIT_DISTANCE: {
                cnt = 10;
                break;
            }
            //睡眠种类
            case CommonAttributes.E_CHART_SLEEP_TOTAL:
            case CommonAttributes.E_CHART_SLEEP_DEEP:
            case CommonAttributes.E_CHART_SLEEP_LIGHT:
            case CommonAttributes.E_CHART_SLEEP_EXTREMELY_LIGHT:
            case CommonAttributes.E_CHART_SLEEP_AWAKE: {
                switch (entity.chartPeriodType) {
                    case CommonAttributes.E_CHART_PERIOD_DAY: {
                        cnt = 6;
                        break;
                    }
                    //月
                    case CommonAttributes.E_CHART_PERIOD_MONTH: {
                        cnt = 12;
                        break;
                    }
                    //年
                    case CommonAttributes.E_CHART_PERIOD_YEAR: {
                        cnt = 12;
                        break;
                    }
                }
                break;
            }
        }
        for (int i = 0; i <= cnt; i++) {
            // Grid lines are spread evenly over the upper half; with totalHeight 400 and cnt 10
            // they fall every 20 px from startY to startY + 200.
            float yy = y + i * totalHeight / (cnt * 2);
            // Integer step 100 / cnt: with cnt 10 the labels run 100, 90, down to 0.
            int intValue = 100 - 100 / cnt * i;

            String axisText = "";
            switch (entity.chartActivityType) {
                //运动种类
                case CommonAttributes.E_CHART_ACTIVIT_ACTIVITY:
                case CommonAttributes.E_CHART_ACTIVIT_STEPS:
                case CommonAttributes.E_CHART_ACTIVIT_CALORIES:
                case CommonAttributes.E_CHART_ACTIVIT_DISTANCE: {
                    axisText = String.valueOf(intValue);
                    break;
                }
                //睡眠种类
                case CommonAttributes.E_CHART_SLEEP_TOTAL:
                case CommonAttributes.E_CHART_SLEEP_DEEP:
                case CommonAttributes.E_CHART_SLEEP_LIGHT:
                case CommonAttributes.E_CHART_SLEEP_EXTREMELY_LIGHT:
                case CommonAttributes.E_CHART_SLEEP_AWAKE: {
                    switch (entity.chartPeriodType) {
                        case CommonAttributes.E_CHART_PERIOD_DAY: {
                            // Day labels run 60, 50, down to 0. drawChart scales day sleep against
                            // 3600 seconds, so the top line is one hour and the labels read as
                            // minutes.
                            axisText = String.valueOf((6 - i) * 10);
                            break;
                        }
                        //月
                        case CommonAttributes.E_CHART_PERIOD_MONTH: {
                            // Month and year labels run 12 down to 0, matching the 12-hour goal
                            // that drawChart uses for these views, so they read as hours.
                            axisText = String.valueOf((12 - i));
                            break;
                        }
                        //年
                        case CommonAttributes.E_CHART_PERIOD_YEAR: {
                            axisText = String.valueOf((12 - i));
                            break;
                        }
                    }
                    break;
                }
            }


            switch (entity.chartActivityType) {
                //运动种类
                case CommonAttributes.E_CHART_ACTIVIT_ACTIVITY: {
                    if (maxValue > 0) {
                        switch (entity.chartPeriodType) {
                            case CommonAttributes.E_CHART_PERIOD_DAY: {

                                break;
                            }
                            //月
                            case CommonAttributes.E_CHART_PERIOD_MONTH: {
                                break;
                            }
                            //年
                            case CommonAttributes.E_CHART_PERIOD_YEAR: {
                                break;
                            }
                        }
                    }
                    break;
                }
            }

            int width = getTextWidth(paint, "0");
            // The top row gets only its label; lines are drawn from the second row down, the last
            // one lying over the baseline.
            if (i != 0) {
                canvas.drawLine(startX - width / 2, yy, canvas.getWidth() - startX / 2 + 20, yy, paint);
            }
            // The label ends one zero-width left of startX; for "100" with a 10 px zero width it
            // starts 40 px left of startX, and shorter labels start closer.
            canvas.drawText(axisText, startX - (axisText.length() + 1) * width, yy + fFontHeight / 2, this.axisTextPaint);
        }

        //X轴
        if (entity != null && entity.wList.size() > 0) {
            for (int i = 0; i < wSize; i++) {
                x = startX + i * widthp;
                // Half of totalHeight, measured from startY, so label and tick positions below are
                // relative to the baseline.
                y = totalHeight / 2;

                if (entity != null && entity.hList != null) {
                    // hList is read by column index, so it needs at least wSize entries; only the
                    // part before the first comma is shown.
                    String wVal = entity.hList.get(i);
                    String[] wArray = wVal.split(",");
                    // scale thins the labels: with scale 6, only columns 0, 6, 12 and so on get a
                    // label and a tick.
                    if (i % entity.scale == 0) {

                        if (i == 0) {
                            // Centred using the width measured with paint; paint and axisTextPaint
                            // both use 14 dp text, so the width matches.
                            canvas.drawText(wArray[0], x - getTextWidth(paint, wArray[0]) / 2, startY + y + fFontHeight * 2, this.axisTextPaint);
                            // Each tick runs from 2 px above startY down to the baseline.
                            canvas.drawLine(x, startY - 2, x, startY + y, paint2);
                        } else {
                            canvas.drawText(wArray[0], x - getTextWidth(paint, wArray[0]) / 2, startY + y + fFontHeight * 2, this.axisTextPaint);
                            canvas.drawLine(x, startY - 2, x, startY + y, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制图表
     *
     * @param canvas
     */
    public void drawChart(Canvas canvas) {
        /***************上图*********************/
        float xup = 0;
        float yup = 0;
        // Plot height in pixels that a rate of 100 fills.
        float upChartHeight = totalHeight / 2 - zPadding;

        // Same pitch formula as drawAxis, so each bar starts at its tick.
        float widthp = (canvas.getWidth() - startX * 3 / 2) / (wSize - 1);

        RectF oval_up;
        Paint runningTypePaint = null;
        if (entity != null && entity.wList.size() > 0) {
            for (int i = 0; i < wSize; i++) {
                String curDate = entity.wList.get(i);
                //运动详情
                SportHistoryItem item = entity.map.get(curDate);
                SleepHistoryItem sitem = entity.mapSleep.get(curDate);

                oval_up = new RectF();
                //X轴
                xup = startX + i * widthp;

                // Goal in seconds that counts as 100 percent of plot height: 12 hours by default
                // and for the month and year views, one hour for the day view.
                int sleep_goal = 60 * 60 * 12;
                switch (entity.chartPeriodType) {
                    case CommonAttributes.E_CHART_PERIOD_DAY: {
                        sleep_goal = 60 * 60;
                        break;
                    }
                    //月
                    case CommonAttributes.E_CHART_PERIOD_MONTH: {
                        sleep_goal = 60 * 60 * 12;
                        break;
                    }
                    //年
                    case CommonAttributes.E_CHART_PERIOD_YEAR: {
                        sleep_goal = 60 * 60 * 12;
                        break;
                    }
                }

                int rate = 0;
                switch (entity.chartActivityType) {
                    //运动种类
                    case CommonAttributes.E_CHART_ACTIVIT_ACTIVITY: {
                        runningTypePaint = runningActivityPaint;
                        if (item != null) {
                            // Integer average of the three goal rates: 80, 90 and 100 give 90,
                            // while 50, 50 and 51 give 50.
                            rate = (item.getStepGoalRate() + item.getDistanceGoalRate() + item.getCalorieGoalRate()) / 3;
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_ACTIVIT_STEPS: {
                        //绘制步数
                        runningTypePaint = runningStepPaint;
                        if (item != null) {
                            rate = item.getStepGoalRate();
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_ACTIVIT_CALORIES: {
                        //绘制卡路里
                        runningTypePaint = runningCaloriePaint;
                        if (item != null) {
                            rate = item.getCalorieGoalRate();
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_ACTIVIT_DISTANCE: {
                        runningTypePaint = runningDistancePaint;
                        if (item != null) {
                            rate = item.getDistanceGoalRate();
                        }
                        break;
                    }
                    //睡眠种类
                    case CommonAttributes.E_CHART_SLEEP_TOTAL: {
                        runningTypePaint = sleepTotalPaint;
                        if (sitem != null) {
                            // For example 5400 s of deep sleep and nothing else in the month view
                            // gives 5400 * 100 / 43200 = 12, with the fraction dropped.
                            rate = (sitem.getmExtremelyLight() + sitem.getmLight() + sitem.getmDeep()) * 100 / sleep_goal;
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_SLEEP_DEEP: {
                        runningTypePaint = sleepDeepPaint;
                        if (sitem != null) {
                            rate = sitem.getmDeep() * 100 / sleep_goal;
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_SLEEP_LIGHT: {
                        runningTypePaint = sleepLightPaint;
                        if (sitem != null) {
                            rate = sitem.getmLight() * 100 / sleep_goal;
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_SLEEP_EXTREMELY_LIGHT: {
                        runningTypePaint = sleepExtremelyLightPaint;
                        if (sitem != null) {
                            rate = sitem.getmExtremelyLight() * 100 / sleep_goal;
                        }
                        break;
                    }
                    case CommonAttributes.E_CHART_SLEEP_AWAKE: {
                        runningTypePaint = sleepAwakePaint;
                        if (sitem != null) {
                            rate = sitem.getmAwake() * 100 / sleep_goal;
                        }
                        break;
                    }
                }
                // Distance from startY down to the bar's top. With rate 25 and a 200 px plot it is
                // 150, so the bar fills the lowest 50 px.
                yup = (float) (upChartHeight - rate * upChartHeight / 100.0);

                // The bar fills the gap right of tick i, starting 1 px after the tick so the tick
                // line stays visible, and ends at the next tick position.
                oval_up.left = xup + 1;
                oval_up.top = startY + yup;
                oval_up.right = oval_up.left + widthp - 1;
                oval_up.bottom = startY + upChartHeight;
                canvas.drawRect(oval_up, runningTypePaint);
            }
        }

        // A negative touchPos means no selection, so no tooltip is drawn. -1 is the initial value.
        // A chart without dates or labels has no column to show either.
        if (touchPos >= 0 && wSize > 0 && hSize > 0) {
            // Clamping to the baseline's span keeps the column index below between 0 and wSize -
            // 1.
            if (touchPos < startX) {
                touchPos = startX;
            } else if (touchPos > canvas.getWidth() - startX / 2) {
                touchPos = canvas.getWidth() - startX / 2;
            }
            // Column under the touch, truncated. With startX 40, widthp 20 and touchPos 95 the
            // index is 55 / 20 = 2.75, so 2. At the right limit the quotient is exactly wSize - 1.
            int xPiece = (int) ((touchPos - startX) / widthp);

            String wVal = entity.hList.get(xPiece);
            String[] wArray = wVal.split(",");
            String curDate = entity.wList.get(xPiece);
            //运动详情
            SportHistoryItem item = entity.map.get(curDate);
            SleepHistoryItem sitem = entity.mapSleep.get(curDate);

            String touchTips = "";
            switch (entity.chartActivityType) {
                //运动种类
                case CommonAttributes.E_CHART_ACTIVIT_ACTIVITY: {
                    runningTypePaint = runningActivityPaint;
                    if (item != null) {
                        // Same integer average as the bar, shown as a percentage.
                        touchTips = String.valueOf((item.getStepGoalRate() + item.getDistanceGoalRate() + item.getCalorieGoalRate()) / 3) + "%";
                    }
                    break;
                }
                case CommonAttributes.E_CHART_ACTIVIT_STEPS: {
                    //步数
                    runningTypePaint = runningStepPaint;
                    if (item != null) {
                        touchTips = String.valueOf(item.getStep()) + unitType;
                    }
                    break;
                }
                case CommonAttributes.E_CHART_ACTIVIT_CALORIES: {
                    //卡路里
                    runningTypePaint = runningCaloriePaint;
                    if (item != null) {
                        touchTips = String.valueOf(item.getCalorie()) + unitType;
                    }
                    break;
                }
                case CommonAttributes.E_CHART_ACTIVIT_DISTANCE: {
                    runningTypePaint = runningDistancePaint;
                    if (item != null) {
                        // Distance is divided by 1000 and rounded half up to two decimals: 1234
                        // shows as 1.23 and 1236 as 1.24.
                        BigDecimal distance = new BigDecimal((double) item.getDistance() / 1000);
                        touchTips = String.valueOf(distance.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + unitType;
                    }
                    break;
                }
                //睡眠种类
                case CommonAttributes.E_CHART_SLEEP_TOTAL: {
                    runningTypePaint = sleepTotalPaint;
                    // Shown when the column has no sleep record.
                    touchTips = "00:00";
                    if (sitem != null) {
                        int total = sitem.getmExtremelyLight() + sitem.getmLight() + sitem.getmDeep();

                        // Values under a day show as hours:minutes, so 27000 s gives "07:30". From
                        // one day up they show as days.hours, so 90000 s gives "01.01"; leftover
                        // minutes are dropped.
                        if (total >= 60 * 60 * 24) {
                            int day = total / (60 * 60 * 24);
                            total = total % (60 * 60 * 24) / 60;

                            int hour = total / 60;

                            touchTips = String.format("%1$02d.%2$02d", day, hour);
                        } else {
                            int hour = total / (60 * 60);
                            total = total % (60 * 60) / 60;
                            int minute = total;
                            touchTips = String.format("%1$02d:%2$02d", hour, minute);
                        }
                    }
                    break;
                }
                case CommonAttributes.E_CHART_SLEEP_DEEP: {
                    runningTypePaint = sleepDeepPaint;
                    touchTips = "00:00";
                    if (sitem != null) {
                        // Same time formatting as the total case, for deep sleep alone.
                        int total = sitem.getmDeep();
                        if (total >= 60 * 60 * 24) {
                            int day = total / (60 * 60 * 24);
                            total = total % (60 * 60 * 24) / 60;

                            int hour = total / 60;

                            touchTips = String.format("%1$02d.%2$02d", day, hour);
                        } else {
                            int hour = total / (60 * 60);
                            total = total % (60 * 60) / 60;
                            int minute = total;
                            touchTips = String.format("%1$02d:%2$02d", hour, minute);
                        }
                    }
                    break;
                }
                case CommonAttributes.E_CHART_SLEEP_LIGHT: {
                    runningTypePaint = sleepLightPaint;
                    touchTips = "00:00";
                    if (sitem != null) {
                        // Same time formatting as the total case, for light sleep alone.
                        int total = sitem.getmLight();
                        if (total >= 60 * 60 * 24) {
                            int day = total / (60 * 60 * 24);
                            total = total % (60 * 60 * 24) / 60;

                            int hour = total / 60;

                            touchTips = String.format("%1$02d.%2$02d", day, hour);
                        } else {
                            int hour = total / (60 * 60);
                            total = total % (60 * 60) / 60;
                            int minute = total;
                            touchTips = String.format("%1$02d:%2$02d", hour, minute);
                        }
                    }
                    break;
                }
                case CommonAttributes.E_CHART_SLEEP_EXTREMELY_LIGHT: {
                    runningTypePaint = sleepExtremelyLightPaint;
                    touchTips = "00:00";
                    if (sitem != null) {
                        // Same time formatting as the total case, for extremely light sleep alone.
                        int total = sitem.getmExtremelyLight();
                        if (total >= 60 * 60 * 24) {
                            int day = total / (60 * 60 * 24);
                            total = total % (60 * 60 * 24) / 60;

                            int hour = total / 60;

                            touchTips = String.format("%1$02d.%2$02d", day, hour);
                        } else {
                            int hour = total / (60 * 60);
                            total = total % (60 * 60) / 60;
                            int minute = total;
                            touchTips = String.format("%1$02d:%2$02d", hour, minute);
                        }
                    }
                    break;
                }
                case CommonAttributes.E_CHART_SLEEP_AWAKE: {
                    runningTypePaint = sleepAwakePaint;
                    touchTips = "00:00";
                    if (sitem != null) {
                        // Same time formatting as the total case, for awake time alone.
                        int total = sitem.getmAwake();
                        if (total >= 60 * 60 * 24) {
                            int day = total / (60 * 60 * 24);
                            total = total % (60 * 60 * 24) / 60;

                            int hour = total / 60;

                            touchTips = String.format("%1$02d.%2$02d", day, hour);
                        } else {
                            int hour = total / (60 * 60);
                            total = total % (60 * 60) / 60;
                            int minute = total;
                            touchTips = String.format("%1$02d:%2$02d", hour, minute);
                        }
                    }
                    break;
                }
            }

            Rect rect = new Rect();
            // Cap height of an uppercase letter, used to place the tooltip pill and its text above
            // startY.
            paint.getTextBounds("A", 0, 1, rect);
            int fFontHeight = rect.height();

            // The first comma field of the column's label: an hour, a day or a month number,
            // depending on the period.
            String curValue = wArray[0];
            //date
            // theDay is split on "-". Field 0 is the year and field 1 is the month number.
            String[] yyyymd = entity.theDay.split("-");

            switch (entity.chartPeriodType) {
                case CommonAttributes.E_CHART_PERIOD_DAY: {
                    // The label is an hour: values up to 12 use the am string as they are, and
                    // larger ones use the pm string after subtracting 12, so 15 becomes 3.
                    int h = Integer.valueOf(curValue);
                    if (h <= 12) {
                        curValue = String.format(getResources().getString(R.string.chart_period_day_am), h);
                    } else {
                        h -= 12;
                        curValue = String.format(getResources().getString(R.string.chart_period_day_pm), h);
                    }
                    break;
                }
                //月
                case CommonAttributes.E_CHART_PERIOD_MONTH: {
                    int d = Integer.valueOf(curValue);
                    // The label is a day number. The month comes from field 1 of theDay, so "03"
                    // gives index 2 for SysUtils.getMonthDes, whose result is read as a string
                    // resource.
                    curValue = String.format(getResources().getString(R.string.chart_period_month), getResources().getString(SysUtils.getMonthDes(Integer.valueOf(yyyymd[1]) - 1)), d);
                    break;
                }
                //年
                case CommonAttributes.E_CHART_PERIOD_YEAR: {
                    int m = Integer.valueOf(curValue);
                    // The label is a month number, named through getMonthDes(m - 1); the year text
                    // is field 0 of theDay.
                    curValue = String.format(getResources().getString(R.string.chart_period_year), getResources().getString(SysUtils.getMonthDes(m - 1)), yyyymd[0]);
                    break;
                }
            }
            touchTips = String.format(getResources().getString(R.string.chart_period_year_and_rate), curValue, touchTips);
            // The pill's width comes from this fixed formatter string, not from the tooltip text,
            // so it stays the same size for every column while the real text is centred on its own
            // through cx.
            String value = getResources().getString(R.string.chart_period_year_and_rate_formatter);
            // Centres the tooltip text on the canvas, regardless of which column is touched.
            float cx = canvas.getWidth() / 2 - getTextWidth(axisTextPaint, touchTips) / 2;
            float cy = this.startY - fFontHeight / 2;

            float cxLineLeft = canvas.getWidth() / 2 - getTextWidth(axisTextPaint, value) / 2;
            float cxLineRight = canvas.getWidth() / 2 + getTextWidth(axisTextPaint, value) / 2;

            float cyLine = this.startY - fFontHeight;
            // With startY 60 and a 20 px cap height, cyLine is 40 and the radius is (60 - 10) / 2
            // + 4 = 29, so the pill spans 11 to 69 px.
            float radius = (this.startY - fFontHeight / 2) / 2 + 4;

            // Two end circles plus the rectangle between their centres form a rounded pill.
            canvas.drawCircle(cxLineLeft, cyLine, radius, this.touchPaint);
            canvas.drawCircle(cxLineRight, cyLine, radius, this.touchPaint);

            RectF rec = new RectF();
            rec.left = cxLineLeft;
            rec.top = cyLine - radius;
            rec.right = cxLineRight;
            rec.bottom = cyLine + radius;
            canvas.drawRect(rec, touchPaint);

            // Drawn after the pill so the white text sits on top of it.
            canvas.drawText(touchTips, cx, cy, touchTextPaint);
            // Marker line at the clamped touch position, from startY down to the baseline.
            canvas.drawLine(touchPos, startY, touchPos, startY + totalHeight / 2, this.touchPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // MeasureSpec.getSize keeps only the size bits; a pixel value below 2^30 comes back
        // unchanged, so the height is always totalHeight, whatever the parent offers.
        int heightSize = MeasureSpec.getSize((int) this.totalHeight);
        //这是重点，具体得看自定义控件长什么样
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 绘制柱状图
     */
    @Override
    public void onDraw(Canvas canvas) {
        /***************绘制坐标系*********************/
        drawAxis(canvas);
        // The axis is drawn first so the bars and the tooltip paint over the grid lines.
        drawChart(canvas);
    }

    /**
     * Only stores the value; the caller must invalidate the view for the tooltip to move or
     * disappear.
     */
    public void setTouchPos(float touchPos) {
        this.touchPos = touchPos;
    }


    public String getUnitType() {
        return unitType;
    }

    /**
     * Read at draw time, so a change shows only after the next redraw.
     */
    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

}
