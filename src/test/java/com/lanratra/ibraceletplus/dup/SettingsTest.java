/*
 * Settings tests that go through the account and device-password rows of the notify settings page
 * and through the alarm clock screens, using the row, find, menu and shown helpers from
 * ScreensTest. The change-password checks run against a member server started as a separate Java
 * process on 8081, so its answers come back on another thread and are awaited through toasts. The
 * alarm test reads back what the screens stored by opening the same SQLite database under the same
 * name and version.
 */
package com.lanratra.ibraceletplus.dup;

import static com.lanratra.ibraceletplus.dup.ScreensTest.find;
import static com.lanratra.ibraceletplus.dup.ScreensTest.menu;
import static com.lanratra.ibraceletplus.dup.ScreensTest.row;
import static com.lanratra.ibraceletplus.dup.ScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.theme.dup.DupMainActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.DupMainFragment;
import com.lanratra.ibraceletplus.dup.theme.dup.DupManageBindedDeviceInfoFragment;
import com.lanratra.ibraceletplus.dup.theme.dup.DupSettingAlarmClockInfoActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.DupSettingAlarmClockPeriodInfoActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.DupSettingNotifyInfoActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.SetPersonalInfoActivity;
import com.lanratra.ibraceletplus.dup.utils.AuthDevicesSessionManager;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The settings: the account rows (change password against the member-server stand-in, the bound
 * band), the device password rows, and the alarm clock screen with its stand-in widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The member server process is held here so that tearDown can end it after every test that
	 * started it.
	 */
	private Process memberServer;

	@Before
	public void setUp() {
		AuthDevicesSessionManager.authDevices.clear();
	}

	@After
	public void tearDown() throws Exception {
		if (memberServer != null) {
			memberServer.destroy();
			// Waiting for the process to exit frees port 8081 before the next test binds it.
			memberServer.waitFor();
		}
	}

	@Test
	public void theAccountRowsChangeThePasswordAndShowTheBoundBand() throws Exception {
		startMemberServer("secret1");
		DupMainActivity activity = Robolectric.buildActivity(DupMainActivity.class).setup().get();
		menu(activity, R.id.menu_notify);
		String changePwd = activity.getString(R.string.setting_account_change_pwd);

		row(activity.findViewById(R.id.account_setting), changePwd).performClick();
		// Before any login data is stored, the row shows the need-login toast instead of a dialog.
		assertEquals(activity.getString(R.string.app_change_password_error_need_login), ShadowToast.getTextOfLatestToast());

		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "", "tid-1");
		// Five characters falls outside the 6–16 range, so the length check fails before the two
		// new passwords are compared.
		changePassword(activity, "secret1", "12345", "12345");
		assertEquals(String.format(activity.getString(R.string.app_login_password_len_invalid), 6, 16),
				ShadowToast.getTextOfLatestToast());
		changePassword(activity, "secret1", "newpass1", "newpass2");
		assertEquals(activity.getString(R.string.app_change_password_error_new_pwd_unmatch), ShadowToast.getTextOfLatestToast());
		changePassword(activity, "secret1", "newpass1", "newpass1");
		// Only the server's reply shows this toast, and it comes from another thread, so
		// awaitToast is used instead of reading the toast at once.
		assertEquals(activity.getString(R.string.app_change_password_success), awaitToast());
		// The server now holds the new password, so the old one is refused.
		changePassword(activity, "secret1", "newpass2", "newpass2");
		assertEquals(activity.getString(R.string.app_change_password_error_499), awaitToast());

		String bound = activity.getString(R.string.setting_account_binded_device);
		row(activity.findViewById(R.id.account_setting), bound).performClick();
		TestBand.idle();
		assertTrue(shown(activity) instanceof DupManageBindedDeviceInfoFragment);
		assertEquals(activity.getString(R.string.binded_device_none), text(activity, R.id.tvBindedName));
		activity.findViewById(R.id.llBack).performClick();
		TestBand.idle();
		assertTrue(shown(activity) instanceof DupMainFragment);

		TestBand.bind();
		// The back click returned to the main page, so the menu has to be opened again before the
		// binding row can be reached.
		menu(activity, R.id.menu_notify);
		row(activity.findViewById(R.id.account_setting), bound).performClick();
		TestBand.idle();
		assertEquals("Band", text(activity, R.id.tvBindedName));
		assertEquals(TestBand.ADDRESS, text(activity, R.id.tvBindedMac));
	}

	@Test
	public void theDevicePasswordRowsOpenTheirDialog() {
		DupMainActivity activity = Robolectric.buildActivity(DupMainActivity.class).setup().get();
		menu(activity, R.id.menu_notify);
		String password = activity.getString(R.string.setting_device_password);
		row(activity.findViewById(R.id.function_setting), password).performClick();
		TestBand.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPasword)).setText("123");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBand.idle();
		assertEquals(activity.getString(R.string.device_password_format_error), ShadowToast.getTextOfLatestToast());

		Activity settings = Robolectric.buildActivity(DupSettingNotifyInfoActivity.class).setup().get();
		// Services started while the first activity was set up are cleared, so the next started
		// service is the one sent by this click.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		row(settings.findViewById(R.id.function_setting), password).performClick();
		TestBand.idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etPasword)).setText("1234");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBand.idle();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("setDevicePassword", sent.getStringExtra("cmd"));
		assertEquals("1234", sent.getStringExtra("password"));
	}

	@Test
	public void theAlarmClockScreenStoresItsSettings() {
		DupSettingAlarmClockInfoActivity alarm = Robolectric.buildActivity(DupSettingAlarmClockInfoActivity.class)
				.setup().get();
		// Opens the database the screen writes to, using the same name and version, so stored
		// values can be read directly.
		IBraceletplusSQLiteHelper db = new IBraceletplusSQLiteHelper(alarm, "dup_bong.db", null, 4);

		row(alarm.findViewById(R.id.function_switch), alarm.getString(R.string.setting_notify_alarm_state))
				.findViewById(R.id.switch_id).performClick();
		assertEquals("true", IBraceletplusSQLiteHelper.getRunningData(db, "Enable_Alarm_Clock", null));

		String smart = alarm.getString(R.string.setting_notify_alarm_smart_alarm);
		row(alarm.findViewById(R.id.function_param), smart).performClick();
		TestBand.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View wheel = dialog.findViewById(R.id.wheel_view_wv);
		// The wheel's entries are TextViews, so the value is chosen by finding and clicking the
		// one with the text "10".
		find(wheel, "10").performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBand.idle();
		assertEquals("10", IBraceletplusSQLiteHelper.getRunningData(db, "Enable_Alarm_Clock_Smart_Alarm_1", null));
		assertEquals("10 " + alarm.getString(R.string.setting_notify_alarm_smart_alarm_tips),
				((TextView) row(alarm.findViewById(R.id.function_param), smart).findViewById(R.id.tvData)).getText()
						.toString());

		String repeat = alarm.getString(R.string.setting_notify_alarm_period);
		// Friday off: the enabled days are listed; Friday on: working days; the weekend too: every day.
		setPeriods(alarm, false, R.string.setting_notify_alarm_period_1, R.string.setting_notify_alarm_period_2,
				R.string.setting_notify_alarm_period_3, R.string.setting_notify_alarm_period_4);
		assertEquals("true", IBraceletplusSQLiteHelper.getRunningData(db, "Enable_Alarm_Clock_Period_4", null));
		// Each listed day is followed by a space, including the last one.
		assertEquals("Monday Tuesday Wednesday Thursday ", periodText(alarm, repeat));
		// Days set in earlier calls stay on, so adding the fifth day turns the text into the
		// working-day label, and adding the sixth and seventh turns it into the every-day label.
		setPeriods(alarm, true, R.string.setting_notify_alarm_period_5);
		assertEquals(alarm.getString(R.string.setting_notify_alarm_period_working_day), periodText(alarm, repeat));
		setPeriods(alarm, false, R.string.setting_notify_alarm_period_6, R.string.setting_notify_alarm_period_7);
		assertEquals(alarm.getString(R.string.setting_notify_alarm_period_every_day), periodText(alarm, repeat));

		alarm.findViewById(R.id.llSync).performClick();
		assertEquals(SetPersonalInfoActivity.class.getName(),
				shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the period screen from the alarm screen, turns the given days on, and goes back. */
	private void setPeriods(Activity alarm, boolean backKey, int... days) {
		row(alarm.findViewById(R.id.function_period), alarm.getString(R.string.setting_notify_alarm_period))
				.performClick();
		// The period screen is built from the intent the alarm screen started for a result, so it
		// opens with the days already stored.
		Intent intent = shadowOf(alarm).getNextStartedActivityForResult().intent;
		Activity period = Robolectric.buildActivity(DupSettingAlarmClockPeriodInfoActivity.class, intent).setup().get();
		for (int day : days) {
			View toggle = row(period.findViewById(R.id.function_period), period.getString(day)).findViewById(R.id.switch_id);
			toggle.performClick();
			assertTrue(((Checkable) toggle).isChecked());
		}
		if (backKey) {
			period.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			period.findViewById(R.id.llBack).performClick();
		}
		assertTrue(period.isFinishing());
		// Both the back key and the back row finish the period screen with result code 7.
		assertEquals(7, shadowOf(period).getResultCode());
		// The result is delivered back to the alarm screen by hand, because the period screen was
		// built on its own rather than launched from the alarm screen.
		shadowOf(alarm).receiveResult(intent, 7, shadowOf(period).getResultIntent());
	}

	private static String periodText(Activity alarm, String title) {
		return ((TextView) row(alarm.findViewById(R.id.function_period), title).findViewById(R.id.tvData)).getText()
				.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void changePassword(DupMainActivity activity, String old, String pwd, String pwd2) {
		row(activity.findViewById(R.id.account_setting), activity.getString(R.string.setting_account_change_pwd))
				.performClick();
		TestBand.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etOldPwd)).setText(old);
		((EditText) dialog.findViewById(R.id.etNewPwd)).setText(pwd);
		((EditText) dialog.findViewById(R.id.etNewPwd2)).setText(pwd2);
		// Clearing the toast first lets awaitToast wait for this submission's answer instead of
		// returning an earlier toast.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBand.idle();
	}

	/** Waits (at most 5 s) for the toast the change-password thread's answer shows. */
	private static String awaitToast() throws InterruptedException {
		// Polls 250 times at 20 ms each, idling the main looper so a posted toast can appear, and
		// returns null if nothing shows within about 5 s.
		for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			TestBand.idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the member-server stand-in on 127.0.0.1:8081, retrying while the port is taken. */
	private void startMemberServer(String password) throws Exception {
		for (int i = 0; i < 20; i++) {
			// Runs the server's source file with the test JVM's own java launcher from the working
			// directory, giving it the port and the starting password.
			memberServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/member-server/MemberServer.java", "8081", password)
					.directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(memberServer.getInputStream()));
			// Reads until the ready line appears; if the stream ends without it, the process has
			// exited, so it is destroyed and tried again after 500 ms, up to 20 times in all.
			for (String line = out.readLine(); line != null; line = out.readLine()) {
				if (line.startsWith("member server on")) {
					return;
				}
			}
			memberServer.destroy();
			memberServer.waitFor();
			Thread.sleep(500);
		}
		throw new AssertionError("the member server did not start");
	}
}
