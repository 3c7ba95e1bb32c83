/*
 * Runs the main screen of the band app. A fragment switches among four panels through radio
 * buttons: today's summary, the goals list, the calendar history and the charts. It repaints them
 * from the SQLite store when a broadcast reports new step data, battery level, connection state,
 * signal strength, a finished sync or an auth result. onCreateView inflates the layout, calls init
 * to open the database helper, find the panel views and register the receiver, then wires the tap
 * handlers and fills the summary with initData. refreshData is the shared repaint entry point and
 * dispatches on eCurType to initData, refreshGoalData, the calendar reload or refreshChartData.
 * Chart navigation shares chart_activity, chart_period, chart_activity_type and the static
 * yyyy-MM-dd string curDate.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.snowdream.android.app.downloader.DownloadTask;
import com.github.snowdream.android.app.updater.AbstractUpdateListener;
import com.github.snowdream.android.app.updater.UpdateFormat;
import com.github.snowdream.android.app.updater.UpdateInfo;
import com.github.snowdream.android.app.updater.UpdateManager;
import com.github.snowdream.android.app.updater.UpdateOptions;
import com.github.snowdream.android.app.updater.UpdatePeriod;
import com.lanratra.ibraceletplus.dup.BleFragmentActivity;
import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.SyncDataActivity;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.dup.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.dup.utils.SleepItem;
import com.lanratra.ibraceletplus.dup.utils.SportHistoryItem;
import com.lanratra.ibraceletplus.dup.utils.SysUtils;
import com.lanratra.ibraceletplus.dup.widget.ChartEntity;
import com.lanratra.ibraceletplus.dup.widget.DeviceInfo;
import com.lanratra.ibraceletplus.dup.widget.DrawCG;
import com.lanratra.ibraceletplus.dup.widget.RunningTargetProgressBar;
import com.lanratra.ibraceletplus.dup.widget.SportAttr;
import com.squareup.timessquare.CalendarPickerView;
import com.wt.calendarcard.CalendarCard;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.OnCellItemClick;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment that owns every panel of the main screen and listens to its own radio buttons. All of
 * its state lives in instance fields except curDate and the ring paint and bitmap, which are
 * static and so shared by every instance.
 */
public class DupMainFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	// radio button states
	private static final int E_DATA_MAIN = 0;
	/**
	 * Panel codes held in eCurType; refreshData and the history click handlers branch on them.
	 */
	private static final int E_DATA_GOAL = 1;
	private static final int E_DATA_HISTORY = 2;
	private static final int E_DATA_CHART = 3;

	/**
	 * Goal row codes stored in GoalInfo.type. refreshGoalData adds the rows in this same order,
	 * activity first and sleep last, and the adapter's icon click handler switches on them.
	 */
	public static final int E_GOAL_ACTIVITY = 0;
	public static final int E_GOAL_STEP = 1;
	public static final int E_GOAL_DISTANCE = 2;
	public static final int E_GOAL_CALORIES = 3;
	public static final int E_GOAL_SLEEP = 4;

	/**
	 * Panel currently shown. It starts on the main summary and is changed only in
	 * onCheckedChanged, so refreshData repaints whichever panel was last chosen by radio button.
	 */
	private int eCurType = E_DATA_MAIN;
	ListView lv_goal;
	/**
	 * Adapter for the goals panel list. It shares GoalInfoList with listHistoryGoalAdapter, so a
	 * refresh through either adapter changes the rows both lists show.
	 */
	private listGoalViewAdapter listAdapter = null;
	/**
	 * Row data for both goal lists. Created empty in init, then cleared and refilled with five
	 * rows on every refreshGoalData call.
	 */
	private List<GoalInfo> GoalInfoList;
	private LinearLayout ll_history;

	/**
	 * Chart selectors: daily activity or sleep, day/month/year period, and the metric or sleep
	 * phase drawn. The tab, period and type buttons set them, and refreshChartData and
	 * updateMainActionUI read them.
	 */
	private int chart_activity = CommonAttributes.E_CHART_ACTIVITY_DAILY;
	private int chart_period = CommonAttributes.E_CHART_PERIOD_DAY;
	private int chart_activity_type = CommonAttributes.E_CHART_ACTIVIT_ACTIVITY;

	private Thread authThread;

	private LinearLayout ll_history_calendar;
	private LinearLayout ll_history_calendar_detail;
	private LinearLayout ll_history_day;
	private LinearLayout ll_history_month;
	private LinearLayout ll_history_year;

	private LinearLayout layout_chart;

	private LinearLayout layoutTitleBar;

	private TextView tvConnectState;

	private ListView lv_goal_history;
	/**
	 * Adapter for the list shown after a calendar day is tapped. refreshGoalData is called with it
	 * for the chosen day.
	 */
	private listGoalViewAdapter listHistoryGoalAdapter = null;

	private ImageView ivSignal;
	private TextView tvRssi;

	private TextView tvLastSync;
	
	private LinearLayout llRunning;
	
	private TextView tvRunningStepTitle;
	private TextView tvRunningStepData;

	private TextView tvRunningDistanceTitle;
	private TextView tvRunningDistanceData;

	private TextView tvRunningCalorieTitle;
	private TextView tvRunningCalorieData;

	private DupSportTasksView mSportTasksView;
	private DupSleepTasksView mSleepTasksView;

	/**
	 * Which metric the sport ring shows: steps, distance or calories. The three running tiles set
	 * it, and initData and OnNotifyRunningData read it to choose what to draw.
	 */
	protected Integer curSportFlag = SportAttr.SPORT_FLAG_STEP;
	
	private LinearLayout rl_chart;

	private LinearLayout llSysinfo;

	private LinearLayout llSync;

	private LinearLayout llMenu;
	
	private CalendarPickerView calendar_view;
	private CalendarCard historyCalendarCard;

	private LinearLayout ll_chart;
	private TextView tv_history_date;
	private ImageView ivHistoryPrePage;
	private ImageView ivHistoryNextPage;
	/**
	 * Day open in the history detail view. The calendar cell click sets it, and the detail arrows
	 * move it in place by one day. refreshData and initData pass it to
	 * DupMainActivity.reloadHistoryActivityData, and initData creates it as the current time if it
	 * is still null.
	 */
	private Calendar dateDisplay;
	/**
	 * The dateDisplay day formatted as yyyy-MM-dd. It is passed to refreshGoalData for the detail
	 * list.
	 */
	protected String historyDetailSelDate;

	private LinearLayout llBack;

	private View fragView;

	private ImageView ivBattery;
	private ImageView ivConnectState;
	
	/**
	 * Renderer for the battery icon bitmap, created in onCreateView and used by
	 * onNotifyBatteryData.
	 */
	private DrawCG mBatteryDrawCG;
	private double dCurBatteryProgress;

	private Handler mHandler;

	LayoutInflater mInflater;

	private int mStepGoal;

	/**
	 * Chart row height in dp, worked out in init as 65% of the screen height and copied into every
	 * ChartEntity.
	 */
	private int chartHeight;

	private DupChartView chartView;

	private ScrollView sv_main;

	private String TAG = "DupMainFragment";
	
	/**
	 * Day the chart and the main summary are built for, as yyyy-MM-dd. init resets it to today,
	 * and the chart arrows step it. Because it is static, a new fragment instance starts from
	 * today again only after init runs.
	 */
	private static String curDate;

	private static Paint mRingBmpPaint;
	private static Bitmap ring_base_bmp;

	private int screenWidth;
	private int screenHeight;
	private int[] weather_icon_set;
	private int[] weather_b_icon_set;
	
	private String chart_day;
	private String chart_month;
	private String chart_year;

	/**
	 * Helper this fragment opens itself in initDb. Step, unit and sync settings are read through
	 * it, while the goal values are read through the static
	 * BleFragmentActivity.iBraceletplusHelper.
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper;

	
	private String PREFERENCES_NAME = "userinfo";

	/**
	 * Returns the paint init creates. It is null until init has run once.
	 */
	public static Paint getRingBmpPaint() {
		return mRingBmpPaint;
	}

	public static Bitmap getRingBmp() {
		return ring_base_bmp;
	}

	/**
	 * Host activity, cached in onCreateView. The tap listeners and onNotifyBleState use it instead
	 * of calling getActivity again.
	 */
	private DupMainActivity mainActivity;

	/**
	 * Fills the two weather icon tables with 33 drawable ids each: indexes 0 to 31 in order, then
	 * the "nothing" icon at index 32.
	 */
	public DupMainFragment() {
		weather_icon_set = new int[] { R.drawable.weather_0, R.drawable.weather_1, R.drawable.weather_2,
				R.drawable.weather_3, R.drawable.weather_4, R.drawable.weather_5, R.drawable.weather_6,
				R.drawable.weather_7, R.drawable.weather_8, R.drawable.weather_9, R.drawable.weather_10,
				R.drawable.weather_11, R.drawable.weather_12, R.drawable.weather_13, R.drawable.weather_14,
				R.drawable.weather_15, R.drawable.weather_16, R.drawable.weather_17, R.drawable.weather_18,
				R.drawable.weather_19, R.drawable.weather_20, R.drawable.weather_21, R.drawable.weather_22,
				R.drawable.weather_23, R.drawable.weather_24, R.drawable.weather_25, R.drawable.weather_26,
				R.drawable.weather_27, R.drawable.weather_28, R.drawable.weather_29, R.drawable.weather_30,
				R.drawable.weather_31, R.drawable.weather_nothing };

		weather_b_icon_set = new int[] { R.drawable.weather_b_0, R.drawable.weather_b_1, R.drawable.weather_b_2,
				R.drawable.weather_b_3, R.drawable.weather_b_4, R.drawable.weather_b_5, R.drawable.weather_b_6,
				R.drawable.weather_b_7, R.drawable.weather_b_8, R.drawable.weather_b_9, R.drawable.weather_b_10,
				R.drawable.weather_b_11, R.drawable.weather_b_12, R.drawable.weather_b_13, R.drawable.weather_b_14,
				R.drawable.weather_b_15, R.drawable.weather_b_16, R.drawable.weather_b_17, R.drawable.weather_b_18,
				R.drawable.weather_b_19, R.drawable.weather_b_20, R.drawable.weather_b_21, R.drawable.weather_b_22,
				R.drawable.weather_b_23, R.drawable.weather_b_24, R.drawable.weather_b_25, R.drawable.weather_b_26,
				R.drawable.weather_b_27, R.drawable.weather_b_28, R.drawable.weather_b_29, R.drawable.weather_b_30,
				R.drawable.weather_b_31, R.drawable.weather_b_nothing };
	}

	/**
	 * Routes each broadcast by its action string to one handler. Integer extras default to 0 when
	 * absent, except error_code, which defaults to 200 and is then treated as success by
	 * onNotifyAuthDevice.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.lanratra.ibraceletplus.dup.RUNNINGDATA_BROADCAST")) {
				int stepCount = intent.getIntExtra("stepCount", 0);
				int distanceCount = intent.getIntExtra("distanceCount", 0);
				int calorieCount = intent.getIntExtra("calorieCount", 0);
				// The three counts are passed on, but OnNotifyRunningData recomputes its figures
				// from the stored step count instead of using them.
				OnNotifyRunningData(stepCount, distanceCount, calorieCount);
			}else if (action.equals("com.lanratra.ibraceletplus.dup.BATTERYDATA_BROADCAST")) {
				int data = intent.getIntExtra("battery", 0);
				onNotifyBatteryData(data);
			}else if (action.equals("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST")) {
				int state = intent.getIntExtra("state", 0);
				onNotifyBleState(state);
			}else if (action.equals("com.lanratra.ibraceletplus.dup.SETTINGUPDATE_BROADCAST")) {
				// A settings change only repaints the panel that is currently shown.
				refreshData();
			}else if (action.equals("com.lanratra.ibraceletplus.dup.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH")){
				// After a sync, today's summary is rebuilt even if another panel is showing. The
				// visible panel is then refreshed, and the calendar is redrawn so the synced days
				// appear.
				initData();
				refreshData();
				historyCalendarCard.notifyChanges();
			}else if (action.equals("com.lanratra.ibraceletplus.wodong.HISTORY_GOAL_BACK")){
				// The back button in the title bar sends this action, so returning from the
				// history detail view always passes through this receiver.
				backToHistory();
			}else if (action.equals("com.lanratra.ibraceletplus.dup.RSSIDATA_BROADCAST")){
				int rssi = intent.getIntExtra("rssi", 0);
				onNotifyBleRssi(rssi);
			}
			else if(action.equals("com.lanratra.smartband.ACTION_NOTIFY_AUTH_DEVICE")){
				int error_code = intent.getIntExtra("error_code", 200);
				onNotifyAuthDevice(error_code);
			}
		}
	};

	/**
	 * Runs each time the fragment returns to the foreground, only while it is attached to
	 * DupMainActivity. It asks the activity to reconnect, shows or hides the signal icon and RSSI
	 * text by the anti-lost setting, and rewrites the last-sync label in 12-hour form.
	 */
	@Override
	public void onResume() {
		DupMainActivity mainActivity = (DupMainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.reconnect();
			if(ivSignal != null){
				// The setting is stored as the text "true" or "false" and parsed with
				// Boolean.valueOf. When it is missing, the default "false" hides both signal
				// views.
				Boolean bEnableAntiLost = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
						"Enable_Anti_Lost", String.valueOf(false)));
				if(bEnableAntiLost){
					ivSignal.setVisibility(View.VISIBLE);
				}else{
					ivSignal.setVisibility(View.GONE);
				}
			}
			if(tvRssi != null){
				Boolean bEnableAntiLost = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
						"Enable_Anti_Lost", String.valueOf(false)));
				if(bEnableAntiLost){
					tvRssi.setVisibility(View.VISIBLE);
				}else{
					tvRssi.setVisibility(View.GONE);
				}
			}
			// The stored value is milliseconds since the epoch, with a default of 0. Before any
			// sync the label therefore shows the epoch start in the device's time zone.
			tvLastSync = (TextView) fragView.findViewById(R.id.tvLastSync);
			long lastReadTimeMillis = Long.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
					"Last_Read_Band_Data_Time", String.valueOf(0)));
			Date recordDatetime = new Date(lastReadTimeMillis);
			SimpleDateFormat sdfaRecordDate = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfaRecordTime = new SimpleDateFormat("HH:mm");
			String recordBeginDate = sdfaRecordDate.format(recordDatetime);
			String recordBeginTime = sdfaRecordTime.format(recordDatetime);
			// arrTime[0] is the 24-hour hour and arrTime[1] the zero-padded minutes, which are
			// reused unchanged in the 12-hour text.
			String[] arrTime = recordBeginTime.split(":");
			int hour = Integer.valueOf(arrTime[0]);
			String timeDesc;
			// 12-hour display. Hours 0 to 11 use the AM format and 12 to 23 the PM format, with
			// hour 0 and 12 shown as 12: 00:05 shows 12:05 AM, 12:30 12:30 PM, 13:05 1:05 PM.
			if(hour < 12){
				timeDesc = String.format(getResources().getString(R.string.last_sync_format_am),
						Integer.valueOf(hour == 0 ? 12 : hour),arrTime[1]);
			}else{
				timeDesc = String.format(getResources().getString(R.string.last_sync_format_pm),
						Integer.valueOf(hour == 12 ? 12 : hour-12),arrTime[1]);
			}
			// The date splits into year, month and day. The month is 1-based, so one is taken off
			// before SysUtils.getMonthDes looks up the month name; "03" becomes index 2.
			String[] arrDate2 = recordBeginDate.split("-");
			String dayDesc2 = String.format(getResources().getString(R.string.chart_nav_day_format),
					arrDate2[2],
					getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate2[1])
							- 1)),
							arrDate2[0]);
			tvLastSync.setText(getResources().getString(R.string.sync_last_datetime) +
					dayDesc2 + " " +
					timeDesc);
			super.onResume();
		}
	}

	/**
	 * Builds the whole view tree and returns null when the host is not a DupMainActivity. Order
	 * matters here. init must run before initData, because it sets curDate, opens the helper and
	 * finds sv_main. The sport and sleep views and the running text views must also be found
	 * before initData, since initData writes to them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (DupMainActivity) this.getActivity();
		if (null == mainActivity) {
			return null;
		}

		fragView = inflater.inflate(R.layout.fragment_main_dummy_dup, container, false);

		initRadios(fragView);
		mHandler =  new Handler();
		init();

		mSportTasksView = (DupSportTasksView) fragView.findViewById(R.id.sport_tasks_view);
		// Tapping the sport ring asks the activity to reconnect to the band.
		mSportTasksView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mainActivity.reconnect();
			}
		});
		mSleepTasksView = (DupSleepTasksView) fragView.findViewById(R.id.sleep_tasks_view);
		mSleepTasksView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
		});
		
		// The three running tiles stay local. Each tile's listener captures all three, so it can
		// highlight itself and dim the other two.
		LinearLayout llRunningStep = (LinearLayout) fragView.findViewById(R.id.llRunningStep);
		LinearLayout llRunningDistance = (LinearLayout) fragView.findViewById(R.id.llRunningDistance);
		LinearLayout llRunningCalorie = (LinearLayout) fragView.findViewById(R.id.llRunningCalorie);
        
		tvRunningStepTitle = (TextView) fragView.findViewById(R.id.tv_running_step_title);
		tvRunningStepData = (TextView) fragView.findViewById(R.id.tv_running_step_data);
		tvRunningDistanceTitle = (TextView) fragView.findViewById(R.id.tv_running_distance_title);
		tvRunningDistanceData = (TextView) fragView.findViewById(R.id.tv_running_distance_data);
		tvRunningCalorieTitle = (TextView) fragView.findViewById(R.id.tv_running_calorie_title);
		tvRunningCalorieData = (TextView) fragView.findViewById(R.id.tv_running_calorie_data);
		
		initData();
		// Step tile: highlights itself and switches the ring to steps. It rebuilds the ring from
		// the stored temp step count, since no broadcast value is at hand here. The percentage is
		// steps * 100 / goalStep in integer maths, so 4500 steps against 10000 gives 45.
		llRunningStep.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				DupMainActivity mainActivity = (DupMainActivity)getActivity();
				if(mainActivity != null){
					Resources resources = mainActivity.getResources();
					llRunningStep.setBackgroundResource(R.drawable.running_flag_bg);
					llRunningDistance.setBackgroundResource(R.drawable.running_flag_bg_none);
					llRunningCalorie.setBackgroundResource(R.drawable.running_flag_bg_none);
					
					tvRunningStepTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_focus_color));
					tvRunningStepData.setTextColor(resources.getColor(R.color.gz_running_flag_text_focus_color));
					tvRunningDistanceTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningDistanceData.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningCalorieTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningCalorieData.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));

					curSportFlag = SportAttr.SPORT_FLAG_STEP;
					int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_step", String.valueOf(CommonAttributes.goal_step_default)));
					int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
					int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
					int nTodayStepCount = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
							"temp_running_data_step", String.valueOf(0)));
					int nTodayDistanceCount = BleFragmentActivity.calcDistance(nTodayStepCount);
					int nTodayCalorieCount = BleFragmentActivity.calcCalorie(nTodayStepCount);
					mSportTasksView.setProgress(nTodayStepCount * 100 / goalStep, String.valueOf(nTodayStepCount),
							getString(R.string.step_completed),
							getString(R.string.step_completed_rate), String.valueOf(goalStep));
				}
			}
		});
		// Distance tile: highlights itself, switches the ring to distance and formats today's
		// distance and the goal in the unit chosen by the DistanceUnit setting. 0 means metric and
		// 1 means miles.
		llRunningDistance.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				DupMainActivity mainActivity = (DupMainActivity)getActivity();
				if(mainActivity != null){
					Resources resources = mainActivity.getResources();
					llRunningStep.setBackgroundResource(R.drawable.running_flag_bg_none);
					llRunningDistance.setBackgroundResource(R.drawable.running_flag_bg);
					llRunningCalorie.setBackgroundResource(R.drawable.running_flag_bg_none);
					
					tvRunningStepTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningStepData.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningDistanceTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_focus_color));
					tvRunningDistanceData.setTextColor(resources.getColor(R.color.gz_running_flag_text_focus_color));
					tvRunningCalorieTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningCalorieData.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));

					
					curSportFlag = SportAttr.SPORT_FLAG_DISTANCE;
					int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_step", String.valueOf(CommonAttributes.goal_step_default)));
					int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
					int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
					int nTodayStepCount = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
							"temp_running_data_step", String.valueOf(0)));
					int nTodayDistance = BleFragmentActivity.calcDistance(nTodayStepCount);
					int nTodayCalorieCount = BleFragmentActivity.calcCalorie(nTodayStepCount);
	        		
					String todayDistanceString = "";
					String distanceGoalString = "";
					String unit = "";
					switch(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
							"DistanceUnit", "0"))){
						case 0:
							// In metric mode the unit follows today's distance only. Below 1000 m
							// both values stay in metres. From 1000 m both are shown in km,
							// rounded half up to two places, so 1234 m shows 1.23.
							if(nTodayDistance >= 1000){
								unit = getResources().getString(R.string.distance_unit_km);
								todayDistanceString = String.valueOf(new BigDecimal(nTodayDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()); 
								distanceGoalString = String.valueOf(new BigDecimal(goalDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
							}
							else{
								unit = getResources().getString(R.string.distance_unit_metre);
								todayDistanceString = String.valueOf(nTodayDistance); 
								distanceGoalString = String.valueOf(goalDistance);
							}
							
							break;
						case 1:
							unit = getResources().getString(R.string.distance_unit_mile);
							// Miles are metres times KM2MILE divided by 1000, rounded half up to
							// two decimals. Any other DistanceUnit value leaves the strings empty.
							todayDistanceString = String.valueOf(new BigDecimal(nTodayDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
							distanceGoalString = String.valueOf(new BigDecimal(goalDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
							break;
					}
	        		
					int distanceRate = 0;
					// A zero distance goal raises ArithmeticException, which is caught here. The
					// rate then stays 0.
					try{
						distanceRate = nTodayDistance * 100 / goalDistance;
					}catch(Exception ex){
	    				
					};
					mSportTasksView.setProgress(distanceRate,
							todayDistanceString,
							unit,
							getString(R.string.distance_completed_rate), distanceGoalString);
				}
			}
		});
		// Calorie tile: highlights itself, switches the ring to calories and shows calories from
		// the stored step count as a whole percentage of goalCalorie.
		llRunningCalorie.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				DupMainActivity mainActivity = (DupMainActivity)getActivity();
				if(mainActivity != null){
					Resources resources = mainActivity.getResources();
					llRunningStep.setBackgroundResource(R.drawable.running_flag_bg_none);
					llRunningDistance.setBackgroundResource(R.drawable.running_flag_bg_none);
					llRunningCalorie.setBackgroundResource(R.drawable.running_flag_bg);
					
					tvRunningStepTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningStepData.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningDistanceTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningDistanceData.setTextColor(resources.getColor(R.color.gz_running_flag_text_color));
					tvRunningCalorieTitle.setTextColor(resources.getColor(R.color.gz_running_flag_text_focus_color));
					tvRunningCalorieData.setTextColor(resources.getColor(R.color.gz_running_flag_text_focus_color));

					
					curSportFlag = SportAttr.SPORT_FLAG_CALORIE;
					int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_step", String.valueOf(CommonAttributes.goal_step_default)));
					int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
					int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
					int nTodayStepCount = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
							"temp_running_data_step", String.valueOf(0)));
					int nTodayDistanceCount = BleFragmentActivity.calcDistance(nTodayStepCount);
					int nTodayCalorieCount = BleFragmentActivity.calcCalorie(nTodayStepCount);
					mSportTasksView.setProgress(nTodayCalorieCount * 100 / goalCalorie, String.valueOf(nTodayCalorieCount),
							getString(R.string.calorie_completed),
							getString(R.string.calorie_completed_rate),
							String.valueOf(goalCalorie));
				}
			}
		});

		// Category tabs for the main summary. Each one calls a Switch method that shows its own
		// section and hides the other two.
		LinearLayout llSport = (LinearLayout) fragView.findViewById(R.id.llSport);
		LinearLayout llSleep = (LinearLayout) fragView.findViewById(R.id.llSleep);
		LinearLayout llAlert = (LinearLayout) fragView.findViewById(R.id.llAlert);
		
		llSport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchRunning(v);
			}
		});
		llSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchSleeping(v);
			}
		});
		llAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchAlert(v);
			}
		});
		
		// The daily and sleep command panels below the chart. Only one is visible, matching the
		// chosen chart activity.
		LinearLayout llDailyCmdPanel = (LinearLayout) fragView.findViewById(R.id.llDailyCmdPanel);
		LinearLayout llSleepCmdPanel = (LinearLayout) fragView.findViewById(R.id.llSleepCmdPanel);
		
		LinearLayout ll_history_daily = (LinearLayout) fragView.findViewById(R.id.ll_history_daily);
		LinearLayout ll_history_sleep = (LinearLayout) fragView.findViewById(R.id.ll_history_sleep);
		
		// Daily chart tab: resets to the day period and the combined activity metric. The chart is
		// then rebuilt, and the header is updated for curDate.
		ll_history_daily.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chart_activity = CommonAttributes.E_CHART_ACTIVITY_DAILY;
				chart_period = CommonAttributes.E_CHART_PERIOD_DAY;
				chart_activity_type = CommonAttributes.E_CHART_ACTIVIT_ACTIVITY;
				ll_history_daily.setBackgroundResource(R.drawable.dup_sharp_radius_half_left_10_selected);
				ll_history_sleep.setBackgroundResource(R.drawable.dup_sharp_radius_half_right_10_normal);
				refreshData();
				updateMainActionUI(chart_activity, chart_period, curDate);
				llDailyCmdPanel.setVisibility(View.VISIBLE);
				llSleepCmdPanel.setVisibility(View.GONE);
			}
		});
		
		// Sleep chart tab: resets to the day period and total sleep, then rebuilds the chart and
		// header. updateMainActionUI hides the year button for sleep.
		ll_history_sleep.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chart_activity = CommonAttributes.E_CHART_ACTIVITY_SLEEP;
				chart_period = CommonAttributes.E_CHART_PERIOD_DAY;
				chart_activity_type = CommonAttributes.E_CHART_SLEEP_TOTAL;
				ll_history_daily.setBackgroundResource(R.drawable.dup_sharp_radius_half_left_10_normal);
				ll_history_sleep.setBackgroundResource(R.drawable.dup_sharp_radius_half_right_10_selected);
				refreshData();
				updateMainActionUI(chart_activity, chart_period, curDate);
				llDailyCmdPanel.setVisibility(View.GONE);
				llSleepCmdPanel.setVisibility(View.VISIBLE);
			}
		});

		// Seeds the chart header with today's date. chart_day, chart_month and chart_year are set
		// here, while the chart queries themselves use curDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf_month = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
		Date now = new Date();
		chart_day = sdf.format(now);
		chart_month = sdf_month.format(now);
		chart_year = sdf_year.format(now);
		String[] arrDate = chart_day.split("-");
		String dayDesc = String.format(getResources().getString(R.string.chart_nav_day_format),
				arrDate[2],
				getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate[1]) - 1)),
				arrDate[0]);
		tv_history_date = (TextView) fragView.findViewById(R.id.tv_history_date);
		tv_history_date.setText(dayDesc);
		chart_period = CommonAttributes.E_CHART_PERIOD_DAY;

		ivHistoryPrePage = (ImageView) fragView.findViewById(R.id.ivHistoryPrePage);
		ivHistoryNextPage = (ImageView) fragView.findViewById(R.id.ivHistoryNextPage);
		// Previous arrow: parses curDate and steps it back one day, month or year according to
		// chart_period, with no lower limit. Calendar.add clamps to the end of a shorter month, so
		// a 31st minus one month lands on the 28th or 29th of February. If curDate cannot be
		// parsed, it stays unchanged and nothing is redrawn.
		ivHistoryPrePage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					SimpleDateFormat sdf;
					switch(chart_period){   
						case CommonAttributes.E_CHART_PERIOD_DAY:
							sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date date = sdf.parse(curDate);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.add(Calendar.DATE, -1);
							curDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
							break;
						case CommonAttributes.E_CHART_PERIOD_MONTH:
							sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date dateMonth = sdf.parse(curDate);
							Calendar calMonth = Calendar.getInstance();
							calMonth.setTime(dateMonth);
							calMonth.add(Calendar.MONTH, -1);
							curDate = new SimpleDateFormat("yyyy-MM-dd").format(calMonth.getTime());
							break;
						case CommonAttributes.E_CHART_PERIOD_YEAR:
							sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date dateYear = sdf.parse(curDate);
							Calendar calYear = Calendar.getInstance();
							calYear.setTime(dateYear);
							calYear.add(Calendar.YEAR, -1);
							curDate = new SimpleDateFormat("yyyy-MM-dd").format(calYear.getTime());
							break;
					}
					refreshData();
					updateMainActionUI(chart_activity, chart_period, curDate);
				} catch (ParseException e) {
					e.printStackTrace();
				} 
			}
		});
		// Next arrow: steps curDate forward by the chart period. Month and year steps that would
		// pass the current moment are clamped to today. For example, on the 10th a curDate of last
		// month's 20th plus one month would be this month's 20th, which is later than now, so
		// curDate becomes today. Day steps are not clamped here; updateMainActionUI hides this
		// arrow when curDate is today.
		ivHistoryNextPage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date today = new Date();
					Calendar calToday = Calendar.getInstance();
					calToday.setTime(today);
					switch(chart_period){   
						case CommonAttributes.E_CHART_PERIOD_DAY:
							Date date = sdf.parse(curDate);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.add(Calendar.DATE, 1);
							curDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
							break;
						case CommonAttributes.E_CHART_PERIOD_MONTH:
							Date dateMonth = sdf.parse(curDate);
							Calendar calMonth = Calendar.getInstance();
							calMonth.setTime(dateMonth);
							calMonth.add(Calendar.MONTH, 1);
							if(calToday.getTimeInMillis() < calMonth.getTimeInMillis()){
								curDate = new SimpleDateFormat("yyyy-MM-dd").format(calToday.getTime());
							}else{
								curDate = new SimpleDateFormat("yyyy-MM-dd").format(calMonth.getTime());
							}
							break;
						case CommonAttributes.E_CHART_PERIOD_YEAR:
							Date dateYear = sdf.parse(curDate);
							Calendar calYear = Calendar.getInstance();
							calYear.setTime(dateYear);
							calYear.add(Calendar.YEAR, 1);
							if(calToday.getTimeInMillis() < calYear.getTimeInMillis()){
								curDate = new SimpleDateFormat("yyyy-MM-dd").format(calToday.getTime());
							}else{
								curDate = new SimpleDateFormat("yyyy-MM-dd").format(calYear.getTime());
							}
							break;
					}
					refreshData();
					updateMainActionUI(chart_activity, chart_period, curDate);
				} catch (ParseException e) {
					e.printStackTrace();
				} 
			}
		});
		
		ll_history_day = (LinearLayout) fragView.findViewById(R.id.ll_history_day);
		ll_history_month = (LinearLayout) fragView.findViewById(R.id.ll_history_month);
		ll_history_year = (LinearLayout) fragView.findViewById(R.id.ll_history_year);
		// Period buttons. updateMainActionUI calls changePeriodType again, so the highlight and
		// refresh are applied a second time there.
		ll_history_day.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chart_period = CommonAttributes.E_CHART_PERIOD_DAY;
				changePeriodType(chart_period);
				updateMainActionUI(chart_activity, chart_period, curDate);
			}
		});
		ll_history_month.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chart_period = CommonAttributes.E_CHART_PERIOD_MONTH;
				changePeriodType(chart_period);
				updateMainActionUI(chart_activity, chart_period, curDate);
			}
		});
		ll_history_year.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chart_period = CommonAttributes.E_CHART_PERIOD_YEAR;
				changePeriodType(chart_period);
				updateMainActionUI(chart_activity, chart_period, curDate);
			}
		});
		LinearLayout ll_history_activity = (LinearLayout) fragView.findViewById(R.id.ll_history_activity);
		LinearLayout ll_history_step = (LinearLayout) fragView.findViewById(R.id.ll_history_step);
		LinearLayout ll_history_calorie = (LinearLayout) fragView.findViewById(R.id.ll_history_calorie);
		LinearLayout ll_history_distance = (LinearLayout) fragView.findViewById(R.id.ll_history_distance);
		// Activity metric buttons. Only the chart panel reads chart_activity_type, so refreshData
		// repaints the chart only when that panel is shown.
		ll_history_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_ACTIVIT_ACTIVITY;
				ll_history_activity.setBackgroundResource(R.drawable.dup_sharp_chart_activity_selected);
				ll_history_step.setBackgroundResource(R.drawable.dup_sharp_chart_step_normal);
				ll_history_calorie.setBackgroundResource(R.drawable.dup_sharp_chart_calorie_normal);
				ll_history_distance.setBackgroundResource(R.drawable.dup_sharp_chart_distance_normal);
				refreshData();
			}
		});
		ll_history_step.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_ACTIVIT_STEPS;
				ll_history_activity.setBackgroundResource(R.drawable.dup_sharp_chart_activity_normal);
				ll_history_step.setBackgroundResource(R.drawable.dup_sharp_chart_step_selected);
				ll_history_calorie.setBackgroundResource(R.drawable.dup_sharp_chart_calorie_normal);
				ll_history_distance.setBackgroundResource(R.drawable.dup_sharp_chart_distance_normal);
				refreshData();
			}
		});
		ll_history_calorie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_ACTIVIT_CALORIES;
				ll_history_activity.setBackgroundResource(R.drawable.dup_sharp_chart_activity_normal);
				ll_history_step.setBackgroundResource(R.drawable.dup_sharp_chart_step_normal);
				ll_history_calorie.setBackgroundResource(R.drawable.dup_sharp_chart_calorie_selected);
				ll_history_distance.setBackgroundResource(R.drawable.dup_sharp_chart_distance_normal);
				refreshData();
			}
		});
		ll_history_distance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_ACTIVIT_DISTANCE;
				ll_history_activity.setBackgroundResource(R.drawable.dup_sharp_chart_activity_normal);
				ll_history_step.setBackgroundResource(R.drawable.dup_sharp_chart_step_normal);
				ll_history_calorie.setBackgroundResource(R.drawable.dup_sharp_chart_calorie_normal);
				ll_history_distance.setBackgroundResource(R.drawable.dup_sharp_chart_distance_selected);
				refreshData();
			}
		});

		LinearLayout ll_history_sleep_total = (LinearLayout) fragView.findViewById(R.id.ll_history_sleep_total);
		LinearLayout ll_history_sleep_light = (LinearLayout) fragView.findViewById(R.id.ll_history_sleep_light);
		LinearLayout ll_history_sleep_deep = (LinearLayout) fragView.findViewById(R.id.ll_history_sleep_deep);
		LinearLayout ll_history_sleep_extremely_light = (LinearLayout) fragView
				.findViewById(R.id.ll_history_sleep_extremely_light);
		LinearLayout ll_history_sleep_awake = (LinearLayout) fragView.findViewById(R.id.ll_history_sleep_awake);
		// Sleep phase buttons: each one selects one phase, highlights its own background, resets
		// the other four and refreshes.
		ll_history_sleep_total.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_SLEEP_TOTAL;
				ll_history_sleep_total.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_total_selected);
				ll_history_sleep_light.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_light_normal);
				ll_history_sleep_deep.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_deep_normal);
				ll_history_sleep_extremely_light
						.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_extremelylight_normal);
				ll_history_sleep_awake.setBackgroundResource(R.drawable.dup_sharp_radius_10_normal);
				refreshData();
			}
		});
		ll_history_sleep_light.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_SLEEP_LIGHT;
				ll_history_sleep_total.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_total_normal);
				ll_history_sleep_light.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_light_selected);
				ll_history_sleep_deep.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_deep_normal);
				ll_history_sleep_extremely_light
						.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_extremelylight_normal);
				ll_history_sleep_awake.setBackgroundResource(R.drawable.dup_sharp_radius_10_normal);
				refreshData();
			}
		});
		ll_history_sleep_deep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_SLEEP_DEEP;
				ll_history_sleep_total.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_total_normal);
				ll_history_sleep_light.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_light_normal);
				ll_history_sleep_deep.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_deep_selected);
				ll_history_sleep_extremely_light
						.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_extremelylight_normal);
				ll_history_sleep_awake.setBackgroundResource(R.drawable.dup_sharp_radius_10_normal);
				refreshData();
			}
		});
		ll_history_sleep_extremely_light.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_SLEEP_EXTREMELY_LIGHT;
				ll_history_sleep_total.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_total_normal);
				ll_history_sleep_light.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_light_normal);
				ll_history_sleep_deep.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_deep_normal);
				ll_history_sleep_extremely_light
						.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_extremelylight_selected);
				ll_history_sleep_awake.setBackgroundResource(R.drawable.dup_sharp_radius_10_normal);
				refreshData();
			}
		});
		ll_history_sleep_awake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chart_activity_type = CommonAttributes.E_CHART_SLEEP_AWAKE;
				ll_history_sleep_total.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_total_normal);
				ll_history_sleep_light.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_light_normal);
				ll_history_sleep_deep.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_deep_normal);
				ll_history_sleep_extremely_light
						.setBackgroundResource(R.drawable.dup_sharp_chart_sleep_extremelylight_normal);
				ll_history_sleep_awake.setBackgroundResource(R.drawable.dup_sharp_radius_10_selected);
				refreshData();
			}
		});

		// Applies the last stored connection state before tvConnectState is found below. At this
		// point only the connected case has an effect, by starting the auth thread; the label is
		// filled by later broadcasts.
		int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
				"cur_ble_state", String.valueOf(CommonAttributes.ble_disconnected)));
		onNotifyBleState(state);
		
		ivBattery = (ImageView) fragView.findViewById(R.id.ivBattery);
		tvConnectState = (TextView) fragView.findViewById(R.id.tvConnectState);
		
		mBatteryDrawCG = new DrawCG(fragView.getContext(), 58, 40);

		ll_history_calendar = (LinearLayout) fragView.findViewById(R.id.ll_history_calendar);
		ll_history_calendar_detail = (LinearLayout) fragView.findViewById(R.id.ll_history_calendar_detail);

		// Calendar of the history panel. Tapping a day takes that cell's Calendar as dateDisplay
		// and opens the detail view titled with that day. It refills the goal rows for that day
		// and shows the back button.
		historyCalendarCard = (CalendarCard) fragView.findViewById(R.id.historyCalendarCard);
		historyCalendarCard.notifyChanges();
		historyCalendarCard.setOnCellItemClick(new OnCellItemClick(){
			@Override
			public void onCellClick(View v, CardGridItem item) {
				dateDisplay = item.getDate();
				historyDetailSelDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(item.getDate().getTime());
				TextView historyDetailTitle = (TextView) fragView.findViewById(R.id.historyDetailTitle);
				String[] arrDate = historyDetailSelDate.split("-");
				String dayDesc = String.format(getResources().getString(R.string.chart_nav_day_format),
						arrDate[2],
						getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate[1]) - 1)),
						arrDate[0]);
				historyDetailTitle.setText(dayDesc);
				ll_history_calendar_detail.setVisibility(View.VISIBLE);
				ll_history_calendar.setVisibility(View.GONE);
				
				//reload the data
				refreshGoalData(listHistoryGoalAdapter, historyDetailSelDate);
				
				showBackAction(true);
				
			}});
		
		LinearLayout llHistoryDetailPrePage = (LinearLayout) fragView.findViewById(R.id.llHistoryDetailPrePage);
		// Detail view arrows move dateDisplay by one day in place. Because the same Calendar is
		// later passed to reloadHistoryActivityData, the calendar reload follows this day too.
		llHistoryDetailPrePage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				dateDisplay.add(Calendar.DAY_OF_MONTH, -1);
				Date historyDetailSelDateObj = dateDisplay.getTime();
				historyDetailSelDate = formatter.format(historyDetailSelDateObj);
				TextView historyDetailTitle = (TextView) fragView.findViewById(R.id.historyDetailTitle);
				String[] arrDate = historyDetailSelDate.split("-");
				String dayDesc = String.format(getResources().getString(R.string.chart_nav_day_format),
						arrDate[2],
						getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate[1]) - 1)),
						arrDate[0]);
				historyDetailTitle.setText(dayDesc);
				
				//reload the data
				refreshGoalData(listHistoryGoalAdapter, historyDetailSelDate);
			}
		});
		
		LinearLayout llHistoryDetailNextPage = (LinearLayout) fragView.findViewById(R.id.llHistoryDetailNextPage);
		llHistoryDetailNextPage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				dateDisplay.add(Calendar.DAY_OF_MONTH, 1);
				Date historyDetailSelDateObj = dateDisplay.getTime();
				historyDetailSelDate = formatter.format(historyDetailSelDateObj);
				TextView historyDetailTitle = (TextView) fragView.findViewById(R.id.historyDetailTitle);
				String[] arrDate = historyDetailSelDate.split("-");
				String dayDesc = String.format(getResources().getString(R.string.chart_nav_day_format),
						arrDate[2],
						getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate[1]) - 1)),
						arrDate[0]);
				historyDetailTitle.setText(dayDesc);
				
				//reload the data
				refreshGoalData(listHistoryGoalAdapter, historyDetailSelDate);
			}
		});
		
		LinearLayout llHistoryDetailTitle = (LinearLayout) fragView.findViewById(R.id.llHistoryDetailTitle);
		// Tapping the detail title while on the history panel closes the detail view and redraws
		// the calendar.
		llHistoryDetailTitle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(eCurType == E_DATA_HISTORY){
					backToHistory();
					
					refreshData();
				}
			}
		});
		
		// The detail list shares GoalInfoList with the goals panel list.
		lv_goal_history = (ListView) fragView.findViewById(R.id.lv_goal_history);
		
		listHistoryGoalAdapter = new listGoalViewAdapter(mainActivity);

		lv_goal_history.setAdapter(listHistoryGoalAdapter);
		listHistoryGoalAdapter.notifyDataSetChanged();

		// First fill of the last-sync label, in 24-hour time with seconds. onResume rewrites it in
		// the 12-hour form.
		tvLastSync = (TextView) fragView.findViewById(R.id.tvLastSync);
		long lastReadTimeMillis = Long.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				"Last_Read_Band_Data_Time", String.valueOf(0)));
		Date recordDatetime = new Date(lastReadTimeMillis);
		SimpleDateFormat sdfaRecordDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfaRecordTime = new SimpleDateFormat("HH:mm:ss");
		String recordBeginDate = sdfaRecordDate.format(recordDatetime);
		String recordBeginTime = sdfaRecordTime.format(recordDatetime);
		String[] arrDate2 = recordBeginDate.split("-");
		String dayDesc2 = String.format(getResources().getString(R.string.chart_nav_day_format),
				arrDate2[2],
				getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate2[1])
						- 1)),
						arrDate2[0]);
		tvLastSync.setText(getResources().getString(R.string.sync_last_datetime) +
				dayDesc2 + " " +
				recordBeginTime);

		// Sync button. When Enable_Sync_History_data is true or missing, it opens SyncDataActivity
		// for a result and starts a manual history sync. Otherwise it shows a warning dialog with
		// the auth error text, whose OK button only closes it.
		llSync = (LinearLayout) fragView.findViewById(R.id.llSync);
		llSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean bEnable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
						"Enable_Sync_History_data", String.valueOf(true)));
				if(bEnable){
					Intent intent = new Intent();
					intent.setClass(mainActivity, SyncDataActivity.class);
					startActivityForResult(intent, CommonAttributes.RESULT_SYNC_BAND_DATA);
					
					mainActivity.syncHistoryDataManual(true);
				}else{
					LayoutInflater li = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View outerView = null;
					outerView = li.inflate(R.layout.wheel_text_centered, null);
					TextView tvText = (TextView) outerView.findViewById(R.id.text);
					tvText.setText(getResources().getString(R.string.app_auth_error_499));
					new AlertDialog.Builder(mainActivity)
					.setView(outerView)
					.setTitle(getResources().getString(R.string.app_warning))
					.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
				}
			}
		});
		
		// Opens the activity's popup menu at the left edge, just below the title bar. The status
		// bar height is the top of the window's visible frame, plus 50 dp for the bar.
		llMenu = (LinearLayout) fragView.findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				Rect frame = new Rect();
				final Window win = mainActivity.getWindow();
				
				win.getDecorView().getWindowVisibleDisplayFrame(frame);
				// status bar height
				int statusBarHeight = frame.top;

				// show the popup below the title bar
				int y = statusBarHeight + DeviceInfo.DipToPixels(llMenu.getContext(), 50);
				int x = 0;
				mainActivity.showPopupWindow(x, y);
				
			}
		});

		// The back button does not change views itself. It broadcasts the history-back action,
		// which the receiver handles with backToHistory.
		llBack = (LinearLayout) fragView.findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final Intent intentBack = new Intent("com.lanratra.ibraceletplus.wodong.HISTORY_GOAL_BACK");
				mainActivity.sendBroadcast(intentBack);
			}
		});
		
		// Update pane tap: runs the same check as checkVersion, from the URL in resources, with no
		// listener attached.
		LinearLayout llUpdatePane = (LinearLayout) fragView.findViewById(R.id.llUpdatePane);
		llUpdatePane.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				UpdateManager manager = new UpdateManager(mainActivity);
				String updateUrl = getResources().getString(R.string.auto_update_xml);
				UpdateOptions options = new UpdateOptions.Builder(mainActivity)
				.checkUrl(updateUrl)
				.updateFormat(UpdateFormat.XML)
				.updatePeriod(new UpdatePeriod(0))
				.checkPackageName(true)
				.build();
				manager.check(mainActivity, options);
			}
		});

		// Background update check. Its listener makes llUpdatePane visible when a newer version is
		// reported.
		checkVersion();
		return fragView;
	}

	/**
	 * Checks the update descriptor at the URL in the auto_update_xml string, in XML format, with
	 * package name checking on. Only the update-found callback changes the screen, by showing
	 * llUpdatePane. The start and finish callbacks defer to the base class, and the rest do
	 * nothing.
	 */
	private void checkVersion(){
		DupMainActivity mainActivity = (DupMainActivity) getActivity();
		if(mainActivity != null){
		UpdateManager manager = new UpdateManager(mainActivity);
		String updateUrl = getResources().getString(R.string.auto_update_xml);
		UpdateOptions options = new UpdateOptions.Builder(mainActivity)
				.checkUrl(updateUrl)
				.updateFormat(UpdateFormat.XML)
				.updatePeriod(new UpdatePeriod(0))
				.checkPackageName(true)
				.build();
		manager.check(mainActivity, options, new AbstractUpdateListener(){
			@Override
			public void ExitApp() {
			}
			@Override
			public void onShowUpdateUI(UpdateInfo info) {
				LinearLayout llUpdatePane = (LinearLayout) fragView.findViewById(R.id.llUpdatePane);
				llUpdatePane.setVisibility(View.VISIBLE);
			}

			@Override
			public void onShowNoUpdateUI() {
			}

			@Override
			public void onShowUpdateProgressUI(UpdateInfo info, DownloadTask task,
					int progress) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
		}
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, so the title bar keeps the button's space and its
	 * layout does not shift.
	 */
	public void showBackAction(boolean show){
		if(show){
			llBack.setVisibility(View.VISIBLE);
		}else{
			llBack.setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressWarnings("unused")
	private void initRadios(View v) {
		RadioButton radioMain = (RadioButton) v.findViewById(R.id.radio_main);
		radioMain.setOnCheckedChangeListener(this);

		RadioButton radioGoal = (RadioButton) v.findViewById(R.id.radio_goal);
		radioGoal.setOnCheckedChangeListener(this);

		RadioButton radioHistory = (RadioButton) v.findViewById(R.id.radio_history);
		radioHistory.setOnCheckedChangeListener(this);
		radioHistory.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(eCurType == E_DATA_HISTORY){
					backToHistory();
					
					refreshData();
				}
			
			}
		});


		RadioButton radioChart = (RadioButton) v.findViewById(R.id.radio_chart);
		radioChart.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		backToHistory();
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_main:
				// When main radio button is checked.

				eCurType = E_DATA_MAIN;
				sv_main.setVisibility(View.VISIBLE);
				lv_goal.setVisibility(View.GONE);
				ll_history.setVisibility(View.GONE);
				ll_chart.setVisibility(View.GONE);
				BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
				if(mainActivity == null){
					return;
				}
				// In one-shot connect mode, returning to the main panel reconnects so the summary
				// can receive fresh data.
				if(CommonAttributes.ble_connect_mode == CommonAttributes.ble_connect_mode_once){
					mainActivity.reconnect();
				}

				break;
			case R.id.radio_goal:
				// When Goal radio button is checked.
				eCurType = E_DATA_GOAL;

				sv_main.setVisibility(View.GONE);
				lv_goal.setVisibility(View.VISIBLE);
				ll_history.setVisibility(View.GONE);
				ll_chart.setVisibility(View.GONE);
				break;
			case R.id.radio_history:
				// When history radio button is checked.
				eCurType = E_DATA_HISTORY;
				sv_main.setVisibility(View.GONE);
				lv_goal.setVisibility(View.GONE);
				ll_history.setVisibility(View.VISIBLE);
				ll_chart.setVisibility(View.GONE);
				break;
			case R.id.radio_chart:
				// When chart radio button is checked.
				eCurType = E_DATA_CHART;
				sv_main.setVisibility(View.GONE);
				lv_goal.setVisibility(View.GONE);
				ll_history.setVisibility(View.GONE);
				ll_chart.setVisibility(View.VISIBLE);
				// Opening the chart panel resets the period to day and chart_day to today. curDate
				// is kept, so the chart reopens on the last viewed day.
				chart_period = CommonAttributes.E_CHART_PERIOD_DAY;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				chart_day = sdf.format(new Date());
				updateMainActionUI(chart_activity, chart_period, curDate);
				
				break;
			default:
				break;
			}
			refreshData();
		}
	}

	/**
	 * Repaints only the panel chosen by eCurType. The method is synchronized on the fragment, so
	 * overlapping calls run one after another.
	 */
	public synchronized void refreshData() {
		switch (eCurType) {
		case E_DATA_MAIN:
			initData();
			break;

		case E_DATA_GOAL:
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date();
			String day = sdf.format(now);
			refreshGoalData(listAdapter, day);

			break;
		case E_DATA_HISTORY:

			// History: reloads the activity's history data around dateDisplay, then redraws the
			// calendar cells from it.
			DupMainActivity.reloadHistoryActivityData(dateDisplay);
			historyCalendarCard.notifyChanges();			
			break;
		case E_DATA_CHART:
			refreshChartData(chart_period, chart_activity_type, curDate);
			break;
		}
	}

	/**
	 * Opens a helper of its own with the app database name and version. It stays null if the
	 * fragment is not attached, and later reads through it depend on this call.
	 */
	private void initDb() {
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (null != mainActivity) {
			iBraceletplusHelper = 
					new IBraceletplusSQLiteHelper(mainActivity, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);

		}
	}

	/**
	 * Rebuilds the five goal rows for one yyyy-MM-dd day and notifies the given adapter. Sport
	 * values come from that day's stored history, except for today, which uses the live temp step
	 * count. Distance and calories are derived from steps. Sleep is the sum of the four phases
	 * from the hourly sleep table between day and the next date. Every rate is a whole percentage
	 * found by integer division.
	 */
	private void refreshGoalData(listGoalViewAdapter adapter, String day) {
		// Cleared before anything is read, so an early return leaves both lists empty rather than
		// holding stale rows.
		GoalInfoList.clear();
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (null != mainActivity) {
			SportHistoryItem item = IBraceletplusSQLiteHelper.getSportHistoryByDate(iBraceletplusHelper,
					day, CommonAttributes.history_date_daily);
			//Today's goal update
			int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_step", String.valueOf(CommonAttributes.goal_step_default)));
			int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
			int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date();
			String today = sdf.format(now);
			int nTodayStep = item.getStep();
			// For today the stored history may lag behind the band, so the live counter is used
			// instead.
			if(today.equalsIgnoreCase(day)){
				nTodayStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
						"temp_running_data_step", String.valueOf(0)));
			}
			int nTodayDistance = BleFragmentActivity.calcDistance(nTodayStep);
			int nTodayCalorie = BleFragmentActivity.calcCalorie(nTodayStep);
			int stepRate = nTodayStep * 100 / goalStep;
			int distanceRate = 0;
			try{
				distanceRate = nTodayDistance * 100 / goalDistance;
			}catch(Exception ex){
				
			};
			String todayDistanceString = "";
			String distanceGoalString = "";
			String unit = "";
			switch(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
					"DistanceUnit", "0"))){
				case 0:
					unit = getResources().getString(R.string.distance_unit_km);
					// Unlike the running tiles, metric mode here is always shown in km, with the
					// unit appended to the text.
					todayDistanceString = String.valueOf(new BigDecimal(nTodayDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + unit; 
					distanceGoalString = String.valueOf(new BigDecimal(goalDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + unit;
					break;
				case 1:
					unit = getResources().getString(R.string.distance_unit_mile);
					todayDistanceString = String.valueOf(new BigDecimal(nTodayDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + unit; 
					distanceGoalString = String.valueOf(new BigDecimal(goalDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) + unit;
					break;
			}
			int calorieRate = nTodayCalorie * 100 / goalCalorie;
			
			//Sleep goal update
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos = new ParsePosition(0);
			// parse with a ParsePosition returns null instead of throwing when the text is not
			// yyyy-MM-dd, so day must be in that form.
			Date strtodate = formatter.parse(day, pos);
			// The end bound is the calendar date one day later, found by adding 24 hours in
			// milliseconds to the parsed midnight.
			Date newDate2 = new Date(strtodate.getTime() + 24 * 60 * 60 * 1000);
	        
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String end_date = simpleDateFormat.format(newDate2);
	        
			HashMap<String, SleepHistoryItem> hmapSleepHistory = IBraceletplusSQLiteHelper.getSleepHistory(iBraceletplusHelper,
					"sleep_history_statistic_hour", CommonAttributes.history_date_sleep, day, end_date).getAlHistoryItem();
			SleepHistoryItem calcItem = new SleepHistoryItem(0, 0, 0, 0);
			Iterator<Map.Entry<String, SleepHistoryItem>> iterSleepHistoryItem = hmapSleepHistory.entrySet().iterator();
			while (iterSleepHistoryItem.hasNext()) {
				Map.Entry<String, SleepHistoryItem> entrySleep = iterSleepHistoryItem.next();
				SleepHistoryItem val = entrySleep.getValue();
				calcItem.add(val);
			}
			// Total sleep is taken in seconds, as the hour and minute split below shows.
			int todaySleep = calcItem.getmAwake() + calcItem.getmExtremelyLight() + calcItem.getmLight() + calcItem.getmDeep();
			int sleepGoal = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_sleep", String.valueOf(CommonAttributes.goal_sleep_default)));
			// The goal is stored in hours and turned into seconds. 21600 s of sleep against a
			// 7-hour goal gives 21600 * 100 / 25200 = 85.
			int sleepRate = todaySleep * 100 / (sleepGoal * 60 * 60);
	        
			// The activity rate is the plain mean of the three sport rates: 50, 40 and 30 give 40.
			int activityRate = (stepRate + distanceRate + calorieRate) / 3;
			GoalInfo info = new GoalInfo();
			info.setType(E_GOAL_ACTIVITY);
			info.setLogoId(R.drawable.dup_goal_activity);
			info.setTitle(mainActivity.getResources().getString(R.string.daily_activity));
			info.setTitleData("" + activityRate + "%");
			info.setSubTitle("");
			info.setCompleted(activityRate);
			info.setBarColor(R.color.dup_goal_activity_bar_color);
			info.setBarBgColor(R.color.dup_goal_activity_bar_bg_color);
			GoalInfoList.add(info);

			info = new GoalInfo();
			info.setType(E_GOAL_STEP);
			info.setLogoId(R.drawable.dup_goal_step);
			info.setTitle(mainActivity.getResources().getString(R.string.daily_step));
			info.setTitleData(String.valueOf(nTodayStep));
			info.setSubTitle(String.format(getResources().getString(R.string.dup_step_goal_message), 
					 stepRate + "%", goalStep));
			info.setCompleted(stepRate);
			info.setBarColor(R.color.dup_goal_steps_bar_color);
			info.setBarBgColor(R.color.dup_goal_steps_bar_bg_color);
			GoalInfoList.add(info);

			info = new GoalInfo();
			info.setType(E_GOAL_DISTANCE);
			info.setLogoId(R.drawable.dup_goal_distance);
			info.setTitle(mainActivity.getResources().getString(R.string.daily_distance));
			info.setTitleData(todayDistanceString);
			info.setSubTitle(String.format(getResources().getString(R.string.dup_distance_goal_message), 
					 distanceRate + "%", distanceGoalString));
			info.setCompleted(distanceRate);
			info.setBarColor(R.color.dup_goal_distance_bar_color);
			info.setBarBgColor(R.color.dup_goal_distance_bar_bg_color);
			GoalInfoList.add(info);

			info = new GoalInfo();
			info.setType(E_GOAL_CALORIES);
			info.setLogoId(R.drawable.dup_goal_calorie);
			info.setTitle(mainActivity.getResources().getString(R.string.daily_calorie));
			info.setTitleData(nTodayCalorie + getResources().getString(R.string.calorie_unit));
			info.setSubTitle(String.format(getResources().getString(R.string.dup_calorie_goal_message), 
					 calorieRate + "%", goalCalorie));
			info.setCompleted(calorieRate);
			info.setBarColor(R.color.dup_goal_calories_bar_color);
			info.setBarBgColor(R.color.dup_goal_calories_bar_bg_color);
			GoalInfoList.add(info);

			info = new GoalInfo();
			info.setType(E_GOAL_SLEEP);
			info.setLogoId(R.drawable.dup_goal_sleeping);
			info.setTitle(mainActivity.getResources().getString(R.string.daily_sleep));
			// Splits the seconds into hours and leftover minutes: 27000 s shows as 7 and 30.
			info.setTitleData(String.format(getResources().getString(R.string.dup_sleep_today_message), 
					 todaySleep / 3600, todaySleep % 3600 / 60));
			info.setSubTitle(String.format(getResources().getString(R.string.dup_sleep_goal_message), 
					 sleepRate + "%", sleepGoal));
			info.setCompleted(sleepRate);
			info.setBarColor(R.color.dup_goal_sleep_bar_color);
			info.setBarBgColor(R.color.dup_goal_sleep_bar_bg_color);
			GoalInfoList.add(info);

			// Both goal adapters read the same list, so only the adapter passed in is told to
			// redraw.
			if (null != adapter)
				adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * One-time setup called from onCreateView. It sets curDate to today, opens the helper, creates
	 * the empty goal list and measures the screen. It finds the panel containers, builds the ring
	 * paint and registers the broadcast receiver. Nothing after the curDate, helper and list steps
	 * runs when the fragment has no activity.
	 */
	private void init() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date();
		curDate = sdf.format(today);
		
		initDb();

		GoalInfoList = new ArrayList<GoalInfo>();
		
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity != null) {
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			screenWidth = mDisplayMetrics.widthPixels;
			screenHeight = mDisplayMetrics.heightPixels;
			Log.i("Main", "Width = " + screenWidth);
			Log.i("Main", "Height = " + screenHeight);

			float scale = mainActivity.getResources().getDisplayMetrics().density;

			// Chart height is 65% of the screen height in pixels, converted to dp. A 1920 px
			// screen at density 3 gives 1248 / 3 = 416.
			chartHeight = (int) ((screenHeight * 0.65) / scale);

			sv_main = (ScrollView) fragView.findViewById(R.id.sv_main);
			lv_goal = (ListView) fragView.findViewById(R.id.lv_goal);

			listAdapter = new listGoalViewAdapter(mainActivity);

			lv_goal.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();

			ll_history = (LinearLayout) fragView.findViewById(R.id.ll_history);
			ll_chart = (LinearLayout) fragView.findViewById(R.id.ll_chart);
			rl_chart = (LinearLayout) fragView.findViewById(R.id.rl_chart);

			mRingBmpPaint = new Paint();
			mRingBmpPaint.setColor(getResources().getColor(R.color.battery_full_color));
			mRingBmpPaint.setAntiAlias(true);
			mRingBmpPaint.setStyle(Paint.Style.FILL);
			
			llSysinfo = (LinearLayout) fragView.findViewById(R.id.llSysinfo);
			ivSignal = (ImageView) fragView.findViewById(R.id.ivSignal);
			tvRssi = (TextView) fragView.findViewById(R.id.tvRssi);
			
			// The actions listed here must match the branches in receiver. An action missing from
			// the filter is never delivered.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.lanratra.ibraceletplus.dup.RUNNINGDATA_BROADCAST");
			intentFilter.addAction("com.lanratra.ibraceletplus.dup.BATTERYDATA_BROADCAST");
			intentFilter.addAction("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST");
			intentFilter.addAction("com.lanratra.ibraceletplus.dup.SETTINGUPDATE_BROADCAST");
			intentFilter.addAction("com.lanratra.ibraceletplus.dup.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH");
			intentFilter.addAction("com.lanratra.ibraceletplus.wodong.HISTORY_GOAL_BACK");
			intentFilter.addAction("com.lanratra.ibraceletplus.dup.RSSIDATA_BROADCAST");
			intentFilter.addAction("com.lanratra.smartband.ACTION_NOTIFY_AUTH_DEVICE");
	        
			mainActivity.registerReceiver(receiver, intentFilter);
		}
	}
	
	/**
	 * Undoes the registration made in init, on the activity that registered the receiver.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if(mainActivity != null){
			mainActivity.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Code 200 hides the auth warning with INVISIBLE, keeping its space. Any other code shows it.
	 */
	protected void onNotifyAuthDevice(int error_code) {
		TextView tvAuth = (TextView) fragView.findViewById(R.id.tv_auth);
		switch(error_code){
		case 200:
			if(tvAuth != null){
				tvAuth.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			if(tvAuth != null){
				tvAuth.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Maps signal strength to one of five icons by strict thresholds. -50 is not above -50 and so
	 * gets three bars, -70 gets two and -95 gets none. The raw value is also shown as text.
	 */
	private void onNotifyBleRssi(int rssi) {
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if(mainActivity != null){
			int signalImg = 0;
			if(rssi > -50){
				signalImg = R.drawable.icon_signal4;
			}else if(rssi > -65){
				signalImg = R.drawable.icon_signal3;
			}else if(rssi > -80){
				signalImg = R.drawable.icon_signal2;
			}else if(rssi > -95){
				signalImg = R.drawable.icon_signal1;
			}else{
				signalImg = R.drawable.icon_signal0;
			}
			if(ivSignal != null)
				ivSignal.setImageResource(signalImg);
			if(tvRssi != null){
				tvRssi.setText(String.valueOf(rssi));
			}
		}
	}

	/**
	 * Handles a live step broadcast by recomputing everything from the stored temp step count. It
	 * fills the three remaining-to-goal tiles and redraws the ring for the selected metric.
	 * Remaining values go negative once a goal is passed: 12000 steps against 10000 shows -2000.
	 * Every exception, including division by a zero goal, is swallowed, so a failure leaves the
	 * screen as it was.
	 */
	public void OnNotifyRunningData(int stepCount, int distanceCount, int calorieCount){
		try{
			
			BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
			if (mainActivity == null) {
				return;
			}
			
			int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_step", String.valueOf(CommonAttributes.goal_step_default)));
			int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
			int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
			int nTodayStepCount = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
					"temp_running_data_step", String.valueOf(0)));
			int nTodayDistance = BleFragmentActivity.calcDistance(nTodayStepCount);
			int nTodayCalorieCount = BleFragmentActivity.calcCalorie(nTodayStepCount);
			int leftStep = goalStep - nTodayStepCount;
			int leftDistance = goalDistance - nTodayDistance;
			int leftCalorie = goalCalorie - nTodayCalorieCount;
			String todayDistanceString = "";
			String distanceGoalString = "";
			String todayLeftDistanceString = "";
			String unit = "";
			switch(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
					"DistanceUnit", "0"))){
				case 0:
					// The remaining distance uses the unit picked from today's distance. It is
					// shown in km once today reaches 1000 m, even when under 1000 m remain.
					if(nTodayDistance >= 1000){
						unit = getResources().getString(R.string.distance_unit_km);
						todayDistanceString = String.valueOf(new BigDecimal(nTodayDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()); 
						todayLeftDistanceString = String.valueOf(new BigDecimal(leftDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
						distanceGoalString = String.valueOf(new BigDecimal(goalDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					}
					else{
						unit = getResources().getString(R.string.distance_unit_metre);
						todayDistanceString = String.valueOf(nTodayDistance); 
						todayLeftDistanceString = String.valueOf(leftDistance);
						distanceGoalString = String.valueOf(goalDistance);
					}
					
					break;
				case 1:
					unit = getResources().getString(R.string.distance_unit_mile);
					todayDistanceString = String.valueOf(new BigDecimal(nTodayDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()); 
					todayLeftDistanceString = String.valueOf(new BigDecimal(leftDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					distanceGoalString = String.valueOf(new BigDecimal(goalDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					break;
			}
			
			// Looked up from fragView again rather than taken from the fields, which hold the same
			// views.
			TextView tvRunningStepData = (TextView) fragView.findViewById(R.id.tv_running_step_data);
			TextView tvRunningDistanceData = (TextView) fragView.findViewById(R.id.tv_running_distance_data);
			TextView tvRunningCalorieData = (TextView) fragView.findViewById(R.id.tv_running_calorie_data);
			
			tvRunningStepData.setText(String.valueOf(leftStep));
			tvRunningDistanceData.setText(todayLeftDistanceString);
			tvRunningCalorieData.setText(String.valueOf(leftCalorie));
			tvRunningDistanceTitle.setText(unit);

			if(curSportFlag == SportAttr.SPORT_FLAG_STEP){
				mSportTasksView.setProgress(nTodayStepCount * 100 / goalStep, String.valueOf(nTodayStepCount),
							getString(R.string.step_completed),
							getString(R.string.step_completed_rate), String.valueOf(goalStep));
			}
			else if(curSportFlag == SportAttr.SPORT_FLAG_DISTANCE){
				int distanceRate = 0;
				try{
					distanceRate = nTodayDistance * 100 / goalDistance;
				}catch(Exception ex){
	    				
				};
				mSportTasksView.setProgress(distanceRate,
						todayDistanceString,
						unit,
						getString(R.string.distance_completed_rate), distanceGoalString);
			}
			else if(curSportFlag == SportAttr.SPORT_FLAG_CALORIE){
				mSportTasksView.setProgress(nTodayCalorieCount * 100 / goalCalorie, String.valueOf(nTodayCalorieCount),
						getString(R.string.calorie_completed),
						getString(R.string.calorie_completed_rate),
						String.valueOf(goalCalorie));
			}
		}catch(Exception ex){
			
		}
		
	}
	
	/**
	 * Leaves the history detail view: hides the back button, shows the calendar grid again and
	 * refills the shared goal rows for today through the goals panel adapter.
	 */
	protected void backToHistory(){
		
		DupMainActivity mainActivity = (DupMainActivity) getActivity();
		if(mainActivity != null){
			showBackAction(false);
			
			ll_history_calendar_detail.setVisibility(View.GONE);
			ll_history_calendar.setVisibility(View.VISIBLE);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date();
			String day = sdf.format(now);
			refreshGoalData(listAdapter, day);
		}
	}
	
	/**
	 * Scales the battery reading down by 100 to a fraction for the drawing, so 75 becomes 0.75.
	 */
	public void onNotifyBatteryData(int data) {
		if(ivBattery != null){
			double dbData = data / 100.0;
			ivBattery.setImageBitmap(mBatteryDrawCG.drawRect(dbData));
		}
	}

	/**
	 * Updates the connection label for each known state. Reaching the connected state also starts
	 * the device auth thread. States not listed are ignored, and the label is skipped while
	 * tvConnectState is still null. It uses the cached mainActivity field, so it depends on
	 * onCreateView having run.
	 */
	public void onNotifyBleState(int state){
		
		Resources res = mainActivity.getResources();
		switch(state){
		case CommonAttributes.ble_disconnected:
			if(tvConnectState != null){
				tvConnectState.setText(res.getString(R.string.state_disconnected));
			}
			break;
		case CommonAttributes.ble_connecting:
			if(tvConnectState != null){
				tvConnectState.setText(res.getString(R.string.state_connecting));
			}
			break;
		case CommonAttributes.ble_connected:
			if(tvConnectState != null){
				tvConnectState.setText(res.getString(R.string.state_connected));
			}
			mainActivity.startAuthDeviceThread();
			break;
		case CommonAttributes.ble_connected_completed:
			if(tvConnectState != null){
				tvConnectState.setText(res.getString(R.string.state_connected_completed));
			}
			break;
		case CommonAttributes.ble_connected_failed:
			if(tvConnectState != null){
				tvConnectState.setText(res.getString(R.string.state_connected_failed));
			}
			break;
		case CommonAttributes.ble_send_data_failed:
			if(tvConnectState != null){
				tvConnectState.setText(res.getString(R.string.state_send_data_failed));
			}
			break;
		}
	}

	/**
	 * Shows or hides the sport section of the main summary: ring, the three tiles and the
	 * balance-to-goal row, with the tab icon and text colour to match. Views are looked up afresh
	 * from fragView on each call.
	 */
	private void showActivity(View v, boolean show){
		View fView = fragView;
		LinearLayout llSport = (LinearLayout) fView.findViewById(R.id.llSport);
		DupSportTasksView mSportTasksView = (DupSportTasksView) fView.findViewById(R.id.sport_tasks_view);
		LinearLayout llRunningStep = (LinearLayout) fView.findViewById(R.id.llRunningStep);
		LinearLayout llRunningDistance = (LinearLayout) fView.findViewById(R.id.llRunningDistance);
		LinearLayout llRunningCalorie = (LinearLayout) fView.findViewById(R.id.llRunningCalorie);
		LinearLayout llBalanceToGoal = (LinearLayout) fView.findViewById(R.id.llBalanceToGoal);
		
		ImageView ivSport = (ImageView) fView.findViewById(R.id.ivSport);
		TextView tv_sport_name = (TextView) fView.findViewById(R.id.tv_sport_name);

		if(show){
			sv_main.setBackgroundResource(R.drawable.running_sun);
			llBalanceToGoal.setVisibility(View.VISIBLE);
			llSport.setBackgroundResource(R.drawable.main_type_bg);
			mSportTasksView.setVisibility(View.VISIBLE);
			llRunningStep.setVisibility(View.VISIBLE);
			llRunningDistance.setVisibility(View.VISIBLE);
			llRunningCalorie.setVisibility(View.VISIBLE);
			
			ivSport.setImageResource(R.drawable.main_type_icon_running_highlight);
			tv_sport_name.setTextColor(mainActivity.getResources().getColor(R.color.gz_main_flag_text_focus_color));
		}
		else{
			llBalanceToGoal.setVisibility(View.GONE);
			llSport.setBackgroundResource(R.drawable.main_type_bg_none);
			mSportTasksView.setVisibility(View.GONE);
			llRunningStep.setVisibility(View.GONE);
			llRunningDistance.setVisibility(View.GONE);
			llRunningCalorie.setVisibility(View.GONE);
			
			ivSport.setImageResource(R.drawable.main_type_icon_running);
			tv_sport_name.setTextColor(mainActivity.getResources().getColor(R.color.gz_main_flag_text_color));
		}
	}
	
	
	/**
	 * Shows or hides the sleep ring and its illustration. It also sets the tab's highlight and,
	 * when shown, the starry background.
	 */
	private void showSleep(View v, boolean show){
		View fView = fragView;
		LinearLayout layoutSleepIllustration = (LinearLayout) fView.findViewById(R.id.layoutSleepIllustration);
		LinearLayout llSleep = (LinearLayout) fView.findViewById(R.id.llSleep);
		DupSleepTasksView mSleepTasksView = (DupSleepTasksView) fView.findViewById(R.id.sleep_tasks_view);
		ImageView ivSleep = (ImageView) fView.findViewById(R.id.ivSleep);
		TextView tv_sleep_name = (TextView) fView.findViewById(R.id.tv_sleep_name);
		if(show){
			sv_main.setBackgroundResource(R.drawable.sleep_stars);
			ivSleep.setImageResource(R.drawable.main_type_icon_sleeping_highlight);
			tv_sleep_name.setTextColor(mainActivity.getResources().getColor(R.color.gz_main_flag_text_focus_color));
			llSleep.setBackgroundResource(R.drawable.main_type_bg);
			mSleepTasksView.setVisibility(View.VISIBLE);
			layoutSleepIllustration.setVisibility(View.VISIBLE);
		}else{
			ivSleep.setImageResource(R.drawable.main_type_icon_sleeping);
			tv_sleep_name.setTextColor(mainActivity.getResources().getColor(R.color.gz_main_flag_text_color));
			llSleep.setBackgroundResource(R.drawable.main_type_bg_none);
			mSleepTasksView.setVisibility(View.GONE);
			layoutSleepIllustration.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The alert tab only changes its own highlight and, when shown, the background. It has no
	 * content view of its own.
	 */
	private void showAlert(View v, boolean show){
		View fView = fragView;
		LinearLayout llAlert = (LinearLayout) fView.findViewById(R.id.llAlert);
		ImageView view = (ImageView) fView.findViewById(R.id.ivAlert);
		TextView tvAlert = (TextView) fView.findViewById(R.id.tvAlert);
		if(show){
			sv_main.setBackgroundResource(R.drawable.running_sun);
			llAlert.setBackgroundResource(R.drawable.main_type_bg);
			tvAlert.setTextColor(mainActivity.getResources().getColor(R.color.gz_main_flag_text_focus_color));
		}else{
			llAlert.setBackgroundResource(R.drawable.main_type_bg_none);
			tvAlert.setTextColor(mainActivity.getResources().getColor(R.color.gz_main_flag_text_color));
		}
	}
	
	/**
	 * Each Switch method shows one section and hides the other two. The backgrounds depend on the
	 * call order, since the section shown last sets sv_main.
	 */
	private void SwitchRunning(View v){
		
		showActivity(v, true);
		showSleep(v, false);
		showAlert(v, false);
		
	}
	
	private void SwitchSleeping(View v){
		showActivity(v, false);
		showSleep(v, true);
		showAlert(v, false);
	}
	
	private void SwitchAlert(View v){
		showActivity(v, false);
		showSleep(v, false);
		showAlert(v, true);
	}

	/**
	 * Builds a fresh chart for curDate and puts it in lay_chart, replacing the old one. Day charts
	 * use 25 hourly slots, month charts 32 daily slots and year charts 13 monthly slots, each with
	 * one trailing zero slot. Each slot gets the raw values, a percentage of the goal, and a
	 * percentage of the largest value in the period. Sleep items go in a second map under the same
	 * keys. theDay is only copied into the entity; the queries use curDate.
	 */
	private void refreshChartData(int type, int chartActivityType, String theDay){
		layout_chart = (LinearLayout) fragView.findViewById(R.id.lay_chart);
		
		LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		layParam.gravity = Gravity.CENTER_HORIZONTAL;

		ChartEntity mChartEntity = new ChartEntity();
		
		List<String> hList = new ArrayList<String>();
		List<String> wList = new ArrayList<String>();
		HashMap<String, SportHistoryItem> mapSportItem = new HashMap<String, SportHistoryItem>();
		HashMap<String, SleepHistoryItem> mapSleepItem = new HashMap<String, SleepHistoryItem>();
		mChartEntity.chartPeriodType = type;
		mChartEntity.chartActivityType = chartActivityType;
		mChartEntity.startX = 50;
		mChartEntity.startY = 20;
		mChartEntity.theDay = theDay;
		
		DupMainActivity mainActivity = (DupMainActivity) getActivity();
		if(mainActivity != null){
			switch(type){   
				case CommonAttributes.E_CHART_PERIOD_DAY: {
					mChartEntity.scale = 6;
					mChartEntity.scale2 = 1;
					mChartEntity.row_height = chartHeight;
					mChartEntity.row_weight = 15;
					mChartEntity.padding_weight = 8;
					hList.add("0");
					hList.add("1");
					hList.add("2");
					hList.add("3");
					hList.add("4");
					hList.add("5");
					hList.add("6");
					hList.add("7");
					hList.add("8");
					hList.add("9");
					hList.add("10");
					hList.add("11");
					hList.add("12");
					hList.add("13");
					hList.add("14");
					hList.add("15");
					hList.add("16");
					hList.add("17");
					hList.add("18");
					hList.add("19");
					hList.add("20");
					hList.add("21");
					hList.add("22");
					hList.add("23");
					hList.add("24");
					mChartEntity.hList = hList;
				    
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
					ParsePosition pos = new ParsePosition(0);
					Date strtodate = formatter.parse(curDate, pos);
			        
					Date newDate2 = new Date(strtodate.getTime() + 24 * 60 * 60 * 1000);

					SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd"); 
					String end_date = simpleDateFormat2.format(newDate2);
					
					HashMap<String, SportHistoryItem> hmapHistory = IBraceletplusSQLiteHelper.getSportHistory(iBraceletplusHelper,
							"sport_history_statistic_hour", CommonAttributes.history_date_daily, curDate, end_date).getAlHistoryItem();
					Iterator<Map.Entry<String, SportHistoryItem>> iter = hmapHistory.entrySet().iterator();
					
					int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_step", String.valueOf(CommonAttributes.goal_step_default)));
					int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
					int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
					
					// Maxima start at 1, so with no rows the divisor is 1 and every relative rate
					// is 0. With a peak hour of 800 steps, an hour of 400 gets 50.
					int maxStep = 1;
					int maxDistance = 1;
					int maxCalorie = 1;
					while(iter.hasNext()){
						Map.Entry<String, SportHistoryItem> entry = iter.next();
						SportHistoryItem val = entry.getValue();
						int step = val.getStep();
						if(step > maxStep){
							maxStep = step;
						}
						int distance = BleFragmentActivity.calcDistance(step);
						int calorie = BleFragmentActivity.calcCalorie(step);
						if(distance > maxDistance){
							maxDistance = distance;
						}
						if(calorie > maxCalorie){
							maxCalorie = calorie;
						}
					}
					
					iter = hmapHistory.entrySet().iterator();
					int[] arrStep = new int[25];
					int[] arrDistance = new int[25];
					int[] arrCalorie = new int[25];
					int[] arrStepGoalRate = new int[25];
					int[] arrDistanceGoalRate = new int[25];
					int[] arrCalorieGoalRate = new int[25];
					int[] arrStepRate = new int[25];
					int[] arrDistanceRate = new int[25];
					int[] arrCalorieRate = new int[25];
					while(iter.hasNext()){
						Map.Entry<String, SportHistoryItem> entry = iter.next();
						String key = entry.getKey();
						SportHistoryItem val = entry.getValue();
						int step = val.getStep();
						int distance = DupMainActivity.calcDistance(step);
						int calorie = DupMainActivity.calcCalorie(step);
						
						// Hourly keys carry the hour after a space. That number is the slot index,
						// so hour 13 goes to slot 13.
						int nHour = Integer.valueOf(key.split(" ")[1]);
						arrStep[nHour] = step;
						arrDistance[nHour] = distance;
						arrCalorie[nHour] = calorie;
						arrStepGoalRate[nHour] = step * 100 / goalStep;
						int distanceRate = 0;
						try{
							distanceRate = distance * 100 / goalDistance;
						}catch(Exception ex){
		    				
						};
						arrDistanceGoalRate[nHour] = distanceRate;
						arrCalorieGoalRate[nHour] = calorie * 100 / goalCalorie;
						
						arrStepRate[nHour] = step * 100 / maxStep;
						arrDistanceRate[nHour] = distance * 100 / maxDistance;
						arrCalorieRate[nHour] = calorie * 100 / maxCalorie;
					}
					
					// Slot 24 is a trailing empty bar matching the final axis label "24".
					arrStep[24] = 0;
					arrDistance[24] = 0;
					arrCalorie[24] = 0;
					arrStepGoalRate[24] = 0;
					arrDistanceGoalRate[24] = 0;
					arrCalorieGoalRate[24] = 0;
					
					arrStepRate[24] = 0;
					arrDistanceRate[24] = 0;
					arrCalorieRate[24] = 0;
					
					// Map keys are 1-based slot numbers plus a flag that is true on every fifth
					// slot: slot 0 becomes "1,false" and slot 4 becomes "5,true". wList keeps the
					// same keys in order for the chart.
					for(int i = 0; i < arrStep.length; i++){
						//Start from 1
						String curStr = "";
						if((i+1) % 5 == 0){
							curStr = (i+1) + ",true";
						}
						else{
							curStr = (i+1) + ",false";
						}
						wList.add(curStr);
						int stepCount = arrStep[i];
						// Negative stored values are drawn as zero.
						if(stepCount < 0){
							stepCount = 0;
						}
						int distanceCount = arrDistance[i];
						if(distanceCount < 0){
							distanceCount = 0;
						}
						int calorieCount = arrCalorie[i];
						if(calorieCount < 0){
							calorieCount = 0;
						}
						int stepGoalRate = arrStepGoalRate[i];
						if(stepGoalRate < 0){
							stepGoalRate = 0;
						}
						int distanceGoalRate = arrDistanceGoalRate[i];
						if(distanceGoalRate < 0){
							distanceGoalRate = 0;
						}
						int calorieGoalRate = arrCalorieGoalRate[i];
						if(calorieGoalRate < 0){
							calorieGoalRate = 0;
						}
						int stepRate = arrStepRate[i];
						if(stepRate < 0){
							stepRate = 0;
						}
						int distanceRate = arrDistanceRate[i];
						if(distanceRate < 0){
							distanceRate = 0;
						}
						int calorieRate = arrCalorieRate[i];
						if(calorieRate < 0){
							calorieRate = 0;
						}
						SportHistoryItem item = new SportHistoryItem(stepCount, distanceCount, calorieCount);
						item.setStepGoalRate(stepGoalRate);
						item.setDistanceGoalRate(distanceGoalRate);
						item.setCalorieGoalRate(calorieGoalRate);
						item.setStepRate(stepRate);
						item.setDistanceRate(distanceRate);
						item.setCalorieRate(calorieRate);
						mapSportItem.put(curStr, item);
					}
					
					HashMap<String, SleepHistoryItem> hmapSleepHistory = IBraceletplusSQLiteHelper.getSleepHistory(iBraceletplusHelper,
							"sleep_history_statistic_hour", CommonAttributes.history_date_sleep, curDate, end_date).getAlHistoryItem();
					Iterator<Map.Entry<String, SleepHistoryItem>> iterSleepHistoryItem = hmapSleepHistory.entrySet().iterator();
					// Day sleep items are passed on as stored, with no rates set. Hours with no
					// record stay null in the map.
					SleepHistoryItem[] arrSleepHistory = new SleepHistoryItem[25];
					while(iterSleepHistoryItem.hasNext()){
						Map.Entry<String, SleepHistoryItem> entry = iterSleepHistoryItem.next();
						String key = entry.getKey();
						SleepHistoryItem val = entry.getValue();
						int nHour = Integer.valueOf(key.split(" ")[1]);
						arrSleepHistory[nHour] = val;
					}
					
					arrSleepHistory[24] = null;
					
					for(int i = 0; i < arrSleepHistory.length; i++){
						//Start from 1
						String curStr = "";
						if((i+1) % 5 == 0){
							curStr = (i+1) + ",true";
						}
						else{
							curStr = (i+1) + ",false";
						}
						SleepHistoryItem sleepItem = arrSleepHistory[i];
						mapSleepItem.put(curStr, sleepItem);
					}
							
					break;
				}
				case CommonAttributes.E_CHART_PERIOD_MONTH: {
					mChartEntity.scale = 7;
					mChartEntity.scale2 = 1;
					mChartEntity.row_height = chartHeight;
					mChartEntity.row_weight = 13;
					mChartEntity.padding_weight = 8;
					hList.add("1");
					hList.add("2");
					hList.add("3");
					hList.add("4");
					hList.add("5");
					hList.add("6");
					hList.add("7");
					hList.add("8");
					hList.add("9");
					hList.add("10");
					hList.add("11");
					hList.add("12");
					hList.add("13");
					hList.add("14");
					hList.add("15");
					hList.add("16");
					hList.add("17");
					hList.add("18");
					hList.add("19");
					hList.add("20");
					hList.add("21");
					hList.add("22");
					hList.add("23");
					hList.add("24");
					hList.add("25");
					hList.add("26");
					hList.add("27");
					hList.add("28");
					hList.add("29");
					hList.add("30");
					hList.add("31");
					// 32 labels for the 32 slots; the last one repeats 31.
					hList.add("31");
					mChartEntity.hList = hList;
				    
					SimpleDateFormat formatter2 = new SimpleDateFormat ("yyyy-MM");
					ParsePosition pos2 = new ParsePosition(0);
					// The yyyy-MM pattern reads only the year and month at the start of curDate. A
					// mid-March curDate gives March as the start and, after adding a month, April
					// as the end.
					Date strtodate2 = formatter2.parse(curDate, pos2);
				        
					String start_date2 = formatter2.format(strtodate2);
					Calendar rightNow = Calendar.getInstance();
					rightNow.setTime(strtodate2);
				        
					rightNow.add(Calendar.MONTH,1);
					Date newDate2 = rightNow.getTime();

					String end_date2 = formatter2.format(newDate2);
				        
					HashMap<String, SportHistoryItem> hmapHistory = IBraceletplusSQLiteHelper.getSportHistory(iBraceletplusHelper,
							"sport_history_statistic_day", CommonAttributes.history_date_daily, start_date2, end_date2).getAlHistoryItem();
					Iterator<Map.Entry<String, SportHistoryItem>> iter = hmapHistory.entrySet().iterator();
					
					int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_step", String.valueOf(CommonAttributes.goal_step_default)));
					int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
					int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
					
					int maxStep = 1;
					int maxDistance = 1;
					int maxCalorie = 1;
					while(iter.hasNext()){
						Map.Entry<String, SportHistoryItem> entry = iter.next();
						SportHistoryItem val = entry.getValue();
						int step = val.getStep();
						if(step > maxStep){
							maxStep = step;
						}
						int distance = BleFragmentActivity.calcDistance(step);
						int calorie = BleFragmentActivity.calcCalorie(step);
						if(distance > maxDistance){
							maxDistance = distance;
						}
						if(calorie > maxCalorie){
							maxCalorie = calorie;
						}
					}
					
					iter = hmapHistory.entrySet().iterator();
					int[] arrStep = new int[32];
					int[] arrDistance = new int[32];
					int[] arrCalorie = new int[32];
					int[] arrStepGoalRate = new int[32];
					int[] arrDistanceGoalRate = new int[32];
					int[] arrCalorieGoalRate = new int[32];
					int[] arrStepRate = new int[32];
					int[] arrDistanceRate = new int[32];
					int[] arrCalorieRate = new int[32];
					while(iter.hasNext()){
						Map.Entry<String, SportHistoryItem> entry = iter.next();
						String key = entry.getKey();
						SportHistoryItem val = entry.getValue();
						int step = val.getStep();
						int distance = DupMainActivity.calcDistance(step);
						int calorie = DupMainActivity.calcCalorie(step);
						
						// Daily keys end with the day of the month, so day 1 goes to slot 0.
						int nDay = Integer.valueOf(key.split("-")[2]) - 1;
						arrStep[nDay] = step;
						arrDistance[nDay] = distance;
						arrCalorie[nDay] = calorie;
						arrStepGoalRate[nDay] = step * 100 / goalStep;
						int distanceRate = 0;
						try{
							distanceRate = distance * 100 / goalDistance;
						}catch(Exception ex){
		    				
						};
						arrDistanceGoalRate[nDay] = distanceRate;
						arrCalorieGoalRate[nDay] = calorie * 100 / goalCalorie;
						
						arrStepRate[nDay] = step * 100 / maxStep;
						arrDistanceRate[nDay] = distance * 100 / maxDistance;
						arrCalorieRate[nDay] = calorie * 100 / maxCalorie;
					}
					
					arrStep[31] = 0;
					arrDistance[31] = 0;
					arrCalorie[31] = 0;
					arrStepGoalRate[31] = 0;
					arrDistanceGoalRate[31] = 0;
					arrCalorieGoalRate[31] = 0;
					
					arrStepRate[31] = 0;
					arrDistanceRate[31] = 0;
					arrCalorieRate[31] = 0;
					
					for(int i = 0; i < arrStep.length; i++){
						//Start from 1
						String curStr = "";
						if((i+1) % 5 == 0){
							curStr = (i+1) + ",true";
						}
						else{
							curStr = (i+1) + ",false";
						}
						wList.add(curStr);
						int stepCount = arrStep[i];
						if(stepCount < 0){
							stepCount = 0;
						}
						int distanceCount = arrDistance[i];
						if(distanceCount < 0){
							distanceCount = 0;
						}
						int calorieCount = arrCalorie[i];
						if(calorieCount < 0){
							calorieCount = 0;
						}
						int stepGoalRate = arrStepGoalRate[i];
						if(stepGoalRate < 0){
							stepGoalRate = 0;
						}
						int distanceGoalRate = arrDistanceGoalRate[i];
						if(distanceGoalRate < 0){
							distanceGoalRate = 0;
						}
						int calorieGoalRate = arrCalorieGoalRate[i];
						if(calorieGoalRate < 0){
							calorieGoalRate = 0;
						}
						int stepRate = arrStepRate[i];
						if(stepRate < 0){
							stepRate = 0;
						}
						int distanceRate = arrDistanceRate[i];
						if(distanceRate < 0){
							distanceRate = 0;
						}
						int calorieRate = arrCalorieRate[i];
						if(calorieRate < 0){
							calorieRate = 0;
						}
						SportHistoryItem item = new SportHistoryItem(stepCount, distanceCount, calorieCount);
						item.setStepGoalRate(stepGoalRate);
						item.setDistanceGoalRate(distanceGoalRate);
						item.setCalorieGoalRate(calorieGoalRate);
						item.setStepRate(stepRate);
						item.setDistanceRate(distanceRate);
						item.setCalorieRate(calorieRate);
						mapSportItem.put(curStr, item);
					}
					
					HashMap<String, SleepHistoryItem> hmapSleepHistory = IBraceletplusSQLiteHelper.getSleepHistory(iBraceletplusHelper,
							"sleep_history_statistic_day", CommonAttributes.history_date_sleep, start_date2, end_date2).getAlHistoryItem();
					
					// Goal sleep is read in hours and compared against seconds below.
					int goalSleep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
							"goal_sleep", String.valueOf(CommonAttributes.goal_sleep_default)));
					
					// Relative sleep rates are measured against the largest value of each phase
					// over the month, found in a first pass before the rates are set.
					int maxAwakeValue = 1;
					int maxExtremelyLightValue = 1;
					int maxLightValue = 1;
					int maxDeepValue = 1;
					Iterator<Map.Entry<String, SleepHistoryItem>> iterSleepHistoryItem = hmapSleepHistory.entrySet().iterator();
					while (iterSleepHistoryItem.hasNext()) {
						Map.Entry<String, SleepHistoryItem> entrySleep = iterSleepHistoryItem.next();
						SleepHistoryItem val = entrySleep.getValue();
						if(val.getmAwake() > maxAwakeValue){
							maxAwakeValue = val.getmAwake();
						}
						if(val.getmExtremelyLight() > maxExtremelyLightValue){
							maxExtremelyLightValue = val.getmExtremelyLight();
						}
						if(val.getmLight() > maxLightValue){
							maxLightValue = val.getmLight();
						}
						if(val.getmDeep() > maxDeepValue){
							maxDeepValue = val.getmDeep();
						}
					}
					SleepHistoryItem[] arrSleepHistory = new SleepHistoryItem[32];
					iterSleepHistoryItem = hmapSleepHistory.entrySet().iterator();
					while(iterSleepHistoryItem.hasNext()){
						Map.Entry<String, SleepHistoryItem> entry = iterSleepHistoryItem.next();
						String key = entry.getKey();
						SleepHistoryItem val = entry.getValue();
						int nDay = Integer.valueOf(key.split("-")[2]) - 1;
						// Goal rates are seconds * 100 / (goal hours * 3600): 3600 s of deep sleep
						// against an 8-hour goal gives 360000 / 28800 = 12. The rates are written
						// into the items the helper returned.
						val.setmAwakeGoalRate(val.getmAwake() * 100 / (goalSleep * 60 * 60));
						val.setmExtremelyLightGoalRate(val.getmExtremelyLight() * 100 / (goalSleep * 60 * 60));
						val.setmLightGoalRate(val.getmLight() * 100 / (goalSleep * 60 * 60));
						val.setmDeepGoalRate(val.getmDeep() * 100 / (goalSleep * 60 * 60));
						
						if(maxAwakeValue <= 0){
							val.setmAwakeRate(0);
						}
						else{
							val.setmAwakeRate(val.getmAwake() * 100 / maxAwakeValue);
						}
						if(maxExtremelyLightValue <= 0){
							val.setmExtremelyLightRate(0);
						}
						else{
							val.setmExtremelyLightRate(val.getmExtremelyLight() * 100 / maxExtremelyLightValue);
						}
						if(maxLightValue <= 0){
							val.setmLightRate(0);
						}
						else{
							val.setmLightRate(val.getmLight() * 100 / maxLightValue);
						}
						if(maxDeepValue <= 0){
							val.setmDeepRate(0);
						}
						else{
							val.setmDeepRate(val.getmDeep() * 100 / maxDeepValue);
						}
						arrSleepHistory[nDay] = val;
					}
					
					arrSleepHistory[31] = null;
					
					// Stops before the last slot, so the sleep map has 31 keys while the sport map
					// has 32.
					for(int i = 0; i < arrSleepHistory.length-1; i++){
						//Start from 1
						String curStr = "";
						if((i+1) % 5 == 0){
							curStr = (i+1) + ",true";
						}
						else{
							curStr = (i+1) + ",false";
						}
						SleepHistoryItem sleepItem = arrSleepHistory[i];
						mapSleepItem.put(curStr, sleepItem);
					}
							
					break;
				}
				case CommonAttributes.E_CHART_PERIOD_YEAR: {
					mChartEntity.scale = 3;
					mChartEntity.scale2 = 1;
					mChartEntity.row_height = chartHeight;
					mChartEntity.row_weight = 13;
					mChartEntity.padding_weight = 8;
					hList.add("1");
					hList.add("2");
					hList.add("3");
					hList.add("4");
					hList.add("5");
					hList.add("6");
					hList.add("7");
					hList.add("8");
					hList.add("9");
					hList.add("10");
					hList.add("11");
					hList.add("12");
					// 13 labels for 13 slots; the last repeats "1".
					hList.add("1"); 
					mChartEntity.hList = hList;
				    
					SimpleDateFormat formatter3 = new SimpleDateFormat ("yyyy");
					ParsePosition pos3 = new ParsePosition(0);
					Date strtodate3 = formatter3.parse(curDate, pos3);
				        
					// Year range: the yyyy pattern reads only the year, and both bounds fall in
					// that year, from "-01" to "-12".
					String start_date3 = formatter3.format(strtodate3)+"-01";
					Calendar rightNow = Calendar.getInstance();
					rightNow.setTime(strtodate3);
					Date newDate3 = rightNow.getTime();

					String end_date3 = formatter3.format(newDate3)+"-12";
			        
					HashMap<String, SportHistoryItem> hmapHistory = IBraceletplusSQLiteHelper.getSportHistory(iBraceletplusHelper,
							"sport_history_statistic_month", CommonAttributes.history_date_daily, start_date3, end_date3).getAlHistoryItem();
					Iterator<Map.Entry<String, SportHistoryItem>> iter = hmapHistory.entrySet().iterator();
					
					int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_step", String.valueOf(CommonAttributes.goal_step_default))) * 12;
					int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_distance", String.valueOf(CommonAttributes.goal_distance_default))) * 12;
					int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
							"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default))) * 12;
					
					int maxStep = 1;
					int maxDistance = 1;
					int maxCalorie = 1;
					while(iter.hasNext()){
						Map.Entry<String, SportHistoryItem> entry = iter.next();
						SportHistoryItem val = entry.getValue();
						int step = val.getStep();
						if(step > maxStep){
							maxStep = step;
						}
						int distance = BleFragmentActivity.calcDistance(step);
						int calorie = BleFragmentActivity.calcCalorie(step);
						if(distance > maxDistance){
							maxDistance = distance;
						}
						if(calorie > maxCalorie){
							maxCalorie = calorie;
						}
					}
					
					iter = hmapHistory.entrySet().iterator();
					int[] arrStep = new int[13];
					int[] arrDistance = new int[13];
					int[] arrCalorie = new int[13];
					int[] arrStepGoalRate = new int[13];
					int[] arrDistanceGoalRate = new int[13];
					int[] arrCalorieGoalRate = new int[13];
					int[] arrStepRate = new int[13];
					int[] arrDistanceRate = new int[13];
					int[] arrCalorieRate = new int[13];
					while(iter.hasNext()){
						Map.Entry<String, SportHistoryItem> entry = iter.next();
						String key = entry.getKey();
						SportHistoryItem val = entry.getValue();
						int step = val.getStep();
						int distance = DupMainActivity.calcDistance(step);
						int calorie = DupMainActivity.calcCalorie(step);
						
						// Monthly keys carry the month second, so January goes to slot 0.
						int nMonth = Integer.valueOf(key.split("-")[1]) - 1;
						arrStep[nMonth] = step;
						arrDistance[nMonth] = distance;
						arrCalorie[nMonth] = calorie;
						arrStepGoalRate[nMonth] = step * 100 / goalStep;
						int distanceRate = 0;
						try{
							distanceRate = distance * 100 / goalDistance;
						}catch(Exception ex){
		    				
						};
						arrDistanceGoalRate[nMonth] = distanceRate;
						arrCalorieGoalRate[nMonth] = calorie * 100 / goalCalorie;
						
						arrStepRate[nMonth] = step * 100 / maxStep;
						arrDistanceRate[nMonth] = distance * 100 / maxDistance;
						arrCalorieRate[nMonth] = calorie * 100 / maxCalorie;
					}
					
					arrStep[12] = 0;
					arrDistance[12] = 0;
					arrCalorie[12] = 0;
					arrStepGoalRate[12] = 0;
					arrDistanceGoalRate[12] = 0;
					arrCalorieGoalRate[12] = 0;
					
					arrStepRate[12] = 0;
					arrDistanceRate[12] = 0;
					arrCalorieRate[12] = 0;
					
					for(int i = 0; i < arrStep.length; i++){
						//Start from 1
						String curStr = "";
						if((i+1) % 5 == 0){
							curStr = (i+1) + ",true";
						}
						else{
							curStr = (i+1) + ",false";
						}
						wList.add(curStr);
						int stepCount = arrStep[i];
						if(stepCount < 0){
							stepCount = 0;
						}
						int distanceCount = arrDistance[i];
						if(distanceCount < 0){
							distanceCount = 0;
						}
						int calorieCount = arrCalorie[i];
						if(calorieCount < 0){
							calorieCount = 0;
						}
						int stepGoalRate = arrStepGoalRate[i];
						if(stepGoalRate < 0){
							stepGoalRate = 0;
						}
						int distanceGoalRate = arrDistanceGoalRate[i];
						if(distanceGoalRate < 0){
							distanceGoalRate = 0;
						}
						int calorieGoalRate = arrCalorieGoalRate[i];
						if(calorieGoalRate < 0){
							calorieGoalRate = 0;
						}
						int stepRate = arrStepRate[i];
						if(stepRate < 0){
							stepRate = 0;
						}
						int distanceRate = arrDistanceRate[i];
						if(distanceRate < 0){
							distanceRate = 0;
						}
						int calorieRate = arrCalorieRate[i];
						if(calorieRate < 0){
							calorieRate = 0;
						}
						SportHistoryItem item = new SportHistoryItem(stepCount, distanceCount, calorieCount);
						item.setStepGoalRate(stepGoalRate);
						item.setDistanceGoalRate(distanceGoalRate);
						item.setCalorieGoalRate(calorieGoalRate);
						item.setStepRate(stepRate);
						item.setDistanceRate(distanceRate);
						item.setCalorieRate(calorieRate);
						mapSportItem.put(curStr, item);
					}
					
					HashMap<String, SleepHistoryItem> hmapSleepHistory = IBraceletplusSQLiteHelper.getSleepHistory(iBraceletplusHelper,
							"sleep_history_statistic_month", CommonAttributes.history_date_sleep, start_date3, end_date3).getAlHistoryItem();
					
					int goalSleep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
							"goal_sleep", String.valueOf(CommonAttributes.goal_sleep_default)));
					
					int maxAwakeValue = 1;
					int maxExtremelyLightValue = 1;
					int maxLightValue = 1;
					int maxDeepValue = 1;
					Iterator<Map.Entry<String, SleepHistoryItem>> iterSleepHistoryItem = hmapSleepHistory.entrySet().iterator();
					while (iterSleepHistoryItem.hasNext()) {
						Map.Entry<String, SleepHistoryItem> entrySleep = iterSleepHistoryItem.next();
						SleepHistoryItem val = entrySleep.getValue();
						if(val.getmAwake() > maxAwakeValue){
							maxAwakeValue = val.getmAwake();
						}
						if(val.getmExtremelyLight() > maxExtremelyLightValue){
							maxExtremelyLightValue = val.getmExtremelyLight();
						}
						if(val.getmLight() > maxLightValue){
							maxLightValue = val.getmLight();
						}
						if(val.getmDeep() > maxDeepValue){
							maxDeepValue = val.getmDeep();
						}
					}
					SleepHistoryItem[] arrSleepHistory = new SleepHistoryItem[13];
					iterSleepHistoryItem = hmapSleepHistory.entrySet().iterator();
					while(iterSleepHistoryItem.hasNext()){
						Map.Entry<String, SleepHistoryItem> entry = iterSleepHistoryItem.next();
						String key = entry.getKey();
						SleepHistoryItem val = entry.getValue();
						int nMonth = Integer.valueOf(key.split("-")[1]) - 1;
						val.setmAwakeGoalRate(val.getmAwake() * 100 / (goalSleep * 60 * 60));
						val.setmExtremelyLightGoalRate(val.getmExtremelyLight() * 100 / (goalSleep * 60 * 60));
						val.setmLightGoalRate(val.getmLight() * 100 / (goalSleep * 60 * 60));
						val.setmDeepGoalRate(val.getmDeep() * 100 / (goalSleep * 60 * 60));
						
						if(maxAwakeValue <= 0){
							val.setmAwakeRate(0);
						}
						else{
							val.setmAwakeRate(val.getmAwake() * 100 / maxAwakeValue);
						}
						if(maxExtremelyLightValue <= 0){
							val.setmExtremelyLightRate(0);
						}
						else{
							val.setmExtremelyLightRate(val.getmExtremelyLight() * 100 / maxExtremelyLightValue);
						}
						if(maxLightValue <= 0){
							val.setmLightRate(0);
						}
						else{
							val.setmLightRate(val.getmLight() * 100 / maxLightValue);
						}
						if(maxDeepValue <= 0){
							val.setmDeepRate(0);
						}
						else{
							val.setmDeepRate(val.getmDeep() * 100 / maxDeepValue);
						}
						arrSleepHistory[nMonth] = val;
					}
					
					arrSleepHistory[12] = null;
					
					// Leaves out the trailing slot, so the year sleep map has 12 keys.
					for(int i = 0; i < arrSleepHistory.length-1; i++){
						//Start from 1
						String curStr = "";
						if((i+1) % 5 == 0){
							curStr = (i+1) + ",true";
						}
						else{
							curStr = (i+1) + ",false";
						}
						SleepHistoryItem sleepItem = arrSleepHistory[i];
						mapSleepItem.put(curStr, sleepItem);
					}
							
					break;
				}
			}
			
			mChartEntity.wList = wList;
			
			mChartEntity.map = mapSportItem;
			mChartEntity.mapSleep = mapSleepItem;
			
			// A new view is built on every refresh, and its touch listener is attached before it
			// replaces whatever lay_chart held.
			chartView = new DupChartView(fragView.getContext(), mChartEntity);
			
			// Press and drag send the finger's x position to the chart so it can mark a bar, and
			// lifting sends -1 to clear it. On press the unit text follows the selected metric.
			// Types with no case, such as combined activity and the sleep phases, keep the chart's
			// previous unit. Returning true keeps the move and up events of the gesture coming to
			// this listener.
			chartView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					float eventX = event.getX();
					float eventY = event.getY();
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						switch(chart_activity_type){
							case CommonAttributes.E_CHART_ACTIVIT_STEPS:
								chartView.setUnitType(getResources().getString(R.string.step_unit));
								break;
							case CommonAttributes.E_CHART_ACTIVIT_CALORIES:
								chartView.setUnitType(getResources().getString(R.string.calorie_unit));
								break;
							case CommonAttributes.E_CHART_ACTIVIT_DISTANCE:
								int unitType = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
										"DistanceUnit", "0"));
								switch(unitType){
									case 0:
										chartView.setUnitType(getResources().getString(R.string.distance_unit_km));
										break;
									case 1:
										chartView.setUnitType(getResources().getString(R.string.distance_unit_mile));
										break;
								}
					            
								break;
							default:
								
								break;
						}
						chartView.setTouchPos(eventX);
						chartView.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						chartView.setTouchPos(-1);
						chartView.invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						chartView.setTouchPos(eventX);
						chartView.invalidate();
						break;
					}
					return true;
				}
			});
				
			layout_chart.removeAllViews();
			layout_chart.addView(chartView,layParam);
		}
	}
	
	/**
	 * Sets the chart header text and shows the next arrow unless the period already contains
	 * today. It also hides the year button for sleep charts. The date is yyyy-MM-dd, so dropping
	 * the last 3 characters leaves yyyy-MM for the month test, and dropping 6 leaves yyyy for the
	 * year test. changePeriodType runs first, so the chart is also refreshed here.
	 */
	private void updateMainActionUI(int chartType, int periodType, String date){
		String[] arrDate = date.split("-");
		changePeriodType(periodType);
		switch(chartType){
			case CommonAttributes.E_CHART_ACTIVITY_DAILY:
				ll_history_year.setVisibility(View.VISIBLE);
				switch(periodType){   
					case CommonAttributes.E_CHART_PERIOD_DAY:
						String dayDesc = String.format(getResources().getString(R.string.chart_nav_day_format),
								arrDate[2],
								getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate[1]) - 1)),
								arrDate[0]);
						
						tv_history_date.setText(dayDesc);
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date today = new Date();
						String todayString = sdf.format(today);
						if(!(todayString.equalsIgnoreCase(date))){
							ivHistoryNextPage.setVisibility(View.VISIBLE);
						}
						else{
							ivHistoryNextPage.setVisibility(View.INVISIBLE);
						}
						break;
					case CommonAttributes.E_CHART_PERIOD_MONTH:
						String monthDesc = String.format(getResources().getString(R.string.chart_nav_month_format),
								getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate[1]) - 1)),
								arrDate[0]);
						tv_history_date.setText(monthDesc);
						
						sdf = new SimpleDateFormat("yyyy-MM");
						today = new Date();
						todayString = sdf.format(today);
						if(!(todayString.equalsIgnoreCase(date.substring(0, date.length() - 3)))){
							ivHistoryNextPage.setVisibility(View.VISIBLE);
						}
						else{
							ivHistoryNextPage.setVisibility(View.INVISIBLE);
						}
						break;
					case CommonAttributes.E_CHART_PERIOD_YEAR:
						String yearDesc = String.format(getResources().getString(R.string.chart_nav_year_format),
								arrDate[0]);
						tv_history_date.setText(yearDesc);
						
						sdf = new SimpleDateFormat("yyyy");
						today = new Date();
						todayString = sdf.format(today);
						if(!(todayString.equalsIgnoreCase(date.substring(0, date.length() - 6)))){
							ivHistoryNextPage.setVisibility(View.VISIBLE);
						}
						else{
							ivHistoryNextPage.setVisibility(View.INVISIBLE);
						}
						break;
					}
				break;
			case CommonAttributes.E_CHART_ACTIVITY_SLEEP:
				ll_history_year.setVisibility(View.GONE);
				switch(periodType){   
					case CommonAttributes.E_CHART_PERIOD_DAY:
						String dayDesc = String.format(getResources().getString(R.string.chart_nav_day_format),
								arrDate[2],
								getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate[1]) - 1)),
								arrDate[0]);
						
						tv_history_date.setText(dayDesc);
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date today = new Date();
						String todayString = sdf.format(today);
						if(!(todayString.equalsIgnoreCase(date))){
							ivHistoryNextPage.setVisibility(View.VISIBLE);
						}
						else{
							ivHistoryNextPage.setVisibility(View.INVISIBLE);
						}
						break;
					case CommonAttributes.E_CHART_PERIOD_MONTH:
						String monthDesc = String.format(getResources().getString(R.string.chart_nav_month_format),
								getResources().getString(SysUtils.getMonthDes(Integer.valueOf(arrDate[1]) - 1)),
								arrDate[0]);
						
						tv_history_date.setText(monthDesc);
						
						sdf = new SimpleDateFormat("yyyy-MM");
						today = new Date();
						todayString = sdf.format(today);
						if(!(todayString.equalsIgnoreCase(date.substring(0, date.length() - 3)))){
							ivHistoryNextPage.setVisibility(View.VISIBLE);
						}
						else{
							ivHistoryNextPage.setVisibility(View.INVISIBLE);
						}
						break;
					case CommonAttributes.E_CHART_PERIOD_YEAR:
						String yearDesc = String.format(getResources().getString(R.string.chart_nav_year_format),
								arrDate[0]);
						
						tv_history_date.setText(yearDesc);
						
						sdf = new SimpleDateFormat("yyyy");
						today = new Date();
						todayString = sdf.format(today);
						if(!(todayString.equalsIgnoreCase(date.substring(0, date.length() - 6)))){
							ivHistoryNextPage.setVisibility(View.VISIBLE);
						}
						else{
							ivHistoryNextPage.setVisibility(View.INVISIBLE);
						}
						break;
					}
				break;
		}
		
	}

	/**
	 * Highlights the chosen period button, resets the other two and repaints the current panel. An
	 * unknown period does nothing.
	 */
	public void changePeriodType(int periodType){
		switch(periodType){   
		case CommonAttributes.E_CHART_PERIOD_DAY:
			ll_history_day.setBackgroundResource(R.drawable.dup_sharp_radius_20_selected);
			ll_history_month.setBackgroundResource(R.drawable.dup_sharp_radius_20_normal);
			ll_history_year.setBackgroundResource(R.drawable.dup_sharp_radius_20_normal);
			refreshData();
			break;
		case CommonAttributes.E_CHART_PERIOD_MONTH:
			ll_history_day.setBackgroundResource(R.drawable.dup_sharp_radius_20_normal);
			ll_history_month.setBackgroundResource(R.drawable.dup_sharp_radius_20_selected);
			ll_history_year.setBackgroundResource(R.drawable.dup_sharp_radius_20_normal);
			refreshData();
			break;
		case CommonAttributes.E_CHART_PERIOD_YEAR:
			ll_history_day.setBackgroundResource(R.drawable.dup_sharp_radius_20_normal);
			ll_history_month.setBackgroundResource(R.drawable.dup_sharp_radius_20_normal);
			ll_history_year.setBackgroundResource(R.drawable.dup_sharp_radius_20_selected);
			refreshData();
			break;
		}
	}
	
	/*
	 * Refreshes the main page: today's sport progress and last night's sleep.
	 */
	private void initData() {
		// Nothing runs while detached. Otherwise the summary is rebuilt from stored values:
		// remaining step, distance and calorie counts, the sport ring for the selected metric, and
		// the sleep ring for the night that starts on curDate.
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (null != mainActivity) {

			if (dateDisplay == null) {
				dateDisplay = Calendar.getInstance();
			}
			// Seeds the history calendar's data with the current day on first use.
			DupMainActivity.reloadHistoryActivityData(dateDisplay);
			
			int goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_step", String.valueOf(CommonAttributes.goal_step_default)));
			int goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
			int goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,
					"goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
			int nTodayStepCount = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
					"temp_running_data_step", String.valueOf(0)));
			int nTodayDistance = BleFragmentActivity.calcDistance(nTodayStepCount);
			int nTodayCalorieCount = BleFragmentActivity.calcCalorie(nTodayStepCount);
			int leftStep = goalStep - nTodayStepCount;
			int leftDistance = goalDistance - nTodayDistance;
			int leftCalorie = goalCalorie - nTodayCalorieCount;
			String todayDistanceString = "";
			String todayLeftDistanceString = "";
			String distanceGoalString = "";
			String unit = "";
			switch(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
					"DistanceUnit", "0"))){
				case 0:
					if(nTodayDistance >= 1000){
						unit = getResources().getString(R.string.distance_unit_km);
						todayLeftDistanceString = String.valueOf(new BigDecimal(leftDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
						todayDistanceString = String.valueOf(new BigDecimal(nTodayDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()); 
						distanceGoalString = String.valueOf(new BigDecimal(goalDistance / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					}
					else{
						unit = getResources().getString(R.string.distance_unit_metre);
						todayDistanceString = String.valueOf(nTodayDistance); 
						todayLeftDistanceString = String.valueOf(leftDistance);
						distanceGoalString = String.valueOf(goalDistance);
					}
					
					break;
				case 1:
					unit = getResources().getString(R.string.distance_unit_mile);
					todayLeftDistanceString = String.valueOf(new BigDecimal(leftDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					todayDistanceString = String.valueOf(new BigDecimal(nTodayDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					distanceGoalString = String.valueOf(new BigDecimal(goalDistance * CommonAttributes.KM2MILE / 1000.00).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					break;
			}
			
			tvRunningDistanceTitle.setText(unit);
			
			if(curSportFlag == SportAttr.SPORT_FLAG_STEP){
				mSportTasksView.setProgress(nTodayStepCount * 100 / goalStep, String.valueOf(nTodayStepCount),
						getString(R.string.step_completed),
						getString(R.string.step_completed_rate), String.valueOf(goalStep));
			}
			else if(curSportFlag == SportAttr.SPORT_FLAG_DISTANCE){
				int distanceRate = 0;
				try{
					distanceRate = nTodayDistance * 100 / goalDistance;
				}catch(Exception ex){
    				
				};
				mSportTasksView.setProgress(distanceRate,
						todayDistanceString,
						unit,
						getString(R.string.distance_completed_rate), distanceGoalString);
			}
			else if(curSportFlag == SportAttr.SPORT_FLAG_CALORIE){
				mSportTasksView.setProgress(nTodayCalorieCount * 100 / goalCalorie, String.valueOf(nTodayCalorieCount),
						getString(R.string.calorie_completed),
						getString(R.string.calorie_completed_rate),
						String.valueOf(goalCalorie));
			}
			
			// The sleep window starts at 18:00 of curDate and ends exactly 24 hours later, written
			// with the same pattern so both bounds carry a time.
			String start_date = curDate;
	        
			// sleep window runs from 18:00 of the current day to 18:00 of the next day
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			Date curViewDate_obj = formatter.parse(start_date + " 18:00:00", pos);
	        
			Date newDate2 = new Date(curViewDate_obj.getTime() + 24 * 60 * 60 * 1000);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			String end_date = simpleDateFormat.format(newDate2);
			
			// Both ends carry a time: 18:00 of curDate and 18:00 of the following day.
			Map<String, SportHistoryItem> hmapHistory = IBraceletplusSQLiteHelper.getSportHistory(iBraceletplusHelper,
					"sport_history", CommonAttributes.history_date_sleep, start_date + " 18:00:00", end_date).getAlHistoryItem();
			Iterator<Map.Entry<String, SportHistoryItem>> iter = hmapHistory.entrySet().iterator();
			
			// 144 ten-minute slots cover 24 hours. The index counts from 21:00: 21:30 is slot 3,
			// 02:40 is (2 + 3) * 6 + 4 = 34, and 18:00 to 20:50 fill the tail, slots 126 to 143.
			SleepItem[] sleepItems = new SleepItem[144];
			int index = 0;
			while(iter.hasNext()){
				Map.Entry<String, SportHistoryItem> entry = iter.next();
				String key = entry.getKey();
				String keyTime = key.split(" ")[1];
				String[] keyTimeItems = keyTime.split(":");
				int hour = Integer.valueOf(keyTimeItems[0]);
				int minute = Integer.valueOf(keyTimeItems[1]);
				
				// 10-minute slot counted from 21:00
				int i = 0;
				
				if(hour >= 21){
					i = (hour - 21) * 6 + minute / 10;
				}
				else if(hour <= 21){
					i = (hour + 3) * 6 + minute / 10;
				}
				
				int val = entry.getValue().getStep();
				int type = 0;
				// Each record's step value picks a sleep type by descending thresholds. Above
				// sleep_awake gives 1, above sleep_extremely_light gives 2, above sleep_light
				// gives 3, and anything lower gives 4.
				if(val > CommonAttributes.sleep_awake){
					type = 1;
				}
				else if(val > CommonAttributes.sleep_extremely_light){
					type = 2;
				}
				else if(val > CommonAttributes.sleep_light){
					type = 3;
				}
				else{
					type = 4;
				}
				sleepItems[i] = new SleepItem(type, CommonAttributes.sleep_item_angle);
				// Counts records rather than distinct slots. Each counts as ten minutes, so 45
				// records give 450 minutes, shown as 07:30. Against a default goal of 8 hours that
				// is 450 * 100 / 480 = 93.
				index++;
			}
			int totalMinute = index * 10;
			int sleepRate = totalMinute * 100 / (CommonAttributes.goal_sleep_default * 60);
			int hour = totalMinute / 60;
			int minute = totalMinute % 60;
			String sleepTime = String.format("%1$02d:%2$02d", hour, minute);
			mSleepTasksView.setProgress(sleepRate,
					sleepTime,
					getString(R.string.daily_sleep),
					getString(R.string.sleep_completed_efficiency),
					-135, sleepItems);
	        
			// The tiles show what is left to reach each goal, in the unit chosen above for
			// distance.
			tvRunningStepData.setText(String.valueOf(leftStep));
			tvRunningDistanceData.setText(todayLeftDistanceString);
			tvRunningCalorieData.setText(String.valueOf(leftCalorie));
		}
	}

	/**
	 * List adapter over the shared GoalInfoList. getCount follows the list's current size, getItem
	 * and getItemId both return the position, and each row is inflated fresh from
	 * goal_listitem_base without reusing convertView.
	 */
	class listGoalViewAdapter extends BaseAdapter implements
			AdapterView.OnItemSelectedListener {
		private LayoutInflater layoutInflater;
		Context local_context;
		int count = 0;

		float xDown = 0;

		float yDown = 0;

		float xUp = 0;

		float yUp = 0;

		private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder holder = (ViewHolder) parent.getTag();
			}
		};

		public listGoalViewAdapter(Context context) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			local_context = context;
		}

		@Override
		public int getCount() {
			return GoalInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int listitemid = R.layout.goal_listitem_base;
			
			GoalInfo info = GoalInfoList.get(position);
			
			int type = info.getType();
			
			
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied.
			View localView = layoutInflater.inflate(listitemid, null);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) localView.findViewById(R.id.iv_type);
			viewHolder.title = (TextView) localView.findViewById(R.id.tvTitle);
			viewHolder.titleData = (TextView) localView.findViewById(R.id.tvTitleData);
			viewHolder.goalData = (TextView) localView.findViewById(R.id.tvGoalData);
			viewHolder.progressBar = (RunningTargetProgressBar) localView.findViewById(R.id.ivRunningTargetProgress);

			viewHolder.icon.setImageResource(info.getLogoId());
			viewHolder.title.setText(info.getTitle());
			viewHolder.titleData.setText(info.getTitleData());
			viewHolder.goalData.setText(info.getSubTitle());
			viewHolder.progressBar.setProgress(info.getCompleted());
			viewHolder.progressBar.setBarBgColor(info.getBarBgColor());
			viewHolder.progressBar.setBarColor(info.getBarColor());
			viewHolder.progressBar.invalidate();
			
			// The holder is attached to both the row and its icon, so the icon's click handler can
			// read the row's goal type from the clicked view alone.
			viewHolder.pos = position;
			localView.setTag(viewHolder);
			viewHolder.icon.setTag(viewHolder);
			
			viewHolder.type = type;
			viewHolder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					
					switch(holder.type){
						case E_GOAL_ACTIVITY:
							break;
						case E_GOAL_STEP:
							break;
						case E_GOAL_DISTANCE:
							break;
						case E_GOAL_CALORIES:
							break;
						case E_GOAL_SLEEP:
							break;
					}
				}
			});

			return localView;
		}

		/**
		 * Keeps a row's position, goal type and child views together so they can be reached
		 * through a view's tag.
		 */
		private class ViewHolder {
			int pos;
			int type;
			
			TextView title;
			TextView titleData;
			TextView goalData;
			RunningTargetProgressBar progressBar;
			ImageView icon;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
