/*
 * Shows the stored BLE band and a list of nearby bands found by scanning, and lets the user scan,
 * connect, disconnect or make the connected band react to a call command. Events come in as
 * broadcasts to `receiver`. State changes update the status text and the call button. Scan results
 * are merged into the nearby list and sorted by signal strength. The `scaning` flag is shared
 * between the UI thread and a background thread that animates the scan icon through `mHandler`.
 * The `calling` flag decides whether `callBand` sends a start or a stop command. `onCreateView`
 * must create the two lists and the nearby adapter before `init` registers the receiver and reads
 * the stored state, and `onDestroy` unregisters the receiver.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.ibraceletplus.dup.BleFragmentActivity;
import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.BleDeviceItem;
import com.lanratra.ibraceletplus.dup.utils.BleDeviceItems;
import com.lanratra.ibraceletplus.dup.utils.ComparatorBleDeviceItem;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//デバイス設定の画面（BLE）
public class DupSettingDeviceInfoFragment extends Fragment {
    /**
     * Log tag used by the connected-list reload paths.
     */
    private String TAG = "DupSettingDeviceInfoFragment";
    ListView listView;
    /**
     * Holds zero or one item, because every add is preceded by a `clear()`; the connect handler
     * relies on this when it checks for a size of exactly 1.
     */
    private List<BleDeviceItem> BleDeviceConnectedItemList;
    /**
     * Backing list of the nearby adapter. Items are mutated in place, so any change is only drawn
     * after `notifyDataSetChanged`.
     */
    private List<BleDeviceItem> BleDeviceNearbyItemList;
    /**
     * Message code posted by the scan animation thread; `obj` carries the frame index.
     */
    private static final int MSG_SCANING = 0;
    /**
     * Used as the delay for `abortSearchingBand`, so a scan started from the icon stops itself
     * after ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;        // scan period in millis
    private AnimationDrawable adCallBand;
    private AnimationDrawable animationDrawable;
    private TextView tvibraceletplus;
    private TextView tvConnectState;
    private ImageView ivBleScan;
    LinearLayout llConnected;

    //接続済みデバイスの表示項目
    TextView tvConnectedName;
    TextView tvConnectedAddress;
    private ImageView btCallBand;
    private ImageView btDisconnect;
    private listDeviceViewAdapter connectedListAdapter = null;
    private listDeviceViewAdapter nearbyListAdapter = null;


    /**
     * Optional source of nicknames for bound devices; `getConnectedListData` only consults it when
     * it is not null.
     */
    private BleDeviceItems items;
    private Thread mThread;
    /**
     * Set while a scan animation thread exists, so a second start does not spawn another thread;
     * it is set back to null when the scan is stopped.
     */
    private Thread mScanningThread;
    /**
     * Written on the UI thread and polled by the scan animation thread; turning it false is what
     * ends that thread's loop.
     */
    protected boolean scaning = false;
    /**
     * True between a start command and a stop command sent by `callBand`; the call button passes
     * its negation to toggle.
     */
    protected boolean calling = false;
    private Handler scanHandler;
    private DupMainActivity mainActivity;

    /**
     * Dismissed on any password-match result when it is not null.
     */
    private AlertDialog matchPasswordAlertDialog;

    /**
     * Carries the pending `abortSearchingBand` timeout; clearing it cancels the automatic scan
     * stop.
     */
    protected Handler scaningBandHandle = new Handler();
    /**
     * Runs the self-reposting call-button animation; clearing it stops that animation.
     */
    private Handler searchingBandHandle = new Handler();

    /**
     * Frames cycled on the call button while a call is in progress.
     */
    private int[] searching_band_icon_set = {
            R.drawable.searchband,
            R.drawable.searchband01,
            R.drawable.searchband02,
            R.drawable.searchband03,
    };
    /**
     * Frames cycled on the scan icon while scanning.
     */
    private int[] scaning_band_icon_set = {
            R.drawable.ble_searching_1,
            R.drawable.ble_searching_2,
            R.drawable.ble_searching_3,
            R.drawable.ble_searching_4,
    };


    /**
     * Created with the default constructor, so it is bound to the looper of the thread that
     * constructs the fragment. This lets the scan thread hand frame indexes back so the ImageView
     * is changed on that thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SCANING:
                    // The boxed Integer sent by `scaningBand`, always in the range 0 to 3 for the
                    // four frames.
                    int imgId = (Integer)msg.obj; //アイコンセットのインデックス
                    ivBleScan.setImageResource(scaning_band_icon_set[imgId]);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on its own Thread rather than a Handler. It posts a frame index and then sleeps, until
     * `scaning` turns false. The index `i` is a field of this single Runnable instance, so a later
     * scan resumes from the last frame shown. With four frames the sequence is 0, 1, 2, 3, 0, and
     * so on.
     */
    Runnable scaningBand = new Runnable() {
        private int i = 0;
        @Override
        public void run() {

            // The flag is only rechecked after each sleep, so the thread can post one more frame
            // after a stop before it exits.
            while(scaning) {
                mHandler.obtainMessage(MSG_SCANING, i).sendToTarget();

                if ( i < scaning_band_icon_set.length-1) {
                    i++;
                } else {
                    i = 0;
                }

                // `scanDevices(false)` interrupts the thread, which lands in the catch below; the
                // loop then sees the cleared flag and ends.
                try {
                    Thread.sleep(CommonAttributes.scaningBandAnimationPeriod);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the UI thread through `searchingBandHandle`. It shows one frame, advances the
     * wrapped index and schedules itself again one period later. It keeps looping until that
     * handler's callbacks are removed.
     */
    Runnable searchingBand = new Runnable() {
        private int i = 0;
        @Override
        public void run() {
            btCallBand.setImageResource(searching_band_icon_set[i]);
            if ( i < searching_band_icon_set.length-1) {
                i++;
            } else {
                i = 0;
            }
            // Self-reposting: the callers that stop it are `callBand(false)`, the disconnected
            // state, the disconnect button and the connect button.
            searchingBandHandle.postDelayed(this, CommonAttributes.searchingBandAnimationPeriod);
        }
    };

    /**
     * Posted when a scan is started from the icon; `scanDevices(false)` also clears `scaning` and
     * resets the icon.
     */
    Runnable abortSearchingBand = new Runnable() {
        @Override
        public void run() {
            scanDevices(false);
        }
    };

    /**
     * Dispatches on the intent action, with each branch reading its own extras. The receiver is
     * registered in `init` only when an activity is attached.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing `state` extra defaults to 0.
            if (action.equals("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST")) {
                int state = intent.getIntExtra("state", 0);
                onNotifyBleState(state);
            } else if (action.equals("com.lanratra.ibraceletplus.dup.SCANDEVICEDATA_BROADCAST")) {
                String name = intent.getStringExtra("device_name");
                String address = intent.getStringExtra("device_mac_address");
                int rssi = intent.getIntExtra("device_rssi", 0);

                // Addresses are compared ignoring case, against both lists. A device already shown
                // only gets its RSSI updated; that path does not re-sort the list or notify the
                // adapter.
                boolean bExist = false;
                Iterator<BleDeviceItem> iter = BleDeviceNearbyItemList.iterator();
                while (iter.hasNext()) {
                    BleDeviceItem item = iter.next();
                    if (item.getBleDeviceAddress().equalsIgnoreCase(address)) {
                        bExist = true;
                        item.setRssi(rssi);

                        break;
                    }
                }

                iter = BleDeviceConnectedItemList.iterator();
                while (iter.hasNext()) {
                    BleDeviceItem item = iter.next();
                    if (item.getBleDeviceAddress().equalsIgnoreCase(address)) {
                        bExist = true;
                        item.setRssi(rssi);

                        break;
                    }
                }

                // Only unknown addresses are appended, with empty strings for the two middle
                // fields. The list is then re-sorted with `ComparatorBleDeviceItem` and redrawn.
                if (!bExist) {
                    BleDeviceItem item = new BleDeviceItem(name, address, "", "", rssi);
                    BleDeviceNearbyItemList.add(item);

                    // RSSI値により表示順を変更
                    Collections.sort(BleDeviceNearbyItemList, new ComparatorBleDeviceItem());
                    nearbyListAdapter.notifyDataSetChanged();
                }

            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_STACK_ERROR")) {
                // Shows the stack-error text only while an activity is attached.
                BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
                if (mainActivity != null) {
                    String stateText = mainActivity.getResources().getString(R.string.state_ble_stack_error);
                    tvConnectState.setText(stateText);
                }
            } else if (action.equals("com.lanratra.ibraceletplus.elisung.ACTION_NOTIFY_DEVICE_PASSWORD_MATCH_RESULT")) {
                // States 0 and 1 only dismiss the dialog; state 2 disconnects and forgets the
                // device (see `onNotifyDevicePasswordMatchResult`).
                int state = intent.getIntExtra("state", 0);
                onNotifyDevicePasswordMatchResult(state);
            } else if (action.equals("com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT")) {
                //送信コマンドの3バイト目に0x8cのビットが立っている場合のみ処理する
                byte[] cmd = intent.getByteArrayExtra("bin_data");
                // The length check guarantees that index 2 exists. The signed byte is widened
                // before masking, so 0x8C (−116) still gives `(cmd[2] & 0x8c) == 0x8c`. A value
                // such as 0x84 fails because its 0x08 bit is clear. A matching timeout with no
                // `state` extra defaults to 2, which takes the disconnect path.
                if (cmd != null && cmd.length > 2 && (cmd[2] & 0x8c) == 0x8c) {
                    int state = intent.getIntExtra("state", 2);
                    onNotifyDevicePasswordMatchResult(state);
                }
            } else if (action.equals("com.lanratra.smartband.ACTION_NOTIFY_AUTH_DEVICE")) {
                // A missing `error_code` defaults to 200.
                int error_code = intent.getIntExtra("error_code", 200);
                onNotifyAuthDevice(error_code);
            } else if (action.equals("com.lanratra.smartband.ACTION_NOTIFY_UPDATED_BINDED_DEVICE")) {
                onNotifyUpdatedBindedDevice();
            }
        }
    };

    /**
     * Empty in this class; it is protected, so a subclass may override it.
     */
    protected void onNotifyAuthDevice(int error_code) {
    }
    /**
     * Rebuilds the connected entry and its panel from the database.
     */
    protected void onNotifyUpdatedBindedDevice() {
        Log.i(TAG, "onNotifyUpdatedBindedDevice");
        getConnectedListData();
    }

    /**
     * Maps a BLE state code to the status text and to the look and clickability of the call
     * button. It is called once from `init` with the stored state, then from each state broadcast.
     * It reads the `mainActivity` field, so it needs `onCreateView` to have set it.
     */
    public void onNotifyBleState(int state) {
        // BLE接続状態表示
        Resources res = mainActivity.getResources();
        String stateText = res.getString(R.string.state_disconnected);

        switch (state) {
            case CommonAttributes.ble_disconnected:
                // Disconnected, connecting and failed states stop any call first;
                // `callBand(false)` only sends the stop command when a call is running.
                callBand(false);
                // Also drops any queued animation frame, in addition to what `callBand` already
                // clears.
                searchingBandHandle.removeCallbacksAndMessages(null);
                stateText = res.getString(R.string.state_disconnected);
                btCallBand.setImageResource(R.drawable.searchband_disable);
                btCallBand.setClickable(false);
                break;
            case CommonAttributes.ble_connecting:
                callBand(false);
                stateText = res.getString(R.string.state_connecting);
                btCallBand.setImageResource(R.drawable.searchband_disable);
                btCallBand.setClickable(false);
                break;
            case CommonAttributes.ble_connected:
                stateText = res.getString(R.string.state_connected);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                // Only this state asks the activity to start device authentication.
                mainActivity.startAuthDeviceThread();
                break;
            case CommonAttributes.ble_connected_completed:
                stateText = res.getString(R.string.state_connected_completed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                break;
            case CommonAttributes.ble_connected_failed:
                callBand(false);
                stateText = res.getString(R.string.state_connected_failed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                break;
            case CommonAttributes.ble_send_data_failed:
                stateText = res.getString(R.string.state_send_data_failed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                break;
            default:
                // An unknown code keeps the default disconnected text and hides the
                // connected-device panel.
                llConnected.setVisibility(View.INVISIBLE);
                break;
        }

        tvConnectState.setText(stateText);

    }

    @Override
    public void onDestroy() {
        // The scan and any call are stopped before the fragment goes away. Both do nothing if the
        // activity is already gone. The receiver is registered whenever onCreateView had an activity.
        scanDevices(false);
        callBand(false);
        if (mainActivity != null) {
            mainActivity.unregisterReceiver(receiver);
        }
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated before the activity check; a detached fragment then returns null,
        // so `init` is skipped and no receiver is registered.
        View v = inflater.inflate(R.layout.fragment_device_dup, container, false);

        mainActivity = (DupMainActivity) getActivity();
        if (mainActivity == null) {
            v = null;
        } else {
            LinearLayout llBack = (LinearLayout) v.findViewById(R.id.llBack);
            // The back area asks the hosting activity to exit, looking the activity up again at
            // click time.
            llBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DupMainActivity mainActivity = (DupMainActivity) getActivity();
                    if (mainActivity != null)
                        mainActivity.exit();
                }
            });

            //接続済み、近くのデバイス一覧を作る
            BleDeviceConnectedItemList = new ArrayList<BleDeviceItem>();
            BleDeviceNearbyItemList = new ArrayList<BleDeviceItem>();

            ListView nearbyListView = (ListView) v.findViewById(R.id.nearby_device_listView);
            // The adapter keeps this same list object, so later `clear` and `add` calls on
            // `BleDeviceNearbyItemList` show up after a notify.
            nearbyListAdapter = new listDeviceViewAdapter(mainActivity, BleDeviceNearbyItemList);
            nearbyListAdapter.setType(listDeviceViewAdapter.DEVICE_NEARBY);
            nearbyListView.setAdapter(nearbyListAdapter);
            // Row clicks do nothing here; connecting is done through each row's own connect button
            // in the adapter.
            nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });

            // Must run after the lists and the adapter exist.
            init(v);
        }
        return v;
    }

    /**
     * Starts or stops the activity's LE scan and the scan icon animation, and does nothing when
     * detached. Starting clears the nearby list and raises the flag. A thread is only created if
     * none exists, so repeated starts share one thread. Stopping lowers the flag, interrupts and
     * drops the thread, cancels the pending auto-stop and resets the icon.
     */
    private void scanDevices(boolean runScaning) {
        BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.scanLeDevice(runScaning);

            if (runScaning) {
                //検索中
                BleDeviceNearbyItemList.clear();
                nearbyListAdapter.notifyDataSetChanged();

                scaning = true;

                if (mScanningThread == null) {
                    mScanningThread = new Thread(scaningBand);
                    mScanningThread.start();
                }

            } else {
                scaning = false;
                if (mScanningThread != null) {
                    mScanningThread.interrupt();
                    mScanningThread = null;
                }

                // Removes a pending `abortSearchingBand`, so an old timeout cannot stop a scan
                // started later.
                scaningBandHandle.removeCallbacksAndMessages(null);
                ivBleScan.setImageResource(R.drawable.ble_searching_1);
            }
        }
    }

    /**
     * Sends a 4-byte request only on a real state change. A start is sent when idle and asked to
     * call, giving F3 01 01 01. A stop is sent when calling and asked to stop, giving F3 01 A1 A1.
     * The other two combinations send nothing: for example, `callBand(true)` twice sends one start
     * command.
     */
    private void callBand(boolean bCall) {

        BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
        if (mainActivity != null) {

            // The last byte stays 0 until a branch sets it, and the array is only sent from inside
            // those branches.
            byte params[] = new byte[4];

            params[0] = (byte) 0xF3;
            params[1] = (byte) 0x01;
            params[2] = (byte) 0x01;

            if (calling == false) {
                if (bCall) {
                    params[2] = (byte) 0x01;
                    params[3] = (byte) 0x01;

                    calling = true;
                    // The first animation frame appears one period after the start command is
                    // queued.
                    searchingBandHandle.postDelayed(searchingBand, CommonAttributes.searchingBandAnimationPeriod);

                    mainActivity.sendBleReq(params);
                }
            } else {
                if (bCall == false) {
                    params[2] = (byte)0xA1;
                    params[3] = (byte)0xA1;

                    calling = false;
                    searchingBandHandle.removeCallbacksAndMessages(null);
                    // Restores the static icon once the self-reposting animation is cancelled.
                    btCallBand.setImageResource(R.drawable.searchband);

                    mainActivity.sendBleReq(params);
                }
            }
        }
    }


    /**
     * Finds the views, wires the scan, call and disconnect handlers, then shows the stored device,
     * applies the stored BLE state and registers the receiver. Everything after the view lookups
     * is skipped when no activity is attached.
     */
    private void init(View v) {
        scanHandler = new Handler();

        tvConnectState = (TextView) v.findViewById(R.id.tvConnectState);
        tvibraceletplus = (TextView) v.findViewById(R.id.tvibraceletplus);


        ivBleScan = (ImageView) v.findViewById(R.id.ivBleScan);
        // Toggles scanning. `scaning` is flipped here, and the new value is then passed to
        // `scanDevices`, which starts or stops the actual scan.
        ivBleScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //検索中でなければ検索を開始する
                if (!scaning) {
                    //検索中
                    BleDeviceNearbyItemList.clear();
                    nearbyListAdapter.notifyDataSetChanged();

                    scaning = true;

                    // After `SCAN_PERIOD` (10000 ms) `abortSearchingBand` stops the scan
                    // automatically, unless the user stops it first.
                    scaningBandHandle.postDelayed(abortSearchingBand, SCAN_PERIOD);

                } else {
                    scaning = false;
                    scaningBandHandle.removeCallbacksAndMessages(null);
                    ivBleScan.setImageResource(R.drawable.ble_searching_1);

                }

                scanDevices(scaning);
            }
        });

        llConnected = (LinearLayout) v.findViewById(R.id.llConnected);
        tvConnectedName = (TextView) v.findViewById(R.id.tvConnectedName);
        tvConnectedAddress = (TextView) v.findViewById(R.id.tvConnectedMac);

        btCallBand = (ImageView) v.findViewById(R.id.btCallBand);
        btDisconnect = (ImageView) v.findViewById(R.id.btDisconnect);

        BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
        if (mainActivity != null) {

            btCallBand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing the negation of `calling` makes one button both start and stop the
                    // call.
                    callBand(!calling);
                }
            });

            btDisconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disconnecting stops the call animation, disconnects and deletes the stored
                    // device row. It then hides the panel, clears the activity's device info and
                    // finally sends a call stop if one was running.
                    searchingBandHandle.removeCallbacksAndMessages(null);
                    BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
                    if (mainActivity != null) {
                        mainActivity.disconnect();
                        //接続しているバンドから保持しているバンドとして、削除
                        BleDeviceConnectedItemList.clear();
                        IBraceletplusSQLiteHelper.deleteDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, "");

                        //関連するUIから情報を削除
                        llConnected.setVisibility(View.INVISIBLE);

                        mainActivity.setDeviceInfo("", "");
                        callBand(false);
                    }
                }
            });

            //接続済みデバイス表示
            getConnectedListData();

            //現在のBLE状態を取得。
            int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "cur_ble_state", String.valueOf(CommonAttributes.ble_disconnected)));
            onNotifyBleState(state);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST");
            intentFilter.addAction("com.lanratra.ibraceletplus.dup.SCANDEVICEDATA_BROADCAST");
            intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_STACK_ERROR");
            intentFilter.addAction("com.lanratra.ibraceletplus.elisung.ACTION_NOTIFY_DEVICE_PASSWORD_MATCH_RESULT");
            intentFilter.addAction("com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT");
            intentFilter.addAction("com.lanratra.smartband.ACTION_NOTIFY_AUTH_DEVICE");
            intentFilter.addAction("com.lanratra.smartband.ACTION_NOTIFY_UPDATED_BINDED_DEVICE");

            // On TIRAMISU and later the receiver is registered as not exported, so broadcasts from
            // other apps are not delivered; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mainActivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mainActivity.registerReceiver(receiver, intentFilter);
            }

        }

    }


    /**
     * Handles a password check result and ignores it when detached. States 0 and 1 only dismiss
     * the dialog. State 2 disconnects, shows a toast, deletes the stored device, empties the
     * connected list, blanks the panel and dismisses the dialog. Other values do nothing.
     */
    protected void onNotifyDevicePasswordMatchResult(int state) {
        BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
        if (mainActivity != null) {
            switch(state) {
                case 0:
                    /*
                     * パスワードの照合に成功、ダイアログを消す
                     */
                    if (matchPasswordAlertDialog != null) {
                        matchPasswordAlertDialog.dismiss();
                    }
                    break;
                case 1:
                    /*
                     * ダイアログを消す
                     */
                    if (matchPasswordAlertDialog != null) {
                        matchPasswordAlertDialog.dismiss();
                    }
                    break;
                case 2:
                    /*
                     * パスワードの照合に失敗したために、接続解除する
                     */
                    mainActivity.disconnect();
                    Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.device_password_match_error), Toast.LENGTH_SHORT).show();

                    IBraceletplusSQLiteHelper.deleteDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, "");
                    BleDeviceConnectedItemList.clear();
                    // Null when the view was never built, so the panel update is skipped.
                    if (llConnected != null) {
                        llConnected.setVisibility(View.INVISIBLE);
                        tvConnectedName.setText("");
                        tvConnectedAddress.setText("");
                    }

                    if (matchPasswordAlertDialog != null) {
                        matchPasswordAlertDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reloads the connected list from the single device row in the database. When the address is
     * present, it looks for a nickname in `items` by case-insensitive address; a non-empty
     * nickname replaces the name both on screen and in the item. Returns true only when a device
     * was added. Any exception is printed, and the method returns false.
     */
    public boolean getConnectedListData() {
        boolean ret = false;

        try {
            Log.i(TAG, "getConnectedListData");
            BleDeviceConnectedItemList.clear();
            BleDeviceItem infoItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(DupMainActivity.iBraceletplusHelper);
            if (infoItem.getBleDeviceAddress() != null) {
                String deviceName = infoItem.getBleDeviceName();
                String deviceAddress = infoItem.getBleDeviceAddress();

                // バインドしているデバイスの一覧からニックネームを探す
                String nickname = "";
                if (items != null) {
                    HashMap<Integer, BleDeviceItem> hmapItems = items.getAllItems();
                    Iterator<Map.Entry<Integer, BleDeviceItem>> iterBinded = hmapItems.entrySet()
                            .iterator();
                    while (iterBinded.hasNext()) {
                        Map.Entry<Integer, BleDeviceItem> entry = iterBinded.next();
                        BleDeviceItem val = entry.getValue();

                        if (val.getBleDeviceAddress()
                                .equalsIgnoreCase(deviceAddress)) {
                            nickname = val.getNickname();
                            break;
                        }
                    }
                }

                // With an empty nickname the stored device name is shown unchanged.
                if (nickname.length() > 0) {
                    deviceName = nickname;
                    infoItem.setBleDeviceName(nickname);
                }

                BleDeviceConnectedItemList.add(infoItem);
                if (llConnected != null) {
                    llConnected.setVisibility(View.VISIBLE);
                    tvConnectedName.setText(deviceName);
                    tvConnectedAddress.setText(deviceAddress);
                }

                ret = true;
            } else {
                if (llConnected != null) {
                    llConnected.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Draws each device as a row with name, address, RSSI, a signal icon and a connect button; the
     * connect button drives the whole connect flow. The `type` value is only stored and returned.
     */
    class listDeviceViewAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        Context local_context;
        private LayoutInflater layoutInflater;
        private List<BleDeviceItem> itemList;
        protected AnimationDrawable adCallBand;
        private static final int DEVICE_NEARBY = 0;
        private static final int DEVICE_CONNECTED = 1;
        private int type;
        int count = 0;
        float xDown = 0;
        float yDown = 0;
        float xUp = 0;
        float yUp = 0;

        /**
         * Holds a row's views and its MAC address. It is set as the connect button's tag, so the
         * click handler knows which device the row shows.
         */
        private class ViewHolder {
            TextView name;
            TextView address;
            TextView rssi;
            String mac;
            ImageView signal;
        }

        public listDeviceViewAdapter(Context context, List<BleDeviceItem> list) {
            super();
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            local_context = context;
            itemList = list;
        }


        /**
         * Inflates a new row on every call and fills it from the item at `pos`.
         */
        public View getView(int pos, View v, ViewGroup p) {
            BleDeviceItem item = itemList.get(pos);
            ViewHolder viewHolder;
            View view;

            view = layoutInflater.inflate(R.layout.fragment_device_listitem_text, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);

            viewHolder.name = (TextView) view.findViewById(R.id.ItemTitle);
            viewHolder.address = (TextView) view.findViewById(R.id.ItemDate);
            viewHolder.rssi = (TextView) view.findViewById(R.id.ItemRssi);
            viewHolder.signal = (ImageView) view.findViewById(R.id.ivSignal);
            ImageView ivConnect = (ImageView) view.findViewById(R.id.btConnect);

            ivConnect.setTag(viewHolder);
            // Connect flow: it stops the call animation and the scan, then disconnects any current
            // device. The previously connected item moves back into the nearby list. The clicked
            // address then moves from the nearby list into the connected list. Finally the device
            // is stored, any call is stopped, the activity reconnects to the address and the list
            // and panel are updated.
            ivConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
                        if (mainActivity != null) {


                            searchingBandHandle.removeCallbacksAndMessages(null);
                            ViewHolder holder = (ViewHolder) v.getTag();

                            //BLE scan stop
                            scanDevices(false);

                            //すでに接続済みの場合がある
                            mainActivity.disconnect();

                            String connectAddress = holder.mac;
                            // The list holds at most one item, so this returns the old connected
                            // device to the nearby list where it can be chosen again.
                            if (BleDeviceConnectedItemList.size() == 1) {
                                BleDeviceItem connectedItem = BleDeviceConnectedItemList.get(0);
                                BleDeviceNearbyItemList.add(connectedItem);
                            }

                            // create connect item
                            Iterator<BleDeviceItem> iter = BleDeviceNearbyItemList.iterator();
                            BleDeviceItem connectItem = null;
                            while (iter.hasNext()) {
                                BleDeviceItem item = iter.next();
                                if (item.getBleDeviceAddress().equalsIgnoreCase(connectAddress)) {

                                    connectItem = item;
                                    BleDeviceConnectedItemList.clear();
                                    BleDeviceConnectedItemList.add(connectItem);
                                    // item remove
                                    iter.remove();
                                    break;
                                }
                            }

                            // If the address is no longer in the nearby list, the method only
                            // logs; the disconnect above has already happened.
                            if (connectItem == null) {
                                Log.w("BLE service", "connect item is null");
                            } else {

                                //接続しているバンドを保持
                                IBraceletplusSQLiteHelper.insertDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, connectItem.getBleDeviceName(), connectItem.getBleDeviceAddress());

                                // Sends a stop only if a call was running, before connecting to
                                // the new device.
                                callBand(false);
                                //connect device
                                mainActivity.reconnectBleDevice(connectItem.getBleDeviceAddress());

                                nearbyListAdapter.notifyDataSetChanged();

                                if (llConnected != null) {
                                    llConnected.setVisibility(View.VISIBLE);
                                    tvConnectedName.setText(connectItem.getBleDeviceName());
                                    tvConnectedAddress.setText(connectItem.getBleDeviceAddress());
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("BLE service", "ble connect ble device: excption");
                    }


                }
            });

            viewHolder.name.setText(item.getBleDeviceName());
            viewHolder.address.setText(item.getBleDeviceAddress());
            int rssi = item.getRssi();
            viewHolder.rssi.setText(String.valueOf(rssi));

            // RSSI buckets use strict bounds. For example, −60 is not above −50 but is above −65,
            // so it gets icon_signal3. Exactly −95 fails `> -95` and gets icon_signal0.
            int signalImg;
            if (rssi > -50) {
                signalImg = R.drawable.icon_signal4;
            } else if (rssi > -65) {
                signalImg = R.drawable.icon_signal3;
            } else if (rssi > -80) {
                signalImg = R.drawable.icon_signal2;
            } else if (rssi > -95) {
                signalImg = R.drawable.icon_signal1;
            } else {
                signalImg = R.drawable.icon_signal0;
            }
            viewHolder.signal.setImageResource(signalImg);
            // Read back through the button tag when the row's connect button is clicked.
            viewHolder.mac = item.getBleDeviceAddress();

            return view;
        }

        public int getCount() {
            return itemList.size();
        }

        /**
         * Returns the position itself, not the BleDeviceItem.
         */
        public Object getItem(int pos) {
            return pos;
        }

        public long getItemId(int pos) {
            return pos;
        }


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }


    /**
     * Message codes 0 and 1 both refresh `connectedListAdapter`; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0: {
                    connectedListAdapter.notifyDataSetChanged();
                    break;
                }

                case 1: {
                    connectedListAdapter.notifyDataSetChanged();
                    break;
                }
            }

        }


    };
}
