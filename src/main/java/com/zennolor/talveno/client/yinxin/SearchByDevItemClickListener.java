/*
 * Returns the tapped Wi-Fi entry to the caller: its ssid, capabilities and channel go into the
 * result intent under those keys with RESULT_OK, and the activity finishes. The position indexes
 * wifiList directly, matching the adapter's row order.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SearchByDevItemClickListener implements AdapterView.OnItemClickListener {
	final WifisActivity_search_by_dev activity;

	SearchByDevItemClickListener(WifisActivity_search_by_dev activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SearchByDevResult result = activity.wifiList.get(position);
		Intent intent = new Intent();
		intent.putExtra("ssid", result.ssid);
		intent.putExtra("capabilities", result.capabilities);
		intent.putExtra("channel", result.channel);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
