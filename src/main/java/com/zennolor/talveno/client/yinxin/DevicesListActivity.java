/*
 * Main camera list screen. It registers itself as the CameraModel listener, a DCamAPI data
 * listener and a WifiConnector callback. onCreate starts VersionCheckThread. When the model
 * reports cameras through onRefresh, the list is parked in pendingDevices and message 1 is posted
 * to DevicesListHandler. updateList moves pendingDevices into devices and, on its first run, opens
 * the live view if the model has a favorite camera. Rows open DeviceSettingsActivity with their
 * position, and the edit button toggles editMode. onDestroy ends the whole process.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.talveno.client.yinxin.wifi.ConnectCallback;
import com.talveno.client.yinxin.wifi.WifiHostActivity;
import com.talveno.client.yinxin.wifi.WifiConnector;
import com.stream.PacketHeader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DevicesListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, IDataFromCam, CameraListener, ConnectCallback {
	/**
	 * Replaced as a whole by updateList, and used as the lock in clearClickedFlags.
	 */
	List<Map<String, Object>> devices;
	CameraModel deviceManager;
	DCamAPI camApi;
	ListView deviceList;
	DeviceListAdapter adapter;
	private TextView editButton;
	private TextView titleView;

	private TextView addButton;
	boolean editMode;
	private WifiConnector wifiManager;
	private PacketHeader packetParser = new PacketHeader();
	/**
	 * Makes updateList open the live view at most once per activity instance.
	 */
	private boolean firstLoad = true;
	/**
	 * Written by onRefresh and read by updateList; the handler message is the hand-off between
	 * them.
	 */
	List pendingDevices = null;
	Handler handler = new DevicesListHandler(this);

	String[] listedVersions = null;
	String[] deviceVersionFields = null;
	boolean visible = true;
	
	View.OnClickListener clickListener = new DevicesListClickListener(this);

	public DevicesListActivity() {
		super();
		System.out.println("new DevicesListActivity()");
	}

	/**
	 * VersionCheckThread and UpdateCheckThread each run on a new thread and receive this activity.
	 */
	private void loadDevices() {
	    Thread thread = new Thread(new VersionCheckThread(this));
	    thread.start();
	}
	
	final void refreshDevices() {
		Thread thread = new Thread(new UpdateCheckThread(this));
	    thread.start();		
	}
	
	/**
	 * The first call creates the adapter. Later calls only hide and reshow the list to redraw it.
	 */
	final void updateList() {
		devices = pendingDevices;
		if(adapter == null) {
			adapter = new DeviceListAdapter(this);
			deviceList.setAdapter(adapter);
		} else {
			// to refresh the view.
			System.out.println("myAdapter.notifyDataSetChanged()");
			deviceList.setVisibility(View.GONE);
		    deviceList.setVisibility(View.VISIBLE);
		}
	    if(firstLoad) {
	    	openLiveIfOnline();
	    	firstLoad = false;
	    }
		
	}
	
	private void openLiveIfOnline() {
		// Opens DeviceLiveActivity with isFavorite true only when the model reports a favorite
		// camera.
		if(deviceManager.hasFavorite()) {
			openLiveActivity(true);
		}
	}
	
	private void notifyAdapter() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void clearClickedFlags() {
		// Locks on the devices list itself; before the first list there are no flags to clear.
		if (devices == null) {
			return;
		}
		synchronized(devices) {
			Iterator iter = devices.iterator();		
			while(iter.hasNext()) {
				Map m = (Map)iter.next();				
				m.remove("have_clicked_once");
			}
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	////////////////// from IDataFromCam
	  public int OnCallbackAVData(int dataType, byte[] pAVData, int nAVDataSize,
		      int userData) {
	    return 0;
	  }

	  /**
	   * Negative size returns -1 without posting, which differs from the parameter screen. Payload
	   * handling matches it: a 16-byte header, then the rest copied into obj.
	   */
	  public int OnCallbackIOData(byte[] pIOData, int nIODataSize,
		      int userData) {
	    if (nIODataSize < 0)
	      return -1;
	    if (nIODataSize < 16)
	      return 1;
	    // else
	    packetParser.parse(pIOData);
	    byte[] data = null;
	    int len = nIODataSize - 16;
	    if(len > 0) {
	    	data = new byte[len];
	    	System.arraycopy(pIOData, 16, data, 0, len);
	    }
	    
	    Log.e("e","type = " + packetParser.getMessageCode());
	    // The parsed message code selects the DevicesListHandler case.
	    Message msg = handler.obtainMessage(packetParser.getMessageCode());
	    msg.obj = data;
	    msg.sendToTarget();
	    return 0;
	}

	  public int OnCallbackVData(byte nDataType, byte[] pVData, int nVDataLen,
		      int nReserved) {
	    return 0;
	  }

	public void onChanged() {
		// Model change notifications become message 2.
		handler.sendEmptyMessage(2);
	}

	public void onConnectionChanged(int result, int detail) {
		
		
	}

	protected void openLiveActivity(boolean isFavorite) {
		Intent intent = new Intent(this, DeviceLiveActivity.class);
		intent.putExtra("isFavorite", isFavorite);		
		startActivity(intent);	
	}
	
	//////////////// CameraListener
	public void onRefresh(boolean dataChanged, List cameraList) {
		// The list is replaced only when the data changed or no list exists yet. Other refreshes
		// are dropped.
		if((dataChanged || devices==null)) {
			pendingDevices = cameraList;
			handler.sendEmptyMessage(1);
		}
	}
	
	//////////////// end CameraListener
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void onClick(View v) {
		if (editButton == v) {
			// Leaving edit mode clears each row's have_clicked_once flag before notifying the
			// adapter. Entering edit mode only notifies.
			boolean wasEditMode = editMode;
			editMode = !editMode;
			if(wasEditMode) {
				clearClickedFlags();
			} else {
				notifyAdapter();
			}
			
		} else if (addButton == v) {
			// add devices.
			Intent i = new Intent(this, AddDeviceActivity.class);
			// Request code 1.
			startActivityForResult(i, 1);
		}
		
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		deviceManager = CameraModel.getInstance(getApplicationContext());
		deviceManager.setListener(this);
		camApi = deviceManager.getCamApi();
		
		camApi.regIDataListener(this);
		
		editButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		addButton = (TextView) findViewById(R.id.btn2);
		editButton.setBackgroundResource(R.drawable.button_edit_selector);
		editButton.setOnClickListener(this);
		addButton.setBackgroundResource(R.drawable.button_add_selector);
		addButton.setOnClickListener(this);
		titleView.setTypeface(deviceManager.getTypeface());
		titleView.setText(R.string.app_name);
		deviceList = (ListView) findViewById(R.id.listview);
		deviceList.setOnItemClickListener(this);
		wifiManager = WifiConnector.getInstance(getApplicationContext());
		wifiManager.registerCallback(this);
		
	    loadDevices();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 10, 11 and 12 are the ones onOptionsItemSelected checks first.
		menu.add(0, 10, 0, R.string.reconnect_all);
		menu.add(0, 11, 0, R.string.wifi_settings);	
		menu.add(0, 12, 0, R.string.about_app);
		
		return true;
	}
	
	
	////////////////////////

	protected void onDestroy() {
		camApi
				.unregIDataListener(this);
		
		try {
			// Any Throwable is printed so the rest of the teardown still runs.
			deviceManager.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// Ends this app's process, which also ends every other activity in it.
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent i = new Intent(this, DeviceSettingsActivity.class);
		// The row index is the same index DeviceSettingsActivity passes to getCamera.
		i.putExtra("position_of_data", position);
		startActivity(i);
		
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		if (10 == item.getItemId()) {
			// After a reconnect of all cameras, the adapter is notified only if it exists.
			deviceManager.pollConnections(true);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if(11==item.getItemId()) {
			Intent intent = new Intent(this, WifiHostActivity.class);
			startActivity(intent);
		} else if(12 == item.getItemId()) {
			Intent i = new Intent(this, AboutAppActivity.class);
			startActivity(i);
		} else {
			
		
		
		// Ids other than 10 to 12 fall into this switch; an unmatched id goes to the superclass.
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(this, AddDeviceActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, DeviceSettingsActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, ChangeDeviceInfoActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, ChangeDeviceNetworkActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, AboutDeviceActivity.class));
			break;
		case 5:
			startActivity(new Intent(this, ChangeDeviceParaActivity.class));
			break;
		case 6:
			startActivity(new Intent(this, DeviceLiveActivity.class));
			break;
		case 7:
			// Toggles both title buttons together, based on the add button's current state.
			if (addButton.isEnabled()) {
				editButton.setEnabled(false);
				addButton.setEnabled(false);
				Toast.makeText(this, "Disable", Toast.LENGTH_SHORT).show();
			} else {
				editButton.setEnabled(true);
				addButton.setEnabled(true);
				Toast.makeText(this, "Enable", Toast.LENGTH_SHORT).show();
			}
			break;
		case 8:
			startActivity(new Intent(this, PlaybackLiveActivity.class));
			break;
		case 9:
			startActivity(new Intent(this, PlaybackListActivity.class));
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		}
		return true;
	}
	
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so Wi-Fi callbacks arrive only while the
		// screen is in front.
		wifiManager.unregisterCallback(this);
	}
	
	protected void onResume() {
		super.onResume();
		
		System.out.println("nModel.load_Devices_Info()");
		// Asks the model to reload cameras on every return to this screen.
		deviceManager.refreshCameras(false);
		wifiManager.registerCallback(this);
	}
	

}
