/*
 * Shows wifiList as rows of ssid above bssid, sized live from the list so that
 * notifyDataSetChanged picks up appended entries. getItem returns null, so callers read wifiList
 * by position instead.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class SearchByDevListAdapter extends BaseAdapter {
	final WifisActivity_search_by_dev activity;

	SearchByDevListAdapter(WifisActivity_search_by_dev activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.wifiList.size();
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
		// A new row gets a holder with its two text views stored as the view tag; recycled rows
		// reuse that holder and skip the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(activity.getApplicationContext(),
					R.layout.wifi_item, null);
			SearchByDevViewHolder holder = new SearchByDevViewHolder();
			holder.ssidView = (TextView) convertView
					.findViewById(R.id.text_ssid);
			holder.detailView = (TextView) convertView
					.findViewById(R.id.text_other);
			convertView.setTag(holder);
		}
		SearchByDevViewHolder holder = (SearchByDevViewHolder) convertView
				.getTag();
		SearchByDevResult wifi = activity.wifiList.get(position);
		holder.ssidView.setText(wifi.ssid);
		holder.detailView.setText(wifi.bssid);
		return convertView;
	}
}
