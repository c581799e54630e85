/*
 * Lists the activity's scanResults as rows showing the SSID above the BSSID and signal level. The
 * list is read live, so a new scan list shows after notifyDataSetChanged.
 */
package com.zennolor.talveno.client.yinxin;

import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class WifiListAdapter extends BaseAdapter {
	final WifisActivity activity;

	WifiListAdapter(WifisActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// scanResults stays null until the first scan arrives, so an empty list is reported until
		// then.
		return activity.scanResults == null ? 0 : activity.scanResults.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(activity.getApplicationContext(),
					R.layout.wifi_item, null);
			WifiViewHolder holder = new WifiViewHolder();
			holder.ssidView = (TextView) convertView
					.findViewById(R.id.text_ssid);
			holder.detailView = (TextView) convertView
					.findViewById(R.id.text_other);
			convertView.setTag(holder);
		}
		// Recycled rows reuse the holder stored in the tag when the row was inflated.
		WifiViewHolder holder = (WifiViewHolder) convertView.getTag();
		ScanResult wifi = activity.scanResults.get(position);
		holder.ssidView.setText(wifi.SSID);
		// Two spaces separate the BSSID from the level, which ScanResult gives in dBm, such as
		// -55.
		holder.detailView.setText(String.format("%s  %d", wifi.BSSID,wifi.level));
		return convertView;
	}
}
