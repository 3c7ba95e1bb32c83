/*
 * Keeps one fragment at a time in content_pane and records its name, so the Back key can tell the
 * main page from the other pages. showFragment is the single path that swaps the page and updates
 * that name. The popup menu either swaps the fragment or starts a separate activity. Two static
 * helpers start a history sync in the band service and refresh the shared month of daily step data
 * that the calendar reads.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanratra.ibraceletplus.dup.BleFragmentActivity;
import com.lanratra.ibraceletplus.dup.BluetoothLeService;
import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.dup.utils.SportHistory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The launcher. It hosts one fragment at a time in content_pane, starting with the main page,
 * and opens the other screens from the title bar's menu.
 */
public class DupMainActivity extends BleFragmentActivity {
	/**
	 * onKeyDown compares this against mCurFragmentName, so every call that opens the main page
	 * must pass this exact string.
	 */
	private static final String MAIN_FRAGMENT_NAME = "DupMainFragment";

	/**
	 * The daily activity of the month last reloaded for the history calendar.
	 */
	public static SportHistory historyActivityData = new SportHistory();

	private Fragment mFragment;
	private String mCurFragmentName;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dup_main);
		showFragment(new DupMainFragment(), MAIN_FRAGMENT_NAME);
	}

	private void showFragment(Fragment fragment, String name) {
		// replace removes whatever fragment was in content_pane before adding this one, so only
		// one page is ever hosted.
		getFragmentManager().beginTransaction().replace(R.id.content_pane, fragment).commit();
		setFragment(fragment);
		setmCurFragmentName(name);
	}

	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	public void setmCurFragmentName(String name) {
		mCurFragmentName = name;
	}

	/**
	 * Leaves a settings fragment for the main page.
	 */
	public void exit() {
		showFragment(new DupMainFragment(), MAIN_FRAGMENT_NAME);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On any page other than the main one, Back returns to the main page and is consumed. On
		// the main page it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !MAIN_FRAGMENT_NAME.equals(mCurFragmentName)) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showPopupWindow(int x, int y) {
		View menuView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
		// The last argument makes the popup focusable, so it takes key and touch focus while
		// shown.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is closed before any item acts, including items that start another
				// activity.
				popupWindow.dismiss();
				int id = v.getId();
				if (id == R.id.menu_home) {
					showFragment(new DupMainFragment(), MAIN_FRAGMENT_NAME);
				} else if (id == R.id.menu_device) {
					showFragment(new DupSettingDeviceInfoFragment(), "DupSettingDeviceInfoFragment");
				} else if (id == R.id.menu_notify) {
					showFragment(new DupSettingNotifyInfoFragment(), "DupSettingNotifyInfoFragment");
				} else if (id == R.id.menu_notify_activity) {
					// This item opens an activity instead of a fragment, so mCurFragmentName stays
					// unchanged.
					startActivity(new Intent(DupMainActivity.this, DupSettingNotifyInfoActivity.class));
				} else if (id == R.id.menu_user_manual) {
					// HtmlContentActivity receives the title text in title_name and the raw
					// resource to display in raw_id.
					Intent intent = new Intent(DupMainActivity.this, HtmlContentActivity.class);
					intent.putExtra("title_name", getString(R.string.menu_user_manual));
					intent.putExtra("raw_id", R.raw.user_manual);
					startActivity(intent);
				}
			}
		};
		int[] rows = { R.id.menu_home, R.id.menu_device, R.id.menu_notify, R.id.menu_notify_activity,
				R.id.menu_user_manual };
		for (int row : rows) {
			menuView.findViewById(row).setOnClickListener(listener);
		}
		// x and y are offsets from the top-left of the window's decor view.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, x, y);
	}

	/**
	 * Asks the band service for the band's history.
	 */
	public void syncHistoryDataManual(boolean manual) {
		Intent intent = new Intent(this, BluetoothLeService.class);
		// The service reads the "cmd" extra to choose what to do.
		intent.putExtra("cmd", "syncHistoryData");
		startService(intent);
	}

	/**
	 * Reloads the daily activity of the month that holds the given date.
	 */
	public static void reloadHistoryActivityData(Calendar date) {
		// For example, any day in March yields "yyyy-03", so the query spans "yyyy-03-01" to
		// "yyyy-03-31". Day keys compare as text, so the "-31" bound also covers shorter months.
		// The shared field is replaced by a new object, not filled in place.
		String month = new SimpleDateFormat("yyyy-MM").format(date.getTime());
		historyActivityData = IBraceletplusSQLiteHelper.getSportHistory(iBraceletplusHelper,
				"sport_history_statistic_day", CommonAttributes.history_date_daily, month + "-01", month + "-31");
	}
}
