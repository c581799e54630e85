/*
 * Presents the search activity's deviceIds list as rows, one text per ID. Every call reads the
 * list live, so in-place edits such as appended added-suffixes show once notifyDataSetChanged is
 * called.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class DeviceListAdapter2 extends BaseAdapter {
	final SearchDevicesActivity activity;

	DeviceListAdapter2(SearchDevicesActivity activity) {
		this.activity = activity;
	}

	final String[] sampleNames = new String[] { "RJSS-sfsdfsf-GPHZL",
			"RJSS-afdasf-GPHZL", "RJSS-adfd-GPHZL", "2013-10-24 19:04:57",
			"2013-10-14 7:02:06", "2013-10-24 10:03:57",
			"2013-10-24 19:04:57", "2013-10-14 7:02:06", "2013-10-24 10:03:57" };

	@Override
	public int getCount() {
		return activity.deviceIds.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.deviceIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates searched_dev_item only when no recycled row is given; otherwise the old row is
	 * reused and only its text is replaced.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.searched_dev_item, null, false);
		}
		TextView textView = (TextView) convertView
				.findViewById(R.id.devId_in_list);
		textView.setText(activity.deviceIds.get(position));
		return convertView;
	}
}
