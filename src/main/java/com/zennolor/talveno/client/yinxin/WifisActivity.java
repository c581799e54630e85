/*
 * Lists nearby Wi-Fi networks for the user to choose from. onResume registers WifiScanReceiver for
 * scan-result broadcasts and starts a scan, and onPause unregisters it. The constructor creates
 * the adapter and the item listener, and onCreate attaches them to the list. classifySecurity maps
 * a scan result's capability string to a numeric security class for the other classes here. The
 * back button returns RESULT_CANCELED.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.DCamAPI;

import java.util.List;

public class WifisActivity extends Activity implements OnClickListener {

	private CameraModel	appManager;
	private DCamAPI	camApi;

	private	TextView	backButton;
	private	TextView	titleView;
	private TextView	rightButton;
	private	ListView	wifiList;

	private BroadcastReceiver scanReceiver;
	BaseAdapter wifiAdapter;
	private AdapterView.OnItemClickListener itemClickListener;

	Dialog progressDialog;
	WifiManager wifiManager;
	List<ScanResult> scanResults;

	public WifisActivity() {
		scanReceiver = new WifiScanReceiver(this);
		wifiAdapter = new WifiListAdapter(this);
		itemClickListener = new WifiItemClickListener(this);
	}

	/**
	 * Checks "WPA2" first, because every WPA2 string also contains "WPA". PSK with CCMP beats
	 * TKIP: "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives 10. Results are WPA2 PSK 10 or 11, WPA2 non-PSK
	 * 7 or 6, WPA PSK 8 or 9, WPA non-PSK 5 or 4, WEP 2, and open 1. A WPA or WPA2 string naming
	 * neither CCMP nor TKIP stays -1.
	 */
	final int classifySecurity(ScanResult scanResult) {

		int classification = -1;

		String capabilities = scanResult.capabilities;
		if (capabilities.contains("WPA2")) {
			/* WPA2 */
			if (capabilities.contains("PSK")) {
				if (capabilities.contains("CCMP"))
					classification = 10;
				else if (capabilities.contains("TKIP"))
					classification = 11;
			} else if (capabilities.contains("CCMP")) {
				classification = 7;
			} else if (capabilities.contains("TKIP")) {
				classification = 6;
			}
		} else if (capabilities.contains("WPA")) {
			/* WPA */
			if (capabilities.contains("PSK")) {
				if (capabilities.contains("CCMP"))
					classification = 8;
				else if (capabilities.contains("TKIP")) {
					classification = 9;
				}
			} else if (capabilities.contains("CCMP")) {
				classification = 5;
			} else if (capabilities.contains("TKIP")) {
				classification = 4;
			}
		} else if (capabilities.contains("WEP")) {
			/* WEP */
			classification = 2;
		} else {
			/* open */
			classification = 1;
		}

		return classification;
	}

	private void showProgressDialog() {

		String title = this.getString(R.string.please_wait);
		String msg = this.getString(R.string.searching_wifi);
		// Shown in onCreate, before onResume starts the first scan; the dialog is cancellable.
		this.progressDialog = ProgressDialog.show(this, title, msg, true, true);

	}

	public void onClick(View v) {
		if (backButton == v) {
			/*
			 * no wifi has been selected.
			 */
			Intent intent = new Intent();
			// An empty intent with RESULT_CANCELED tells the caller that no network was chosen.
			this.setResult(Activity.RESULT_CANCELED, intent);
			this.finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_search);

		appManager = CameraModel.getInstance(getApplicationContext());
		camApi = appManager.getCamApi();

		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);

		rightButton = (TextView) findViewById(R.id.btn2);

		backButton.setBackgroundResource(R.drawable.button_back_selector);
		backButton.setOnClickListener(this);
		rightButton.setVisibility(View.INVISIBLE);
		titleView.setTypeface(appManager.getTypeface());
		titleView.setText(R.string.select_a_wifi);

		/*
		 * list of scanned networks.
		 */
		wifiList = (ListView) findViewById(R.id.wifis_list);
		wifiList.setAdapter(wifiAdapter);
		wifiList.setOnItemClickListener(itemClickListener);
		wifiManager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
		showProgressDialog();

	}

	public void onPause() {
		super.onPause();
		// Unregistering pairs with the registration in onResume, so the receiver is registered
		// whenever this runs.
		unregisterReceiver(scanReceiver);
	}

	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The receiver is registered before startScan, so the results broadcast for this scan
		// cannot be missed.
		registerReceiver(scanReceiver, filter);
		wifiManager.startScan();
	}
	
}
