/*
 * Keeps one GATT link to the band and moves it through the stored states connecting, connected,
 * service ready, send-failed and disconnected, persisting each in P_CUR_BLE_STATE and broadcasting
 * it. Commands from onStartCommand become frames in a FIFO queue that writeNextCmd drains only
 * once the band service is ready, so requests made while connecting wait rather than fail. Four
 * timers on the main handler watch the connection, a password reply, the gap between history
 * frames and the RSSI poll; closeGatt cancels all of them and clears every flag, and every path
 * that loses the link goes through it. Incoming notifications are checked, decoded by command byte
 * and stored as running data or sport history.
 */
package com.lanratra.ibraceletplus.dup;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

/**
 * Talks to the band over Bluetooth LE. Screens start it with a "cmd" extra (connect, disconnect,
 * sendBleReq, setpersonalinfo, setDevicePassword, startRssiMode, syncHistoryData) and it answers
 * with the broadcasts named in CommonAttributes.
 *
 * Frames on the band's write and notify characteristics are [0xF3, n, cmd, n payload bytes].
 * Writes go one at a time: the next one starts after the write callback of the previous one.
 * GATT callbacks are handed to the main thread, so all state here is touched by one thread.
 */
public class BluetoothLeService extends Service {
    private final static String TAG = "BluetoothLeService";

    public static final UUID UUID_BAND_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BAND_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BAND_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String ACTION_GATT_STACK_ERROR = "com.example.bluetooth.le.ACTION_GATT_STACK_ERROR";

    private static final int GATT_STACK_ERROR = 133;

    private static final int FRAME_HEAD = 0xF3;
    private static final int CMD_USER_INFO = 0x10;
    private static final int CMD_ALARM_CLOCK = 0x11;
    private static final int CMD_ALARM_IDLE = 0x12;
    private static final int CMD_ALARM_MEDICINE = 0x13;
    private static final int CMD_LIVE_STEPS = 0x20;
    private static final int CMD_HISTORY_REQUEST = 0x30;
    private static final int CMD_HISTORY_RECORD = 0x31;
    private static final int CMD_HISTORY_END = 0x3F;
    private static final int CMD_BATTERY = 0x40;
    private static final int CMD_SET_PASSWORD = 0x8C;
    private static final int CMD_MATCH_PASSWORD = 0x8D;

    // The device password the band last accepted; sent with 0x8D after each connection.
    private static final String P_DEVICE_PASSWORD = "Device_Password";

    /**
     * Index i of each array sets bit i of the mask built by getWeekdayMask, so the order of the
     * keys is the bit order the band receives.
     */
    private static final String[] ALARM_CLOCK_PERIOD_KEYS = {
            CommonAttributes.P_ENABLE_ALARM_CLOCK_PERIOD_1, CommonAttributes.P_ENABLE_ALARM_CLOCK_PERIOD_2,
            CommonAttributes.P_ENABLE_ALARM_CLOCK_PERIOD_3, CommonAttributes.P_ENABLE_ALARM_CLOCK_PERIOD_4,
            CommonAttributes.P_ENABLE_ALARM_CLOCK_PERIOD_5, CommonAttributes.P_ENABLE_ALARM_CLOCK_PERIOD_6,
            CommonAttributes.P_ENABLE_ALARM_CLOCK_PERIOD_7 };
    private static final String[] ALARM_IDLE_PERIOD_KEYS = {
            CommonAttributes.P_ENABLE_ALARM_IDLE_PERIOD_1, CommonAttributes.P_ENABLE_ALARM_IDLE_PERIOD_2,
            CommonAttributes.P_ENABLE_ALARM_IDLE_PERIOD_3, CommonAttributes.P_ENABLE_ALARM_IDLE_PERIOD_4,
            CommonAttributes.P_ENABLE_ALARM_IDLE_PERIOD_5, CommonAttributes.P_ENABLE_ALARM_IDLE_PERIOD_6,
            CommonAttributes.P_ENABLE_ALARM_IDLE_PERIOD_7 };
    private static final String[] ALARM_MEDICINE_PERIOD_KEYS = {
            CommonAttributes.P_ENABLE_ALARM_MEDICINE_PERIOD_1, CommonAttributes.P_ENABLE_ALARM_MEDICINE_PERIOD_2,
            CommonAttributes.P_ENABLE_ALARM_MEDICINE_PERIOD_3, CommonAttributes.P_ENABLE_ALARM_MEDICINE_PERIOD_4,
            CommonAttributes.P_ENABLE_ALARM_MEDICINE_PERIOD_5, CommonAttributes.P_ENABLE_ALARM_MEDICINE_PERIOD_6,
            CommonAttributes.P_ENABLE_ALARM_MEDICINE_PERIOD_7 };

    /**
     * The service's own helper, separate from the static one in BleFragmentActivity and closed in
     * onDestroy.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private BluetoothGattCharacteristic mWriteCharacteristic;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mConnecting = false;     // connectGatt called, no connection yet
    private boolean mGattConnected = false;  // GATT connected (state 2 or later)
    private boolean mServiceReady = false;   // band service found, notifications on (state 3)

    /**
     * FIFO of whole frames; only the password match in onBandServiceReady jumps to the front.
     * Cleared whenever the link closes or a write fails.
     */
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
    private byte[] mWritingFrame;            // the frame whose write callback is awaited
    private byte[] mReplyFrame;              // the 0x8C / 0x8D frame whose reply is awaited
    private int mPersonalInfoWrites = 0;     // setpersonalinfo writes not yet acknowledged
    private boolean mSyncing = false;        // syncHistoryData sent, no 0x3F yet
    private boolean mRssiMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null,
                CommonAttributes.APP_DBVER);
        // Nothing is connected when the service starts.
        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE,
                String.valueOf(CommonAttributes.ble_disconnected));

        // A null adapter makes connect broadcast ACTION_GATT_STACK_ERROR instead of connecting.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    @Override
    public void onDestroy() {
        // closeGatt runs first, so a pending setpersonalinfo or sync still gets its error
        // broadcast before the handler is cleared and the helper closed.
        closeGatt();
        // Drops timers and posted GATT callbacks that are still waiting, so none runs against the
        // closed helper.
        mHandler.removeCallbacksAndMessages(null);
        iBraceletplusHelper.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; all commands arrive through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent; it is ignored and the
        // service stays sticky.
        if (intent == null || intent.getStringExtra("cmd") == null) {
            return START_STICKY;
        }
        String cmd = intent.getStringExtra("cmd");
        Log.i(TAG, "cmd: " + cmd);
        if (cmd.equals("connect")) {
            connect(intent.getStringExtra("address"));
        } else if (cmd.equals("disconnect")) {
            disconnect();
        } else if (cmd.equals("sendBleReq")) {
            byte[] data = intent.getByteArrayExtra("bin_data");
            // Data sent before connection is dropped silently; once connected but before the
            // service is ready, it is queued and written when the band service is found.
            if (mGattConnected && data != null) {
                sendCmd(data);
            }
        } else if (cmd.equals("setpersonalinfo")) {
            setPersonalInfo();
        } else if (cmd.equals("setDevicePassword")) {
            setDevicePassword(intent.getStringExtra("password"));
        } else if (cmd.equals("startRssiMode")) {
            startRssiMode(intent.getBooleanExtra("enable", false));
        } else if (cmd.equals("syncHistoryData")) {
            syncHistoryData();
        }
        return START_STICKY;
    }

    // ---------------------------------------------------------------------------------------
    // connection
    // ---------------------------------------------------------------------------------------

    private void connect(String address) {
        // A null address is ignored without any broadcast.
        if (address == null) {
            return;
        }
        // checkBluetoothAddress accepts only upper-case hex, so a lower-case address is normalised
        // first instead of being rejected.
        address = address.toUpperCase(Locale.US);
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "invalid address: " + address);
            return;
        }
        // A repeat request for the same band does not restart the link; it re-broadcasts the
        // states reached so far so a newly opened screen can catch up. While still only
        // connecting, nothing is re-broadcast.
        if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)
                && (mConnecting || mGattConnected)) {
            Log.i(TAG, "already connected or connecting to " + address);
            // Already connected: the states again, as a new connection would show them.
            if (mGattConnected) {
                setBleState(CommonAttributes.ble_connected);
            }
            if (mServiceReady) {
                setBleState(CommonAttributes.ble_connected_completed);
            }
            return;
        }
        // Any other link is dropped first, which also fails a pending setpersonalinfo or sync.
        closeGatt();

        if (mBluetoothAdapter == null) {
            broadcast(new Intent(ACTION_GATT_STACK_ERROR));
            return;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false: a direct attempt, bounded by mConnectTimeout below.
        BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
        if (gatt == null) {
            broadcast(new Intent(ACTION_GATT_STACK_ERROR));
            return;
        }
        mBluetoothGatt = gatt;
        mBluetoothDeviceAddress = address;
        mConnecting = true;
        setBleState(CommonAttributes.ble_connecting);
        // Cancelled when the link comes up, or by closeGatt.
        mHandler.postDelayed(mConnectTimeout, CommonAttributes.connectBleDeviceTimeout);
    }

    private void disconnect() {
        // With no link open nothing is broadcast; otherwise the disconnected state is set after
        // everything is torn down.
        if (mBluetoothGatt == null) {
            return;
        }
        closeGatt();
        setBleState(CommonAttributes.ble_disconnected);
    }

    /**
     * Drops the GATT and everything that waits on it. A pending setpersonalinfo or sync fails.
     */
    private void closeGatt() {
        mHandler.removeCallbacks(mConnectTimeout);
        mHandler.removeCallbacks(mReplyTimeout);
        mHandler.removeCallbacks(mReadRssi);
        mHandler.removeCallbacks(mSyncTimeout);
        if (mBluetoothGatt != null) {
            // The field is cleared before disconnect and close, so callbacks from this old GATT
            // that are posted later fail their gatt == mBluetoothGatt checks and are ignored.
            BluetoothGatt gatt = mBluetoothGatt;
            mBluetoothGatt = null;
            gatt.disconnect();
            gatt.close();
        }
        mBluetoothDeviceAddress = null;
        mWriteCharacteristic = null;
        mConnecting = false;
        mGattConnected = false;
        mServiceReady = false;
        mWriteQueue.clear();
        mWritingFrame = null;
        mReplyFrame = null;
        // A personal-info batch or sync that was waiting cannot finish now, so its error is sent
        // here rather than left to a timeout.
        if (mPersonalInfoWrites > 0) {
            mPersonalInfoWrites = 0;
            broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR));
        }
        if (mSyncing) {
            mSyncing = false;
            broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR));
        }
    }

    private final Runnable mConnectTimeout = new Runnable() {
        @Override
        public void run() {
            // Only a link still connecting counts; once STATE_CONNECTED arrives the timer is
            // removed and mConnecting is false.
            if (mConnecting) {
                Log.w(TAG, "connect timeout");
                closeGatt();
                setBleState(CommonAttributes.ble_connected_failed);
                broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR));
            }
        }
    };

    private void setBleState(int state) {
        // The state is persisted before the broadcast, so a receiver that reads P_CUR_BLE_STATE
        // already sees the new value.
        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE,
                String.valueOf(state));
        Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
        intent.putExtra("state", state);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // Package-scoped, so only this app receives the broadcasts.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // ---------------------------------------------------------------------------------------
    // GATT callbacks: each is handed to the main thread
    // ---------------------------------------------------------------------------------------

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // GATT callbacks arrive on a binder thread; posting to the main looper keeps every
            // field here on one thread without locks.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onGattConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onGattServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first descriptor write of a fresh link finishes setup. A failed
                    // write is logged but setup still goes on, so commands are written even if
                    // notifications were not enabled.
                    if (gatt == mBluetoothGatt && mGattConnected && !mServiceReady) {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            Log.w(TAG, "notification descriptor write status " + status);
                        }
                        onBandServiceReady();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A write callback with no frame in flight, or from an old GATT, is ignored so
                    // it cannot advance the queue twice.
                    if (gatt == mBluetoothGatt && mWritingFrame != null) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            onFrameWritten();
                        } else {
                            onWriteFailed();
                        }
                    }
                }
            });
        }

        // Android 13 (API 33) and later call this form.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            postBandData(gatt, value);
        }

        // Earlier versions call this form.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            postBandData(gatt, characteristic.getValue());
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Failed readings are dropped; each success becomes one
                    // ACTION_NOTIFY_RSSI_DATA broadcast.
                    if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
                        Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_RSSI_DATA);
                        intent.putExtra("rssi", rssi);
                        broadcast(intent);
                    }
                }
            });
        }
    };

    private void postBandData(final BluetoothGatt gatt, byte[] value) {
        if (value == null) {
            return;
        }
        // Copied before the hop to the main thread, so a later notification cannot change the
        // bytes before onBandData reads them.
        final byte[] data = value.clone();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Notifications from a GATT that has since been replaced or closed are dropped.
                if (gatt == mBluetoothGatt) {
                    onBandData(data);
                }
            }
        });
    }

    private void onGattConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (gatt != mBluetoothGatt) {
            return;
        }
        // The stack-error status is checked before newState, so it tears the link down whatever
        // state it reports, and screens get ACTION_GATT_STACK_ERROR on top of the disconnected
        // state.
        if (status == GATT_STACK_ERROR) {
            Log.w(TAG, "gatt stack error");
            closeGatt();
            setBleState(CommonAttributes.ble_disconnected);
            broadcast(new Intent(ACTION_GATT_STACK_ERROR));
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A repeated connected report would otherwise start a second service discovery.
            if (mGattConnected) {
                return;
            }
            mHandler.removeCallbacks(mConnectTimeout);
            mConnecting = false;
            mGattConnected = true;
            setBleState(CommonAttributes.ble_connected);
            // Setup continues in onGattServicesDiscovered; until it finishes mServiceReady is
            // false and writes stay queued.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Any disconnect, expected or not, clears the queue and pending operations through
            // closeGatt.
            closeGatt();
            setBleState(CommonAttributes.ble_disconnected);
        }
    }

    private void onGattServicesDiscovered(BluetoothGatt gatt, int status) {
        // Ignores results for an old GATT, for a link no longer connected, and repeats after
        // setup.
        if (gatt != mBluetoothGatt || !mGattConnected || mServiceReady) {
            return;
        }
        BluetoothGattService service = gatt.getService(UUID_BAND_SERVICE);
        // On failure the link stays connected but never becomes ready; queued frames wait until
        // the link is closed, which drops them.
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            Log.w(TAG, "band service not found, status " + status);
            return;
        }
        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(UUID_BAND_WRITE);
        BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID_BAND_NOTIFY);
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            Log.w(TAG, "band characteristics not found");
            return;
        }
        mWriteCharacteristic = writeCharacteristic;

        // Enables local delivery of notifications; the band also needs its client configuration
        // descriptor written, done next.
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
        boolean written = false;
        if (descriptor != null) {
            // From API 33 the value is passed to writeDescriptor, which returns a status code
            // instead of a boolean.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                written = gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        == BluetoothStatusCodes.SUCCESS;
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                written = gatt.writeDescriptor(descriptor);
            }
        }
        // With the descriptor written, onDescriptorWrite finishes the setup.
        if (!written) {
            onBandServiceReady();
        }
    }

    /**
     * State 3: match the stored device password first, resume RSSI reading, then send whatever
     * waited for the band service.
     */
    private void onBandServiceReady() {
        // Set before writeNextCmd below, which writes nothing while this is false.
        mServiceReady = true;
        setBleState(CommonAttributes.ble_connected_completed);

        String password = getRunningData(P_DEVICE_PASSWORD, "");
        if (password.length() > 0) {
            // addFirst puts the match ahead of every frame that waited for the connection, so the
            // band checks the password before other commands.
            mWriteQueue.addFirst(buildFrame(CMD_MATCH_PASSWORD, password.getBytes(StandardCharsets.US_ASCII)));
        }

        // A stored anti-lost flag turns RSSI mode on, but a false flag leaves an earlier
        // startRssiMode(true) in place.
        if (Boolean.valueOf(getRunningData(CommonAttributes.P_ENABLE_ANTI_LOST, String.valueOf(false)))) {
            mRssiMode = true;
        }
        if (mRssiMode) {
            // Removed first so there is only ever one polling loop.
            mHandler.removeCallbacks(mReadRssi);
            mHandler.postDelayed(mReadRssi, CommonAttributes.readRssiPeriod);
        }

        writeNextCmd();
    }

    // ---------------------------------------------------------------------------------------
    // writes
    // ---------------------------------------------------------------------------------------

    private void sendCmd(byte[] frame) {
        // Oversized frames are dropped with only a log line; no broadcast tells the caller.
        if (frame.length > CommonAttributes.ble_maxCmdLen) {
            Log.w(TAG, "frame too long: " + frame.length);
            return;
        }
        mWriteQueue.add(frame);
        writeNextCmd();
    }

    private void writeNextCmd() {
        // At most one write is in flight; the next starts from onFrameWritten. Nothing is written
        // before the band service is ready.
        if (mWritingFrame != null || !mServiceReady || mBluetoothGatt == null || mWriteQueue.isEmpty()) {
            return;
        }
        byte[] frame = mWriteQueue.poll();
        mWritingFrame = frame;

        // frame[2] is the command byte; raw sendBleReq data shorter than three bytes counts as
        // command 0 and so never starts a reply wait.
        int cmd = frame.length > 2 ? frame[2] & 0xFF : 0;
        if (cmd == CMD_SET_PASSWORD || cmd == CMD_MATCH_PASSWORD) {
            // Only the latest password frame is remembered; a second one replaces the first and
            // restarts the timer.
            mReplyFrame = frame;
            mHandler.removeCallbacks(mReplyTimeout);
            mHandler.postDelayed(mReplyTimeout, CommonAttributes.detectBleCmdTimeout);
        }

        boolean ok;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ok = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic, frame,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
        } else {
            mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            mWriteCharacteristic.setValue(frame);
            ok = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        }
        // A write the stack refuses to start is handled like one that fails in its callback.
        if (!ok) {
            onWriteFailed();
        }
    }

    private void onFrameWritten() {
        byte[] frame = mWritingFrame;
        mWritingFrame = null;

        // Counts down only for 0x10 to 0x13 while a setpersonalinfo batch is pending: four writes
        // take the count 4, 3, 2, 1, 0, and only the fourth success sends the two broadcasts.
        int cmd = frame.length > 2 ? frame[2] & 0xFF : 0;
        if (cmd >= CMD_USER_INFO && cmd <= CMD_ALARM_MEDICINE && mPersonalInfoWrites > 0) {
            mPersonalInfoWrites--;
            if (mPersonalInfoWrites == 0) {
                broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS));
                broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_SETTING_UPDATED));
            }
        }
        // Each acknowledged write starts the next queued frame.
        writeNextCmd();
    }

    /**
     * State 5: the frames still queued are dropped and a pending setpersonalinfo fails.
     */
    private void onWriteFailed() {
        Log.w(TAG, "write failed");
        // The link stays open and mReplyFrame is kept, so a password reply can still arrive or
        // time out, and later commands are queued as usual.
        mWritingFrame = null;
        mWriteQueue.clear();
        setBleState(CommonAttributes.ble_send_data_failed);
        if (mPersonalInfoWrites > 0) {
            mPersonalInfoWrites = 0;
            broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR));
        }
    }

    private final Runnable mReplyTimeout = new Runnable() {
        @Override
        public void run() {
            // Fires at most once per awaited frame, since a reply in onBandData clears mReplyFrame
            // first. The timed-out frame is returned in bin_data.
            if (mReplyFrame != null) {
                Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT);
                intent.putExtra("bin_data", mReplyFrame);
                mReplyFrame = null;
                broadcast(intent);
            }
        }
    };

    private final Runnable mReadRssi = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the loop; startRssiMode or onBandServiceReady
            // starts it again.
            if (!mRssiMode || !mServiceReady || mBluetoothGatt == null) {
                return;
            }
            // One GATT operation at a time: a write in flight skips this reading.
            if (mWritingFrame == null) {
                mBluetoothGatt.readRemoteRssi();
            }
            // Reschedules itself every readRssiPeriod while RSSI mode lasts.
            mHandler.postDelayed(this, CommonAttributes.readRssiPeriod);
        }
    };

    private static byte[] buildFrame(int cmd, byte[] payload) {
        // Example: command 0x10 with a 5-byte payload gives 8 bytes, F3 05 10 and the five payload
        // bytes. The length is stored in one byte, so only payloads up to 255 bytes keep a correct
        // length.
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) FRAME_HEAD;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    // ---------------------------------------------------------------------------------------
    // commands
    // ---------------------------------------------------------------------------------------

    private void setPersonalInfo() {
        // Checks the GATT connection, not service readiness: frames queued before the service is
        // ready are written once it is.
        if (!mGattConnected) {
            broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR));
            return;
        }
        // Raised before queueing, one per frame below; two calls before the first batch finishes
        // need 8 acknowledgements before the success broadcast. Each value is cast to a byte,
        // keeping its low 8 bits, so a stored 300 would go out as 44.
        mPersonalInfoWrites += 4;

        // 0x10 user info: height cm, weight kg, gender, stride cm, distance unit
        mWriteQueue.add(buildFrame(CMD_USER_INFO, new byte[] {
                (byte) getRunningInt(CommonAttributes.P_USER_HEIGHT, CommonAttributes.P_USER_HEIGHT_DEFAULT),
                (byte) getRunningInt(CommonAttributes.P_USER_WEIGHT, CommonAttributes.P_USER_WEIGHT_DEFAULT),
                (byte) getRunningInt(CommonAttributes.P_USER_GENDER, CommonAttributes.P_USER_GENDER_DEFAULT),
                (byte) getRunningInt(CommonAttributes.P_USER_STEPSTRIDE, CommonAttributes.P_USER_STEPSTRIDE_DEFAULT),
                (byte) getRunningInt(CommonAttributes.P_USER_DISTANCEUNIT, CommonAttributes.P_USER_DISTANCEUNIT_DEFAULT) }));

        // 0x11 alarm clock: on, hour, minute, smart-alarm minutes, weekday mask
        mWriteQueue.add(buildFrame(CMD_ALARM_CLOCK, new byte[] {
                (byte) getRunningFlag(CommonAttributes.P_ENABLE_ALARM_CLOCK),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_CLOCK_HOUR_1, "8"),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_CLOCK_MINUTE_1, "0"),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_CLOCK_SMART_ALARM_1, "5"),
                (byte) getWeekdayMask(ALARM_CLOCK_PERIOD_KEYS) }));

        // 0x12 idle reminder: on, minutes, begin hour, end hour, weekday mask
        mWriteQueue.add(buildFrame(CMD_ALARM_IDLE, new byte[] {
                (byte) getRunningFlag(CommonAttributes.P_ENABLE_ALARM_IDLE),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_IDLE_MINUTES, "30"),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_IDLE_BEGIN_HOUR, "8"),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_IDLE_END_HOUR, "18"),
                (byte) getWeekdayMask(ALARM_IDLE_PERIOD_KEYS) }));

        // 0x13 medicine reminder 1: on, hour, minute, smart-alarm minutes, weekday mask
        mWriteQueue.add(buildFrame(CMD_ALARM_MEDICINE, new byte[] {
                (byte) getRunningFlag(CommonAttributes.P_ENABLE_ALARM_MEDICINE_1),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_MEDICINE_1_HOUR_1, "8"),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_MEDICINE_1_MINUTE_1, "0"),
                (byte) getRunningInt(CommonAttributes.P_ENABLE_ALARM_MEDICINE_SMART_ALARM_1, "5"),
                (byte) getWeekdayMask(ALARM_MEDICINE_PERIOD_KEYS) }));
        // Queued together, so a failed write drops the whole batch and the error comes last.
        writeNextCmd();
    }

    private void setDevicePassword(String password) {
        // Without a connection the caller gets the need-device state instead of a send.
        if (!mGattConnected) {
            Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_SET_DEVICE_PASSWORD_RESULT);
            intent.putExtra("state", CommonAttributes.device_set_password_need_device);
            broadcast(intent);
            return;
        }
        // The password goes out as ASCII bytes; it is stored only when the band answers 0x8C with
        // the success code.
        sendCmd(buildFrame(CMD_SET_PASSWORD, password.getBytes(StandardCharsets.US_ASCII)));
    }

    private void startRssiMode(boolean enable) {
        // Kept even when not connected, so onBandServiceReady starts polling on the next
        // connection.
        mRssiMode = enable;
        mHandler.removeCallbacks(mReadRssi);
        if (enable && mServiceReady) {
            mHandler.postDelayed(mReadRssi, CommonAttributes.readRssiPeriod);
        }
    }

    private void syncHistoryData() {
        if (!mGattConnected) {
            broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR));
            return;
        }
        // Queued behind any pending writes; the sync flag and timer start now, so time spent in
        // the queue counts against the first frame's timeout.
        sendCmd(buildFrame(CMD_HISTORY_REQUEST, new byte[0]));
        mSyncing = true;
        waitForSyncFrame();
    }

    /** (Re)starts the wait for the sync's next history frame. */
    private void waitForSyncFrame() {
        // Removing first makes each history frame restart the full timeout, so it limits the gap
        // between frames, not the whole sync.
        mHandler.removeCallbacks(mSyncTimeout);
        mHandler.postDelayed(mSyncTimeout, CommonAttributes.detectBleSyncHistoryCmdTimeout);
    }

    private final Runnable mSyncTimeout = new Runnable() {
        @Override
        public void run() {
            // After 0x3F or closeGatt the flag is false and this does nothing.
            if (mSyncing) {
                Log.w(TAG, "sync timeout");
                mSyncing = false;
                broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR));
            }
        }
    };

    // ---------------------------------------------------------------------------------------
    // notifications from the band
    // ---------------------------------------------------------------------------------------

    private void onBandData(byte[] data) {
        // Rejects frames shorter than the header, with another head byte, or with fewer payload
        // bytes than n declares; extra trailing bytes are allowed.
        if (data.length < 3 || (data[0] & 0xFF) != FRAME_HEAD || data.length < 3 + (data[1] & 0xFF)) {
            Log.w(TAG, "bad frame");
            return;
        }
        int n = data[1] & 0xFF;
        int cmd = data[2] & 0xFF;
        switch (cmd) {
            case CMD_LIVE_STEPS:
                if (n >= 4) {
                    // Four big-endian bytes: 00 00 01 F4 gives 500 steps.
                    int steps = ((data[3] & 0xFF) << 24) | ((data[4] & 0xFF) << 16)
                            | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
                    onLiveSteps(steps);
                }
                break;
            case CMD_BATTERY:
                if (n >= 1) {
                    // One unsigned byte, e.g. 0x55 gives 85.
                    int battery = data[3] & 0xFF;
                    addRunningData(CommonAttributes.P_TEMP_BATTERY_VALUE, String.valueOf(battery));
                    Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BATTERY_DATA);
                    intent.putExtra("battery", battery);
                    broadcast(intent);
                }
                break;
            case CMD_HISTORY_RECORD:
                // Eight payload bytes are needed so onHistoryRecord can read data[3] to data[10];
                // short records are skipped but still restart the sync timer.
                if (n >= 8) {
                    onHistoryRecord(data);
                }
                if (mSyncing) {
                    waitForSyncFrame();
                }
                break;
            case CMD_HISTORY_END:
                // The end frame is honoured even with no sync pending, and then still stores the
                // read time and broadcasts finish.
                mSyncing = false;
                mHandler.removeCallbacks(mSyncTimeout);
                addRunningData(CommonAttributes.P_LAST_READ_BAND_DATA_TIME, String.valueOf(System.currentTimeMillis()));
                broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH));
                break;
            case CMD_SET_PASSWORD:
                if (n >= 1) {
                    int result = data[3] & 0xFF;
                    // The reply settles the wait only if the awaited frame is also 0x8C; the
                    // result is broadcast either way.
                    if (mReplyFrame != null && (mReplyFrame[2] & 0xFF) == CMD_SET_PASSWORD) {
                        if (result == CommonAttributes.device_set_password_success) {
                            // The password is taken from the frame that was sent, since only
                            // data[3] of the reply is read.
                            String password = new String(mReplyFrame, 3, mReplyFrame[1] & 0xFF,
                                    StandardCharsets.US_ASCII);
                            addRunningData(P_DEVICE_PASSWORD, password);
                        }
                        mReplyFrame = null;
                        mHandler.removeCallbacks(mReplyTimeout);
                    }
                    Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_SET_DEVICE_PASSWORD_RESULT);
                    intent.putExtra("state", result);
                    broadcast(intent);
                }
                break;
            case CMD_MATCH_PASSWORD:
                if (n >= 1) {
                    int result = data[3] & 0xFF;
                    // As with 0x8C, only a matching awaited frame stops the reply timer; nothing
                    // is stored for a match.
                    if (mReplyFrame != null && (mReplyFrame[2] & 0xFF) == CMD_MATCH_PASSWORD) {
                        mReplyFrame = null;
                        mHandler.removeCallbacks(mReplyTimeout);
                    }
                    Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_DEVICE_PASSWORD_MATCH_RESULT);
                    intent.putExtra("state", result);
                    broadcast(intent);
                }
                break;
            default:
                break;
        }
    }

    private void onLiveSteps(int steps) {
        // Uses the static helper set by BleFragmentActivity.onCreate, not this service's own
        // helper.
        int distance = BleFragmentActivity.calcDistance(steps);
        int calorie = BleFragmentActivity.calcCalorie(steps);

        addRunningData(CommonAttributes.P_TEMP_RUNNING_DATA_STEP, String.valueOf(steps));
        addRunningData(CommonAttributes.P_TEMP_RUNNING_DATA_DISTANCE, String.valueOf(distance));
        addRunningData(CommonAttributes.P_TEMP_RUNNING_DATA_CALORIE, String.valueOf(calorie));

        Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_RUNNING_DATA);
        intent.putExtra("stepCount", steps);
        intent.putExtra("distanceCount", distance);
        intent.putExtra("calorieCount", calorie);
        broadcast(intent);
    }

    /**
     * 0x31 payload: mode (0 daily, 1 sleep), year - 2000, month, day, hour, minute, steps (2 bytes,
     * big-endian).
     */
    private void onHistoryRecord(byte[] data) {
        // Any mode besides 0 and 1 is skipped without storing.
        int mode = data[3] & 0xFF;
        int type;
        if (mode == 0) {
            type = CommonAttributes.history_date_daily;
        } else if (mode == 1) {
            type = CommonAttributes.history_date_sleep;
        } else {
            return;
        }
        // Fields are zero-padded into yyyy-MM-dd HH:mm form, with Locale.US so the digits are
        // always ASCII.
        String date = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                2000 + (data[4] & 0xFF), data[5] & 0xFF, data[6] & 0xFF, data[7] & 0xFF, data[8] & 0xFF);
        // Two big-endian bytes, so one record holds at most 65535 steps: 01 2C gives 300.
        int steps = ((data[9] & 0xFF) << 8) | (data[10] & 0xFF);
        IBraceletplusSQLiteHelper.insertSportHistory(iBraceletplusHelper, type, date, steps);
    }

    // ---------------------------------------------------------------------------------------
    // running data
    // ---------------------------------------------------------------------------------------

    private String getRunningData(String key, String def) {
        return IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, key, def);
    }

    private void addRunningData(String key, String value) {
        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, key, value);
    }

    private int getRunningInt(String key, String def) {
        // A stored value that is not a number makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(getRunningData(key, def));
    }

    private int getRunningFlag(String key) {
        // Boolean.valueOf is true only for "true" in any letter case, so only that gives 1;
        // anything else gives 0.
        return Boolean.valueOf(getRunningData(key, String.valueOf(false))) ? 1 : 0;
    }

    private int getWeekdayMask(String[] keys) {
        int mask = 0;
        for (int i = 0; i < keys.length; i++) {
            if (Boolean.valueOf(getRunningData(keys[i], String.valueOf(false)))) {
                // Example: the first and third keys enabled set bits 0 and 2, giving mask 5.
                mask |= 1 << i;
            }
        }
        return mask;
    }
}
