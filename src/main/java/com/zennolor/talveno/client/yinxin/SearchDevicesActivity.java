/*
 * Runs a device search and lets the user pick one result to return to the caller. onCreate starts
 * DeviceSearchTask on a worker thread and then shows a cancellable progress dialog;
 * SearchDevicesHandler is created in the constructor. The add-all button runs DeviceSaveTask on
 * its own thread. A tap on a list row looks up deviceIds by position and either warns that the
 * device is already added or returns its id as "dev_id" with RESULT_OK.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.DCamAPI;

import java.util.ArrayList;

/**
 * Lists the devices found by a search and returns the id of the one picked.
 * 
 * see <i>DeviceListAdapter2</i>
 * 
 */
public class SearchDevicesActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private TextView backButton;
	private TextView addAllButton;
	private TextView titleView;

	ListView deviceList;
	DeviceListAdapter2 deviceAdapter;

	CameraModel appManager;
	DCamAPI camApi;

	/**
	 * items and deviceIds start empty in the constructor; onItemClick indexes deviceIds by list
	 * position.
	 */
	ArrayList<String> items;
	ArrayList<String> deviceIds;

	Dialog progressDialog;

	Handler handler;

	public SearchDevicesActivity() {
		items = new ArrayList();
		deviceIds = new ArrayList();

		handler = new SearchDevicesHandler(this);
	}

	private void showProgressDialog() {

		String title = this.getString(R.string.please_wait);
		String msg = this.getString(R.string.searching);
		// The last two flags make the dialog indeterminate and let the user cancel it; the
		// reference is kept in progressDialog.
		this.progressDialog = ProgressDialog.show(this, title, msg, true, true);

	}

	private void startSearch() {
		// The search runs off the UI thread so the dialog can be shown right after it starts.
		Thread searchTask = new Thread(new DeviceSearchTask(this));
		searchTask.start();

	}

	public void onClick(View v) {
		if (backButton == v) {
			finish();
		} else if (addAllButton == v) {
			// Each tap starts a new save thread, so repeated taps run several saves.
			Thread saveTask = new Thread(new DeviceSaveTask(this));
			saveTask.start();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_device);

		appManager = CameraModel.getInstance(getApplicationContext());
		camApi = appManager.getCamApi();

		/*
		 * bind button(s).
		 */
		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		addAllButton = (TextView) findViewById(R.id.btn2);

		backButton.setBackgroundResource(R.drawable.button_back_selector);
		backButton.setOnClickListener(this);
		addAllButton.setBackgroundResource(R.drawable.button_addall_selector);
		addAllButton.setOnClickListener(this);

		titleView.setTypeface(appManager.getTypeface());
		titleView.setText(R.string.devices_searched);

		/*
		 * searching.
		 */
		deviceList = (ListView) findViewById(R.id.searched_devs);
		deviceList.setOnItemClickListener(this);

		startSearch();
		showProgressDialog();
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {

		String devId = deviceIds.get(position);
		// An id ending with the "added" string marks a device already saved; it only shows a
		// toast, and the screen stays open.
		if (devId.endsWith(this.getString(R.string.added))) {
			int messageId = R.string.have_added;
			Toast.makeText(this, messageId, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent resultIntent = new Intent();
			// The id is returned exactly as stored in deviceIds.
			resultIntent.putExtra("dev_id", devId);
			this.setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
}
