/*
 * Shows and edits the band's notification settings: a table of seven rows, six with on/off
 * switches whose states are read from and written to IBraceletplusSQLiteHelper running-data keys,
 * plus a status line with the BLE connection state. onCreate opens the helper before init and
 * createList, because both read stored values through it. A receiver registered in init and
 * unregistered in onDestroy updates the status text and reacts to password-set results. Anti-lost
 * changes and new device passwords go to BluetoothLeService as a "cmd" extra via startService, and
 * row clicks, reported by position, open the alarm and idle screens or a password dialog.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.lanratra.ibraceletplus.dup.BluetoothLeService;
import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;

import me.imid.view.SwitchButton;

public class DupSettingNotifyInfoActivity extends Activity {
    /**
     * Rows are queued on this table in createList and appear only after commit() runs in onCreate.
     */
    UITableView functionSetting;
    /**
     * Created in initDb; it must exist before init and createList run, since both read stored
     * values through it.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    /**
     * Null until row 6 is first clicked; it then holds the latest password dialog, so the receiver
     * can dismiss it when a result broadcast arrives.
     */
    public AlertDialog settingDevicePasswordAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_notify_metro);

        // Looked up before createList, which adds every row to this table.
        functionSetting = (UITableView) findViewById(R.id.function_setting);

        // initDb runs first because init reads "cur_ble_state" and createList reads each switch
        // state through the helper; in the other order they would use a null helper.
        initDb();
        init();

        createList();
        // Expected to log 7, one per row added in createList.
        Log.d("MainSettingActivity", "total items: " + functionSetting.getCount());
        // commit builds the queued rows into the table; rows added after this are not covered by
        // this call.
        functionSetting.commit();

        // The back area only finishes this screen; it stores nothing, as each switch saves its own
        // change immediately.
        LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Assigned in init before the receiver is registered, so every broadcast finds it set.
     */
    private TextView tvConnectState;

    private void init() {
        // 状态栏状态
        tvConnectState = (TextView) findViewById(R.id.tvConnectState);
        // The state is stored as text; when nothing is stored, the text of ble_disconnected is
        // used. Integer.valueOf throws NumberFormatException if the stored text is not an integer.
        int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "cur_ble_state",
                String.valueOf(CommonAttributes.ble_disconnected)));
        // Shows the current state right away, because the receiver only reports later changes.
        onNotifyBleState(state);

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_STACK_ERROR");
        intentFilter.addAction("com.lanratra.ibraceletplus.elisung.ACTION_NOTIFY_SET_DEVICE_PASSWORD_RESULT");
        // Registered here and unregistered in onDestroy; the receiver only runs while this
        // activity exists.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Initialized with the instance, before onCreate, so it is already non-null when init
     * registers it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST")) {
                // A broadcast without a "state" extra yields 0, which onNotifyBleState maps like
                // any other code.
                int state = intent.getIntExtra("state", 0);
                onNotifyBleState(state);
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_STACK_ERROR")) {
                // A stack error bypasses the state codes and writes its own text straight to the
                // status line.
                String stateText = getResources().getString(R.string.state_ble_stack_error);
                tvConnectState.setText(stateText);
            } else if (action.equals("com.lanratra.ibraceletplus.elisung.ACTION_NOTIFY_SET_DEVICE_PASSWORD_RESULT")) {
                // As above, a missing extra gives 0; codes not matched in
                // onNotifyDeviceSetPasswordResult are ignored.
                int state = intent.getIntExtra("state", 0);
                onNotifyDeviceSetPasswordResult(state);
            }

        }
    };

    /**
     * Maps a connection state code to its status text. stateText starts as the disconnected text,
     * so any code outside the six listed constants shows as disconnected.
     */
    public void onNotifyBleState(int state) {
        Resources res = this.getResources();
        String stateText = res.getString(R.string.state_disconnected);
        switch (state) {
            case CommonAttributes.ble_disconnected:
                stateText = res.getString(R.string.state_disconnected);
                break;
            case CommonAttributes.ble_connecting:
                stateText = res.getString(R.string.state_connecting);
                break;
            case CommonAttributes.ble_connected:
                stateText = res.getString(R.string.state_connected);
                break;
            case CommonAttributes.ble_connected_completed:
                stateText = res.getString(R.string.state_connected_completed);
                break;
            case CommonAttributes.ble_connected_failed:
                stateText = res.getString(R.string.state_connected_failed);
                break;
            case CommonAttributes.ble_send_data_failed:
                stateText = res.getString(R.string.state_send_data_failed);
            default:
                break;
        }
        // Written once after the switch, so every path, the fallback included, updates the label.
        tvConnectState.setText(stateText);
    }

    /**
     * Handles the three password results the service broadcasts: each shows its own toast and
     * closes the password dialog; any other code does nothing.
     */
    protected void onNotifyDeviceSetPasswordResult(int state) {
        switch (state) {
            case CommonAttributes.device_set_password_failed:
                Toast.makeText(this, getResources().getString(R.string.device_set_password_error), Toast.LENGTH_SHORT).show();
                // The null check covers a result that arrives before the password row has ever
                // been clicked.
                if(null != settingDevicePasswordAlertDialog)
                {
                    settingDevicePasswordAlertDialog.dismiss();
                }
                break;
            case CommonAttributes.device_set_password_success:
                Toast.makeText(this, getResources().getString(R.string.device_set_password_success), Toast.LENGTH_SHORT).show();
                if(null != settingDevicePasswordAlertDialog)
                {
                    settingDevicePasswordAlertDialog.dismiss();
                }
                break;
            case CommonAttributes.device_set_password_need_device:
                Toast.makeText(this, getResources().getString(R.string.app_need_connect_band_for_set_device_pasword_tips), Toast.LENGTH_SHORT).show();
                if(null != settingDevicePasswordAlertDialog)
                {
                    settingDevicePasswordAlertDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void initDb() {
        // The name and version come from CommonAttributes, so this screen opens the same database
        // as the rest of the app.
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
    }

    /**
     * Rows are added in a fixed order, and UITableView reports clicks by position: 0 anti-lost, 1
     * new call, 2 SMS, 3 low battery, 4 alarm notify, 5 sit long, 6 device password. Reordering or inserting a row
     * here shifts the indexes that FunctionSettingClickListener.onClick switches on.
     */
    private void createList() {
        // One inflater serves every row below; rows are inflated without a parent and then wrapped
        // in a ViewItem for the table.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A single listener gets clicks for all rows and tells them apart only by index.
        FunctionSettingClickListener userListener = new FunctionSettingClickListener();

        // Reused for each row's switch lookup; if a layout has no switch_id view, that row is
        // added without a switch.
        View checkboxView;

        // 防丢器
        functionSetting.setClickListener(userListener);
        RelativeLayout antiLostView = (RelativeLayout) mInflater.inflate(
                R.layout.setting_function_switch_view, null);
        TextView antiLostTitle = (TextView) antiLostView.findViewById(R.id.setting_function_title);
        antiLostTitle.setText(getString(R.string.setting_notify_base_function_anti_lost));
        TextView antiLostSubTitle = (TextView) antiLostView.findViewById(R.id.setting_function_sub_title);
        antiLostSubTitle.setText(getString(R.string.setting_notify_base_function_anti_lost_desc));

        checkboxView = antiLostView.findViewById(R.id.switch_id);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            final SwitchButton switchButton = (SwitchButton) checkboxView;
            // setChecked runs before the listener is attached, so loading the stored value neither
            // opens the dialog nor writes back. Boolean.valueOf gives true only for "true" (any
            // case), and the default "false" starts anti-lost off.
            switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Anti_Lost", String.valueOf(false))));
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // 打开防丢器开关时，提示信息
                    if (isChecked) {
                        // Turning anti-lost on asks for confirmation first; only the positive
                        // button saves the value and tells the service.
                        LayoutInflater inflater = (LayoutInflater) DupSettingNotifyInfoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.notice_info_view,null);
                        TextView tvContent = (TextView) layout.findViewById(R.id.tvContent);
                        tvContent.setText(R.string.app_enable_anti_lost_tips);

                        new AlertDialog.Builder(DupSettingNotifyInfoActivity.this).setTitle(DupSettingNotifyInfoActivity.this.getResources().getString(R.string.action_notice_warning))
                                .setIcon(android.R.drawable.ic_dialog_info).setView(layout)
                                .setPositiveButton(DupSettingNotifyInfoActivity.this.getResources().getString(R.string.app_enable_anti_lost_ok), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On this path isChecked is always true, so "true" is
                                        // stored.
                                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Anti_Lost", String.valueOf(isChecked));

                                        // Tells the service to switch its RSSI mode; "enable"
                                        // carries the new switch state, true on this path.
                                        Intent gattServiceIntent = new Intent(DupSettingNotifyInfoActivity.this, BluetoothLeService.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("cmd", "startRssiMode");
                                        bundle.putBoolean("enable", isChecked);
                                        gattServiceIntent.putExtras(bundle);
                                        gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startService(gattServiceIntent);
                                    }
                                }).setNegativeButton(DupSettingNotifyInfoActivity.this.getResources().getString(R.string.app_enable_anti_lost_cancel), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining unchecks the switch so it does not show on while the
                                // stored value is still off.
                                switchButton.setChecked(false);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The back key or a tap outside cancels the same way.
                                switchButton.setChecked(false);
                            }
                        }).show();
                    } else {
                        // Turning anti-lost off needs no confirmation: the value is saved and the
                        // service is told at once.
                        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Anti_Lost", String.valueOf(isChecked));

                        Intent gattServiceIntent = new Intent(DupSettingNotifyInfoActivity.this, BluetoothLeService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cmd", "startRssiMode");
                        // Sends enable=false here, the counterpart of the confirmed enable above.
                        bundle.putBoolean("enable", isChecked);
                        gattServiceIntent.putExtras(bundle);
                        gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(gattServiceIntent);
                    }

                }
            });
        }
        ViewItem antiLostItem = new ViewItem(antiLostView);
        functionSetting.addViewItem(antiLostItem);

        // 来电提醒
        RelativeLayout newCallView = (RelativeLayout) mInflater.inflate(
                R.layout.setting_function_switch_view, null);
        TextView newCallTitle = (TextView) newCallView.findViewById(R.id.setting_function_title);
        newCallTitle.setText(getString(R.string.setting_notify_base_function_new_call));
        TextView newCallSubTitle = (TextView) newCallView.findViewById(R.id.setting_function_sub_title);
        newCallSubTitle.setText(getString(R.string.setting_notify_base_function_new_call_desc));

        checkboxView = newCallView.findViewById(R.id.switch_id);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            final SwitchButton switchButton = (SwitchButton) checkboxView;
            // Unlike anti-lost, this row defaults to true, so it shows on when nothing has been
            // stored yet.
            switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Call", String.valueOf(true))));//from db
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is persisted immediately as "true" or "false"; this screen sends
                    // nothing to the service for it.
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Call", String.valueOf(isChecked));

                }
            });
        }
        ViewItem newCallItem = new ViewItem(newCallView);
        functionSetting.addViewItem(newCallItem);

        // 短信提醒
        RelativeLayout newSmsView = (RelativeLayout) mInflater.inflate(R.layout.setting_function_switch_view,null);
        TextView newSmsTitle = (TextView) newSmsView.findViewById(R.id.setting_function_title);
        newSmsTitle.setText(getString(R.string.setting_notify_base_function_new_sms));
        TextView newSmsSubTitle = (TextView) newSmsView.findViewById(R.id.setting_function_sub_title);
        newSmsSubTitle.setText(getString(R.string.setting_notify_base_function_new_sms_desc));

        checkboxView = newSmsView.findViewById(R.id.switch_id);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            final SwitchButton switchButton = (SwitchButton) checkboxView;
            // Defaults to on when unset; each change is stored right away under "Enable_New_Sms".
            switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_New_Sms", String.valueOf(true))));
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_New_Sms", String.valueOf(isChecked));
                }
            });
        }
        ViewItem newSmsItem = new ViewItem(newSmsView);
        functionSetting.addViewItem(newSmsItem);




        // 低电量
        RelativeLayout lowBatteryView = (RelativeLayout) mInflater.inflate(
                R.layout.setting_function_switch_view, null);
        TextView lowBatteryTitle = (TextView) lowBatteryView.findViewById(R.id.setting_function_title);
        lowBatteryTitle.setText(getString(R.string.setting_notify_alarm_low_battery));
        TextView lowBatterySubTitle = (TextView) lowBatteryView.findViewById(R.id.setting_function_sub_title);
        // Left empty since this row has no description text.
        lowBatterySubTitle.setText("");

        checkboxView = lowBatteryView.findViewById(R.id.switch_id);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            final SwitchButton switchButton = (SwitchButton) checkboxView;
            // Same pattern: unset means on, and each toggle overwrites the stored value.
            switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Low_Battery", String.valueOf(true))));//from db
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Low_Battery", String.valueOf(isChecked));

                }
            });
        }
        ViewItem lowBatteryItem = new ViewItem(lowBatteryView);
        functionSetting.addViewItem(lowBatteryItem);

        // 闹钟提醒
        RelativeLayout alarmNotifyView = (RelativeLayout) mInflater.inflate(
                R.layout.setting_function_popup_view, null);
        TextView alarmNotifyTitle = (TextView) alarmNotifyView.findViewById(R.id.setting_function_title);
        alarmNotifyTitle.setText(getString(R.string.setting_notify_alarm_notify));
        TextView alarmNotifySubTitle = (TextView) alarmNotifyView.findViewById(R.id.setting_function_sub_title);
        alarmNotifySubTitle.setText("");

        // tvData is reassigned for the sit-long row below, so after createList it refers to that
        // row's view; both are cleared here.
        tvData = (TextView) alarmNotifyView.findViewById(R.id.tvData);
        tvData.setText("");

        checkboxView = alarmNotifyView.findViewById(R.id.switch_id);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            final SwitchButton switchButton = (SwitchButton) checkboxView;
            // This switch only stores the on/off flag; alarm details are edited on the screen
            // opened by row 4.
            switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Notify", String.valueOf(true))));//from db
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Notify", String.valueOf(isChecked));
                }
            });
        }
        ViewItem alarmNotifyItem = new ViewItem(alarmNotifyView);
        functionSetting.addViewItem(alarmNotifyItem);


        // 长时间不动提醒
        RelativeLayout sitLongView = (RelativeLayout) mInflater.inflate(R.layout.setting_function_popup_view, null);
        TextView sitLongTitle = (TextView) sitLongView.findViewById(R.id.setting_function_title);
        sitLongTitle.setText(getString(R.string.setting_notify_alarm_sit_long));
        TextView sitLongSubTitle = (TextView) sitLongView.findViewById(R.id.setting_function_sub_title);
        sitLongSubTitle.setText("");
        // Overwrites tvData, which now points at this row's view.
        tvData = (TextView) sitLongView.findViewById(R.id.tvData);
        tvData.setText("");

        checkboxView = sitLongView.findViewById(R.id.switch_id);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            final SwitchButton switchButton = (SwitchButton) checkboxView;
            // Unset means on; the idle reminder's details are edited on the screen opened by row
            // 5.
            switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Enable_Alarm_Sit_Long", String.valueOf(true))));//from db
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Enable_Alarm_Sit_Long", String.valueOf(isChecked));
                }
            });
        }
        ViewItem sitLongItem = new ViewItem(sitLongView);
        functionSetting.addViewItem(sitLongItem);

        // 设备密码
        RelativeLayout passwordView = (RelativeLayout) mInflater.inflate(R.layout.setting_function_popup_view_nonsubtitle, null);
        TextView passwordTitle = (TextView) passwordView.findViewById(R.id.setting_function_title);
        passwordTitle.setText(getString(R.string.setting_device_password));
        functionSetting.addViewItem(new ViewItem(passwordView));
    }

    private TextView tvData;

    /**
     * Dispatches row clicks by position; the mapping relies on the order rows are added in
     * createList.
     */
    private class FunctionSettingClickListener implements
            UITableView.ClickListener {

        @Override
        public void onClick(int index) {
            Log.d("FunctionSetting", "item clicked: " + index);
            // Indexes 0 to 3 are switch-only rows, so clicking them does nothing; their switches
            // handle changes.
            switch (index) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                {
                    Intent intent = new Intent();
                    intent.setClass(DupSettingNotifyInfoActivity.this, DupSettingAlarmClockInfoActivity.class);
                    // Both sub-screens use request code 1, and onActivityResult does not read
                    // their results.
                    startActivityForResult(intent, 1);
                }
                break;
                case 5: {
                    Intent intent = new Intent();
                    intent.setClass(DupSettingNotifyInfoActivity.this, DupSettingAlarmIdleInfoActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
                case 6: {
                    // Final so the OK handler below can read the EditText from this layout after
                    // the dialog is shown.
                    final View layout = getLayoutInflater().inflate(R.layout.dialog_device_password, null);
                    // The new dialog replaces the stored reference, so a later result broadcast
                    // dismisses the most recent one.
                    settingDevicePasswordAlertDialog = new AlertDialog.Builder(DupSettingNotifyInfoActivity.this)
                            .setTitle(getResources().getString(R.string.device_setting_password_title)).setView(layout)
                            .setPositiveButton(getResources().getString(R.string.action_ok), new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditText etPasword = (EditText) layout.findViewById(R.id.etPasword);
                                    String devicePassword = etPasword.getText().toString();
                                    Log.i("BLE service", "setting new device password");
                                    // Only the length is checked here: "123" shows the format
                                    // error toast, while "1234" is sent on. AlertDialog buttons
                                    // close the dialog on click, so the toast appears after it
                                    // closes.
                                    if (devicePassword.length() != 4) {
                                        Log.i("BLE service", DupSettingNotifyInfoActivity.this.getResources().getString(R.string.device_password_format_error));
                                        Toast.makeText(DupSettingNotifyInfoActivity.this, DupSettingNotifyInfoActivity.this.getResources().getString(R.string.device_password_format_error), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The password goes to the service as cmd
                                        // "setDevicePassword"; the outcome comes back as the
                                        // password-result broadcast handled in
                                        // onNotifyDeviceSetPasswordResult.
                                        Intent gattServiceIntent = new Intent(DupSettingNotifyInfoActivity.this, BluetoothLeService.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("cmd", "setDevicePassword");
                                        bundle.putString("password", devicePassword);
                                        gattServiceIntent.putExtras(bundle);
                                        gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startService(gattServiceIntent);
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.action_cancel), null).show();
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to super; neither sub-screen's result changes anything here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in init and runs before super.onDestroy, so no broadcast
        // reaches this screen after it is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
