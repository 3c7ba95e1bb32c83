/*
 * Robolectric tests that drive the app's screens through their views: every manifest activity is
 * built with one shared set of extras, the title-bar menu is followed to each page and back, the
 * sync screen's finish result is checked against the band's replies, drops and silence, and the
 * update pane is checked against a local HTTP server. The helpers menu, shown, row and find are
 * static so that SettingsTest reuses them. Bluetooth traffic and main-looper time go through
 * TestBand, whose bind, acceptConnection and pump must happen in the order the sync test uses
 * them.
 */
package com.lanratra.ibraceletplus.dup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.theme.dup.DupMainActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.DupMainFragment;
import com.lanratra.ibraceletplus.dup.theme.dup.DupSettingDeviceInfoFragment;
import com.lanratra.ibraceletplus.dup.theme.dup.DupSettingNotifyInfoActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.DupSettingNotifyInfoFragment;
import com.lanratra.ibraceletplus.dup.theme.dup.HtmlContentActivity;
import com.lanratra.ibraceletplus.dup.utils.AuthDevicesSessionManager;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The screens: each opens, the menu reaches each one and back, Sync opens the sync screen, and
 * the update pane shows only for a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * One simulated band per test instance; pump, notify, lastWritten and gatt all work on this
	 * object, while bind, idle and runningData are static.
	 */
	private final TestBand band = new TestBand();

	@Before
	public void setUp() {
		// authDevices is static, so it is emptied here to keep a device added by one test from
		// reaching the next.
		AuthDevicesSessionManager.authDevices.clear();
	}

	@Test
	public void everyScreenInTheManifestOpensAndTheManualShows() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
		// The loop below must run over at least nine activities, so an empty or shortened activity
		// list fails here rather than passing with nothing checked.
		assertTrue(screens.length >= 9);
		int[] titles = new int[7];
		// Seven titles to go with the seven keys below; every entry uses the same string because
		// only the count has to match.
		Arrays.fill(titles, R.string.setting_notify_alarm_period_1);
		for (ActivityInfo screen : screens) {
			// The extras HtmlContentActivity and DupSettingAlarmClockPeriodInfoActivity need.
			Intent intent = new Intent().putExtra("title_name", "User manual").putExtra("raw_id", R.raw.user_manual)
					.putExtra("caption", "Repeat").putExtra("titles", titles)
					.putExtra("keys", new String[] { "a", "b", "c", "d", "e", "f", "g" });
			// Each manifest entry is loaded by name, so an entry whose class is not an Activity
			// fails with a ClassCastException.
			Class<? extends Activity> type = Class.forName(screen.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
					.setup().get();
			// Runs the tasks posted during setup before the content is inspected.
			TestBand.idle();
			// A content view with at least one child shows that the layout was inflated.
			assertTrue(screen.name, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
			if (activity instanceof HtmlContentActivity) {
				assertEquals("User manual", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
				// The manual is passed to the WebView as data rather than as a URL, so its markup
				// is read from the last loadDataWithBaseURL call.
				String page = shadowOf((WebView) activity.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data;
				assertTrue(page, page.contains("<h3>Main page</h3>"));
			}
		}
	}

	@Test
	public void theMenuReachesEachScreenAndBack() {
		DupMainActivity activity = Robolectric.buildActivity(DupMainActivity.class).setup().get();

		// Each settings screen listens to the band service while shown, and no longer once left.
		menu(activity, R.id.menu_device);
		assertTrue(shown(activity) instanceof DupSettingDeviceInfoFragment);
		// listening matches receivers by their enclosing class, so the fragment's receiver has to
		// be registered while the fragment is shown and unregistered once it is left.
		assertTrue(listening(DupSettingDeviceInfoFragment.class));
		// onKeyDown returns true here because a settings page handles the back key itself by going
		// back to the main page, not by finishing the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		TestBand.idle();
		assertTrue(shown(activity) instanceof DupMainFragment);
		assertFalse(listening(DupSettingDeviceInfoFragment.class));

		menu(activity, R.id.menu_notify);
		assertTrue(shown(activity) instanceof DupSettingNotifyInfoFragment);
		assertTrue(listening(DupSettingNotifyInfoFragment.class));
		activity.findViewById(R.id.llBack).performClick();
		TestBand.idle();
		assertTrue(shown(activity) instanceof DupMainFragment);
		assertFalse(listening(DupSettingNotifyInfoFragment.class));

		Object mainPage = shown(activity);
		menu(activity, R.id.menu_home);
		// Choosing Home while the main page is already shown puts in a new DupMainFragment, so the
		// instance has to differ from the one saved before the tap.
		assertTrue(shown(activity) instanceof DupMainFragment && shown(activity) != mainPage);

		menu(activity, R.id.menu_notify_activity);
		// The notify settings item starts its own activity instead of swapping a fragment, so the
		// check looks at the started intent.
		assertEquals(DupSettingNotifyInfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		menu(activity, R.id.menu_user_manual);
		Intent manual = shadowOf(activity).getNextStartedActivity();
		assertEquals(HtmlContentActivity.class.getName(), manual.getComponent().getClassName());
		// The started intent is used to build the manual screen, so its extras alone have to be
		// enough to set the title and load the page.
		Activity manualScreen = Robolectric.buildActivity(HtmlContentActivity.class, manual).setup().get();
		assertEquals(activity.getString(R.string.menu_user_manual),
				((TextView) manualScreen.findViewById(R.id.tvTitle)).getText().toString());
		assertFalse(shadowOf((WebView) manualScreen.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data
				.isEmpty());

		// On the main page the back key leaves the app.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the down and the up event are dispatched, because the activity is expected to
		// finish only after the full key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void syncOpensTheSyncScreenWhichClosesWhenTheHistoryEndsOrFails() {
		DupMainActivity activity = Robolectric.buildActivity(DupMainActivity.class).setup().get();
		new AuthDevicesSessionManager().addDevice(TestBand.ADDRESS);
		// The band is bound but not connected, so the first sync runs with no link to the band.
		TestBand.bind();

		// Not connected: the service reports a sync error and the sync screen closes cancelled.
		Activity failed = openSyncScreen(activity);
		band.pump();
		assertTrue(failed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());

		activity.reconnect();
		band.acceptConnection();
		// After the connection is accepted, the running-data flag that allows a history sync reads
		// "true".
		assertEquals("true", TestBand.runningData("Enable_Sync_History_data"));
		Activity sync = openSyncScreen(activity);
		band.pump();
		// The sync screen's start makes the service write these exact three bytes to the band.
		assertArrayEquals(new byte[] { (byte) 0xF3, 0, 0x30 }, band.lastWritten());
		assertFalse(sync.isFinishing());
		// Replying with this notification ends the sync, so the screen finishes with RESULT_OK.
		band.notify(0xF3, 0, 0x3F);
		assertTrue(sync.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());

		// The band drops during a sync: the screen closes cancelled.
		Activity dropped = openSyncScreen(activity);
		band.pump();
		// A GATT disconnection in the middle of a sync finishes the screen with RESULT_CANCELED.
		shadowOf(band.gatt).notifyDisconnection(TestBand.ADDRESS);
		band.pump();
		assertTrue(dropped.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dropped).getResultCode());

		// The band stays silent: each record restarts the wait, which then ends cancelled.
		activity.reconnect();
		band.acceptConnection();
		Activity silent = openSyncScreen(activity);
		band.pump();
		TestBand.idleFor(CommonAttributes.detectBleSyncHistoryCmdTimeout - 1000);
		band.notify(0xF3, 8, 0x31, 0, 24, 5, 10, 8, 30, 0x04, 0xD2);
		// If the timeout is T, the clock has now moved 2T − 1000 ms since the sync began, which is
		// past T. The screen is still open only because the record at T − 1000 restarted the wait.
		TestBand.idleFor(CommonAttributes.detectBleSyncHistoryCmdTimeout - 1000);
		assertFalse(silent.isFinishing());
		// This brings the time since the record to exactly T, so the wait runs out and the screen
		// closes cancelled.
		TestBand.idleFor(1000);
		assertTrue(silent.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(silent).getResultCode());
	}

	@Test
	public void theUpdatePaneShowsOnlyForANewerVersionOfThisApp() throws Exception {
		// The served package name and version code are kept in an array so the handler's lambda
		// sees each change made between checks.
		String[] served = { "com.lanratra.ibraceletplus.dup", "99" };
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = startServer(8081);
		server.createContext("/update.xml", exchange -> {
			byte[] body = ("<update><packageName>" + served[0] + "</packageName><versionCode>" + served[1]
					+ "</versionCode><versionName>9.9</versionName></update>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// The count goes up only after the body has been written and the exchange closed, so a
			// higher count means that answer is complete.
			requests.incrementAndGet();
		});
		server.start();
		try {
			// Version code 99 counts as newer than this app, so the pane is shown; 1 is not newer,
			// and a different package name hides the pane even with 99.
			assertEquals(View.VISIBLE, updatePaneAfterCheck(requests));
			served[1] = "1";
			assertEquals(View.GONE, updatePaneAfterCheck(requests));
			served[0] = "other.app";
			served[1] = "99";
			assertEquals(View.GONE, updatePaneAfterCheck(requests));
		} finally {
			server.stop(0);
		}
	}

	/** Starts the main page and waits until its update check has been answered. */
	private int updatePaneAfterCheck(AtomicInteger requests) throws Exception {
		// The request count before the check is recorded so that the wait below detects a new
		// request, not an earlier one.
		int before = requests.get();
		View pane = Robolectric.buildActivity(DupMainActivity.class).setup().get().findViewById(R.id.llUpdatePane);
		// Waits at most 250 × 20 ms = 5 s, idling the main looper each time so the check can
		// start.
		for (int i = 0; i < 250 && requests.get() == before; i++) {
			Thread.sleep(20);
			TestBand.idle();
		}
		assertTrue("no update check reached the server", requests.get() > before);
		// The check's thread posts its answer to the main thread before it ends.
		for (int i = 0; i < 250 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().equals("UpdateManager")); i++) {
			Thread.sleep(20);
		}
		TestBand.idle();
		return pane.getVisibility();
	}

	/**
	 * Binds a loopback-only HTTP server, retrying while the port is taken. The member server in
	 * SettingsTest also listens on 8081, so the port may still be held by that process briefly.
	 */
	static HttpServer startServer(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (BindException e) {
				// With i counting from 0, the bind is tried 101 times, 100 ms apart (about 10 s),
				// before the last BindException is thrown.
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private Activity openSyncScreen(DupMainActivity activity) {
		activity.findViewById(R.id.llSync).performClick();
		TestBand.idle();
		// The sync screen is started for a result, so the intent is taken from the for-result
		// record and then used to build the screen.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SyncDataActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SyncDataActivity.class, intent).setup().get();
	}

	/** Opens the title bar's menu and taps one of its rows; the row closes the menu. */
	static void menu(DupMainActivity activity, int row) {
		activity.findViewById(R.id.llMenu).performClick();
		TestBand.idle();
		// The menu is a PopupWindow, so it is reached through the application shadow's latest
		// popup rather than through the activity's views.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(row).performClick();
		TestBand.idle();
		assertFalse(popup.isShowing());
	}

	/** Whether a broadcast receiver that the given screen declares is registered. */
	private static boolean listening(Class<?> screen) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only receivers declared as nested or anonymous classes of the screen have it as
			// their enclosing class, so a receiver declared elsewhere is not counted.
			if (wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == screen) {
				return true;
			}
		}
		return false;
	}

	static Object shown(Activity activity) {
		// The page on show is whatever fragment the platform FragmentManager holds in
		// content_pane, or null if there is none.
		return activity.getFragmentManager().findFragmentById(R.id.content_pane);
	}

	/** The table row whose title is the given text. */
	static View row(View table, String title) {
		View found = find(table, title);
		assertNotNull("no row " + title, found);
		// Climbs from the matching TextView to the ancestor that is a direct child of the
		// UITableView, so the click lands on the whole row and the row's own switch and data views
		// can be found.
		while (!(found.getParent() instanceof br.com.dina.ui.widget.UITableView)) {
			found = (View) found.getParent();
		}
		return found;
	}

	/** The view under root whose text is the given text. */
	static View find(View root, String text) {
		// Depth-first search in child order that checks the root itself first, so the first match
		// in layout order wins; it returns null when no TextView has exactly this text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
