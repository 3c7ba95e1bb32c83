/*
 * Shows the notification and account settings screen of the host DupMainActivity. The function
 * table holds switch rows whose on/off states are stored as running data, plus rows that open
 * alarm activities or a device password dialog. The account table offers a login password change
 * and the bound device list. onCreateView calls init, which copies the shared database helper,
 * builds both tables, shows the stored BLE state and registers a receiver that keeps that text
 * current until onDestroyView unregisters it. Device commands reach BluetoothLeService as
 * start-service intents with a "cmd" extra, and a password change runs an HTTP POST on a worker
 * thread whose JSON reply comes back through changePwdHandler.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanratra.ibraceletplus.dup.utils.SysUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import me.imid.view.SwitchButton;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DupSettingNotifyInfoFragment extends Fragment {

	/**
	 * Log tag used by the handler and by changePwd.
	 */
	private String TAG = "DupSettingNotifyInfoFragment";
	// UITableView should be added by xml file
	UITableView functionSetting;
	/**
	 * Table with two rows built in init: index 0 changes the login password and index 1 opens the
	 * bound device list.
	 */
	UITableView accountSetting;

	// db controls
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;

	private RelativeLayout rlLocalCity;
	/**
	 * Host activity cast once in onCreateView. Every dialog, toast, service start and receiver
	 * call goes through it, so it must be set before init runs.
	 */
	private DupMainActivity mainActivity;
	/**
	 * Connection state label. It is written by onNotifyBleState and by the receiver, so init
	 * assigns it before either can run.
	 */
	private TextView tvConnectState;

	/**
	 * Without a host activity the fragment returns no view and skips init, so no receiver is
	 * registered. onDestroyView relies on that same null check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragView = inflater.inflate(R.layout.activity_setting_notify_metro,
				container, false);
		// The cast assumes the host is always a DupMainActivity; any other host throws
		// ClassCastException here.
		mainActivity = (DupMainActivity) getActivity();
		if (mainActivity == null) {
			fragView = null;
		} else {

			init(fragView);
		}

		return fragView;
	}

	// Custom the click event listener for table item click
	private class FunctionSettingClickListener implements UITableView.ClickListener {

		/**
		 * Row indexes follow the order createList adds them: 0 anti-lost, 1 call, 2 SMS, 3 low
		 * battery, 4 alarm notify, 5 sit long, 6 medicine, 7 device password. Rows 0 to 3 are only
		 * logged, because their switches act on their own.
		 */
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
			if (index == 0) {
			} else if (index == 1) {
			} else if (index == 2) {
			} else if (index == 3) {
			} else if (index == 4) {
				// Rows 4 to 6 each open their own alarm settings activity with request code 1. For
				// example, tapping "sit long" gives index 5 and opens
				// DupSettingAlarmIdleInfoActivity.
				Intent intent = new Intent();
				intent.setClass(mainActivity,
						DupSettingAlarmClockInfoActivity.class);
				startActivityForResult(intent, 1);
			} else if (index == 5) {
				Intent intent = new Intent();
				intent.setClass(mainActivity,
						DupSettingAlarmIdleInfoActivity.class);
				startActivityForResult(intent, 1);
			} else if (index == 6) {
				Intent intent = new Intent();
				intent.setClass(mainActivity,
						DupSettingAlarmMedicineInfoActivity.class);
				startActivityForResult(intent, 1);
			} else if (index == 7) {
				// Row 7 builds the device password dialog from a fresh inflated layout each time,
				// so the EditText is looked up inside the OK handler through that same layout.
				LayoutInflater inflater = mainActivity.getLayoutInflater();
				final View layout = inflater.inflate(
						R.layout.dialog_device_password, null);
				settingDevicePasswordAlertDialog = new AlertDialog.Builder(
						mainActivity)
						.setTitle(
								getResources().getString(
										R.string.device_setting_password_title))
						.setView(layout)
						.setPositiveButton(
								getResources().getString(R.string.action_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// User clicked OK button

										EditText etPasword = (EditText) layout
												.findViewById(R.id.etPasword);
										String devicePassword = etPasword
												.getText().toString();
										Log.i("BLE service",
												"setting new device password");
										// format check
										if (devicePassword.length() != 4) {
											Log.i("BLE service",
													getResources()
															.getString(
																	R.string.device_password_format_error));
											Toast.makeText(
													mainActivity,
													getResources()
															.getString(
																	R.string.device_password_format_error),
													Toast.LENGTH_SHORT).show();
										} else {
											// The new password goes to BluetoothLeService as a
											// "setDevicePassword" command with a "password" extra.
											// How it reaches the bracelet is up to the service.
											Intent gattServiceIntent = new Intent(
													mainActivity,
													BluetoothLeService.class);
											Bundle bundle = new Bundle();
											bundle.putString("cmd",
													"setDevicePassword");
											bundle.putString("password",
													devicePassword);
											gattServiceIntent.putExtras(bundle);
											gattServiceIntent
													.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											mainActivity
													.startService(gattServiceIntent);
										}
									}
								})
						.setNegativeButton(
								getResources()
										.getString(R.string.action_cancel),
								null).show();
			}
		}
	}

	/**
	 * Handles the account table: index 0 opens the login password change dialog and index 1 swaps
	 * in the bound device fragment.
	 */
	private class AccountSettingClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			Log.d("InfoSetting", "item clicked: " + index);
			if (index == 0) {
			    // The stored passport is the login token that changePwd later sends as "tid". When
			    // it is empty, no dialog opens and the user is told to log in first.
			    String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "", "");
			    if (passport.length() == 0)
			    {
			        Toast.makeText(mainActivity, R.string.app_change_password_error_need_login, Toast.LENGTH_SHORT).show();
			        return;
			    }
			    
			    
				
			    // The three fields are final locals so the OK handler can read them after the
			    // dialog closes.
			    final View outerView = ((LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window_change_pwd, null);
			    final EditText etOldPwd = (EditText)outerView.findViewById(R.id.etOldPwd);
			    final EditText etNewPwd = (EditText)outerView.findViewById(R.id.etNewPwd);
			    final EditText etNewPwd2 = (EditText)outerView.findViewById(R.id.etNewPwd2);
			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			    builder.setView(outerView).setTitle(R.string.setting_change_pwd )
			    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// The typed values are copied into fields because changePwdRunnable reads
						// oldPwd and newPwd from another thread. Starting the thread after these
						// writes makes the writes visible to it.
						oldPwd = etOldPwd.getText().toString();
						newPwd = etNewPwd.getText().toString();
						newPwd2 = etNewPwd2.getText().toString();
						
						// The new password must be non-blank after trimming and between
						// PWD_LEN_MIN and PWD_LEN_MAX characters inclusive. A string of spaces
						// fails even when its length is in range. The old password is sent exactly
						// as typed.
						if (newPwd == null || newPwd.trim().equals("") || newPwd.length() < CommonAttributes.PWD_LEN_MIN || newPwd.length() > CommonAttributes.PWD_LEN_MAX)
						{
							Toast.makeText(mainActivity,
									String.format(getResources()
											.getString(R.string.app_login_password_len_invalid), CommonAttributes.PWD_LEN_MIN, CommonAttributes.PWD_LEN_MAX),
									Toast.LENGTH_SHORT).show();
						}
						else if (!newPwd.equals(newPwd2)) 
						{
							Toast.makeText(mainActivity, R.string.app_change_password_error_new_pwd_unmatch, Toast.LENGTH_SHORT).show();
						}
						else
						{
						    // The request runs off the main thread because Android rejects network
						    // calls on the UI thread. A new Thread is created on each confirmed
						    // change.
						    changePwdThread =new Thread(changePwdRunnable);  
						    changePwdThread.start();  
						}
					}
				}).setNegativeButton(R.string.action_cancel, null).show();
			} else if (index == 1) {
			    // Replaces the content pane with the bound device fragment and tells the activity
			    // which fragment is now current, so its own bookkeeping matches the screen.
			    DupManageBindedDeviceInfoFragment fragment = new DupManageBindedDeviceInfoFragment();
				mainActivity.getFragmentManager().beginTransaction()
						.replace(R.id.content_pane, fragment).commit();
				mainActivity.setFragment(fragment);
			    mainActivity.setmCurFragmentName("DupManageBindedDeviceInfoFragment");
			} 
		}
	}

	/**
	 * Worker for the password change request. These fields link the dialog, the runnable and
	 * changePwd, so a second change started before the first finishes overwrites the values.
	 */
	private Thread changePwdThread;
	private String oldPwd, newPwd, newPwd2;
	/**
	 * Created as a field initializer, so it is tied to the Looper of the thread that builds the
	 * fragment, normally the main thread. That is why it may show toasts.
	 */
	Handler changePwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			Log.i(TAG, "result:" + result);
			// match the result .
			try {
				JSONObject obj = new JSONObject(result);
				// error_code must arrive as a JSON string of digits. A numeric JSON value or a
				// non-digit string throws, which the last catch only logs without a toast.
				int errno = Integer.valueOf((String) obj.get("error_code"));
				Log.w(TAG, "ble change password result : "+errno);
				// Only 200 reports success; 41004, the 42001 to 42004 group and any other code all
				// show the same failure message.
				switch (errno) {
				case 200:
					Toast.makeText(mainActivity, R.string.app_change_password_success, Toast.LENGTH_SHORT).show();
					break;
				case 41004:
					Toast.makeText(mainActivity,
							R.string.app_change_password_error_499,
							Toast.LENGTH_SHORT).show();
					break;
				case 42001:
				case 42002:
				case 42003:
				case 42004:
					Toast.makeText(mainActivity,
							R.string.app_change_password_error_499,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(mainActivity,
							R.string.app_change_password_error_499,
							Toast.LENGTH_SHORT).show();
					break;
				}

			} catch (JSONException e) {
				// No answer, or one that is not JSON: the request failed.
				Toast.makeText(mainActivity, R.string.app_change_password_error_499, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs on changePwdThread: it sends the request and passes the raw reply, or an empty string
	 * on failure, to changePwdHandler in a Bundle under "result".
	 */
	Runnable changePwdRunnable = new Runnable() {
		public void run() {

			// http request .
			String result = changePwd(oldPwd, newPwd);

			// result .
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", result);
			msg.setData(data);
			changePwdHandler.sendMessage(msg);

		}
	};

	/**
	 * Builds a JSON envelope with action_cmd, a millisecond seq_id and the API version. Its "body"
	 * carries the passport as tid, the VID and both passwords passed through
	 * SysUtils.calcPasswordMd5. It then POSTs it and returns the response body as text.
	 */
	private String changePwd(String oldPwd, String newPwd) {
		String url = "http://api.vendor.example:8081/member";

		HttpPost request = new HttpPost(url);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action_cmd", "change_password");
			// seq_id is the current time in milliseconds, written as a decimal string.
			jsonObject.put("seq_id", String.valueOf(System.currentTimeMillis()));
			jsonObject.put("version", SysUtils.getApiVersion());
			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "", "");
			 
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("tid", passport);
			jsonBody.put("vid", SysUtils.getVID());
			jsonBody.put("old_password", SysUtils.calcPasswordMd5(oldPwd));
			jsonBody.put("new_password", SysUtils.calcPasswordMd5(newPwd));
			
			jsonObject.put("body", jsonBody);

			Log.w(TAG, "ble change password request");
			StringEntity se = new StringEntity(jsonObject.toString());
			request.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String result = EntityUtils.toString(httpResponse.getEntity());
			// Every exception path below falls through to the empty string, which the handler
			// turns into the failure toast when JSON parsing fails.
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The order matters: initDb must come before createList, because every switch row reads its
	 * stored state through iBraceletplusHelper.
	 */
	private void init(View v) {
		functionSetting = (UITableView) v.findViewById(R.id.function_setting);
		accountSetting = (UITableView) v.findViewById(R.id.account_setting);

		// init db
		initDb();

		// -------------------------------------------------------
		// for ui table : base function setting
		// -------------------------------------------------------
		createList();
		// All function rows are added by createList before this commit.
		functionSetting.commit();

		// -------------------------------------------------------
		// for ui table : account setting
		// -------------------------------------------------------
		accountSetting.setClickListener(new AccountSettingClickListener());
		// The order of these two rows sets the indexes AccountSettingClickListener tests.
		accountSetting.addViewItem(new ViewItem(createTitleRow(R.string.setting_account_change_pwd)));
		accountSetting.addViewItem(new ViewItem(createTitleRow(R.string.setting_account_binded_device)));
		accountSetting.commit();


		// back button returns from this screen
		LinearLayout llBack = (LinearLayout) v.findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back row hands control to the activity's exit method and does nothing else
				// here.
				mainActivity.exit();
			}
		});
		
		tvConnectState = (TextView)v.findViewById(R.id.tvConnectState);
		// The last BLE state is stored as text under "cur_ble_state". It falls back to
		// ble_disconnected when missing, and a non-numeric value would throw NumberFormatException
		// here.
		int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(DupMainActivity.iBraceletplusHelper,
				"cur_ble_state", String.valueOf(CommonAttributes.ble_disconnected)));
		onNotifyBleState(state);
		
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_STACK_ERROR");
        // Registered only after tvConnectState is set, since both actions write to it. It stays
        // registered until onDestroyView.
        mainActivity.registerReceiver(receiver, intentFilter);
	}

	private void initDb() {
		// Copies the activity's static helper into this class's static field. createList, the
		// switch listeners and changePwd all read it from here.
		iBraceletplusHelper = DupMainActivity.iBraceletplusHelper;
	}

	@Override
	public void onDestroyView() {
		// init registered the receiver whenever onCreateView had an activity.
		if (mainActivity != null) {
			// Pairs with the registration at the end of init, which happens only when mainActivity
			// was non-null.
			mainActivity.unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	BroadcastReceiver receiver = new BroadcastReceiver (){
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The state extra defaults to 0 when absent. A state code matching no case keeps the
            // disconnected text in onNotifyBleState.
            if (action.equals("com.lanratra.ibraceletplus.dup.BLESTATECHANGED_BROADCAST")) {
            	//update the ble state view
        		int state = intent.getIntExtra("state", 0);
        		onNotifyBleState(state);
            }
            else if(action.equals("com.example.bluetooth.le.ACTION_GATT_STACK_ERROR"))
            {
            	// A stack error replaces the state text directly, without going through
            	// onNotifyBleState.
            	String connectString = mainActivity
        				.getResources().getString(R.string.state_ble_stack_error);
            	tvConnectState.setText(connectString);
            }
        }
    
	};
	
	/**
	 * Maps a CommonAttributes BLE state code to its label. The text starts as "disconnected", so
	 * any code the switch does not list shows that.
	 */
	public void onNotifyBleState(int state) {
		String connectString = mainActivity
				.getResources().getString(R.string.state_disconnected);

		Resources res = mainActivity.getResources();
		
		switch (state) {
		case CommonAttributes.ble_disconnected:
			connectString = res.getString(R.string.state_disconnected);
			break;
		case CommonAttributes.ble_connecting:
			connectString = res.getString(R.string.state_connecting);
			break;
		case CommonAttributes.ble_connected:
			connectString = res.getString(R.string.state_connected);
			break;
		case CommonAttributes.ble_connected_completed:
			connectString = res.getString(R.string.state_connected_completed);
			break;
		case CommonAttributes.ble_connected_failed:
			connectString = res.getString(R.string.state_connected_failed);
			break;
		case CommonAttributes.ble_send_data_failed:
			connectString = res.getString(R.string.state_send_data_failed);
			break;
		}
		tvConnectState.setText(connectString);
	}
	
	/**
	 * Holds the most recently shown device password dialog, replaced on each tap of row 7.
	 */
	public AlertDialog settingDevicePasswordAlertDialog;

	/**
	 * Adds the eight function rows in the fixed order FunctionSettingClickListener relies on. Each
	 * switch row shows its stored flag before its listener is attached, so restoring the state
	 * does not write back or send a command.
	 */
	private void createList() {
		LayoutInflater mInflater = (LayoutInflater) mainActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FunctionSettingClickListener userListener = new FunctionSettingClickListener();

		// base function start
		functionSetting.setClickListener(userListener);
		// anti-lost
		RelativeLayout view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		TextView tvFunction = (TextView) view
				.findViewById(R.id.setting_function_title);
		tvFunction
				.setText(getString(R.string.setting_notify_base_function_anti_lost));
		TextView tvFunction1 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction1
				.setText(getString(R.string.setting_notify_base_function_anti_lost_desc));

		View checkboxView = view.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton switchButton = (SwitchButton) checkboxView;
			// Anti-lost defaults to false when nothing is stored. Boolean.valueOf yields true only
			// for the text "true" in any case.
			switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper
			        .getRunningData(iBraceletplusHelper,
							"Enable_Anti_Lost",
							String.valueOf(false))));
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					final LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        final View layout = inflater.inflate(R.layout.notice_info_view, null);
			        TextView tvContent = (TextView)layout.findViewById(R.id.tvContent);
			        tvContent.setText(R.string.app_enable_anti_lost_tips);
			     		
							// save into db
			        	IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
				        "Enable_Anti_Lost", String.valueOf(isChecked));

						Intent gattServiceIntent = new Intent(mainActivity, BluetoothLeService.class);
						Bundle bundle = new Bundle();
						bundle.putString("cmd", "startRssiMode");
						bundle.putBoolean("enable", isChecked);
						gattServiceIntent.putExtras(bundle);
						gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mainActivity.startService(gattServiceIntent);
					
				}
			});
		}
		ViewItem viewItem = new ViewItem(view);
		functionSetting.addViewItem(viewItem);

		// display who calls
		view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_base_function_new_call));
		tvFunction1 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction1.setText(getString(R.string.setting_notify_base_function_new_call_desc));

		checkboxView = view.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton switchButton = (SwitchButton) checkboxView;
			// The call, SMS, low battery, alarm notify and sit-long switches default to true and
			// only store their flag under their own key; nothing is sent to the service from here.
			switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper.
        	        getRunningData(iBraceletplusHelper, "Enable_New_Call",
        					String.valueOf(true))));
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
							"Enable_New_Call", String.valueOf(isChecked));
				}
			});
		}
		viewItem = new ViewItem(view);
		functionSetting.addViewItem(viewItem);

		// display what sms comes
		view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_base_function_new_sms));
		tvFunction1 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction1.setText(getString(R.string.setting_notify_base_function_new_sms_desc));
		checkboxView = view.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton switchButton = (SwitchButton) checkboxView;
			switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper
        	        .getRunningData(iBraceletplusHelper, "Enable_New_Sms", String.valueOf(true))));
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
							"Enable_New_Sms", String.valueOf(isChecked));
				}
			});
		}
		viewItem = new ViewItem(view);
		functionSetting.addViewItem(viewItem);

		// alarm setting start

		// low battery alarm
		view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_switch_view, null);
		tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_alarm_low_battery));
		tvFunction1 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction1.setText("");

		checkboxView = view.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton switchButton = (SwitchButton) checkboxView;
			switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper
			        .getRunningData(iBraceletplusHelper,
							"Enable_Alarm_Low_Battery",
							String.valueOf(true))));
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
							"Enable_Alarm_Low_Battery", String.valueOf(isChecked));
				}
			});
		}
		viewItem = new ViewItem(view);
		functionSetting.addViewItem(viewItem);

		// alarm notify
		view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_popup_view, null);
		tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_alarm_notify));
		tvFunction1 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction1.setText("");
		// Popup rows have an extra data label, which is cleared here.
		TextView tvData = (TextView) view.findViewById(R.id.tvData);
		tvData.setText("");

		checkboxView = view.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton switchButton = (SwitchButton) checkboxView;
			switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper
			        .getRunningData(iBraceletplusHelper,
							"Enable_Alarm_Notify",
							String.valueOf(true))));
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
							"Enable_Alarm_Notify", String.valueOf(isChecked));
				}
			});
		}
		viewItem = new ViewItem(view);
		functionSetting.addViewItem(viewItem);

		// sit long alarm
		view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_popup_view, null);
		tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_alarm_sit_long));
		tvFunction1 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction1.setText("");
		tvData = (TextView) view.findViewById(R.id.tvData);
		tvData.setText("");

		checkboxView = view.findViewById(R.id.switch_id);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			SwitchButton switchButton = (SwitchButton) checkboxView;
			switchButton.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper
			        .getRunningData(iBraceletplusHelper,
							"Enable_Alarm_Sit_Long",
							String.valueOf(true))));
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
							"Enable_Alarm_Sit_Long", String.valueOf(isChecked));

				}
			});
		}
		viewItem = new ViewItem(view);
		functionSetting.addViewItem(viewItem);

		// medicine alarm
		view = (RelativeLayout) mInflater.inflate(
				R.layout.setting_function_popup_view, null);
		tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(R.string.setting_notify_alarm_medicine));
		tvFunction1 = (TextView) view
				.findViewById(R.id.setting_function_sub_title);
		tvFunction1.setText("");
		tvData = (TextView) view.findViewById(R.id.tvData);
		tvData.setText("");

		viewItem = new ViewItem(view);
		functionSetting.addViewItem(viewItem);

		// device password
		functionSetting.addViewItem(new ViewItem(createTitleRow(R.string.setting_device_password)));
	}

	/**
	 * Builds a title-only row from the non-subtitle layout. It is used for the device password row
	 * and both account rows, which act only through the table's click listener.
	 */
	private RelativeLayout createTitleRow(int titleId) {
		RelativeLayout view = (RelativeLayout) mainActivity.getLayoutInflater().inflate(
				R.layout.setting_function_popup_view_nonsubtitle, null);
		TextView tvFunction = (TextView) view.findViewById(R.id.setting_function_title);
		tvFunction.setText(getString(titleId));
		return view;
	}
}
