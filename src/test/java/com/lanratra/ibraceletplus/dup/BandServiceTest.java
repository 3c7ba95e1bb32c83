/*
 * Drives the band service end to end through Robolectric's Bluetooth shadows. Each test builds the
 * main activity, connects a TestBand with connect() or step by step, then feeds notification
 * frames or taps on screens. It checks texts, stored running data, written frames and toasts.
 * Frames are written as int lists turned into bytes, and the second byte counts the bytes after
 * the command byte. Results reach the screens only when the main looper runs, so most steps are
 * followed by pump() or an idle call.
 */
package com.lanratra.ibraceletplus.dup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.theme.dup.DupMainActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.DupSettingNotifyInfoActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.SetPersonalInfoActivity;
import com.lanratra.ibraceletplus.dup.utils.AuthDevicesSessionManager;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.dup.utils.SportHistory;
import com.lanratra.ibraceletplus.dup.utils.StringToAscii;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The band service and the activity base as the screens show them, with Robolectric's Bluetooth
 * shadows as the band.
 */
@RunWith(RobolectricTestRunner.class)
public class BandServiceTest {
	/**
	 * The controller is kept so a test can pause and resume the main page, replaying a return to
	 * it after stored values changed behind it.
	 */
	private ActivityController<DupMainActivity> main;
	private DupMainActivity activity;
	private final TestBand band = new TestBand();

	@Before
	public void setUp() {
		// The authorised device list is static, so it is emptied before the activity starts;
		// otherwise a band added in one test would still be authorised in the next.
		AuthDevicesSessionManager.authDevices.clear();
		main = Robolectric.buildActivity(DupMainActivity.class).setup();
		activity = main.get();
	}

	@Test
	public void liveStepsReachTheStepRingAndTiles() throws Exception {
		connect(true);
		band.notify(0xF3, 4, 0x20, 0x00, 0x00, 0x0B, 0xB8); // 3000 steps
		// 3000 steps × 60 cm = 1800 m; 80 kg × 1.8 km × 0.78 = 112 kcal; goals 4000 / 2000 m / 300
		assertEquals("3000", TestBand.runningData("temp_running_data_step"));
		assertEquals("1800", TestBand.runningData("temp_running_data_distance"));
		assertEquals("112", TestBand.runningData("temp_running_data_calorie"));
		// The tiles show what is left to each goal: 4000 − 3000 = 1000 steps, 2000 − 1800 = 200 m
		// shown as 0.2, and 300 − 112 = 188 kcal.
		assertEquals("1000", text(activity, R.id.tv_running_step_data));
		assertEquals("0.2", text(activity, R.id.tv_running_distance_data));
		assertEquals("188", text(activity, R.id.tv_running_calorie_data));
		// The ring keeps its count as a private string field, so it is read by reflection and
		// compared with the text "3000".
		Field count = activity.findViewById(R.id.sport_tasks_view).getClass().getDeclaredField("mCount");
		count.setAccessible(true);
		assertEquals("3000", count.get(activity.findViewById(R.id.sport_tasks_view)));

		// A frame shorter than its length byte says is dropped.
		band.notify(0xF3, 4, 0x20, 0x00, 0x01);
		// This frame's length byte says 4 but only two bytes follow the command. The stored steps
		// keep the earlier 3000, which shows the frame was ignored as a whole.
		assertEquals("3000", TestBand.runningData("temp_running_data_step"));
	}

	@Test
	public void batteryAndRssiReachTheMainPage() {
		// Anti-lost was switched on earlier: the page shows the signal and the service reads RSSI
		// as soon as the band is ready.
		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "Enable_Anti_Lost", "true");
		// Pausing and resuming makes the main page take up the anti-lost switch stored just
		// before, ahead of the band connecting.
		main.pause().resume();
		connect(true);
		ImageView battery = activity.findViewById(R.id.ivBattery);
		// No battery frame has arrived yet, so the battery image is still empty.
		assertNull(battery.getDrawable());
		// A one-byte payload of 75 under command 0x40 is stored as the battery value. After it the
		// image holds a bitmap drawable.
		band.notify(0xF3, 1, 0x40, 75);
		assertEquals("75", TestBand.runningData("temp_battery_value"));
		assertTrue(battery.getDrawable() instanceof BitmapDrawable);

		shadowOf(band.gatt).setRssi(-70);
		// Advancing the clock by one RSSI period lets the periodic read run once and pick up the
		// −70 set on the shadow GATT.
		TestBand.idleFor(CommonAttributes.readRssiPeriod);
		TextView rssi = activity.findViewById(R.id.tvRssi);
		ImageView signal = activity.findViewById(R.id.ivSignal);
		assertEquals("-70", rssi.getText().toString());
		assertEquals(View.VISIBLE, rssi.getVisibility());
		assertEquals(R.drawable.icon_signal2, shadowOf(signal.getDrawable()).getCreatedFromResId());

		// Switching anti-lost off on the settings screen stops the readings.
		Activity settings = Robolectric.buildActivity(DupSettingNotifyInfoActivity.class).setup().get();
		ViewGroup table = settings.findViewById(R.id.function_setting);
		((CompoundButton) table.getChildAt(0).findViewById(R.id.switch_id)).setChecked(false);
		band.pump();
		assertEquals("false", TestBand.runningData("Enable_Anti_Lost"));
		shadowOf(band.gatt).setRssi(-40);
		// A new RSSI of −40 is set and three periods pass, yet the text keeps −70. This shows no
		// further reads happened after the switch went off.
		TestBand.idleFor(3 * CommonAttributes.readRssiPeriod);
		assertEquals("-70", rssi.getText().toString());

		// Switching it on asks first: closing the warning with the back key leaves it off.
		CompoundButton antiLost = table.getChildAt(0).findViewById(R.id.switch_id);
		antiLost.setChecked(true);
		// cancel() takes the back-key path and presses neither button, so the switch must fall
		// back to unchecked and the stored value stay false.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		band.pump();
		assertFalse(antiLost.isChecked());
		assertEquals("false", TestBand.runningData("Enable_Anti_Lost"));
	}

	@Test
	public void textTurnsIntoTheHexOfEachOfItsBytes() {
		// U+00E9 is C3 A9 in UTF-8, Android's default encoding: both bytes are above 127.
		assertEquals("41C3A9", StringToAscii.parseAscii("A\u00e9"));
	}

	@Test
	public void historySyncStoresRecordsAndShowsTheLastSync() {
		connect(true);
		// The last-sync text is read before syncing so the test can show later that resuming the
		// page changes it.
		String before = text(activity, R.id.tvLastSync);
		activity.findViewById(R.id.llSync).performClick();
		Activity sync = startedSyncScreen();
		band.pump();
		// After the sync tap, the first frame written to the band is command 0x30 with an empty
		// payload.
		assertArrayEquals(bytes(0xF3, 0, 0x30), band.lastWritten());

		band.notify(0xF3, 8, 0x31, 0, 24, 5, 10, 8, 30, 0x04, 0xD2); // daily 2024-05-10 08:30, 1234
		band.notify(0xF3, 8, 0x31, 1, 24, 5, 10, 23, 0, 0x01, 0x2C); // sleep 2024-05-10 23:00, 300
		// Command 0x3F with no payload ends the transfer. The sync screen then finishes with
		// RESULT_OK after storing the two records above.
		band.notify(0xF3, 0, 0x3F);
		assertTrue(sync.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());

		// History queries take a start date and the next date, which covers the whole day. Records
		// come back keyed by date and minute, and type 0 and type 1 land in separate result sets.
		SportHistory daily = IBraceletplusSQLiteHelper.getSportHistory(BleFragmentActivity.iBraceletplusHelper,
				"sport_history", CommonAttributes.history_date_daily, "2024-05-10", "2024-05-11");
		assertEquals(1, daily.getAlHistoryItem().size());
		assertEquals(1234, daily.getAlHistoryItem().get("2024-05-10 08:30").getStep());
		SportHistory sleep = IBraceletplusSQLiteHelper.getSportHistory(BleFragmentActivity.iBraceletplusHelper,
				"sport_history", CommonAttributes.history_date_sleep, "2024-05-10", "2024-05-11");
		assertEquals(300, sleep.getAlHistoryItem().get("2024-05-10 23:00").getStep());

		main.pause().resume(); // back from the sync screen
		String after = text(activity, R.id.tvLastSync);
		assertNotEquals(before, after);
		// The new text contains the current year, so it reflects the time of this sync rather than
		// the timestamps inside the synced records.
		assertTrue(after, after.contains(new SimpleDateFormat("yyyy").format(new Date())));
	}

	@Test
	public void setPersonalInfoWaitsForTheBandServiceAndSucceeds() {
		new AuthDevicesSessionManager().addDevice(TestBand.ADDRESS);
		TestBand.bind();
		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "Height", "168");
		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "Enable_Alarm_Medicine_1", "true");
		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "Enable_Alarm_Medicine_1_Hour_1", "21");
		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "Enable_Alarm_Medicine_Period_1", "true");
		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "Enable_Alarm_Medicine_Period_7", "true");
		// Opening the personal-info screen starts a connection, and its state label reads
		// connecting before the GATT answers.
		Activity screen = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
		band.pump();
		assertEquals(screen.getString(R.string.state_connecting), text(screen, R.id.tvState));

		// The GATT connects, but the band offers its service only later: the command waits.
		band.gatt = lastGatt();
		shadowOf(band.gatt).notifyConnection(TestBand.ADDRESS);
		band.pump();
		assertEquals(screen.getString(R.string.app_set_personal_info_starting), text(screen, R.id.tvState));
		// Connected but with no service discovered yet, the command is held: nothing has been
		// written, while the screen already shows it is starting.
		assertNull(band.lastWritten());

		// Adding the band service and running discovery is what lets the held command go out.
		shadowOf(band.gatt).addDiscoverableService(bandService());
		band.gatt.discoverServices();
		List<String> frames = new ArrayList<>();
		// Each write overwrites lastWritten, so the looper runs one task at a time and the latest
		// frame is sampled after each. The loop collects every frame that starts with F3 and skips
		// it only when it repeats the frame just recorded.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			String last = hex(band.lastWritten());
			if (last.startsWith("F3") && (frames.isEmpty() || !frames.get(frames.size() - 1).equals(last))) {
				frames.add(last);
			}
		}
		// Four frames with commands 0x10 to 0x13, each carrying five payload bytes, must be
		// written in exactly this order.
		assertEquals(List.of("F3 05 10 A8 50 01 3C 00", "F3 05 11 00 08 00 05 00", "F3 05 12 00 1E 08 12 00",
				"F3 05 13 01 15 00 05 41"), frames);
		assertEquals(screen.getString(R.string.app_set_personal_info_suceess), text(screen, R.id.tvState));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llClose).getVisibility());

		// Opened again with the band still connected: the service repeats states 2 and 3 and the
		// four frames are written again, the medicine frame last.
		Activity again = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
		band.pump();
		// The second screen is compared with a string fetched from the first screen; both come
		// from the same resource.
		assertEquals(screen.getString(R.string.app_set_personal_info_suceess), text(again, R.id.tvState));
		assertEquals("F3 05 13 01 15 00 05 41", hex(band.lastWritten()));
	}

	@Test
	public void setPersonalInfoFailsWithoutBandAndOnWriteFailure() {
		new AuthDevicesSessionManager().addDevice(TestBand.ADDRESS);
		TestBand.bind();
		Activity screen = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
		band.pump();
		// A request while the band is not connected fails at once.
		band.command(new Intent().putExtra("cmd", "setpersonalinfo"));
		assertEquals(screen.getString(R.string.app_set_personal_info_error), text(screen, R.id.tvState));

		// Writes on the GATT about to connect report a failure code. Once the band is accepted,
		// the stored state becomes 5 and the screen shows the error together with its close
		// control.
		shadowOf(lastGatt()).setWriteCharacteristicResult(257);
		band.acceptConnection();
		assertEquals("5", TestBand.runningData("cur_ble_state"));
		assertEquals(screen.getString(R.string.app_set_personal_info_error), text(screen, R.id.tvState));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llClose).getVisibility());
	}

	@Test
	public void setPasswordAnswersAndMatchTimeoutDropsTheBand() {
		Activity settings = Robolectric.buildActivity(DupSettingNotifyInfoActivity.class).setup().get();
		// With no band connected, confirming a password only shows a toast asking to connect
		// first, and writes nothing.
		setPassword(settings, "1234");
		assertEquals(settings.getString(R.string.app_need_connect_band_for_set_device_pasword_tips),
				ShadowToast.getTextOfLatestToast());

		connect(true);
		setPassword(settings, "1234");
		// The password goes out as command 0x8C with its four ASCII characters as the payload.
		assertArrayEquals(bytes(0xF3, 4, 0x8C, '1', '2', '3', '4'), band.lastWritten());
		// A one-byte reply under the same command gives the result: 0 brings the error toast and 1
		// the success toast.
		band.notify(0xF3, 1, 0x8C, 0);
		assertEquals(settings.getString(R.string.device_set_password_error), ShadowToast.getTextOfLatestToast());
		setPassword(settings, "5678");
		band.notify(0xF3, 1, 0x8C, 1);
		assertEquals(settings.getString(R.string.device_set_password_success), ShadowToast.getTextOfLatestToast());

		// On the device page, the next connection matches the accepted password; no reply drops the band.
		showDevicePage();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llConnected).getVisibility());
		// The band is disconnected and then reconnected so that a fresh connection runs the
		// password match.
		shadowOf(band.gatt).notifyDisconnection(TestBand.ADDRESS);
		band.pump();
		activity.reconnect();
		band.acceptConnection();
		// On the new connection the service sends the accepted 5678 under command 0x8D, not the
		// rejected 1234.
		assertArrayEquals(bytes(0xF3, 4, 0x8D, '5', '6', '7', '8'), band.lastWritten());
		// No reply comes within the command timeout, so the band is dropped. The test sees the
		// match-error toast, the connected panel hidden, the stored band address cleared and state
		// 0.
		TestBand.idleFor(CommonAttributes.detectBleCmdTimeout);
		band.pump();
		assertEquals(settings.getString(R.string.device_password_match_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.llConnected).getVisibility());
		assertNull(IBraceletplusSQLiteHelper.getBleDeviceInfo(BleFragmentActivity.iBraceletplusHelper).getBleDeviceAddress());
		assertEquals("0", TestBand.runningData("cur_ble_state"));
	}

	@Test
	public void scanResultJoinsTheNearbyListAndConnectStoresTheBand() {
		showDevicePage();
		// The scan control registers LE scan callbacks. Each one is then called by hand with the
		// named device, an RSSI of −60 and an empty scan record.
		activity.findViewById(R.id.ivBleScan).performClick();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(TestBand.ADDRESS);
		shadowOf(device).setName("Band-7");
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(device, -60, new byte[0]);
		}
		TestBand.idle();

		ListView nearby = activity.findViewById(R.id.nearby_device_listView);
		assertEquals(1, nearby.getAdapter().getCount());
		// The row is built from the adapter directly with no recycled view, and its connect button
		// is clicked.
		View row = nearby.getAdapter().getView(0, null, nearby);
		assertEquals("Band-7", ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
		row.findViewById(R.id.btConnect).performClick();
		band.pump();
		// Connecting must end the scan before anything else, so no callbacks remain. It then
		// stores the band, opens exactly one GATT and shows connecting with the device name.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertEquals(TestBand.ADDRESS,
				IBraceletplusSQLiteHelper.getBleDeviceInfo(BleFragmentActivity.iBraceletplusHelper).getBleDeviceAddress());
		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
		assertEquals(activity.getString(R.string.state_connecting), text(activity, R.id.tvConnectState));
		assertEquals("Band-7", text(activity, R.id.tvConnectedName));
	}

	@Test
	public void authorisationRefusesByDefaultAndPassesBehindAddDevice() throws Exception {
		// connect(false) skips addDevice, so the band connects without being authorised.
		connect(false);
		// The authorisation notice appears only after background work has finished, so the test
		// polls for it instead of checking once.
		waitFor(() -> activity.findViewById(R.id.tv_auth).getVisibility() == View.VISIBLE);
		assertEquals("false", TestBand.runningData("Enable_Sync_History_data"));
		activity.findViewById(R.id.llSync).performClick();
		TestBand.idle();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.app_auth_error_499),
				((TextView) warning.findViewById(R.id.text)).getText().toString());
		// With history sync stored as false, the tap shows the warning dialog and starts no
		// activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The band is authorised, then disconnected and connected again, so a new connection runs
		// with the device on the list.
		new AuthDevicesSessionManager().addDevice(TestBand.ADDRESS);
		shadowOf(band.gatt).notifyDisconnection(TestBand.ADDRESS);
		band.pump();
		activity.reconnect();
		band.acceptConnection();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_auth).getVisibility());
		assertEquals("true", TestBand.runningData("Enable_Sync_History_data"));
		activity.findViewById(R.id.llSync).performClick();
		assertEquals(SyncDataActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void connectTimeoutDuplicateConnectDisconnectAndSyncWithoutBand() {
		new AuthDevicesSessionManager().addDevice(TestBand.ADDRESS);
		TestBand.bind();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TestBand.ADDRESS);
		// Two reconnects in a row still open only one GATT; the second request does not start a
		// duplicate attempt.
		activity.reconnect();
		activity.reconnect();
		band.pump();
		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
		// With no answer before the connect timeout, the label reads connection failed and the
		// stored state is 4.
		TestBand.idleFor(CommonAttributes.connectBleDeviceTimeout);
		assertEquals(activity.getString(R.string.state_connected_failed), text(activity, R.id.tvConnectState));
		assertEquals("4", TestBand.runningData("cur_ble_state"));

		activity.reconnect();
		band.acceptConnection();
		// A reconnect while already connected opens no new GATT. The count stays at two, one for
		// each real attempt.
		activity.reconnect();
		band.pump();
		assertEquals(2, shadowOf(device).getBluetoothGatts().size());
		assertEquals("3", TestBand.runningData("cur_ble_state"));

		shadowOf(band.gatt).notifyDisconnection(TestBand.ADDRESS);
		band.pump();
		assertEquals(activity.getString(R.string.state_disconnected), text(activity, R.id.tvConnectState));
		assertEquals("0", TestBand.runningData("cur_ble_state"));

		// Syncing with no band connected makes the sync screen finish at once with
		// RESULT_CANCELED.
		activity.findViewById(R.id.llSync).performClick();
		Activity sync = startedSyncScreen();
		band.pump();
		assertTrue(sync.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sync).getResultCode());
	}

	// ---- helpers ----

	private void connect(boolean authorised) {
		// Authorising is optional so the refusal test can connect an unknown band. The order is
		// always bind, then reconnect, then accept.
		if (authorised) {
			new AuthDevicesSessionManager().addDevice(TestBand.ADDRESS);
		}
		TestBand.bind();
		activity.reconnect();
		band.acceptConnection();
	}

	/** Opens the device page from the main page's menu. */
	private void showDevicePage() {
		// The menu opens a popup window, and its device item switches the main page to the device
		// page.
		activity.findViewById(R.id.llMenu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_device).performClick();
		TestBand.idle();
	}

	/** The sync screen the main page started, shown before the band service answers. */
	private Activity startedSyncScreen() {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// fetched only once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SyncDataActivity.class.getName(), intent.getComponent().getClassName());
		// The sync screen is built from the captured intent so it gets whatever extras the main
		// page sent.
		return Robolectric.buildActivity(SyncDataActivity.class, intent).setup().get();
	}

	private void setPassword(Activity settings, String password) {
		ViewGroup table = settings.findViewById(R.id.function_setting);
		// The password row is the last row of the settings table; clicking it opens the password
		// dialog.
		table.getChildAt(table.getChildCount() - 1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPasword)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		band.pump();
	}

	private BluetoothGatt lastGatt() {
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TestBand.ADDRESS))
				.getBluetoothGatts();
		// The newest GATT is last in the shadow device's list; an empty list throws
		// IndexOutOfBoundsException.
		return gatts.get(gatts.size() - 1);
	}

	private static BluetoothGattService bandService() {
		// Builds a primary service with a write characteristic and a notify characteristic. The
		// notify characteristic carries the client configuration descriptor, all under the UUIDs
		// the service declares.
		BluetoothGattService service = new BluetoothGattService(BluetoothLeService.UUID_BAND_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UUID_BAND_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothLeService.UUID_BAND_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CLIENT_CHARACTERISTIC_CONFIG,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		return service;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 250 rounds of a 20 ms real sleep plus a looper idle, about five seconds, so work
		// on other threads can post back before the final check.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			TestBand.idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low eight bits, so 0xF3 (243) becomes the byte −13.
			out[i] = (byte) values[i];
		}
		return out;
	}

	private static String hex(byte[] data) {
		StringBuilder out = new StringBuilder();
		// A null array gives an empty string, so nothing written compares as empty instead of
		// throwing.
		for (int i = 0; data != null && i < data.length; i++) {
			// %02X on a negative Byte adds 256, so −13 prints as F3. Bytes are separated by single
			// spaces.
			out.append(i > 0 ? " " : "").append(String.format("%02X", data[i]));
		}
		return out.toString();
	}
}
