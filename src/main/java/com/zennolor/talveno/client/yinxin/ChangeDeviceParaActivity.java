/*
 * Screen for changing a connected camera's brightness and contrast with two seek bars and sending
 * the new pair through the DCamAPI instance held by the CameraModel singleton. onCreate finds the
 * camera from the "position_of_data" extra and uses its session id as the device handle when it is
 * non-negative. It then selects that handle in the library and asks the camera for its current
 * parameters. The activity is a data listener from onCreate to onDestroy, and its callbacks post
 * Messages to DeviceParaHandler instead of touching views. Seek bar moves update the brightness
 * and contrast fields, and the OK button sends them.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.stream.PacketHeader;

import java.util.Arrays;
import java.util.Map;

public class ChangeDeviceParaActivity extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, IDataFromCam {
	private TextView btnBack;
	private TextView titleView;
	TextView okButton;
	TextView connectHint;
	SeekBar brightnessBar;
	SeekBar contrastBar;
	TextView brightnessText;
	TextView contrastText;
	private CameraModel deviceManager;
	private DCamAPI camApi;
	boolean resumed;
	/**
	 * The seek bars write brightness and contrast, and onClick compares them with the saved pair.
	 * While both still equal 30, pressing OK only shows the save-ok toast.
	 */
	int brightness = 30;
	int contrast = 30;
	int savedBrightness = 30;
	int savedContrast = 30;
	/**
	 * Stays -1 unless the camera has a non-negative session id. Both the send in onClick and the
	 * parameter request in onCreate are skipped while it is negative.
	 */
	int deviceHandle = -1;
	private int positionOfData = -1;
	private String devId = null;
	protected int cameraHandle = -1;
	Handler handler = new DeviceParaHandler(this);
	/**
	 * One parser is shared by all IO callbacks. parse() must run before getMessageCode() is read
	 * for each packet.
	 */
	private PacketHeader packetParser = new PacketHeader();

	public int OnCallbackAVData(int dataType, byte[] pAVData, int nAVDataSize,
			int userData) {
		// A negative size counts as an error. Message 222 carries the size in arg1 and the user
		// data in arg2.
		if (nAVDataSize < 0) {
			final Message msg = handler.obtainMessage(222);
			msg.arg1 = nAVDataSize;
			msg.arg2 = userData;
			msg.sendToTarget();
			return -1;
		}
		return 0;
	}

	/**
	 * Negative size posts message 222 and returns -1. Fewer than 16 bytes returns 1 and posts
	 * nothing. Otherwise the header is parsed and the remainder becomes the payload.
	 */
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize,
			int userData) {
		if (nIODataSize < 0) {
			final Message msg = handler.obtainMessage(222);
			msg.arg1 = nIODataSize;
			msg.arg2 = userData;
			msg.sendToTarget();
			return -1;
		}
		if (nIODataSize < 16) {
			return 1;
		}
		String s = String
				.format("pIOData[0,1]=%d %d, nIODataSize=%d", pIOData[0] & 0xff,
						pIOData[1] & 0xff, nIODataSize);
		System.out.println(s);
		packetParser.parse(pIOData);
		byte[] data = null;
		// With 20 bytes, len is 4 and bytes 16 to 19 are copied. With exactly 16 bytes, data stays
		// null.
		int len = nIODataSize - 16;
		if (len > 0) {
			data = new byte[len];
			System.arraycopy(pIOData, 16, data, 0, len);
		}
		// The parsed message code becomes the Message's what, so DeviceParaHandler dispatches on
		// it, with the payload or null in obj.
		Message msg = handler.obtainMessage(packetParser.getMessageCode());
		msg.obj = data;
		msg.sendToTarget();
		return 0;
	}

	public int OnCallbackVData(byte nChannelNum, byte[] pVData,
			int nVDataLen, int vDataType) {
		if (nVDataLen < 0) {
			Message msg = handler.obtainMessage(222);
			msg.arg1 = nVDataLen;
			msg.arg2 = vDataType;
			msg.sendToTarget();
			return -1;
		}
		// Reads pVData[0] and pVData[1], so any call with a non-negative length must pass at least
		// two bytes.
		String s = String.format(
				"nDataType=%d, pAVData[0,1]=%d %d, nAVDataSize=%d",
				nChannelNum & 0xff, pVData[0] & 0xff, pVData[1] & 0xff,
				nVDataLen);
		System.out.println(s);
		return 0;
	}

	public void onClick(View v) {
		if (btnBack == v) {
			finish();
		} else if (okButton == v) {
			// Nothing is sent when both values match the saved pair.
			if (brightness == savedBrightness && contrast == savedContrast) {
				Toast.makeText(this, R.string.save_ok, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Without a session, OK returns silently with no toast.
			if (deviceHandle < 0) {
				return;
			}
			byte[] data = new byte[16];
			Arrays.fill(data, (byte) 0);
			data[0] = 0x18;
			data[6] = (byte)contrast;
			data[7] = (byte)brightness;
			// The byte casts keep only the low 8 bits, so a progress of 200 is sent as 0xC8.
			camApi.TALVENO_LiBSetDevParameter(deviceHandle, data[0], (byte)0,
					(byte)0, (byte)0, (byte) contrast, (byte) brightness);
			// The toast only reports that the request went out; any reply comes back through the
			// IO callback.
			Toast.makeText(this, R.string.sending_data, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_device_parameter);
		deviceManager = CameraModel.getInstance(getApplicationContext());
		camApi = deviceManager.getCamApi();
		
		// Registered before the parameter request at the end of onCreate, so IO callbacks for that
		// request reach this activity.
		camApi.regIDataListener(this);
		
		btnBack = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		okButton = (TextView) findViewById(R.id.btn2);
		btnBack.setBackgroundResource(R.drawable.button_back_selector);
		btnBack.setOnClickListener(this);
		okButton.setBackgroundResource(R.drawable.button_ok_selector);
		okButton.setOnClickListener(this);
		titleView.setTypeface(deviceManager.getTypeface());
		titleView.setText("---");
		connectHint = (TextView) findViewById(R.id.connect_hint);
		brightnessBar = (SeekBar) findViewById(R.id.bar_brightness);
		brightnessBar.setOnSeekBarChangeListener(this);
		contrastBar = (SeekBar) findViewById(R.id.bar_contrast);
		contrastBar.setOnSeekBarChangeListener(this);
		brightnessText = (TextView) findViewById(R.id.brightness_text);
		contrastText = (TextView) findViewById(R.id.contrast_text);
		// With no extra, position is -1, and the title stays "---" and deviceHandle stays -1.
		int position = getIntent().getIntExtra("position_of_data", -1);
		if (position != -1) {
			positionOfData = position;
	
			Map<String, Object> data = (Map<String, Object>) deviceManager
					.getCamera(position);
			devId = (String) data.get("dev_id");
			String camName = (String) data.get("cam_name");
			int sessionId = deviceManager.getSessionId(devId);
			// A non-negative session id counts as connected and enables OK. A negative one
			// disables OK and shows the disconnected hint.
			if (sessionId >= 0) {
				deviceHandle = sessionId;
				camApi
						.TALVENO_LibSethandle(deviceHandle);
				// cameraHandle comes from the model's user data for this device id, not from the
				// session id.
				cameraHandle = deviceManager.getUserData(devId);
				
				String name = getString(R.string.change_ss_parameter);
				titleView.setText(name);
				okButton.setEnabled(true);
				connectHint.setText(R.string.connected_hintt);
			} else {
				okButton.setEnabled(false);
				String name = getString(R.string.change_s_parameter);
				titleView.setText(name);
				connectHint.setText(R.string.disconnected_hint);
			}
		}

		if (deviceHandle >= 0) {
			// request the current device parameters
			byte[] data = new byte[8];
			Arrays.fill(data, (byte) 0);
			data[0] = 0x18;
			camApi.TALVENO_LiBGetDevParameter(
					deviceHandle, data[0]);
		}
	}

	protected void onDestroy() {
		// Unregistered before super.onDestroy so the library stops calling into a finishing
		// activity.
		camApi
				.unregIDataListener(this);
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	/**
	 * fromUser is ignored, so changes made in code update the fields and labels as well.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (brightnessBar == seekBar) { // if the brightnessBar is selected
			brightness = progress;
			brightnessText.setText(" " + brightness);
		} else if (contrastBar == seekBar) {// if the contrastBar is selected
			contrast = progress;
			contrastText.setText(" " + contrast);
		}
	}

	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		if (brightnessBar != seekBar) {

		}
	}

}
