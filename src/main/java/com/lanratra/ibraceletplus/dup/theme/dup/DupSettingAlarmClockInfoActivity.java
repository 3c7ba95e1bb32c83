/*
 * Shows and edits the alarm settings in three UITableView groups: an on/off switch, the alarm time
 * with the smart-alarm minutes, and a summary of which of seven periods are enabled. Every value
 * is read from and written to the running-data store through IBraceletplusSQLiteHelper under fixed
 * string keys. initDb must run before createList because createList reads the helper. createList
 * clears and rebuilds all three groups; it runs at startup, after either parameter dialog is
 * confirmed, and when the period screen returns. The period row opens
 * DupSettingAlarmClockPeriodInfoActivity with the same seven titles and keys, so its writes show
 * up here on return.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;
import br.com.dina.ui.widget.UITableView.ClickListener;

import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;
import com.wangjie.wheelview.WheelView;

import java.util.Arrays;

import me.imid.view.SwitchButton;

public class DupSettingAlarmClockInfoActivity extends Activity {

	/**
	 * Helper for the running-data store; created in initDb and passed to every getRunningData and
	 * addRunningData call in this class.
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper;

	UITableView functionSwitch;
	UITableView functionParam;
	UITableView functionPeriod;

	/**
	 * Reassigned in turn to each summary row's text view inside createList; after a rebuild it
	 * refers to the period row's text.
	 */
	private TextView tvData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_notify_alarm_clock);

		functionSwitch = (UITableView) findViewById(R.id.function_switch);
		functionParam = (UITableView) findViewById(R.id.function_param);
		functionPeriod = (UITableView) findViewById(R.id.function_period);

		// The helper must exist before createList, which reads every stored setting.
		initDb();

		createList();

		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// llSync opens SetPersonalInfoActivity with a plain startActivity, so no result comes back
		// here and the list is not rebuilt afterwards.
		LinearLayout llSync = (LinearLayout) findViewById(R.id.llSync);
		llSync.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DupSettingAlarmClockInfoActivity.this,
						SetPersonalInfoActivity.class);
				DupSettingAlarmClockInfoActivity.this.startActivity(intent);
			}
		});
	}

	private void initDb() {
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this,
				CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	/**
	 * Clears the three tables first, since this runs again after each change, then re-adds one
	 * switch row, two parameter rows and one period row.
	 */
	private void createList() {
		functionSwitch.clear();
		functionParam.clear();
		functionPeriod.clear();

		int[] arrTitles = new int[] {
				R.string.setting_notify_alarm_period_1,
				R.string.setting_notify_alarm_period_2,
				R.string.setting_notify_alarm_period_3,
				R.string.setting_notify_alarm_period_4,
				R.string.setting_notify_alarm_period_5,
				R.string.setting_notify_alarm_period_6,
				R.string.setting_notify_alarm_period_7, };

		String[] arrKeys = new String[] { "Enable_Alarm_Clock_Period_1",
				"Enable_Alarm_Clock_Period_2", "Enable_Alarm_Clock_Period_3",
				"Enable_Alarm_Clock_Period_4", "Enable_Alarm_Clock_Period_5",
				"Enable_Alarm_Clock_Period_6", "Enable_Alarm_Clock_Period_7", };

		// Periods 1 to 7 are checked in order. Any period that is off clears bEveryDay. An off
		// period among the first five, or an on period among the last two, clears bWorkingDay. So
		// the working-day label shows only if just periods 6 and 7 are off. weekInfo lists the
		// enabled titles, each followed by a space.
		String weekInfo = "";
		boolean bWorkingDay = true;
		boolean bEveryDay = true;
		for (int i = 0; i < 7; i++) {
			String key = arrKeys[i];
			// A key that was never stored reads as the default "false", and Boolean.valueOf gives
			// false for any text other than "true", so such a period counts as off.
			if (Boolean
					.valueOf(IBraceletplusSQLiteHelper.getRunningData(
							iBraceletplusHelper, key, String.valueOf(false)))) {
				weekInfo += getResources().getString(arrTitles[i]) + " ";
				if (i >= 5) {
					bWorkingDay = false;
				}
			} else {
				bEveryDay = false;
				if (i < 5) {
					bWorkingDay = false;
				}
			}
		}

		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		FunctionSwitchClickListener switchListener = new FunctionSwitchClickListener();
		functionSwitch.setClickListener(switchListener);

		RelativeLayout view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);

		TextView tvFunction = (TextView) view
				.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_alarm_state));

		TextView tvFunction1 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction1.setText("");

		View checkboxView = view.findViewById(R.id.switch_id);
		// The switch is bound only when the layout provides a Checkable view under switch_id;
		// otherwise the row is added without one.
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton switchButton = (SwitchButton) checkboxView;
			switchButton
					.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper
							.getRunningData(iBraceletplusHelper,
									"Enable_Alarm_Clock",
									String.valueOf(false))));
			// The listener is attached after setChecked, so loading the stored state does not
			// write it back; each later toggle stores "true" or "false" at once without rebuilding
			// the list.
			switchButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							IBraceletplusSQLiteHelper.addRunningData(
									iBraceletplusHelper, "Enable_Alarm_Clock",
									String.valueOf(isChecked));
						}
					});
		}

		ViewItem viewItem = new ViewItem(view);
		functionSwitch.addViewItem(viewItem);

		FunctionParamClickListener paramListener = new FunctionParamClickListener();
		functionParam.setClickListener(paramListener);

		RelativeLayout view1 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_popup_view_nonsubtitle,
				null);

		TextView tvFunction2 = (TextView) view1
				.findViewById(R.id.setting_function_title);
		tvFunction2.setText(getString(R.string.setting_notify_alarm_time));

		String hour = IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, "Enable_Alarm_Clock_Hour_1", "");
		String minute = IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, "Enable_Alarm_Clock_Minute_1", "");
		tvData = (TextView) view1.findViewById(R.id.tvData);
		// Time text is shown only when both hour and minute were stored; a stored value that is
		// not a decimal integer makes Integer.valueOf throw NumberFormatException.
		if (hour.length() > 0 && minute.length()>0) {
			int lastHour = Integer.valueOf(hour);
			int lastMinute = Integer.valueOf(minute);

			// The stored hour is 0-23 and is split at 12 for AM/PM, e.g. 14 and 30 show as the PM
			// string then "02:30". Hours 0 and 12 show as 12.
			if (lastHour < 12) {
				tvData.setText(String.format("%1$s %2$02d:%3$02d",
						getResources().getString(R.string.time_duration_am), lastHour == 0 ? 12 : lastHour, lastMinute));
			} else {
				if (lastHour > 12) {
					lastHour -= 12;
				}

				tvData.setText(String.format("%1$s %2$02d:%3$02d",
						getResources().getString(R.string.time_duration_pm), lastHour, lastMinute));
			}
		}

		ViewItem viewItem1 = new ViewItem(view1);
		functionParam.addViewItem(viewItem1);

		RelativeLayout view2 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_popup_view_nonsubtitle,
				null);

		TextView tvFunction3 = (TextView) view2
				.findViewById(R.id.setting_function_title);
		tvFunction3
				.setText(getString(R.string.setting_notify_alarm_smart_alarm));

		String minutes = IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, "Enable_Alarm_Clock_Smart_Alarm_1", "");

		tvData = (TextView) view2.findViewById(R.id.tvData);
		// An unset smart-alarm value leaves the row text empty; a stored "5" shows as 5 followed
		// by the smart_alarm_tips string.
		if (minutes.length() > 0) {
			tvData.setText(String.format("%1$d %2$s",
					Integer.valueOf(minutes),
					getResources().getString(R.string.setting_notify_alarm_smart_alarm_tips)));
		}

		ViewItem viewItem2 = new ViewItem(view2);
		functionParam.addViewItem(viewItem2);

		FunctionPeriodClickListener periodListener = new FunctionPeriodClickListener();
		functionPeriod.setClickListener(periodListener);

		RelativeLayout view3 = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_popup_view_nonsubtitle,
				null);

		TextView tvFunction4 = (TextView) view3
				.findViewById(R.id.setting_function_title);
		tvFunction4.setText(getString(R.string.setting_notify_alarm_period));


		tvData = (TextView) view3.findViewById(R.id.tvData);
		// When all seven periods are on, bWorkingDay is already false and the every-day label is
		// shown; when none is on, weekInfo is empty and the row shows blank text.
		if (bEveryDay) {
			tvData.setText(getResources().getString(
					R.string.setting_notify_alarm_period_every_day));
		} else if (bWorkingDay) {
			tvData.setText(getResources().getString(
					R.string.setting_notify_alarm_period_working_day));
		} else {
			tvData.setText(weekInfo);
		}

		ViewItem viewItem3 = new ViewItem(view3);
		functionPeriod.addViewItem(viewItem3);

		// Each table is committed only after all of its rows have been added.
		functionSwitch.commit();
		functionParam.commit();
		functionPeriod.commit();
	}

	/*
	 * handle result of subscreen, if applicable
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results without an Intent are ignored; the period screen returns an empty Intent from
		// both its back row and its back key, so its result passes this check.
		if (data == null) {
			return;
		}

		switch (requestCode) {
		// The child also uses this constant as its result code, but only the request code is
		// checked; rebuilding rereads the period keys the child changed.
		case CommonAttributes.RESULT_SETTING_ALARM_PERIOD:
			createList();
			break;

		default:
			break;
		}
	}

	/**
	 * Only logs the index; the switch row's state is handled by the SwitchButton listener set in
	 * createList.
	 */
	private class FunctionSwitchClickListener implements ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
		}
	}

	private class FunctionConfirmClickListener implements ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
		}
	}

	private class FunctionParamClickListener implements ClickListener {
		/**
		 * Holds the picker from the most recently opened time dialog, so the OK handler reads the
		 * value chosen there.
		 */
		private TimePicker timePicker;

		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);

			switch (index) {
			case 0:

				LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View outerView = mInflater.inflate(R.layout.wheel_time_view,
						null);

				timePicker = (TimePicker) outerView
						.findViewById(R.id.timePicker);

				// Unset values default to 8 and 0, so the picker starts at 08:00 the first time.
				int hour = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Clock_Hour_1", String.valueOf(8)));

				int minute = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Clock_Minute_1", String.valueOf(0)));

				timePicker.setCurrentHour(hour);
				timePicker.setCurrentMinute(minute);

				timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
					}
				});

				// The picker shows a 12-hour display after being given the stored 0-23 hour.
				timePicker.setIs24HourView(false);

				new AlertDialog.Builder(DupSettingAlarmClockInfoActivity.this)
						.setView(outerView)
						.setTitle(
								DupSettingAlarmClockInfoActivity.this.getResources()
										.getString(
												R.string.setting_notify_alarm_time))
						.setPositiveButton(
								DupSettingAlarmClockInfoActivity.this.getResources()
										.getString(R.string.action_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
										// The hour is read while the picker is in 24-hour mode,
										// and the mode is then restored, so the stored hour is in
										// the 0-23 form that createList splits into AM and PM; for
										// example, 2 PM is stored as 14.
										timePicker.setIs24HourView(true);
										int hour = timePicker.getCurrentHour();
										timePicker.setIs24HourView(false);
										int minute = timePicker
												.getCurrentMinute();

										IBraceletplusSQLiteHelper.addRunningData(
												iBraceletplusHelper,
												"Enable_Alarm_Clock_Hour_1",
												String.valueOf(hour));

										IBraceletplusSQLiteHelper.addRunningData(
												iBraceletplusHelper,
												"Enable_Alarm_Clock_Minute_1",
												String.valueOf(minute));

										// Rebuilding makes the summary row show the new time.
										createList();
									}
								})
						.setNegativeButton(
								DupSettingAlarmClockInfoActivity.this.getResources()
										.getString(R.string.action_cancel),
								null).show();

				break;

			case 1:
				// Item i is the text of i, so the wheel index 0-59 equals the minute count; both
				// the initial selection and the stored value rely on this.
				String miniutes[] = new String[60];
				for (int i = 0; i < 60; i++) {
					miniutes[i] = String.valueOf(i);
				}

				mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				outerView = mInflater.inflate(R.layout.wheel_view, null);

				final WheelView wv = (WheelView) outerView
						.findViewById(R.id.wheel_view_wv);
				wv.setItems(Arrays.asList(miniutes));

				// An unset smart-alarm value starts the wheel at 5 minutes.
				int selectMin = Integer.valueOf(IBraceletplusSQLiteHelper
						.getRunningData(iBraceletplusHelper,
								"Enable_Alarm_Clock_Smart_Alarm_1",
								String.valueOf(5)));

				wv.setSeletion(selectMin);
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {

					}
				});

				new AlertDialog.Builder(DupSettingAlarmClockInfoActivity.this)
						.setView(outerView)
						.setTitle(
								DupSettingAlarmClockInfoActivity.this.getResources()
										.getString(
												R.string.setting_notify_alarm_smart_alarm))
						.setPositiveButton(
								DupSettingAlarmClockInfoActivity.this.getResources()
										.getString(R.string.action_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The index is stored directly as the minutes; selecting
										// the item "10" stores "10".
										int minute = wv.getSeletedIndex();

										IBraceletplusSQLiteHelper.addRunningData(
												iBraceletplusHelper,
												"Enable_Alarm_Clock_Smart_Alarm_1",
												String.valueOf(minute));

										createList();
									}
								})
						.setNegativeButton(
								DupSettingAlarmClockInfoActivity.this.getResources()
										.getString(R.string.action_cancel),
								null).show();

				break;
			default:
				break;
			}
		}
	}

	private class FunctionPeriodClickListener implements ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);

			switch (index) {
			case 0:

				Intent intent = new Intent();
				intent.setClass(DupSettingAlarmClockInfoActivity.this,
						DupSettingAlarmClockPeriodInfoActivity.class);

				Bundle b = new Bundle();
				// These keys and the titles below must match the arrays in createList, in the same
				// order, since the child writes these keys and createList reads them to build the
				// period summary.
				String[] arrKeys = new String[] {
						"Enable_Alarm_Clock_Period_1",
						"Enable_Alarm_Clock_Period_2",
						"Enable_Alarm_Clock_Period_3",
						"Enable_Alarm_Clock_Period_4",
						"Enable_Alarm_Clock_Period_5",
						"Enable_Alarm_Clock_Period_6",
						"Enable_Alarm_Clock_Period_7", };

				b.putString(
						"caption",
						DupSettingAlarmClockInfoActivity.this.getResources()
								.getString(R.string.setting_notify_alarm_period));
				b.putIntArray("titles", new int[] {
						R.string.setting_notify_alarm_period_1,
						R.string.setting_notify_alarm_period_2,
						R.string.setting_notify_alarm_period_3,
						R.string.setting_notify_alarm_period_4,
						R.string.setting_notify_alarm_period_5,
						R.string.setting_notify_alarm_period_6,
						R.string.setting_notify_alarm_period_7, });
				b.putStringArray("keys", arrKeys);
				intent.putExtras(b);
				// This request code routes the return to onActivityResult, which rebuilds the
				// list.
				startActivityForResult(intent, CommonAttributes.RESULT_SETTING_ALARM_PERIOD);
				break;

			default:
				break;
			}
		}
	}
}
