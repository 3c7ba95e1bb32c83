/*
 * Shows which band is stored in device_info, or a "none" text when no band is stored. It offers a
 * back row that returns the host DupMainActivity to its main page.
 */
package com.lanratra.ibraceletplus.dup.theme.dup;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.BleFragmentActivity;
import com.lanratra.ibraceletplus.dup.R;
import com.lanratra.ibraceletplus.dup.utils.BleDeviceItem;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;

/**
 * Shows the stored band's name and address, or that no band is bound.
 */
public class DupManageBindedDeviceInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_binded_device, container, false);
		v.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DupMainActivity mainActivity = (DupMainActivity) getActivity();
				// getActivity returns null once the fragment is detached, so a late click does
				// nothing.
				if (mainActivity != null)
					mainActivity.exit();
			}
		});

		TextView tvBindedName = (TextView) v.findViewById(R.id.tvBindedName);
		TextView tvBindedMac = (TextView) v.findViewById(R.id.tvBindedMac);
		BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(BleFragmentActivity.iBraceletplusHelper);
		// getBleDeviceInfo leaves the address null when device_info has no row. In that case only
		// the name view changes, and the address view keeps its layout text.
		if (item.getBleDeviceAddress() != null) {
			tvBindedName.setText(item.getBleDeviceName());
			tvBindedMac.setText(item.getBleDeviceAddress());
		} else {
			tvBindedName.setText(R.string.binded_device_none);
		}
		return v;
	}
}
