/*
 * Robolectric tests for the main activity. One test checks that the first fragment is the main
 * page and that it shows the disconnected label. The other drives a TestBand through a connection
 * and checks both the on-screen state and the stored cur_ble_state at each step. The authorised
 * device list is static, so setUp clears it before the activity is built to keep other tests from
 * leaking in.
 */
package com.lanratra.ibraceletplus.dup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.theme.dup.DupMainActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.DupMainFragment;
import com.lanratra.ibraceletplus.dup.utils.AuthDevicesSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start and the band connection as the main page shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private Activity activity;
	private final TestBand band = new TestBand();

	@Before
	public void setUp() {
		AuthDevicesSessionManager.authDevices.clear();
		activity = Robolectric.buildActivity(DupMainActivity.class).setup().get();
	}

	@Test
	public void startsOnTheMainPage() {
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_pane) instanceof DupMainFragment);
		assertEquals(activity.getString(R.string.state_disconnected),
				((TextView) activity.findViewById(R.id.tvConnectState)).getText().toString());
	}

	@Test
	public void connectingShowsEachStateOnTheMainPage() {
		// The band is bound before reconnect() so the connection request has a band to reach.
		TestBand.bind();
		TextView state = activity.findViewById(R.id.tvConnectState);
		((DupMainActivity) activity).reconnect();
		// The test runs queued work before the band answers, so the screen can be seen in its
		// connecting state. The stored state is 1 there, and 3 once acceptConnection() completes
		// the link.
		band.pump();
		assertEquals(activity.getString(R.string.state_connecting), state.getText().toString());
		assertEquals("1", TestBand.runningData("cur_ble_state"));
		band.acceptConnection();
		assertEquals(activity.getString(R.string.state_connected_completed), state.getText().toString());
		assertEquals("3", TestBand.runningData("cur_ble_state"));
	}
}
