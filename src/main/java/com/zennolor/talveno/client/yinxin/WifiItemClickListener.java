/*
 * Returns the tapped scan result to the caller. The SSID, with one pair of surrounding double
 * quotes removed, and the activity's classifySecurity value go into the result intent with
 * RESULT_OK, and the activity finishes.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.AdapterView;

class WifiItemClickListener implements AdapterView.OnItemClickListener {
	final WifisActivity activity;

	WifiItemClickListener(WifisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ScanResult result = activity.scanResults.get(position);
		/* ssid首尾带有双引号时将其去掉 */
		if(result.SSID.startsWith("\"") && result.SSID.endsWith("\"")){
			String ssid = (String) result.SSID.subSequence(1,
					result.SSID.length() - 1);
			int cap = activity.classifySecurity(result);
			Intent intent = new Intent();
			intent.putExtra("ssid", ssid);
			intent.putExtra("capabilities", cap);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}else{
			String ssid = result.SSID;
			int cap = activity.classifySecurity(result);
			Intent intent = new Intent();
			intent.putExtra("ssid", ssid);
			intent.putExtra("capabilities", cap);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
		// The log line prints the raw SSID and the scan's capabilities string.
		System.out.println("ssid=" + result.SSID + ", capabilities="
				+ result.capabilities);
	}
}
