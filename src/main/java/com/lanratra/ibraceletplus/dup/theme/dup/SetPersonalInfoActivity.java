/*
 * Screen that asks BluetoothLeService to connect to the device address stored in the app database
 * and, once a connected state comes back, asks the service to run the setpersonalinfo command.
 * Each command goes out as a started-service intent carrying a cmd extra. All progress returns as
 * broadcasts, which the inner receiver routes to the status text. The receiver is registered in
 * init before the connect request so that early state changes are not lost, and it is unregistered
 * in onDestroy. The close button stays invisible until a success or error broadcast arrives.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.BluetoothLeService;
import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.BleDeviceItem;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;

public class SetPersonalInfoActivity extends Activity{
    private final static String TAG = "SetPersonalInfoActivity";

    private TextView tvState;
    private LinearLayout llClose;

    /**
     * Static, so a new helper replaces it every time this screen is created; connectDevice reads
     * the stored device through it, so initDb must run before connectDevice.
     */
    public static IBraceletplusSQLiteHelper iBraceletplusHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpersonalinfo);
        init();
    }
    /**
     * The order matters. The helper is built first because connectDevice needs it. The receiver is
     * registered and the views are bound before the connect request, because broadcasts caused by
     * that request write to tvState and llClose.
     */
    private void init(){
        initDb();
        IntentFilter inRecvFilter = new IntentFilter();
        inRecvFilter.addAction("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST");
        inRecvFilter.addAction("com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS");
        inRecvFilter.addAction("com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR");
        inRecvFilter.addAction("com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR");
        registerReceiver(receiver, inRecvFilter);

        tvState = (TextView) findViewById(R.id.tvState);
        tvState.setText(getResources().getString(R.string.state_connecting));
        llClose = (LinearLayout)findViewById(R.id.llClose);
        // Invisible rather than gone, so the layout keeps its space; only the success and error
        // branches of the receiver make it visible.
        llClose.setVisibility(View.INVISIBLE);
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The boolean result is not checked here; when no address is stored, no service call is
        // made and the status text stays at connecting.
        connectDevice();
        Log.i(TAG,"init finish.");
    }
    private void initDb(){
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null,
                CommonAttributes.APP_DBVER);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in init, so the receiver stays registered for the
        // whole life of the activity, not only while it is on screen.
        unregisterReceiver(receiver);
    }
    /**
     * Returns true when a stored address exists and the connect intent was passed to startService.
     * It does not wait for the connection itself, which is reported later through a
     * BLESTATECHANGED broadcast.
     */
    private boolean connectDevice(){
        BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
        boolean connectResult = false;
        // getBleDeviceInfo must return a non-null item; a null address inside it skips the request
        // and leaves the result false.
        if ( bleDeviceItem.getBleDeviceAddress() != null ) {
            String u_address = bleDeviceItem.getBleDeviceAddress();
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            Bundle bundle = new Bundle();
            bundle.putString("cmd", "connect");
            bundle.putString("address", u_address);
            gattServiceIntent.putExtras(bundle);
            gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName result = startService(gattServiceIntent);
            Log.d(TAG, "writeBleCmd result="+result.toString());
            connectResult = true;
        }
        return connectResult;
    }
    /**
     * Sends only the cmd extra and no address, and is called from the ble_connected case of
     * onNotifyBleState, after the service has reported a connection.
     */
    private void setPersonalInfo(){
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "setpersonalinfo");
        gattServiceIntent.putExtras(bundle);
        gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName result = startService(gattServiceIntent);
        Log.d(TAG, "writeBleCmd result="+result.toString());
    }
    /**
     * Receivers registered this way run on the main thread, so they can update the views directly.
     * Actions are matched by exact string against the filter built in init.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( action.equals("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST") ) {
                // A missing state extra yields 0, which is handled only if one of the
                // CommonAttributes states equals 0; otherwise the switch default ignores it.
                int state = intent.getIntExtra("state", 0);
                onNotifyBleState(state);
            }
            else if ( action.equals("com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS") ) {
                tvState.setText(getResources().getString(R.string.app_set_personal_info_suceess));
                llClose.setVisibility(View.VISIBLE);
            }
            else if ( action.equals("com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR") ) {
                tvState.setText(getResources().getString(R.string.app_set_personal_info_error));
                llClose.setVisibility(View.VISIBLE);
            }
            else if ( action.equals("com.lanratra.ibraceletplus.premier.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR")){

            }
        }
    };
    /**
     * Maps each connection state to its status string, and the null checks on tvState let it run
     * even before init has bound the view. Only the ble_connected case does more than set text: it
     * also sends the setpersonalinfo request.
     */
    public void onNotifyBleState(int state){
        Resources res = getResources();
        switch ( state ) {
            case CommonAttributes.ble_disconnected:
                //Disconnected From GATT
                if ( tvState != null ) tvState.setText(res.getString(R.string.state_disconnected));
                break;
            case CommonAttributes.ble_connecting:
                //Connecting to GATT
                if ( tvState != null ) tvState.setText(res.getString(R.string.state_connecting));
                break;
            case CommonAttributes.ble_connected:
                //Connected to GATT
                if ( tvState != null ){
                    tvState.setText(res.getString(R.string.state_connected));
                    setPersonalInfo();
                    // Both setText calls run on one thread with no redraw between them, so the
                    // user sees only the starting message, never state_connected.
                    tvState.setText(res.getString(R.string.app_set_personal_info_starting));
                }
                break;
            case CommonAttributes.ble_connected_completed:
                //Services Discovered
                if ( tvState != null ) tvState.setText(res.getString(R.string.state_connected_completed));
                break;
            case CommonAttributes.ble_connected_failed:
                if ( tvState != null ) tvState.setText(res.getString(R.string.state_connected_failed));
                break;
            case CommonAttributes.ble_send_data_failed:
                if ( tvState != null ) tvState.setText(res.getString(R.string.state_send_data_failed));
                break;
            default:
                break;
        }
    }
}
