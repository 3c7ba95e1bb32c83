/*
 * Shows one on/off switch per period, taking the caption, title resource ids and store keys from
 * the launching Intent's extras, and writes each toggle straight to the running-data store.
 * Leaving through the back row or the back key returns the RESULT_SETTING_ALARM_PERIOD code with
 * an empty Intent so the caller refreshes its summary.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;
import br.com.dina.ui.widget.UITableView.ClickListener;

import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;

import me.imid.view.SwitchButton;

public class DupSettingAlarmClockPeriodInfoActivity extends Activity {

	private IBraceletplusSQLiteHelper iBraceletplusHelper;

	UITableView functionPeriod;

	private int[] arrTitles = new int[] {};
	private String[] arrKeys = new String[] {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_notify_alarm_clock_period);

		// Requires extras holding "caption", "titles" and "keys"; with no extras b is null and the
		// reads below throw NullPointerException.
		Bundle b = getIntent().getExtras();
		String caption = b.getString("caption");
		arrTitles = b.getIntArray("titles");
		arrKeys = b.getStringArray("keys");

		TextView tvCaption = (TextView) findViewById(R.id.tvCaption);
		tvCaption.setText(caption);

		functionPeriod = (UITableView) findViewById(R.id.function_period);

		initDb();

		createList();
		// createList adds rows but does not commit, so the table is committed here after it
		// returns.
		functionPeriod.commit();

		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A non-null Intent is returned because the caller ignores results whose data is
				// null.
				setResult(CommonAttributes.RESULT_SETTING_ALARM_PERIOD, intent);
				finish();
			}
		});

	}

	private void initDb() {
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this,
				CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	private void createList() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		PeriodSwitchClickListener switchListener = new PeriodSwitchClickListener();
		functionPeriod.setClickListener(switchListener);

		// Exactly seven rows are built, so both arrays need at least seven entries or indexing
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 7; i++) {
			RelativeLayout view = (RelativeLayout) mInflater.inflate(
					R.layout.setting_function_switch_view, null);

			TextView tvFunction = (TextView) view
					.findViewById(R.id.setting_function_title);
			tvFunction.setText(getString(arrTitles[i]));

			TextView tvFunction1 = (TextView) view
					.findViewById(R.id.setting_function_sub_title);
			tvFunction1.setText("");

			View checkboxView = view.findViewById(R.id.switch_id);
			if (checkboxView != null && checkboxView instanceof Checkable) {
				SwitchButton switchButton = (SwitchButton) checkboxView;
				// Each listener captures its own row's key, so toggling row i writes only
				// arrKeys[i]; a key never stored shows as off.
				final String key = arrKeys[i];
				switchButton
						.setChecked(Boolean.valueOf(IBraceletplusSQLiteHelper
								.getRunningData(iBraceletplusHelper, key,
										String.valueOf(false))));

				switchButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								IBraceletplusSQLiteHelper.addRunningData(
										iBraceletplusHelper, key,
										String.valueOf(isChecked));
							}
						});
			}

			ViewItem viewItem = new ViewItem(view);
			functionPeriod.addViewItem(viewItem);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back row before the default key handling
		// runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(CommonAttributes.RESULT_SETTING_ALARM_PERIOD, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only logs the row index; toggles are handled by each row's SwitchButton listener.
	 */
	private class PeriodSwitchClickListener implements ClickListener {
		@Override
		public void onClick(int index) {
			Log.d("FunctionSetting", "item clicked: " + index);
		}
	}
}
