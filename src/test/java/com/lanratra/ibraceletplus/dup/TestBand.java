/*
 * Stands in for the band in Robolectric tests: it delivers every recorded startService intent to
 * one BluetoothLeService, answers the app's GATT connection with the band's service, injects
 * notification frames through the app's GATT callback and reads back what the app last wrote.
 * acceptConnection must run before notify or lastWritten, because they use the gatt and
 * notifyCharacteristic it sets. The static helpers drain the paused main looper and read or seed
 * the app's data through BleFragmentActivity.iBraceletplusHelper, which must already be set.
 */
package com.lanratra.ibraceletplus.dup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

/**
 * Test helper: plays the band through Robolectric's Bluetooth shadows and runs the band service
 * for the commands the screens start (Robolectric records startService calls without running
 * them).
 */
public class TestBand {
	public static final String ADDRESS = "AA:BB:CC:DD:EE:01";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created on the first pumped intent and then reused, so every later command reaches the same
	 * service instance and its state carries over between commands.
	 */
	private ServiceController<BluetoothLeService> service;
	/**
	 * Set by acceptConnection to the newest connection; notify and lastWritten need it non-null.
	 */
	public BluetoothGatt gatt;
	public BluetoothGattCharacteristic notifyCharacteristic;

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// After the clock has moved, this also runs tasks that the just-run callbacks posted for
		// the new time.
		idle();
	}

	/** Hands every command the app started to the band service. */
	public void pump() {
		// Idling first runs queued tasks that may themselves call startService, so their intents
		// are recorded before the queue is read.
		idle();
		Intent intent;
		// getNextStartedService removes each intent it returns, so this loop drains the queue,
		// including intents the service starts while it handles an earlier one.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(BluetoothLeService.class).create();
			}
			service.withIntent(intent).startCommand(0, 1);
			// Idling after each command lets the handlers it posted run before the next command
			// arrives.
			idle();
		}
	}

	/** Sends a command to the band service the way the screens do. */
	public void command(Intent intent) {
		// setClass makes the intent explicit for BluetoothLeService whatever component the caller
		// set, and pump then delivers it at once.
		app.startService(intent.setClass(app, BluetoothLeService.class));
		pump();
	}

	/** The band accepts the connection the app asked for and offers its service. */
	public BluetoothGatt acceptConnection() {
		// Pumping first lets a pending connect command reach the service, so its connectGatt call
		// is in the device's list.
		pump();
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
				.getBluetoothGatts();
		// Takes the last entry, because each new connection is added after any earlier ones.
		gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService bandService = new BluetoothGattService(BluetoothLeService.UUID_BAND_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		bandService.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UUID_BAND_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notifyCharacteristic = new BluetoothGattCharacteristic(BluetoothLeService.UUID_BAND_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// The notify characteristic carries the client configuration descriptor, so the app can
		// enable notifications on it.
		notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(
				BluetoothLeService.UUID_CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		bandService.addCharacteristic(notifyCharacteristic);
		// The service is registered before the connection is reported, so a discovery started in
		// reaction to the connection already finds it.
		shadowOf(gatt).addDiscoverableService(bandService);
		shadowOf(gatt).notifyConnection(ADDRESS);
		pump();
		return gatt;
	}

	/** Stores the band as the bound one, as the device page does. */
	public static void bind() {
		IBraceletplusSQLiteHelper.insertDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, "Band", ADDRESS);
	}

	/** The band sends a notification frame. */
	public void notify(int... frame) {
		// Each int is narrowed to its low 8 bits, so a test can write 0xA5 and get the byte -91;
		// 0x1A5 would give the same byte.
		byte[] bytes = new byte[frame.length];
		for (int i = 0; i < frame.length; i++) {
			bytes[i] = (byte) frame[i];
		}
		// Calls the app's registered callback directly, passing the frame as the value argument.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic, bytes);
		pump();
	}

	/** The last frame the app wrote to the band. */
	public byte[] lastWritten() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	public static String runningData(String key) {
		return IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, key, null);
	}
}
