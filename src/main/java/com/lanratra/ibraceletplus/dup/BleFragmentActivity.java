/*
 * Gives the screens one place to start, stop and feed the band service, to scan for bands, and to
 * turn step counts into distance and calories. Every service request is a Bundle whose "cmd"
 * string picks the action, wrapped in an explicit Intent and passed to startService, so the
 * activity never holds the connection itself. Scan hits, the change of bound band and the
 * authorisation outcome all come back as package-scoped broadcasts. onCreate must run first: it
 * sets the static database helper that the calculators, reconnect and authorisation read, and
 * BluetoothLeService also calls the static calculators.
 */
package com.lanratra.ibraceletplus.dup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanratra.ibraceletplus.dup.utils.AuthDevicesSessionManager;
import com.lanratra.ibraceletplus.dup.utils.BleDeviceItem;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.dup.utils.SysUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Base of the main activity. It opens the shared database helper, scans for bands, hands
 * commands to BluetoothLeService and authorises the stored band. The fragments cast their
 * activity to this class.
 */
public class BleFragmentActivity extends Activity {
    private final static String TAG = "BleFragmentActivity";

    /**
     * Static so the step calculators can be called without an activity instance; each onCreate
     * replaces it with a new helper, and BluetoothLeService reaches it through calcDistance and
     * calcCalorie.
     */
    public static IBraceletplusSQLiteHelper iBraceletplusHelper;

    // The band currently shown as bound, set through setDeviceInfo.
    protected String mDeviceName;
    protected String mDeviceAddress;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Main-thread handler through which both authorisation paths deliver onAuthDeviceResult, so
     * the database write and the broadcast always happen on the UI thread.
     */
    private final Handler mAuthHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null,
                CommonAttributes.APP_DBVER);

        // The adapter stays null when the system offers no Bluetooth service; scanLeDevice checks
        // for that.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * Metres walked: steps × stride in cm / 100.
     */
    public static int calcDistance(int steps) {
        // Integer division truncates: 1000 steps at a 70 cm stride give 70000 / 100 = 700 m, and 3
        // steps at 75 cm give 2 m. A stored stride that is not a number makes Integer.valueOf
        // throw NumberFormatException.
        int stride = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                CommonAttributes.P_USER_STEPSTRIDE, CommonAttributes.P_USER_STEPSTRIDE_DEFAULT));
        return steps * stride / 100;
    }

    /**
     * Calories: weight in kg × distance in km × CommonAttributes.CALORIEQUOTE.
     */
    public static int calcCalorie(int steps) {
        int weight = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
                CommonAttributes.P_USER_WEIGHT, CommonAttributes.P_USER_WEIGHT_DEFAULT));
        // Dividing by 1000.0 keeps the fraction: 700 m becomes 0.7 km, so a 60 kg user gets 42 ×
        // CALORIEQUOTE, cut toward zero by the int cast.
        double km = calcDistance(steps) / 1000.0;
        return (int) (weight * km * CommonAttributes.CALORIEQUOTE);
    }

    /**
     * Connects to the stored band, if one is stored.
     */
    public void reconnect() {
        BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
        // With no stored address nothing is sent to the service.
        if (item.getBleDeviceAddress() != null) {
            reconnectBleDevice(item.getBleDeviceAddress());
        }
    }

    public void reconnectBleDevice(String address) {
        // The address is passed as given; the service uppercases and checks it before connecting.
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "connect");
        bundle.putString("address", address);
        startBleService(bundle);
    }

    public void disconnect() {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "disconnect");
        startBleService(bundle);
    }

    /**
     * The bytes go to the service unchanged; it drops them when the link is not connected or when
     * they exceed its maximum frame length.
     */
    public void sendBleReq(byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "sendBleReq");
        bundle.putByteArray("bin_data", data);
        startBleService(bundle);
    }

    private void startBleService(Bundle bundle) {
        // Explicit Intent, so startService creates the service on first use and hands later
        // commands to onStartCommand of the same instance.
        Intent intent = new Intent(this, BluetoothLeService.class);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * One instance is kept so stopLeScan receives the same callback object that startLeScan
     * registered; a different object would not stop the scan.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Results arrive off the main thread, so the broadcast is sent from the UI thread; the
            // device name can be null for bands that advertise none.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_SCAN_DEVICE_DATA);
                    intent.putExtra("device_name", device.getName());
                    intent.putExtra("device_mac_address", device.getAddress());
                    intent.putExtra("device_rssi", rssi);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            });
        }
    };

    /**
     * Starts (true) or stops (false) an LE scan. Each result is broadcast as
     * ACTION_NOTIFY_SCAN_DEVICE_DATA.
     */
    public void scanLeDevice(boolean enable) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "no bluetooth adapter");
            return;
        }
        if (enable) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Records the current band and tells the screens that it changed. The caller stores it in
     * the database.
     */
    public void setDeviceInfo(String name, String address) {
        mDeviceName = name;
        mDeviceAddress = address;
        // The broadcast carries no extras; receivers learn only that the bound band changed.
        Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_UPDATED_BINDED_DEVICE);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Authorises the stored band. A band authorised in the last 6 hours answers 200 at once;
     * otherwise a thread asks the server, and anything but its 200 counts as 499. The result is
     * stored as Enable_Sync_History_data and broadcast as ACTION_NOTIFY_AUTH_DEVICE.
     */
    public void startAuthDeviceThread() {
        BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
        final String address = item.getBleDeviceAddress();

        // Even the cached case is posted rather than run directly, so callers always see the
        // result after this method returns, the same as with the network path.
        if (address != null && new AuthDevicesSessionManager().isAuthed(address)) {
            mAuthHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAuthDeviceResult(200);
                }
            });
            return;
        }

        // The HTTP call blocks, so it runs on its own thread and only its result is handed back to
        // the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int errorCode = authDevice(address);
                mAuthHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAuthDeviceResult(errorCode);
                    }
                });
            }
        }).start();
    }

    private int authDevice(String address) {
        // No stored band: fails with 499 without contacting the server.
        if (address == null) {
            return 499;
        }
        HttpPost request = new HttpPost(CommonAttributes.SERVER_URL);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action_cmd", "auth_device");
            // The current time in milliseconds serves as the request's seq_id.
            jsonObject.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("version", SysUtils.getApiVersion());

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("vid", SysUtils.getVID());
            jsonBody.put("mac", address);

            jsonObject.put("body", jsonBody);

            request.setEntity(new StringEntity(jsonObject.toString()));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(request);
            String result = EntityUtils.toString(httpResponse.getEntity());

            JSONObject obj = new JSONObject(result);
            // optString gives an empty string when error_code is missing, and Integer.valueOf then
            // throws, which the catch below turns into 499. Only a 200 answer records the address
            // with AuthDevicesSessionManager, which is what lets later calls skip the server.
            if (Integer.valueOf(obj.optString("error_code")) == 200) {
                new AuthDevicesSessionManager().addDevice(address);
                return 200;
            }
        } catch (Exception e) {
            Log.w(TAG, "auth device failed: " + e);
        }
        return 499;
    }

    private void onAuthDeviceResult(int errorCode) {
        // Stores "true" only for 200 and "false" for every other code.
        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                CommonAttributes.P_ENABLE_SYNC_HISTORY_DATA, String.valueOf(errorCode == 200));

        Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_AUTH_DEVICE);
        intent.putExtra("error_code", errorCode);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
