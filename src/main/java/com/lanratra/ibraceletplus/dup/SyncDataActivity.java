/*
 * Waits for the band service's broadcast that a sync ended or failed, and hands that outcome back
 * to the caller as the activity result. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.lanratra.ibraceletplus.dup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;

/**
 * Shows that the band's history is being read, and closes when the band service reports that the
 * sync ended (RESULT_OK) or failed (RESULT_CANCELED).
 */
public class SyncDataActivity extends Activity {

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH.equals(intent.getAction())) {
				SyncDataActivity.this.setResult(RESULT_OK);
			} else {
				// The filter admits only the finish and error actions, so this branch is the error
				// case.
				SyncDataActivity.this.setResult(RESULT_CANCELED);
			}
			// Either broadcast closes the screen. The result set just before it is what the caller
			// receives.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_data);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH);
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in onCreate. Without it the receiver would outlive the
		// destroyed activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
