/*
 * Collects Wi-Fi entries reported by message 6. The activity parses each byte array into one entry
 * that is appended to wifiList, and the list is refreshed. The progress dialog closes on the first
 * entry, while a null payload is ignored.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;

class SearchByDevHandler extends Handler {
	final WifisActivity_search_by_dev activity;

	SearchByDevHandler(WifisActivity_search_by_dev activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			if (msg.obj == null) {
				break;
			}
			if (activity.progressDialog != null&&activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
				activity.progressDialog.cancel();
			}
			byte[] wifiAPs = (byte[]) msg.obj;
			activity.wifiList.add(activity.parseWifiInfo(wifiAPs));
			activity.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
