/*
 * Refreshes the Wi-Fi list each time scan results are broadcast. It closes the progress dialog,
 * replaces scanResults, refreshes the adapter and starts the next scan, so scanning repeats for as
 * long as the receiver stays registered.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * WIFI扫描结果接收器
 */
class WifiScanReceiver extends BroadcastReceiver {
	final WifisActivity activity;

	WifiScanReceiver(WifisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		String action = intent.getAction();
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			// 结束进度框
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
				activity.progressDialog.cancel();
			}
			activity.scanResults = activity.wifiManager.getScanResults();
			// 刷新WIFI列表
			activity.wifiAdapter.notifyDataSetChanged();
			activity.wifiManager.startScan();
		}
	}
}
