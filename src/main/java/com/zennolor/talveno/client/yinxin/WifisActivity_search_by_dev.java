/*
 * Lists the Wi-Fi networks a camera sees. It finds the session for the device chosen by the
 * caller's position_of_data extra, registers as the camera API's data listener, sends I/O control
 * 5 and shows a cancellable progress dialog while waiting. Replies arrive on the API's callback in
 * OnCallbackIOData, which strips the 16-byte header and posts the body to the handler under the
 * packet's message code. Session errors are posted as message 222. The listener is removed in
 * onPause and restored in onResume; parseWifiInfo decodes one network record into a
 * SearchByDevResult.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.stream.PacketHeader;

import java.util.ArrayList;

public class WifisActivity_search_by_dev extends Activity implements View.OnClickListener,IDataFromCam{

	private View backButton;
	private TextView titleView;
	private View rightButton;
	
	private ListView wifisList;


	private CameraModel deviceMgr;
	private DCamAPI camApi;
	private PacketHeader packetParser = new PacketHeader();
	/**
	 * Stays -1 unless the manager has a live session for the device, and in that case no request
	 * is sent.
	 */
	private int handle = -1;
	private int position = -1;
	private String devId=null;
	protected int userDataId = -1;
	ArrayList<SearchByDevResult> wifiList=new ArrayList ();
	private Handler handler=new SearchByDevHandler(this);
	BaseAdapter adapter=new SearchByDevListAdapter(this);
    private AdapterView.OnItemClickListener itemClickListener=new SearchByDevItemClickListener(this);
    Dialog progressDialog;
	@Override
	public void onPause() {
		super.onPause();
		camApi.unregIDataListener(WifisActivity_search_by_dev.this);
	}

	@Override
	public void onResume() {
		super.onResume();

		camApi.regIDataListener(WifisActivity_search_by_dev.this);
	}

	@Override
	public void onClick(View v) {
		if(backButton == v){
			Intent intent = new Intent();
			// The back button returns RESULT_CANCELED with an empty intent to the caller.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_search);
		backButton = findViewById(R.id.btn1);
		titleView = (TextView)findViewById(R.id.title);
		rightButton = findViewById(R.id.btn2);
		backButton.setOnClickListener(this);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		rightButton.setVisibility(View.INVISIBLE);
		titleView.setText(R.string.select_a_wifi);

		deviceMgr = CameraModel.getInstance(getApplicationContext());
		camApi = deviceMgr.getCamApi();
		int idx_of_data = getIntent().getIntExtra("position_of_data", -1);
		
		if(idx_of_data != -1){
			position = idx_of_data;
			devId = (String) deviceMgr.getCamera(idx_of_data).get("dev_id");
			int sessionId = deviceMgr.getSessionId(devId);
			if(sessionId >= 0){
				handle = sessionId;
				// The session is made current in the camera API before any request is sent on it.
				camApi.TALVENO_LibSethandle(handle);
				userDataId = deviceMgr.getUserData(devId);
			}
		}
		if(handle >= 0){
			// The listener is registered before the request so the reply has a receiver; onResume,
			// which follows onCreate, registers it again.
			camApi.regIDataListener(WifisActivity_search_by_dev.this);
			// Sends I/O control 5 with no payload; its answers arrive through OnCallbackIOData.
			camApi.DCAM_SendIOCtrl2(handle, 5, null, 0);
		}
		wifisList=(ListView)findViewById(R.id.wifis_list);
		wifisList.setAdapter(adapter);
		wifisList.setOnItemClickListener(itemClickListener);
		
		showSearchDialog();

		
	}
	private void showSearchDialog(){
		
			// The last two arguments make the dialog indeterminate and cancellable, so the user
			// can dismiss it while the search runs.
			progressDialog = ProgressDialog.show(WifisActivity_search_by_dev.this,  
					WifisActivity_search_by_dev.this.getString(R.string.please_wait),  
	               WifisActivity_search_by_dev.this.getString(R.string.searching_wifi), true, true);
			
	
	}
	/**
	 * Reads one record: 12 bytes skipped, an 18-byte bssid at 12, a 64-byte ssid at 30, two bytes
	 * skipped, a 4-byte channel at 96 and a capabilities byte at 100. The offset steps 12, 30, 96,
	 * 100, so the array needs at least 101 bytes.
	 */
	final SearchByDevResult parseWifiInfo(byte[] pWifiData){
		SearchByDevResult wifiInfo = new SearchByDevResult();
		byte[] bssid = new byte[18];
		byte[] ssid = new byte[64];
		int offset = 12;
		System.arraycopy(pWifiData, offset, bssid, 0, bssid.length);
		wifiInfo.bssid = ByteUtil.bytesToString(bssid);
		offset += bssid.length;
		System.arraycopy(pWifiData, offset, ssid, 0, ssid.length);
		// two padding bytes follow the ssid
		offset += ssid.length + 2;
		String ssidStr = ByteUtil.bytesToString(ssid);
		// A name stored with surrounding double quotes has them removed, so "home" with quotes
		// becomes home.
		if(ssidStr.startsWith("\"") && ssidStr.endsWith("\"")){
			wifiInfo.ssid = ssidStr.subSequence(1, ssidStr.length() - 1).toString();
		} else {
			wifiInfo.ssid = ssidStr;
		}
		byte[] channel=new byte[4];
		System.arraycopy(pWifiData, offset, channel, 0, channel.length);
		wifiInfo.channel=ByteUtil.bytesToInt(channel);
		offset += channel.length;
		// The capabilities byte is read unsigned, giving a value from 0 to 255.
		wifiInfo.capabilities = (pWifiData[offset] & 0xff);
		return wifiInfo;
	}
	
	@Override
	public int OnCallbackAVData(int dataType, byte[] pAVData, int dataSize,
			int userData) {
		// A negative size is a session error code. It is posted as message 222 with the code in
		// arg1 and the user data in arg2, and -1 is returned. Otherwise the audio and video
		// payloads are ignored here.
		if(dataSize < 0){
			// 222: callback error, handled by the handler
			Message msg=handler.obtainMessage(222);
			msg.arg1 = dataSize;
			msg.arg2 = userData;
			msg.sendToTarget();
			return -1;
		}

    	return 0;
	}

	@Override
	public int OnCallbackVData(byte type, byte[] data,
			int size, int extra) {
		if(size < 0){
			Message msg=handler.obtainMessage(222);
			msg.arg1 = size;
			msg.arg2 = extra;
			msg.sendToTarget();
			return -1;
		}
		return 0;
	}

	@Override
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize,
			int userData) {
		String msg;
		if(nIODataSize < 0){
			Message msgObj=handler.obtainMessage(222);
			msgObj.arg1 = nIODataSize;
			msgObj.arg2 = userData;
			msgObj.sendToTarget();
			return -1;
		}
		// Packets shorter than the 16-byte header return 1 without posting anything.
		if(nIODataSize < 16){
			return 1;
		}
		msg=String.format("pIOData[0,1]=%d %d, nIODataSize=%d",(pIOData[0]&0xff),(pIOData[1]&0xff),nIODataSize);
		System.out.println(msg);
		packetParser.parse(pIOData);
		Message msgObj;
		byte[] body = null;
	        // A header-only packet is posted with a null obj, so the receiver gets no body.
	        int dataLen = nIODataSize - 16;
	        if(dataLen > 0){
	        	body = new byte[dataLen];
	        	System.arraycopy(pIOData, 16, body, 0, body.length);
	        }
	        // The packet's message code becomes Message.what, so replies share the handler's codes
	        // with the 222 error message.
	        msgObj = handler.obtainMessage(packetParser.getMessageCode());
	        msgObj.obj = body;
	        msgObj.sendToTarget();

    	return 0;
	}
	
}
