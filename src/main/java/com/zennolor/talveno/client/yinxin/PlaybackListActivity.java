/*
 * An activity that lists one camera's recordings over the DCamAPI session that CameraModel holds
 * for it. onCreate registers this activity as the data listener and finds the session for the
 * camera at "position_of_data". When connected, it sends IO control 0x22 with a 24-byte time
 * range. The callbacks only post Messages to msgHandler, a PlaybackListHandler: negative sizes
 * become RECV_NOTEOF, and IO packets of 16 bytes or more become messages coded by PacketHeader.
 * onDestroy unregisters the listener so that no callbacks arrive after the activity is gone.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.stream.PacketHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class PlaybackListActivity extends Activity implements View.OnClickListener, IDataFromCam {
	private TextView backButton, titleView;
	private View delAllView, delOneView, filterView;
	private CameraModel appContext;
	private DCamAPI camApi;
	ListView listView;
	TextView hintView;
	boolean resumed;
	
	/**
	 * Message code for a negative data size, which the callbacks treat as an error or end of
	 * stream.
	 */
	private static final int RECV_NOTEOF = 222;		
	private PacketHeader frameParser = new PacketHeader();
	int camHandle = -1;
	
	@Override
	public int OnCallbackAVData(int nDataType, byte[] pVData, int nVDataSize, int pUserData) {
		// A negative size signals an error or end of stream. It is forwarded as RECV_NOTEOF with
		// the size in arg1 and the sender's user data in arg2.
		if (nVDataSize < 0) {
			Message msg = msgHandler.obtainMessage(RECV_NOTEOF);
			msg.arg1 = nVDataSize;
			msg.arg2 = pUserData;
			msg.sendToTarget();
			return -1;
		}
		return 0;
	}

	@Override
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize, int pUserData) {
		if (nIODataSize < 0) {
			Message msg = msgHandler.obtainMessage(RECV_NOTEOF);
			msg.arg1 = nIODataSize;
			// As in the other callbacks, arg2 carries the sender's user data.
			msg.arg2 = pUserData;
			msg.sendToTarget();
			return -1;
		}
		// The first 16 bytes are a header that frameParser reads for the message code. The rest is
		// copied as the payload, e.g. 40 bytes give 24 payload bytes from offset 16. Exactly 16
		// bytes gives a null obj.
		if (nIODataSize >= 16) {
			String s = String.format("pIOData[0,1]=%d %d, nIODataSize=%d", (int) pIOData[0] & 0xFF, (int) pIOData[1] & 0xFF, nIODataSize);
			System.out.println(s);
			frameParser.parse(pIOData);
			int userDataLen = nIODataSize - 16;
			byte[] userData = null;
			if (userDataLen > 0) {
				userData = new byte[userDataLen];
				System.arraycopy(pIOData, 16, userData, 0, userDataLen);
			}
			Message msg = msgHandler.obtainMessage(frameParser.getMessageCode());
			msg.obj = userData;
			msg.sendToTarget();
		} else {
			// Packets shorter than a header return 1 and post nothing.
			return 1;
		}
		return 0;
	}

	@Override
	public int OnCallbackVData(byte nDataType, byte[] pVData, int nVDataSize, int pUserData) {
		if (nVDataSize < 0) {
			Message msg = msgHandler.obtainMessage(RECV_NOTEOF);
			msg.arg1 = nVDataSize;
			msg.arg2 = pUserData;
			msg.sendToTarget();
			return -1;
		}
		return 0;
	}
	/**
	 * Built at construction with this activity, before onCreate assigns any views.
	 */
	AdapterView.OnItemClickListener itemClickListener = new PlaybackItemClickListener(this);

	protected PlaybackListAdapter playbackAdapter;

	@Override
	public void onClick(View v) {
		// Any view using this listener closes the activity; in onCreate only the back control
		// registers it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playback_list);
		appContext = CameraModel.getInstance(getApplicationContext());
		camApi = appContext.getCamApi();
		camApi.regIDataListener(this);
		backButton = (TextView)findViewById(R.id.btn1);
		titleView = (TextView)findViewById(R.id.title);
		View btn2 = findViewById(R.id.btn2);
		btn2.setVisibility(View.INVISIBLE);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		titleView.setTypeface(appContext.getTypeface());
		titleView.setText("---");
		backButton.setOnClickListener(this);
		delAllView = findViewById(R.id.del_all);
		delOneView = findViewById(R.id.del_one);
		filterView = findViewById(R.id.filter);
		listView = (ListView)findViewById(R.id.playbacks);
		hintView = (TextView)findViewById(R.id.hint);
		int index = getIntent().getIntExtra("position_of_data", -1);
		if (index != -1) {
			positionIndex = index;
			Map camera = appContext.getCamera(index);
			devId = (String)camera.get("dev_id");
			String name = (String)camera.get("cam_name");
			name = String.format(getString(R.string.playback_list), name);
			titleView.setText(name);		
			int handle = appContext.getSessionId(devId);
			// A negative session id means the camera is not connected. The hint then replaces the
			// list and no request is sent.
			if (handle >= 0) {
				camHandle = handle;
				camApi.TALVENO_LibSethandle(camHandle);
				// streamId comes from CameraModel's per-device user data and is kept for use
				// outside this method.
				streamId = appContext.getUserData(devId);
			}
			else {
				hintView.setText(R.string.disconnected_hint);
				hintView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		
		Calendar calendar = Calendar.getInstance();
		System.out.println("PlaybackListActivity: " + calendar);
		System.out.println( calendar.get(Calendar.YEAR) );
		System.out.println( calendar.get(Calendar.MONTH) );
		System.out.println( calendar.get(Calendar.DAY_OF_MONTH) );
		System.out.println( calendar.get(Calendar.DAY_OF_WEEK) );
		System.out.println(  calendar.get(Calendar.HOUR) );
		System.out.println(  calendar.get(Calendar.MINUTE) );
		System.out.println(  calendar.get(Calendar.SECOND) );
		if (camHandle >= 0) {
			// request covers today, from 00:00:00 to 23:59:59
			byte[] request = new byte[24];
			// Bytes 16 to 23 stay zero. Each 8-byte half holds the year low byte first, Calendar's
			// zero-based month, the day, and the weekday with Sunday as 0 (DAY_OF_WEEK 1 minus 1),
			// followed by hour, minute and second.
			Arrays.fill(request, (byte)0);
			Calendar beginTime = Calendar.getInstance();
			int year1 = beginTime.get(Calendar.YEAR);
			int month1 = beginTime.get(Calendar.MONTH);
			int day1 = beginTime.get(Calendar.DAY_OF_MONTH);
			int weekDay1 = beginTime.get(Calendar.DAY_OF_WEEK) - 1;
			
			int year2 = beginTime.get(Calendar.YEAR);
			int month2 = beginTime.get(Calendar.MONTH);
			int day2 = beginTime.get(Calendar.DAY_OF_MONTH);
			int weekDay2 = beginTime.get(Calendar.DAY_OF_WEEK) - 1;
			request[0] = (byte)year1;
			request[1] = (byte)(year1 >>> 8);
			request[2] = (byte)(month1);
			request[3] = (byte)day1;
			request[4] = (byte)weekDay1;
			request[5] = (byte)0;
			request[6] = (byte)0;
			request[7] = (byte)0;
			request[8] = (byte)(year2);
			request[9] = (byte)(year2 >>> 8);
			request[10] = (byte)(month2);
			request[11] = (byte)(day2);
			request[12] = (byte)(weekDay2);
			request[13] = (byte)(23);
			request[14] = (byte)(59);
			request[15] = (byte)(59);
			camApi.DCAM_SendIOCtrl2(camHandle, 0x22, request, request.length);
		}
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// itemsEnabled tracks the three views together, so menu id 0 switches all of them on
			// or off at once.
			if (itemsEnabled) {
				delAllView.setEnabled(false);
				delOneView.setEnabled(false);
				filterView.setEnabled(false);
				itemsEnabled = false;
				Toast.makeText(this, "Disable", Toast.LENGTH_SHORT).show();
			}
			else {
				delAllView.setEnabled(true);
				delOneView.setEnabled(true);
				filterView.setEnabled(true);
				itemsEnabled = true;
				Toast.makeText(this, "Enable", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	private String devId;
	protected int streamId = -1;
	protected ArrayList<String> items = new ArrayList<String>();
	protected ArrayList<byte[]> selected = new ArrayList<byte[]>();
	int positionIndex = -1;
	@Override
	protected void onDestroy() {
		camApi.unregIDataListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	/**
	 * Field initializers run at construction, so msgHandler exists before onCreate registers this
	 * listener and any callback can post to it.
	 */
	Handler msgHandler = new PlaybackListHandler(this);

	private boolean itemsEnabled = true;
}
