/*
 * Builds a settings screen that reads and writes string values in the app database through the
 * static getRunningData and addRunningData helpers. The stored values are an on/off flag, a minute
 * count, a begin hour, an end hour and seven per-day flags. createList clears and refills three
 * UITableView sections from those stored values. It runs from onCreate, after OK in each wheel
 * dialog, and from onActivityResult once the day-picker activity returns data. The switch saves on
 * each toggle and the wheel dialogs save on OK, while the day flags are edited by another activity
 * that gets their keys and titles in a Bundle.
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
import android.view.Window;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;
import com.wangjie.wheelview.WheelView;

import java.util.Arrays;

import me.imid.view.SwitchButton;

/**
 * initDb must run before createList, because every row's text is read through iBraceletplusHelper.
 */
public class DupSettingAlarmIdleInfoActivity extends Activity {

    /**
     * Holds one row: the on/off switch for the "Enable_Alarm_Idle" key.
     */
    UITableView functionSwitch;
    /**
     * Holds three rows in order: minutes (index 0), begin hour (index 1) and end hour (index 2).
     * FunctionParamClickListener relies on this order.
     */
    UITableView functionParam;
    /**
     * Holds one row (index 0) that shows the selected days and opens the day-picker activity.
     */
    UITableView functionPeriod;

    /**
     * Reassigned to each row's data label while createList builds. When createList finishes, it
     * points at the days row's label.
     */
    private TextView tvData;
    /**
     * Created once in initDb and passed to every static read and write on this screen.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. Moving this line
        // below it makes the call throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_notify_alarm_idle);

        initDb();

        functionSwitch = (UITableView) findViewById(R.id.function_switch);
        functionParam = (UITableView) findViewById(R.id.function_param);
        functionPeriod = (UITableView) findViewById(R.id.function_period);

        // Runs after the three tables are looked up, since createList clears and fills them.
        createList();

        LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout llSync = (LinearLayout) findViewById(R.id.llSync);
        llSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The activity is started without asking for a result, so createList does not
                // rerun when it returns.
                intent.setClass(DupSettingAlarmIdleInfoActivity.this, SetPersonalInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the helper with the app database name and version from CommonAttributes.
     */
    private void initDb() {
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this,
                CommonAttributes.APP_DBNAME, null,
                CommonAttributes.APP_DBVER);
    }

    /**
     * Clears all three tables first, so repeated calls from the dialogs and onActivityResult
     * replace the rows instead of stacking duplicates.
     */
    private void createList() {
        functionSwitch.clear();
        functionParam.clear();
        functionPeriod.clear();

        // arrTitles and arrKeys are parallel by index. Indices 0 to 4 count as working days and 5
        // to 6 do not. FunctionPeriodClickListener repeats the same keys and titles, so the two
        // copies must stay in step.
        int[] arrTitles = { R.string.setting_notify_alarm_period_1,
                R.string.setting_notify_alarm_period_2,
                R.string.setting_notify_alarm_period_3,
                R.string.setting_notify_alarm_period_4,
                R.string.setting_notify_alarm_period_5,
                R.string.setting_notify_alarm_period_6,
                R.string.setting_notify_alarm_period_7 };
        String[] arrKeys = { "Enable_Alarm_Idle_Period_1", "Enable_Alarm_Idle_Period_2",
                "Enable_Alarm_Idle_Period_3", "Enable_Alarm_Idle_Period_4",
                "Enable_Alarm_Idle_Period_5", "Enable_Alarm_Idle_Period_6",
                "Enable_Alarm_Idle_Period_7" };

        // Both flags start true and are only ever cleared. weekInfo collects the title of each
        // enabled day followed by a space; for example, days 0 and 2 on give "title0 title2 ".
        // With every day off, both flags end false and weekInfo stays empty, so the days row shows
        // blank text.
        String weekInfo = "";
        boolean bEveryDay = true;
        boolean bWorkingDay = true;

        // Each day key holds "true" or "false" as text, and a missing key reads as "false". Any
        // disabled day clears bEveryDay. A disabled day at index 0 to 4 or an enabled day at 5 or
        // 6 clears bWorkingDay. Example: days 0 to 4 on and days 5 and 6 off give bEveryDay false
        // and bWorkingDay true.
        for(int i = 0; i < 7; i++){
            if(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, arrKeys[i], String.valueOf(false)))){
                weekInfo += getResources().getString(arrTitles[i]) + " ";
                if(i >= 5){
                    bWorkingDay = false;
                }
            }else{
                bEveryDay = false;
                if(i < 5){
                    bWorkingDay = false;
                }
            }
        }


        //开关
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The switch row's click listener only logs; the switch widget itself saves the value.
        FunctionSwitchClickListener switchListener = new FunctionSwitchClickListener();
        functionSwitch.setClickListener(switchListener);

        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.setting_function_switch_view, null);
        TextView tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
        tvFunction.setText(getString(R.string.setting_notify_idle_state));
        TextView tvFunction1 = (TextView) view.findViewById(R.id.setting_function_sub_title);
        tvFunction1.setText("");
        // The stored flag is text, and a missing key reads as "false", so the switch starts off.
        View checkboxView = view.findViewById(R.id.switch_id);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            SwitchButton switchButton = (SwitchButton) checkboxView;
            switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle", String.valueOf(false))));
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    // Writes on every toggle without calling createList, since only the switch
                    // itself shows this value.
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Idle", String.valueOf(isChecked));
                }
            });
        }
        ViewItem viewItem = new ViewItem(view);
        functionSwitch.addViewItem(viewItem);

        //静坐时长
        FunctionParamClickListener paramListener = new FunctionParamClickListener();
        functionParam.setClickListener(paramListener);

        view = (RelativeLayout) mInflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
        tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
        tvFunction.setText(getString(R.string.setting_notify_idle_time));
        // An empty default marks the key as never set. In that case the label keeps whatever text
        // the layout gives it, and Integer.valueOf is skipped.
        String minutes = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Minutes", "");
        tvData = (TextView) view.findViewById(R.id.tvData);
        if (minutes.length() > 0) {
            // Example: a stored "30" shows as "30" followed by a space and the tips string.
            tvData.setText(String.format("%1$d %2$s", Integer.valueOf(minutes), getResources().getString(R.string.setting_notify_idle_time_tips)));
        }
        viewItem = new ViewItem(view);
        functionParam.addViewItem(viewItem);

        //开始时间
        view = (RelativeLayout) mInflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
        tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
        tvFunction.setText(getString(R.string.setting_notify_idle_begin));
        // %02d pads to two digits, so a stored "8" shows as "08" plus the begin tips string.
        String beginHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Begin_Hour", "");
        tvData = (TextView) view.findViewById(R.id.tvData);
        if (beginHour.length() > 0) {
            tvData.setText(String.format("%1$02d %2$s", Integer.valueOf(beginHour),getResources().getString(R.string.setting_notify_idle_begin_tips)));
        }
        viewItem = new ViewItem(view);
        functionParam.addViewItem(viewItem);

        //结束时间
        view = (RelativeLayout) mInflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
        tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
        tvFunction.setText(getString(R.string.setting_notify_idle_end));
        // Same pattern as the begin hour. The label only appears once the end-hour dialog has
        // saved a value.
        String endHour = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_End_Hour", "");
        tvData = (TextView) view.findViewById(R.id.tvData);
        if (endHour.length() > 0) {
            tvData.setText(String.format("%1$02d %2$s", Integer.valueOf(endHour),getResources().getString(R.string.setting_notify_idle_end_tips)));
        }
        viewItem = new ViewItem(view);
        functionParam.addViewItem(viewItem);

        //星期设置
        FunctionPeriodClickListener periodListener = new FunctionPeriodClickListener();
        functionPeriod.setClickListener(periodListener);

        view = (RelativeLayout) mInflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
        tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
        tvFunction.setText(getString(R.string.setting_notify_idle_period));
        tvData = (TextView) view.findViewById(R.id.tvData);
        // "Every day" is tested before "working days", so all seven days on shows the every-day
        // text even though days 0 to 4 are on. Only an exact Monday-to-Friday-style pattern (0 to
        // 4 on, 5 and 6 off) shows the working-day text.
        if (bEveryDay) {
            tvData.setText(getResources().getString(R.string.setting_notify_alarm_period_every_day));
        } else if (bWorkingDay) {
            tvData.setText(getResources().getString(R.string.setting_notify_alarm_period_working_day));
        } else {
            tvData.setText(weekInfo);
        }
        viewItem = new ViewItem(view);
        functionPeriod.addViewItem(viewItem);


        // Rows are added first, then committed, so each table builds its views from the complete
        // item list.
        functionSwitch.commit();
        functionParam.commit();
        functionPeriod.commit();
    }


    /**
     * Any result without an Intent is ignored. Only the day-picker request code triggers a
     * rebuild, because the flags it changed are shown in the days row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case CommonAttributes.RESULT_SETTING_ALARM_PERIOD:
                createList();
                break;
        }
    }

    /**
     * Only logs the index; the switch row needs no click action.
     */
    private class FunctionSwitchClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting", "item clicked: " + index);
        }
    }

    /**
     * index is the row position inside functionParam: 0 opens the minutes wheel, 1 the begin-hour
     * wheel and 2 the end-hour wheel.
     */
    private class FunctionParamClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting", "item clicked: " + index);
            if(index == 0){
                // The entries are "0" to "119", so a wheel index equals its minute value. That
                // lets the stored number serve directly as the selection, and the selected index
                // be saved as minutes.
                String[] miniutes = new String[120];
                for(int i = 0; i < miniutes.length; i++){
                    miniutes[i] = String.valueOf(i);
                }

                View outerView = ((LayoutInflater) DupSettingAlarmIdleInfoActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setItems(Arrays.asList(miniutes));
                // A missing key falls back to 30, which the wheel selects as index 30.
                int selectMin = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Minutes", String.valueOf(30)));
                wv.setSeletion(selectMin);
                // The listener is empty because the value is only read when OK is pressed.
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new AlertDialog.Builder(DupSettingAlarmIdleInfoActivity.this)
                        .setView(outerView)
                        .setTitle(getResources().getString(R.string.setting_notify_idle_time))
                        .setPositiveButton(DupSettingAlarmIdleInfoActivity.this.getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Cancel button has a null listener, so it just dismisses and
                                // nothing is written.
                                int minute = wv.getSeletedIndex();
                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Minutes", String.valueOf(minute));
                                // Rebuilds the rows so the minutes label shows the value just
                                // saved.
                                createList();
                            }
                        })
                        .setNegativeButton(DupSettingAlarmIdleInfoActivity.this.getResources().getString(R.string.action_cancel), null)
                        .show();
            }else if(index == 1){
                // 25 entries, "00:00" through "24:00", so a wheel index equals the hour. A stored
                // hour can therefore range from 0 to 24.
                String[] hours = new String[25];
                for(int i = 0; i < hours.length; i++){
                    hours[i] = String.format("%1$02d:00", i);
                }

                View outerView = ((LayoutInflater) DupSettingAlarmIdleInfoActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setItems(Arrays.asList(hours));
                // A missing begin hour falls back to 8, which selects "08:00".
                int selectHour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Begin_Hour", String.valueOf(8)));
                wv.setSeletion(selectHour);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new AlertDialog.Builder(DupSettingAlarmIdleInfoActivity.this)
                        .setView(outerView)
                        .setTitle(getResources().getString(R.string.setting_notify_idle_begin))
                        .setPositiveButton(DupSettingAlarmIdleInfoActivity.this.getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The saved value is the wheel index, which is the hour number,
                                // not the "HH:00" text.
                                int hour = wv.getSeletedIndex();
                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_Begin_Hour", String.valueOf(hour));
                                createList();
                            }
                        })
                        .setNegativeButton(DupSettingAlarmIdleInfoActivity.this.getResources().getString(R.string.action_cancel), null)
                        .show();
            }else if(index == 2){
                // Same 25-entry hour list as the begin dialog, so index and hour match here too.
                String[] hours = new String[25];
                for(int i = 0; i < hours.length; i++){
                    hours[i] = String.format("%1$02d:00", i);
                }

                View outerView = ((LayoutInflater) DupSettingAlarmIdleInfoActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setItems(Arrays.asList(hours));
                // A missing end hour falls back to 18, which selects "18:00".
                int selectHour = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_End_Hour", String.valueOf(18)));
                wv.setSeletion(selectHour);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                    }
                });
                new AlertDialog.Builder(DupSettingAlarmIdleInfoActivity.this)
                        .setView(outerView)
                        .setTitle(getResources().getString(R.string.setting_notify_idle_end))
                        .setPositiveButton(DupSettingAlarmIdleInfoActivity.this.getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int hour = wv.getSeletedIndex();
                                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Idle_End_Hour", String.valueOf(hour));
                                // Rebuilds so the end-hour label reflects the saved value.
                                createList();
                            }
                        })
                        .setNegativeButton(DupSettingAlarmIdleInfoActivity.this.getResources().getString(R.string.action_cancel), null)
                        .show();
            }
        }
    }

    /**
     * The days section has one row, so only index 0 does anything.
     */
    private class FunctionPeriodClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            if(index == 0){
                Intent intent = new Intent();
                intent.setClass(DupSettingAlarmIdleInfoActivity.this, DupSettingAlarmClockPeriodInfoActivity.class);
                Bundle b = new Bundle();
                // These keys must match arrKeys in createList, since the picker writes the flags
                // that createList reads back.
                String[] arrKeys = { "Enable_Alarm_Idle_Period_1", "Enable_Alarm_Idle_Period_2",
                        "Enable_Alarm_Idle_Period_3", "Enable_Alarm_Idle_Period_4",
                        "Enable_Alarm_Idle_Period_5", "Enable_Alarm_Idle_Period_6",
                        "Enable_Alarm_Idle_Period_7" };
                b.putString("caption", getResources().getString(R.string.setting_notify_idle_period));
                b.putIntArray("titles", new int[] { R.string.setting_notify_alarm_period_1,
                        R.string.setting_notify_alarm_period_2,
                        R.string.setting_notify_alarm_period_3,
                        R.string.setting_notify_alarm_period_4,
                        R.string.setting_notify_alarm_period_5,
                        R.string.setting_notify_alarm_period_6,
                        R.string.setting_notify_alarm_period_7
                });
                b.putStringArray("keys", arrKeys);
                intent.putExtras(b);
                // Started for a result with RESULT_SETTING_ALARM_PERIOD, so onActivityResult calls
                // createList when the picker returns data.
                DupSettingAlarmIdleInfoActivity.this.startActivityForResult(intent, CommonAttributes.RESULT_SETTING_ALARM_PERIOD);
            }
        }
    }
}
