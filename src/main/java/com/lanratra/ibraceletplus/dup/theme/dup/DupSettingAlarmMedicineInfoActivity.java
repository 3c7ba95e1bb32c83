/*
 * Builds a settings screen for a medicine reminder from string values stored under fixed keys
 * through IBraceletplusSQLiteHelper, and writes the user's changes back under the same keys.
 * onCreate opens the helper and then calls createList, which fills three UITableView sections: a
 * switch row showing the stored reminder time, a row for the smart-alarm minutes, and a row
 * summarising which of seven period keys are on. The click listeners open a time picker, a minute
 * wheel or a separate period screen. Each confirmed edit stores new strings and calls createList
 * again, so the rows are always rebuilt from storage rather than patched in place. The period
 * screen reports back through onActivityResult, which also rebuilds the rows.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;
import com.wangjie.wheelview.WheelView;

import java.util.Arrays;

import me.imid.view.SwitchButton;

public class DupSettingAlarmMedicineInfoActivity extends Activity {

    /**
     * Created once in initDb. Every read and write in this class goes through it, so it must be
     * set before createList or any listener runs.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper;

    /**
     * Holds the reminder-time row with its on/off switch; its click listener opens a time picker
     * for index 0.
     */
    UITableView functionSwitch;
    /**
     * Holds two rows in a fixed order: index 0 is the smart-alarm minutes and index 1 the period
     * summary, matching the indexes FunctionParamClickListener checks.
     */
    UITableView functionParam;
    /**
     * createList clears and commits this table but adds no rows to it; it only gets a listener
     * that logs clicks.
     */
    UITableView functionPeriod;
    /**
     * Points at whichever row's data text view createList looked up last; createList reassigns it
     * for each row just before writing that row's text.
     */
    private TextView tvData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_setting_notify_alarm_medicine);

        functionSwitch = (UITableView) findViewById(R.id.function_switch);
        functionParam = (UITableView) findViewById(R.id.function_param);
        functionPeriod = (UITableView) findViewById(R.id.function_period);

        // initDb has to run first because createList reads every value through the helper it
        // creates.
        initDb();
        createList();
        LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens SetPersonalInfoActivity with startActivity, so no result comes back to
        // onActivityResult from this screen.
        LinearLayout llSync = (LinearLayout) findViewById(R.id.llSync);
        llSync.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DupSettingAlarmMedicineInfoActivity.this, SetPersonalInfoActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Uses the database name and version from CommonAttributes, so this screen shares its stored
     * keys with any other code that opens the helper with the same values.
     */
    private void initDb() {
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
    }

    /**
     * Rebuilds every row from storage. Clearing the three tables first keeps repeated calls, after
     * each dialog or on return from the period screen, from stacking duplicate rows; commit at the
     * end applies the rows that were added.
     */
    private void createList() {

        functionSwitch.clear();
        functionParam.clear();
        functionPeriod.clear();

        // arrTitles and arrKeys are parallel arrays: index i pairs a period title with the boolean
        // key for that period, so both must keep the same order and length of seven.
        int arrTitles[] = new int[] { R.string.setting_notify_alarm_period_1, R.string.setting_notify_alarm_period_2,
                R.string.setting_notify_alarm_period_3, R.string.setting_notify_alarm_period_4,
                R.string.setting_notify_alarm_period_5, R.string.setting_notify_alarm_period_6,
                R.string.setting_notify_alarm_period_7, };

        String arrKeys[] = new String[] { "Enable_Alarm_Medicine_Period_1",
                "Enable_Alarm_Medicine_Period_2",
                "Enable_Alarm_Medicine_Period_3",
                "Enable_Alarm_Medicine_Period_4",
                "Enable_Alarm_Medicine_Period_5",
                "Enable_Alarm_Medicine_Period_6",
                "Enable_Alarm_Medicine_Period_7", };

        // Worked example: keys 1–5 "true" and 6–7 "false" give bEveryDay false and bWorkingDay
        // true. Only keys 1 and 6 on gives weekInfo "title1 title6 " with a trailing space, and
        // both flags false.
        String weekInfo = "";
        boolean bWorkingDay = true;
        boolean bEveryDay = true;
        for (int i = 0; i < 7; i++) {
            // A key that was never stored falls back to "false". Boolean.valueOf yields true only
            // for "true" (ignoring case), so any other stored text counts as off.
            if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, arrKeys[i],
                    String.valueOf(false)))) {
                weekInfo += getResources().getString(arrTitles[i]) + " ";
                // An enabled weekend day rules out the working-day label.
                if (i >= 5)
                    bWorkingDay = false;
            }
            else {
                bEveryDay = false;
                // Only the first five keys count as working days. The row shows "working day" when
                // those five are on and the last two are off.
                if (i < 5)
                    bWorkingDay = false;
            }
        }

        // Each row is inflated from a layout with no parent and wrapped in a ViewItem before it is
        // added to its table.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FunctionSwitchClickListener switchListener = new FunctionSwitchClickListener();
        functionSwitch.setClickListener(switchListener);
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.setting_function_switch_view_ex, null);
        TextView tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
        tvFunction.setText(getString(R.string.setting_notify_alarm_state));
        TextView tvFunction1 = (TextView) view.findViewById(R.id.setting_function_sub_title);
        // The empty defaults leave the subtitle blank when no time has been saved yet, because
        // Integer.valueOf would throw on an empty string.
        String hour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                "Enable_Alarm_Medicine_1_Hour_1", "");
        String minute = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                "Enable_Alarm_Medicine_1_Minute_1", "");

        tvData = (TextView) view.findViewById(R.id.tvData);

        // The subtitle is only set when both the hour and the minute are stored; either one
        // missing leaves the layout's own text.
        if (hour.length() > 0 && minute.length() > 0) {
            int lastHour = Integer.valueOf(hour);
            int lastMinute = Integer.valueOf(minute);

            // The stored hour is 0–23. For example 7 and 5 show as AM 07:05, and 0 and 5 as AM 12:05.
            if (lastHour < 12)
                tvFunction1
                        .setText(String.format("%1$s %2$02d:%3$02d", getResources().getString(
                                R.string.time_duration_am), lastHour == 0 ? 12 : lastHour, lastMinute));
            else {
                // For example 13 and 5 show as PM 01:05, and 12 and 5 as PM 12:05.
                if (lastHour > 12)
                    lastHour -= 12;
                tvFunction1
                        .setText(String.format("%1$s %2$02d:%3$02d", getResources().getString(
                                R.string.time_duration_pm), lastHour, lastMinute));
            }
        }

        // The switch state comes from Enable_Alarm_Medicine_1, which defaults to false. A toggle
        // writes the new value straight back without rebuilding the list.
        View checkboxView = view.findViewById(R.id.switch_id);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            SwitchButton switchButton = (SwitchButton) checkboxView;
            switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                    "Enable_Alarm_Medicine_1", String.valueOf(false))));
            // The listener is attached after setChecked, so restoring the stored state here does
            // not write the same value back.
            switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                            "Enable_Alarm_Medicine_1", String.valueOf(isChecked));

                }
            });
        }

        // The row only appears once functionSwitch.commit runs at the end of this method.
        ViewItem viewItem = new ViewItem(view);
        functionSwitch.addViewItem(viewItem);

        FunctionParamClickListener paramListener = new FunctionParamClickListener();
        functionParam.setClickListener(paramListener);
        RelativeLayout view1 = (RelativeLayout) mInflater
                .inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
        TextView tvFunction2 = (TextView) view1.findViewById(R.id.setting_function_title);
        tvFunction2.setText(getString(R.string.setting_notify_alarm_smart_alarm));
        // When no minute count is stored, the data text of this row is left empty.
        String minutes = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                "Enable_Alarm_Medicine_Smart_Alarm_1", "");

        tvData = (TextView) view1.findViewById(R.id.tvData);

        if (minutes.length() > 0) {
            // For example, a stored "5" shows as "5" followed by a space and the tips string.
            tvData.setText(String.format("%1$d %2$s", Integer.valueOf(minutes), getResources().getString(
                    R.string.setting_notify_alarm_smart_alarm_tips)));
        }
        ViewItem viewItem1 = new ViewItem(view1);
        functionParam.addViewItem(viewItem1);

        RelativeLayout view2 = (RelativeLayout) mInflater
                .inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
        TextView tvFunction3 = (TextView) view2.findViewById(R.id.setting_function_title);
        tvFunction3.setText(getString(R.string.setting_notify_alarm_period));
        tvData = (TextView) view2.findViewById(R.id.tvData);

        // If no period key is on, both flags are false and weekInfo is empty, so the row shows
        // empty text. All seven on always yields the every-day label, since enabling keys 6–7
        // already clears bWorkingDay.
        if (bEveryDay)
            tvData.setText(getResources().getString(R.string.setting_notify_alarm_period_every_day));
        else if (bWorkingDay)
            tvData.setText(getResources().getString(R.string.setting_notify_alarm_period_working_day));
        else
            tvData.setText(weekInfo);

        ViewItem viewItem2 = new ViewItem(view2);
        functionParam.addViewItem(viewItem2);

        // Clicks on this table are only logged.
        FunctionPeriodClickListener periodListener = new FunctionPeriodClickListener();
        functionPeriod.setClickListener(periodListener);

        functionSwitch.commit();
        functionParam.commit();
        functionPeriod.commit();
    }

    /**
     * The rows are rebuilt only for the period request, and only when the returned Intent is not
     * null. Any result without data returns early and leaves the rows as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        switch (requestCode) {
            case CommonAttributes.RESULT_SETTING_ALARM_PERIOD:
                createList();
                break;

            default:
                break;
        }

    }

    private class FunctionConfirmClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting", "item clicked: " + index);
        }
    }

    /**
     * Logs the clicked index and does nothing else.
     */
    private class FunctionPeriodClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting", "item clicked: " + index);
        }
    }

    /**
     * Index 0 opens the minute wheel and index 1 opens the period screen. The indexes follow the
     * order in which createList adds rows to functionParam.
     */
    private class FunctionParamClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting", "item clicked: " + index);

            if (index == 0) {
                // Builds 60 entries, "0" to "59", so a wheel position equals the minute value it
                // shows. This is why the selected index can be stored directly as the minute
                // count.
                String[] miniutes = new String[60];
                for (int i = 0; i < 60; i++) {
                    miniutes[i] = String.valueOf(i);
                }
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View outerView = inflater.inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setItems(Arrays.asList(miniutes));
                // Falls back to 5 when nothing is stored. A stored value such as "12" selects the
                // item "12", because position and value match.
                int selectMin = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                        "Enable_Alarm_Medicine_Smart_Alarm_1", String.valueOf(5)));
                wv.setSeletion(selectMin);
                // The listener is empty because the value is read only when OK is pressed.
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });

                // Cancel has no listener, so dismissing the dialog stores nothing and leaves the
                // rows unchanged.
                new AlertDialog.Builder(DupSettingAlarmMedicineInfoActivity.this).setView(outerView)
                        .setTitle(getResources().getString(R.string.setting_notify_alarm_smart_alarm))
                        .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                int minute = wv.getSeletedIndex();

                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                                        "Enable_Alarm_Medicine_Smart_Alarm_1",
                                        String.valueOf(minute));
                                // Rebuilding the list makes the new minute count show in row 0's
                                // data text.
                                createList();
                            }

                        }).setNegativeButton(getResources().getString(R.string.action_cancel), null).show();

            }
            else if (index == 1) {
                // Passes the caption, titles and keys so the other screen edits the same seven
                // keys that createList reads. The titles and keys arrays must stay in the same
                // order so each title labels its own key.
                Intent intent = new Intent();
                intent.setClass(DupSettingAlarmMedicineInfoActivity.this, DupSettingAlarmClockPeriodInfoActivity.class);
                Bundle b = new Bundle();
                String arrKeys[] = new String[] { "Enable_Alarm_Medicine_Period_1",
                        "Enable_Alarm_Medicine_Period_2",
                        "Enable_Alarm_Medicine_Period_3",
                        "Enable_Alarm_Medicine_Period_4",
                        "Enable_Alarm_Medicine_Period_5",
                        "Enable_Alarm_Medicine_Period_6",
                        "Enable_Alarm_Medicine_Period_7", };

                b.putString("caption", getResources().getString(R.string.setting_notify_alarm_period));
                b.putIntArray("titles", new int[] { R.string.setting_notify_alarm_period_1,
                        R.string.setting_notify_alarm_period_2, R.string.setting_notify_alarm_period_3,
                        R.string.setting_notify_alarm_period_4, R.string.setting_notify_alarm_period_5,
                        R.string.setting_notify_alarm_period_6, R.string.setting_notify_alarm_period_7 });
                b.putStringArray("keys", arrKeys);
                intent.putExtras(b);
                // This request code is the one onActivityResult checks before rebuilding the list.
                startActivityForResult(intent, CommonAttributes.RESULT_SETTING_ALARM_PERIOD);
            }
        }
    }

    /**
     * Index 0, 1 and 2 each edit their own hour and minute key pair, numbered 1, 2 and 3.
     * createList only reads the pair for index 0.
     */
    private class FunctionSwitchClickListener implements UITableView.ClickListener {
        /**
         * Each click reassigns this field, and the OK handler reads the field rather than a local
         * variable, so it always uses the picker from the most recent click.
         */
        private TimePicker timePicker;

        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting", "item clicked: " + index);

            if (index == 0) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View outerView = inflater.inflate(R.layout.wheel_time_view, null);
                timePicker = (TimePicker) outerView.findViewById(R.id.timePicker);
                // Falls back to 08:00 when no time has been stored yet.
                int hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                        "Enable_Alarm_Medicine_1_Hour_1", String.valueOf(8)));
                int minute = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                        "Enable_Alarm_Medicine_1_Minute_1", String.valueOf(0)));

                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    }
                });
                // The picker is shown to the user in 12-hour form.
                timePicker.setIs24HourView(false);

                new AlertDialog.Builder(DupSettingAlarmMedicineInfoActivity.this).setView(outerView)
                        .setTitle(getResources().getString(R.string.setting_notify_alarm_time))
                        .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The picker is switched to 24-hour mode around the hour read and
                                // then back. createList expects a stored hour of 0–23, so 1 PM
                                // should be saved as 13 and shown again as PM 01:05 for minute 5.
                                timePicker.setIs24HourView(true);
                                int hour = timePicker.getCurrentHour();
                                timePicker.setIs24HourView(false);
                                int minute = timePicker.getCurrentMinute();

                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                                        "Enable_Alarm_Medicine_1_Hour_1", String.valueOf(hour));
                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                                        "Enable_Alarm_Medicine_1_Minute_1", String.valueOf(minute));

                                // The rebuild updates the AM/PM subtitle from the values just
                                // stored.
                                createList();

                            }

                        }).setNegativeButton(getResources().getString(R.string.action_cancel), null).show();

            }
            else if (index == 1) {
                // Same flow as index 0, but it reads and writes the Enable_Alarm_Medicine_2 hour
                // and minute keys.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View outerView = inflater.inflate(R.layout.wheel_time_view, null);
                timePicker = (TimePicker) outerView.findViewById(R.id.timePicker);
                int hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                        "Enable_Alarm_Medicine_2_Hour_1", String.valueOf(8)));
                int minute = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                        "Enable_Alarm_Medicine_2_Minute_1", String.valueOf(0)));

                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    }
                });
                timePicker.setIs24HourView(false);

                new AlertDialog.Builder(DupSettingAlarmMedicineInfoActivity.this).setView(outerView)
                        .setTitle(getResources().getString(R.string.setting_notify_alarm_time))
                        .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Same 24-hour read as index 0, so the hour stored under the
                                // second pair also falls in 0–23.
                                timePicker.setIs24HourView(true);
                                int hour = timePicker.getCurrentHour();
                                timePicker.setIs24HourView(false);
                                int minute = timePicker.getCurrentMinute();

                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                                        "Enable_Alarm_Medicine_2_Hour_1", String.valueOf(hour));
                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                                        "Enable_Alarm_Medicine_2_Minute_1", String.valueOf(minute));

                                // The list is rebuilt here as well, though no row in createList
                                // reads this pair.
                                createList();

                            }

                        }).setNegativeButton(getResources().getString(R.string.action_cancel), null).show();
            }
            else if (index == 2) {
                // Same flow as index 0, but it reads and writes the Enable_Alarm_Medicine_3 hour
                // and minute keys, with the same 08:00 default.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View outerView = inflater.inflate(R.layout.wheel_time_view, null);
                timePicker = (TimePicker) outerView.findViewById(R.id.timePicker);
                int hour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                        "Enable_Alarm_Medicine_3_Hour_1", String.valueOf(8)));
                int minute = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                        "Enable_Alarm_Medicine_3_Minute_1", String.valueOf(0)));

                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    }
                });
                timePicker.setIs24HourView(false);

                new AlertDialog.Builder(DupSettingAlarmMedicineInfoActivity.this).setView(outerView)
                        .setTitle(getResources().getString(R.string.setting_notify_alarm_time))
                        .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                timePicker.setIs24HourView(true);
                                int hour = timePicker.getCurrentHour();
                                timePicker.setIs24HourView(false);
                                int minute = timePicker.getCurrentMinute();

                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                                        "Enable_Alarm_Medicine_3_Hour_1", String.valueOf(hour));
                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                                        "Enable_Alarm_Medicine_3_Minute_1", String.valueOf(minute));

                                // The rebuild keeps the rows in step with storage after each
                                // confirmed edit, whichever index was edited.
                                createList();

                            }

                        }).setNegativeButton(getResources().getString(R.string.action_cancel), null).show();
            }
        }
    }
}
