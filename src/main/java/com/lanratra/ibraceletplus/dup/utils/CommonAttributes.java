/*
 * Gathers the app's shared values into one class of static fields: timing periods in milliseconds,
 * Bluetooth state and mode codes, broadcast action strings, preference keys with string defaults,
 * notification bit flags, request codes, sleep, chart and weather codes, and unit conversion
 * factors. The class has no logic, and other code reads the fields by name. Most fields are static
 * final compile-time constants, which javac copies into every class that reads them, so changing
 * one needs those readers recompiled. The few non-final fields act as process-wide settings that
 * any code can reassign at runtime.
 */
package com.lanratra.ibraceletplus.dup.utils;

public class CommonAttributes {
    // common
    public static final int alarmSearchingPeriod = 3000;
    public static final int alarmSearchingPeriodInteval = 2000;
    public static final int alarmDelayPeriod = 5000;
    public static final String OS = "Android";
    public static final String VID = "YOUR_VID";            // 唯一设备编号(VID码)
    public static final String VERIFY_CODE = "YOUR_VERIFY_CODE";        // 校验码：唯一设备编号(VID码)+请求协议编号+用户密码+校验码进行MD5编码转换成16进制字符串。

    public static final String BUILD_NO = "150126.1";
    /**
     * Not final, so it is shared mutable state: a change made anywhere is seen by every later
     * reader in the process.
     */
    public static int app_count = 6;
    /**
     * Positional placeholders take arguments by index, so String.format(PHONENAME_FMT, "A", "B")
     * yields "A B", with one space between the two values.
     */
    public static final String PHONENAME_FMT = "%1$s %2$s";


    public static final String P_LOCAL_CITI_NAME = "Local_City_Name";

    //upgrade
    public static final String APP_DBNAME = "dup_bong.db";
    public static final int APP_DBVER = 4;

    //系统状态值
    public static final int ble_disconnected = 0;
    public static final int ble_connecting = 1;
    public static final int ble_connected = 2;
    public static final int ble_connected_completed = 3;
    public static final int ble_connected_failed = 4;
    public static final int ble_send_data_failed = 5;
    /**
     * The qualified forward reference still reads 1, not 0. ble_protocol_type_no_response is a
     * constant variable, so Java substitutes its value at compile time and does not use its
     * not-yet-run initializer. The same holds for the two fields below that start as premier and
     * forever.
     */
    public static int ble_protocol_type = CommonAttributes.ble_protocol_type_no_response;
    public static final int ble_protocol_type_no_response = 1;
    public static final int ble_protocol_type_has_response = 2;
    /**
     * Starts as ble_connect_type_premier (1). It is non-final, so code can switch it to
     * ble_connect_type_xd (2) at runtime.
     */
    public static int ble_device_type = CommonAttributes.ble_connect_type_premier;
    public static final int ble_connect_type_premier = 1;
    public static final int ble_connect_type_xd = 2;
    /**
     * Starts as ble_connect_mode_forever (1). It is mutable like the other non-final fields in
     * this group.
     */
    public static int ble_connect_mode = CommonAttributes.ble_connect_mode_forever;
    public static final int ble_connect_mode_forever = 1;
    public static final int ble_connect_mode_once = 2;
    /**
     * Runtime switch that starts off. Code can flip it because it is not final.
     */
    public static boolean enable_rssi_alarm = false;
    /**
     * Both thresholds are negative RSSI values, and -80 is the stronger signal. A reading of -82
     * lies between them, at or below the in-range value but above the out-of-range one.
     */
    public static final int intOfDistanceRssi = -80;
    public static final int outOfDistanceRssi = -85;

    /**
     * Non-final, so its current value, 20 at startup, can be changed at runtime and every later
     * reader sees the change.
     */
    public static int ble_maxCmdLen = 20;


    // Broadcast Action
    public static final String ACTION_HISTORY_GOAL_BACK = "com.lanratra.ibraceletplus.wodong.HISTORY_GOAL_BACK";
    public static final String ACTION_NOTIFY_BATTERY_DATA = "com.lanratra.ibraceletplus.dup.BATTERYDATA_BROADCAST";
    public static final String ACTION_NOTIFY_DEVICE_PASSWORD_MATCH_RESULT = "com.lanratra.ibraceletplus.elisung.ACTION_NOTIFY_DEVICE_PASSWORD_MATCH_RESULT";
    public static final String ACTION_NOTIFY_UPDATED_BINDED_DEVICE = "com.lanratra.smartband.ACTION_NOTIFY_UPDATED_BINDED_DEVICE";
    public static final String ACTION_NOTIFY_SET_DEVICE_PASSWORD_RESULT = "com.lanratra.ibraceletplus.elisung.ACTION_NOTIFY_SET_DEVICE_PASSWORD_RESULT";
    public static final String ACTION_NOTIFY_BLE_STATE_CHANGED = "com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST";
    public static final String ACTION_NOTIFY_RUNNING_DATA = "com.lanratra.ibraceletplus.dup.RUNNINGDATA_BROADCAST";
    public static final String ACTION_NOTIFY_RSSI_DATA = "com.lanratra.ibraceletplus.dup.RSSIDATA_BROADCAST";
    public static final String ACTION_NOTIFY_SCAN_DEVICE_DATA = "com.lanratra.ibraceletplus.dup.SCANDEVICEDATA_BROADCAST";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATETIME = "com.lanratra.ibraceletplus.dup.ACTION_NOTIFY_BLE_SYNC_DATETIME";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH = "com.lanratra.ibraceletplus.dup.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH";
    public static final String ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR = "com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR";
    public static final String ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE = "com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE";
    public static final String ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT = "com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT";

    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR = "com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR";
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_ERROR = "com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR";
    public static final String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR = "com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR";
    public static final String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS = "com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS";

    public static final String ACTION_NOTIFY_WEATHER_DATA_3 = "com.lanratra.ibraceletplus.dup.WEATHER_DATA_3";
    public static final String ACTION_NOTIFY_SETTING_UPDATED = "com.lanratra.ibraceletplus.dup.SETTINGUPDATE_BROADCAST";
    public static final String ACTION_NEW_SMS = "com.lanratra.ibraceletplus.dup.NEWSMS_BROADCAST";                              //手机内发出的广播
    public static final String ACTION_NEW_CALL = "com.lanratra.ibraceletplus.dup.NEWCALL_BROADCAST";
    public static final String ACTION_NOTIFY_REFRESH_WEATHER = "com.lanratra.ibraceletplus.elisung.ACTION_NOTIFY_REFRESH_WEATHER";
    public static final String ACTION_RESTART_SERVICE = "com.lanratra.ibraceletplus.metro.metro.RESTART_SERVICE";
    public static final String ACTION_TAKE_PICTURE = "com.lanratra.ibraceletplus.metro.metro.TAKE_PICTURE";                     //从蓝牙收到拍照，通知程序拍照

    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING = "com.lanratra.ibraceletplus.obangle.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING";//正在停止同步数据
    public static final String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL = "com.lanratra.ibraceletplus.obangle.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL"; //因用户取消同步的原因结束同步数据

    public static final String ACTION_NOTIFY_AUTH_DEVICE = "com.lanratra.smartband.ACTION_NOTIFY_AUTH_DEVICE";
    public static final String ACTION_APP_LOGOUT = "com.lanratra.smartband.ACTION_APP_LOGOUT";

    /**
     * These two strings equal the Android platform's BluetoothAdapter.ACTION_STATE_CHANGED and
     * BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED actions. They must stay byte-for-byte
     * identical to receive system broadcasts.
     */
    public static final String ACTION_BLE_STATE_CHANGE = "android.bluetooth.adapter.action.STATE_CHANGED";
    public static final String ACTION_BLE_CONNECTION_STATE_CHANGE = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
    /**
     * Unlike the final action strings above, this one is not a compile-time constant. Readers
     * fetch its current value at runtime, and any code may reassign it.
     */
    public static String ACTION_TIMEOUT_CMD = "ACTION_TIMEOUT_CMD";

    // Preference key
    public static final String IPSVR_URL = "ronaldo-ipsvr";
    public static final String IPSVR_URL_GEAR = "ronaldo-gearcenter";
    public static final String IPSVR_URL_GPS = "ronaldo-dc";
    public static final String IPSVR_URL_MEMBER = "ronaldo-member";
    public static final String IPSVR_VERSION = "1.0";
    /**
     * The trailing slash lets callers append a relative path directly. For example, appending
     * "a/b" gives the base plus "a/b" with exactly one separator.
     */
    public static final String SERVER_URL = "http://api.server.example:8081/";

    public static final String P_IMAGE_PATH = "/lovewell/imgs";

    //设备连接失败的处理
    public static final int notice_type_disconnected_system = 0;//0 =系统认为是意外断开
    public static final int notice_type_disconnected_user = 1;  // 1 用户手动断开
    public static final int notice_type_none = 1024;

    public static final String P_UPDATE_USERINFO_LATITUDE = "latitude";
    public static final String P_UPDATE_USERINFO_LONGITUDE = "longitude";
    public static final String P_UPDATE_USERINFO_STATE = "update_userinfo_state";

    public static final String P_BLE_DISCONNECT_MODE = "ble_disconnect_mode";
    public static final String P_LAST_READ_BAND_DATA_TIME = "Last_Read_Band_Data_Time";
    public static final String P_IMAGE_HEADIMG = "headimg.jpg";
    public static final String P_IMAGE_HEADIMG_TEMP = "headimg_temp.jpg";
    public static final String P_NICK_NAME = "nickname";
    public static final String P_NICK_NAME_DEFAULT = "";
    public static final String P_USER_ID = "userid";
    public static final String P_USER_ID_DEFAULT = "";
    public static final String P_USER_NAME = "username";
    public static final String P_USER_NAME_DEFAULT = "";
    public static final String P_USER_PASSPORT = "";
    public static final String P_USER_PASSPORT_DEFAULT = "";

    /**
     * Defaults are stored as strings, matching string-valued preferences. Numeric ones must be
     * parsed before use, for example Integer.parseInt("175") gives 175.
     */
    public static final String P_USER_BIRTHDAY = "Birthday";
    public static final String P_USER_BIRTHDAY_DEFAULT = "1980-01-01";
    public static final String P_USER_HEIGHT = "Height";
    public static final String P_USER_HEIGHT_DEFAULT = "175";       //cm
    public static final String P_USER_WEIGHT = "Weight";
    public static final String P_USER_WEIGHT_DEFAULT = "80";        //kg
    public static final String P_USER_GENDER = "Gender";
    public static final String P_USER_GENDER_DEFAULT = "1";         //1 male
    public static final String P_USER_DISTANCEUNIT = "DistanceUnit";
    public static final String P_USER_DISTANCEUNIT_DEFAULT = "0";
    public static final String P_USER_STEPSTRIDE = "StepStride";
    public static final String P_USER_STEPSTRIDE_DEFAULT = "60";
    public static final String P_USER_RUNTRIDE_DEFAULT = "60";
    public static final String P_WEATHER_TEMP_TODAY = "WeatherTempToday";
    public static final String P_WEATHER_TEMP_CITY = "WeatherTempCity";
    public static final String P_WEATHER_TIMESTAMP = "WeatherTimeStamp";
    public static final String P_WEATHER_FROM_IMG_ID = "WeatherFromImgId";
    public static final String P_WEATHER_TO_IMG_ID = "WeatherToImgId";

    // Preference key
    public static final String P_ENABLE_ANTI_LOST = "Enable_Anti_Lost";

    public static final String P_ENABLE_REMOTE_CONTROL_CAMERA = "Enable_Remote_Control_Camera";
    public static final String P_ENABLE_REMOTE_CONTROL_MUSIC = "Enable_Remote_Control_Music";

    public static final String P_SLEEPING_MODE = "Sleeping_Mode";
    public static final String P_ENABLE_SYNC_HISTORY_DATA = "Enable_Sync_History_data";

    public static final String P_ENABLE_ALARM_LOW_BATTERY = "Enable_Alarm_Low_Battery";
    public static final String P_ENABLE_ALARM_NOTIFY = "Enable_Alarm_Notify";
    public static final String P_ENABLE_VIBRATE_MODE = "Enable_Vibrate_Mode";
    public static final String P_ENABLE_RING_MODE = "Enable_Ring_Mode";
    /**
     * Medicine alarms come in three numbered slots. Each slot has an enable key here plus its own
     * hour and minute keys in the next two groups.
     */
    public static final String P_ENABLE_ALARM_MEDICINE_1 = "Enable_Alarm_Medicine_1";
    public static final String P_ENABLE_ALARM_MEDICINE_2 = "Enable_Alarm_Medicine_2";
    public static final String P_ENABLE_ALARM_MEDICINE_3 = "Enable_Alarm_Medicine_3";

    public static final String P_ENABLE_ALARM_MEDICINE_1_HOUR_1 = "Enable_Alarm_Medicine_1_Hour_1";
    public static final String P_ENABLE_ALARM_MEDICINE_2_HOUR_1 = "Enable_Alarm_Medicine_2_Hour_1";
    public static final String P_ENABLE_ALARM_MEDICINE_3_HOUR_1 = "Enable_Alarm_Medicine_3_Hour_1";

    public static final String P_ENABLE_ALARM_MEDICINE_1_MINUTE_1 = "Enable_Alarm_Medicine_1_Minute_1";
    public static final String P_ENABLE_ALARM_MEDICINE_2_MINUTE_1 = "Enable_Alarm_Medicine_2_Minute_1";
    public static final String P_ENABLE_ALARM_MEDICINE_3_MINUTE_1 = "Enable_Alarm_Medicine_3_Minute_1";

    public static final String P_ENABLE_ALARM_CLOCK = "Enable_Alarm_Clock";
    public static final String P_ENABLE_ALARM_CLOCK_SMART_1 = "Enable_Alarm_Clock_Smart_1";
    public static final String P_ENABLE_ALARM_CLOCK_HOUR_1 = "Enable_Alarm_Clock_Hour_1";
    public static final String P_ENABLE_ALARM_CLOCK_MINUTE_1 = "Enable_Alarm_Clock_Minute_1";

    public static final String P_ENABLE_ALARM_IDLE = "Enable_Alarm_Idle";
    public static final String P_ENABLE_ALARM_IDLE_MINUTES = "Enable_Alarm_Idle_Minutes";
    public static final String P_ENABLE_ALARM_IDLE_BEGIN_HOUR = "Enable_Alarm_Idle_Begin_Hour";
    public static final String P_ENABLE_ALARM_IDLE_END_HOUR = "Enable_Alarm_Idle_End_Hour";

    public static final String P_ENABLE_NEW_CALL = "Enable_New_Call";
    public static final String P_ENABLE_NEW_SMS = "Enable_New_Sms";
    public static final String P_ENABLE_NEW_EMAIL = "Enable_New_Email";

    /**
     * Each of the medicine, clock and idle alarms has seven numbered period keys, 1 through 7, all
     * following the same naming pattern.
     */
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_1 = "Enable_Alarm_Medicine_Period_1";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_2 = "Enable_Alarm_Medicine_Period_2";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_3 = "Enable_Alarm_Medicine_Period_3";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_4 = "Enable_Alarm_Medicine_Period_4";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_5 = "Enable_Alarm_Medicine_Period_5";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_6 = "Enable_Alarm_Medicine_Period_6";
    public static final String P_ENABLE_ALARM_MEDICINE_PERIOD_7 = "Enable_Alarm_Medicine_Period_7";
    public static final String P_ENABLE_ALARM_MEDICINE_SMART_1 = "Enable_Alarm_Medicine_Smart_1";
    public static final String P_ENABLE_ALARM_MEDICINE_SMART_ALARM_1 = "Enable_Alarm_Medicine_Smart_Alarm_1";

    public static final String P_ENABLE_ALARM_CLOCK_PERIOD_1 = "Enable_Alarm_Clock_Period_1";
    public static final String P_ENABLE_ALARM_CLOCK_PERIOD_2 = "Enable_Alarm_Clock_Period_2";
    public static final String P_ENABLE_ALARM_CLOCK_PERIOD_3 = "Enable_Alarm_Clock_Period_3";
    public static final String P_ENABLE_ALARM_CLOCK_PERIOD_4 = "Enable_Alarm_Clock_Period_4";
    public static final String P_ENABLE_ALARM_CLOCK_PERIOD_5 = "Enable_Alarm_Clock_Period_5";
    public static final String P_ENABLE_ALARM_CLOCK_PERIOD_6 = "Enable_Alarm_Clock_Period_6";
    public static final String P_ENABLE_ALARM_CLOCK_PERIOD_7 = "Enable_Alarm_Clock_Period_7";
    public static final String P_ENABLE_ALARM_CLOCK_SMART_ALARM_1 = "Enable_Alarm_Clock_Smart_Alarm_1";

    public static final String P_ENABLE_ALARM_IDLE_PERIOD_1 = "Enable_Alarm_Idle_Period_1";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_2 = "Enable_Alarm_Idle_Period_2";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_3 = "Enable_Alarm_Idle_Period_3";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_4 = "Enable_Alarm_Idle_Period_4";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_5 = "Enable_Alarm_Idle_Period_5";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_6 = "Enable_Alarm_Idle_Period_6";
    public static final String P_ENABLE_ALARM_IDLE_PERIOD_7 = "Enable_Alarm_Idle_Period_7";

    public static final String P_TEMP_RUNNING_DATA_STEP = "temp_running_data_step";
    public static final String P_TEMP_RUNNING_DATA_CALORIE = "temp_running_data_calorie";
    public static final String P_TEMP_RUNNING_DATA_DISTANCE = "temp_running_data_distance";
    public static final String P_TEMP_BATTERY_VALUE = "temp_battery_value";

    public static final String P_CUR_BLE_STATE = "cur_ble_state";

    public static final String P_ENABLE_DEBUG_SEND_SIGNAL_TO_IBRACELETPLUS = "Enable_Debug_send_signal_to_ibraceletplus";
    public static final String P_ENABLE_ALARM_SIT_LONG = "Enable_Alarm_Sit_Long";

    /**
     * Non-final, so the preference file name can be reassigned at runtime. Code that opens it
     * after a change uses the new name.
     */
    public static String PREFERENCES_NOTIFYINFO_NAME = "notifyinfo";

    //alarm type
    public static final byte BIT_OF_ALARM_CALL = (byte) 0x80;
    public static final byte BIT_OF_ALARM_WEIXIN = (byte) 0x01;
    public static final byte BIT_OF_ALARM_TWITTER = (byte) 0x02;
    public static final byte BIT_OF_ALARM_FACEBOOK = (byte) 0x04;
    public static final byte BIT_OF_ALARM_LOW_BATTERY = (byte) 0x08;
    public static final byte BIT_OF_ALARM_SCHEDULE = (byte) 0x10;
    public static final byte BIT_OF_ALARM_EMAIL = (byte) 0x20;
    public static final byte BIT_OF_ALARM_SMS = (byte) 0x40;
    /**
     * Zero has no bits set, so ANDing it with any flag gives 0 and it never matches a flag test.
     */
    public static final byte BIT_OF_ALARM_NONE = (byte) 0x00;

    //ble cmd const
    public static final int readRssiPeriod = 1000;
    public static final int readNewSmsAndMissCallPeriod = 5000;
    public static final int reDiscoverServicePeriod = 5000;
    public static final int syncBandCurDataPeriod = 3000;
    public static final int syncBandDataPeriod = 300000; // 默认5分钟同步一次
    public static final int MAX_SYNC_HISTORY_DATA_HOUR = 1;     //小于1小时未更新则不更新

    public static final int readBatteryPeriod = 1000;
    public static final int reScanBleDevicePeriod = 3000;
    public static final int writeNoRespBleCmdPeriod = 2000;

    public static final int detectBleStateChangingPeriod = 2000;
    public static final int connectBleDeviceTimeout = 10000;
    public static final int noNewerHistorydataWatingPeriod = 3000;
    public static final int reconnectBleDevicePeriod = 5000;
    public static final int checkNoticePeriod = 2000;
    public static final int detectEmailPeriod = 60000;

    /**
     * If a command is checked every detectBleCmdPeriod (100 ms), the 5000 ms timeout spans 50
     * checks and the 15000 ms history-sync timeout spans 150.
     */
    public static final int detectBleCmdTimeout = 5000;
    public static final int detectBleSyncHistoryCmdTimeout = 15000;
    public static final int detectBleCmdPeriod = 100;
    public static final int searchingBandTimeOutPeriod = 10000;
    public static final int searchingBandAnimationPeriod = 200;
    public static final int scaningBandAnimationPeriod = 300;
    public static final int getDeviceTimePeriod = 5000;

    //设置请求码
    public static final int RESULT_SELECT_CITY = 1;
    public static final int RESULT_SETTING_USERINFO = 2;
    public static final int RESULT_SETTING_GOALINFO = 3;
    public static final int RESULT_SETTING_DEVICEINFO = 4;
    public static final int RESULT_SETTING_NORIFYINFO = 5;
    public static final int RESULT_SYNC_BAND_DATA = 6;
    public static final int RESULT_SETTING_ALARM_PERIOD = 7;
    public static final int RESULT_LEAVE_SLEEPING_MODE = 8;

    // set psw
    public static final int PWD_LEN_MAX = 16;
    public static final int PWD_LEN_MIN = 6;

    public static final int MAX_ALARM_TRY_TIMES = 1;
    public static final int MAX_TRY_TIMES = 5;
    public static final int MAX_DISCOVERY_SERVICE_TIMES = 5;
    /**
     * Three distinct states for service discovery. MAX_DISCOVERY_SERVICE_TIMES above caps the
     * number of attempts at 5.
     */
    public static final int DISCOVERY_SERVICE_INIT = 0;
    public static final int DISCOVERY_SERVICE_PROCCESSING = 1;
    public static final int DISCOVERY_SERVICE_SUCCESS = 2;

    public static final int MAX_PLAY_ALARM_TIMES = 3;

    public static final float sleep_item_angle = 2.5f;

    //温度更新时间
    public static final int uodateTempPeriod = 1000 * 60 * 60;//1个小时
    public static final int readWeatherFromPreferencePeriod = 1000 * 10;//10秒
    public static final int refreshWeatherPeriod = 1000 * 60;//1分钟
    /**
     * Hours on the 0–23 clock, so 6 and 22 bound a daytime window.
     */
    public static final int REFRESH_WEATHER_BEGIN_HOUR = 6;
    public static final int REFRESH_WEATHER_END_HOUR = 22;

    //0（深度睡眠） 10（浅度睡眠）20（极浅度） 30（睡眠中醒来）
    public static final int sleep_deep = 0;
    public static final int sleep_light = 10;
    public static final int sleep_extremely_light = 20;
    public static final int sleep_awake = 30;

    public static final int history_date_daily = 1;
    public static final int history_date_running = 2;

    /**
     * 0x400 is 1024, well apart from the small values 1 and 2 used for the other history kinds.
     */
    public static final int history_date_sleep = 0x400;

    //设备密码校验的结果对指令的定义
    public static final int device_password_match_failed = 0;
    public static final int device_password_match_success = 1;
    public static final int device_password_match_error = 2;

    //配置手机密码返回的校验结果
    public static final int device_set_password_failed = 0;
    public static final int device_set_password_success = 1;
    public static final int device_set_password_need_device = 2;

    //目标模式
    public static final int goal_step_default = 4000;
    public static final int goal_distance_default = 2000;
    public static final int goal_sleep_default = 8;
    public static final int goal_calorie_default = 300;

    /**
     * Period codes 0 through 3 form their own index space. Activity-daily and sleep also reuse 0
     * and 1 in a separate space.
     */
    public static final int E_CHART_PERIOD_DAY = 0;
    public static final int E_CHART_PERIOD_WEEK = 1;
    public static final int E_CHART_PERIOD_MONTH = 2;
    public static final int E_CHART_PERIOD_YEAR = 3;
    public static final int E_CHART_ACTIVITY_DAILY = 0;
    public static final int E_CHART_ACTIVITY_SLEEP = 1;
    /**
     * Metric indices run without gaps from 0 to 8, with activity metrics at 0–3 and sleep metrics
     * at 4–8. One index can therefore address any chart metric.
     */
    public static final int E_CHART_ACTIVIT_ACTIVITY = 0;
    public static final int E_CHART_ACTIVIT_STEPS = 1;
    public static final int E_CHART_ACTIVIT_CALORIES = 2;
    public static final int E_CHART_ACTIVIT_DISTANCE = 3;
    public static final int E_CHART_SLEEP_TOTAL = 4;
    public static final int E_CHART_SLEEP_DEEP = 5;
    public static final int E_CHART_SLEEP_LIGHT = 6;
    public static final int E_CHART_SLEEP_EXTREMELY_LIGHT = 7;
    public static final int E_CHART_SLEEP_AWAKE = 8;

    //天气情况
    public static final byte WEATHER_TYPE_CLEAR = 0x01;        //晴
    public static final byte WEATHER_TYPE_RAIN = 0x05;         //雨
    public static final byte WEATHER_TYPE_THUNDERRAIN = 0x07;  //雨并夹杂着雷电
    public static final byte WEATHER_TYPE_HEAVYRAIN = 0x06;    //大雨
    public static final byte WEATHER_TYPE_CLOUDY = 0x03;       //阴
    public static final byte WEATHER_TYPE_DRIZZLE = 0x04;      //毛毛雨
    public static final byte WEATHER_TYPE_LIGHTSNOW = 0x08;    //小雪
    public static final byte WEATHER_TYPE_SNOW = 0x09;         //中雪
    public static final byte WEATHER_TYPE_HEAVYSNOW = 0x0a;    //大雪
    public static final byte WEATHER_TYPE_SNOWRAIN = 0x0b;     //雨夹雪
    public static final byte WEATHER_TYPE_FLOG = 0x0c;         //雾
    public static final byte WEATHER_TYPE_HAIL = 0x0d;         //冰雹
    public static final byte WEATHER_TYPE_HAILRAIN = 0x0e;     //冰雹伴雨

    //沙尘
    public static final byte WEATHER_TYPE_SAND = 0x0f;
    public static final byte WEATHER_TYPE_STORM = 0x10;
    public static final byte WEATHER_TYPE_WIND = 0x11;
    public static final byte WEATHER_TYPE_GALE = 0x12;                  //大风
    public static final byte WEATHER_TYPE_HEAVYGALE = 0x13;             //强风

    public static final byte WEATHER_TYPE_TORNADO = 0x14;               //龙卷风
    public static final byte WEATHER_TYPE_THONDERSTORM = 0x15;          //雷雨
    public static final byte WEATHER_TYPE_HEAVYTHONDERSTORM = 0x16;     //雷暴

    public static final boolean ENABLE_ANTI_LOST_DEFAULT = false;


    /**
     * Per the factor's own formula, an 80 kg user covering 5 km gives 0.78 × 80 × 5 = 312.
     */
    public static float CALORIEQUOTE = (float) 0.78;//*.体重.公里=卡
    /**
     * These factors are non-final floats, so they can be reassigned at runtime. Worked examples:
     * 80 kg × 2.20462250 ≈ 176.37 lb, and 10 km × 0.6213712 ≈ 6.21 miles.
     */
    public static float KG2LB = 2.20462250f;//公斤到磅的换算
    public static float M2FEET = 3.2808f;//米到英尺的换算
    public static float M2INCH = 39.37008f; //米到英寸(inch)的换算
    public static float KM2MILE = 0.6213712f;//公里到英里的换算
    /**
     * 175 cm × 0.3937007874 ≈ 68.90 inches. As a float, the factor keeps only about seven
     * significant digits.
     */
    public static float CM2INCH = 0.3937007874f;//厘米到英寸的换算
}
