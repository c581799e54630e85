/*
 * Changes the Wi-Fi network that a connected camera joins. onCreate binds a Wi-Fi-mode and an
 * AP-mode layout, each with a switch, an SSID field and a password field, looks up the session for
 * the camera at "position_of_data", and sends TALVENO_LiBGetEtc2 only when a session exists.
 * Choosing a network in WifisActivity_search_by_dev returns its SSID, encryption index and channel
 * through onActivityResult. Save then checks for a matching saved phone network, validates the
 * input, sends TALVENO_LiBSetWifi and shows a connecting dialog with a delayed ResetStateTask. The
 * data callbacks forward device events as Messages to ChangeDeviceNetworkHandler, and the
 * connecting flag stops a second request.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.stream.PacketHeader;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChangeDeviceNetworkActivity extends Activity implements
		View.OnClickListener, IDataFromCam, SlipButtonListener {
	boolean resumed;
	ProgressDialog progressDialog;
	private TextView backButton;
	private TextView titleView;
	TextView saveButton;
	CameraModel deviceManager;
	private View wifiModeLayout;
	private View apModeLayout;
	TextView connectHint;

	private CheckBox showPwd;
	private PacketHeader packetParser = new PacketHeader();
	int devIndex = -1;
	DCamAPI dcamApi;
	int deviceHandle = -1;
	String devId = null;
	private String devPwd = null;
	protected int camHandle = -1;
	private int channel = -1;
	/**
	 * Set by the switches, but onClick forces it to 0 before building the request.
	 */
	int mode = -1;

	SlipButton switches[] = new SlipButton[2];
	EditText ssidEdits[] = new EditText[2];
	EditText pwdEdits[] = new EditText[2];
	TextView connectHint1 = null;
	TextView connectHint2 = null;

	TextView encTypeView;
	/**
	 * encType indexes this table, so it must lie in 0 to 11; for example, an index of 5 shows
	 * "WPA_AES", and index 0 shows blank.
	 */
	static final String[] encTypeNames = { "  ", "NONE", "WEP_NO_PWD",
			"WEP_WITH_PWD", "WPA_TKIP", "WPA_AES", "WPA2_TKIP", "WPA2_AES",
			"WPA_PSK_AES", "WPA_PSK_TKIP", "WPA2_PSK_AES", "WPA2_PSK_TKIP" };
	int encType = 0;
	View encTypeRow;

	/**
	 * True once a Wi-Fi request has gone out; while it is set, save only re-applies the session
	 * handle.
	 */
	boolean connecting = false;
	ProgressDialog connectingDialog;
	String ssid = null;
	String defaultHint = null;
	String hintText = null;

	Handler handler = new ChangeDeviceNetworkHandler(this);

	/**
	 * Linear scan of the phone's saved networks that returns the first exact SSID match or null,
	 * including when the system list is null. Saved SSIDs are stored inside quotes, so callers
	 * must pass the quoted form.
	 */
	WifiConfiguration findConfiguredNetwork(String ssid,
			WifiManager wifiManager) {
		WifiConfiguration wifiConfig = null;

		List<WifiConfiguration> configuredNetworks = wifiManager
				.getConfiguredNetworks();
		if (configuredNetworks != null) {
			for (WifiConfiguration conf : configuredNetworks) {
				if (conf.SSID.equals(ssid)) {
					wifiConfig = conf;
					Log.e(ssid, conf.toString());
					break;
				}
			}
		}

		return wifiConfig;
	}

	/**
	 * A non-cancelable dialog whose only way out is the OK button with its CancelDialogListener.
	 */
	final void showSettingProgress(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgress(0);
		progressDialog.setTitle(getString(R.string.set_network));
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setButton(getString(R.string.mm_ok),
				new CancelDialogListener(this));
		progressDialog.show();
	}

	/**
	 * Index 2, WEP_NO_PWD in encTypeNames, builds an open network with key management NONE. Every
	 * other index builds a WPA-PSK network that allows both TKIP and CCMP. The result is whatever
	 * enableNetwork returns for the added network id.
	 */
	final boolean enableWifiNetwork(WifiManager wifiManager, String ssid,
			String pwd) {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedKeyManagement.clear();
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedProtocols.clear();
		wifiConfig.SSID = "\"" + ssid + "\"";
		wifiConfig.hiddenSSID = false;

		boolean enabled = false;
		if (encType == 2) {
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			int netId = wifiManager.addNetwork(wifiConfig);
			enabled = wifiManager.enableNetwork(netId, true);
		} else {
			wifiConfig.preSharedKey = "\"" + pwd + "\"";
			wifiConfig.status = android.net.wifi.WifiConfiguration.Status.ENABLED;
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

			wifiConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);

			wifiConfig.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

			int netId = wifiManager.addNetwork(wifiConfig);
			enabled = wifiManager.enableNetwork(netId, true);
		}

		return enabled;
	}

	/**
	 * Must run after setContentView. The same view ids are resolved inside each layout, so index 0
	 * of each array is the Wi-Fi-mode view and index 1 is the AP-mode view.
	 */
	private void bindViews() {
		connectHint = (TextView) findViewById(R.id.connect_hint);
		wifiModeLayout = findViewById(R.id.wifi_mode_layout);
		apModeLayout = findViewById(R.id.ap_mode_layout);

		encTypeRow = wifiModeLayout.findViewById(R.id.set_enctype);
		encTypeRow.setOnClickListener(this);
		encTypeView = (TextView) wifiModeLayout.findViewById(R.id.enctype);

		switches[0] = (SlipButton) wifiModeLayout.findViewById(R.id.splitbutton);
		ssidEdits[0] = (EditText) wifiModeLayout.findViewById(R.id.ssid);
		pwdEdits[0] = (EditText) wifiModeLayout.findViewById(R.id.pwd);
		showPwd = (CheckBox) wifiModeLayout.findViewById(R.id.show_pwd);
		showPwd.setOnCheckedChangeListener(new PasswordVisibilityListener(this));

		switches[1] = (SlipButton) apModeLayout.findViewById(R.id.splitbutton);
		ssidEdits[1] = (EditText) apModeLayout.findViewById(R.id.ssid);
		pwdEdits[1] = (EditText) apModeLayout.findViewById(R.id.pwd);
		switches[0].setChangeListener(this);
		switches[1].setChangeListener(this);
	}

	private void showConnectingDialog() {
		String format = getString(R.string.changing_net);
		String text = String.format(format, ssidEdits[0].getText().toString()
				.trim());
		// Indeterminate and not cancelable, so only dismissConnectingDialog or the delayed task
		// can close it.
		this.connectingDialog = ProgressDialog.show(this,
				getString(R.string.set_network), text, true, false);

		// 2分钟后执行超时任务
		handler.postDelayed(new ResetStateTask(this), 120 * 1000);
	}

	/**
	 * The null and isShowing checks make repeat calls harmless, and clearing the field lets a
	 * later dialog replace it.
	 */
	final void dismissConnectingDialog() {
		if (connectingDialog != null && connectingDialog.isShowing()) {
			connectingDialog.dismiss();
			connectingDialog.cancel();
			connectingDialog = null;
		}
	}

	@Override
	public int OnCallbackAVData(int dataType, byte[] pRawData, int nRawDataLen,
			int extra) {
		int ret = 0;
		if (nRawDataLen < 0) {
			ret = -1;
			Message msg = handler.obtainMessage(222);
			msg.arg1 = nRawDataLen;
			msg.arg2 = extra;
			msg.sendToTarget();
		}
		return ret;
	}

	@Override
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize,
			int nSessionHandle) {
		// Same parsing as the info screen: packets under 16 bytes return 1 and post nothing;
		// otherwise the header's message code becomes Message.what and the bytes after 16 become
		// obj, or null when only the header arrived.
		int ret = 1;
		if (nIODataSize < 0) {
			ret = -1;
			Message msg = handler.obtainMessage(222);
			msg.arg1 = nIODataSize;
			msg.arg2 = nSessionHandle;
			msg.sendToTarget();
		} else {
			if (nIODataSize >= 16) {
				String loggerMsg = String.format(
						"pIOData[0,1]=%d %d, nIODataSize=%d", pIOData[0] & 0xFF,
						pIOData[1] & 0xFF, nIODataSize);
				System.out.println(loggerMsg);
				Log.i("ChangeDeviceNetworkActivity", loggerMsg);

				packetParser.parse(pIOData);

				byte[] body = null;
				int bodySize = nIODataSize - 16;
				if (bodySize > 0) {
					body = new byte[bodySize];
					System.arraycopy(pIOData, 16, body, 0, bodySize);
				}

				Message msg = handler.obtainMessage(packetParser.getMessageCode());
				msg.obj = body;
				msg.sendToTarget();
				ret = 0;
			}
		} // end if(nIODataSize >= 0)

		return ret;
	}

	@Override
	public int OnCallbackVData(byte frame_type, byte[] pRawData,
			int nRawDataLen, int frame_id) {
		int ret = 0;
		if (nRawDataLen < 0) {
			ret = -1;
			Message msg = handler.obtainMessage(222);
			msg.arg1 = nRawDataLen;
			msg.arg2 = frame_id;
			msg.sendToTarget();
		}
		return ret;
	}

	/**
	 * The two switches mirror each other: checking either one shows the AP layout, and unchecking
	 * either one shows the Wi-Fi layout and clears switch 0. Only these branches change mode.
	 */
	@Override
	public void onSwitchChanged(SlipButton btn, boolean checkState) {
		if (switches[1] == btn) {
			if (checkState) {
				switches[1].setCheck(true);
				this.wifiModeLayout.setVisibility(View.GONE);
				this.apModeLayout.setVisibility(View.VISIBLE);
			} else {
				mode = 0;
				switches[0].setCheck(false);
				this.wifiModeLayout.setVisibility(View.VISIBLE);
				this.apModeLayout.setVisibility(View.GONE);
			}
		} else if (switches[0] == btn) {
			if (checkState) {
				mode = 1;
				switches[1].setCheck(true);
				this.wifiModeLayout.setVisibility(View.GONE);
				this.apModeLayout.setVisibility(View.VISIBLE);
			} else {
				switches[0].setCheck(false);
				this.wifiModeLayout.setVisibility(View.VISIBLE);
				this.apModeLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the encryption-row click. The chosen SSID fills the Wi-Fi
		// field, "capabilities" becomes encType, and "channel" is kept for the payload. A missing
		// extra leaves -1.
		if (1 == requestCode) {
			if (resultCode == RESULT_OK) {
				String ssid = data.getStringExtra("ssid");
				int etype = data.getIntExtra("capabilities", -1);
				ssidEdits[0].setText(ssid);
				Log.e("e", ",,,11,,," + ssid);

				hintText = getString(R.string.connect_hintt);
				// The hint shows the chosen SSID followed by a fixed suffix.
				hintText = hintText + "  " + ssid + "  \u4e4b\u951f\u94f0\u2605\u62f7";

				connectHint1.setText(hintText);
				Log.e("e", ",,,1,,," + hintText);

				encType = etype;
				encTypeView.setText(encTypeNames[encType]);
				channel = data.getIntExtra("channel", -1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		} else if (saveButton == v) {
			WifiManager wifiManager = (WifiManager) 
					getSystemService(Context.WIFI_SERVICE);
			// Wi-Fi is switched on first, because the saved-network lookup below needs the phone's
			// configured list.
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}

			// Uses the ssid field, not the edit text; without a matching saved network a long
			// centred toast appears and nothing is sent.
			String quotedSsid = "\"" + ssid + "\"";
			WifiConfiguration wifiConfig = findConfiguredNetwork(quotedSsid,
					wifiManager);
			if (wifiConfig == null) {
				Toast toast = Toast.makeText(ChangeDeviceNetworkActivity.this,
						getString(R.string.donot_supperts), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			Map map = deviceManager.getCamera(devIndex);
			devId = (String) map.get("dev_id");
			// The session is looked up again on every tap, so a disconnect since onCreate makes
			// save return silently.
			this.deviceHandle = deviceManager.getSessionId(devId);
			if (this.deviceHandle < 0) {
				return;
			}

			if (connecting) {
				dcamApi.TALVENO_LibSethandle(this.deviceHandle);
				return;
			}

			mode = 0;

			if (mode == 1 || mode == 0) {
				// Payload layout: SSID from byte 0, password from byte 64, encryption index at
				// 128, mode byte at 129 (2 for Wi-Fi, 1 otherwise) and channel at 130. For
				// example, SSID "home" fills bytes 0 to 3 and byte 4 stays zero.
				byte[] data = new byte[72 * 2];
				Arrays.fill(data, (byte) 0x0);

				String ssid, pwd;

				switch (mode) {
				case 0: {
					ssid = ssidEdits[mode].getText().toString().trim();
					pwd = pwdEdits[mode].getText().toString().trim();

					// The 63-character limits keep each string inside its 64-byte slot.
					if ("".equals(ssid)) {
						Toast.makeText(ChangeDeviceNetworkActivity.this,
								R.string.ssid_not_empty, Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (ssid.length() > 63) {
						Toast.makeText(ChangeDeviceNetworkActivity.this,
								R.string.ssid_more_than63, Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (pwd.length() > 63) {
						Toast.makeText(ChangeDeviceNetworkActivity.this,
								R.string.pwd_more_than63, Toast.LENGTH_SHORT)
								.show();
						return;
					}

					byte[] ssidBytes = ssid.getBytes();
					byte[] pwdBytes = pwd.getBytes();

					if (ssidBytes.length <= 63) {
						System.arraycopy(ssidBytes, 0, data, 0, ssidBytes.length);
					}

					if (pwdBytes.length <= 63) {
						System.arraycopy(pwdBytes, 0, data, 64, pwdBytes.length);
					}

					if (encType != -1) {
						data[128] = (byte) encType;
					}
					data[129] = 2;
					if (channel != -1) {
						data[130] = (byte) channel;
					}

					break;
				}

				default:
					data[129] = 1;
					ssid = null;
					pwd = null;
					break;
				}

				// The session handle is set again right before the request, which carries the
				// encryption index as its security; the call has no channel.
				dcamApi.TALVENO_LibSethandle(this.deviceHandle);
				dcamApi.TALVENO_LiBSetWifi(deviceHandle,data[129], ssid, pwd, data[128]);

				// The dialog opens before connecting is set; the handler or the timeout task is
				// left to clear that state.
				showConnectingDialog();
				connecting = true;
			}
		} else if (this.encTypeRow == v) {
			Intent intent = new Intent(this, WifisActivity_search_by_dev.class);
			intent.putExtra("position_of_data", devIndex);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_device_network);
		deviceManager = CameraModel.getInstance(getApplicationContext());
		dcamApi = deviceManager.getCamApi();
		dcamApi.regIDataListener(this);
		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		saveButton = (TextView) findViewById(R.id.btn2);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		saveButton.setBackgroundResource(R.drawable.button_ok_selector);

		Typeface typeface = deviceManager.getTypeface();
		titleView.setTypeface(typeface);
		titleView.setText("---");

		defaultHint = getString(R.string.connect_hintt);
		hintText = getString(R.string.connect_hintt);

		connectHint1 = (TextView) findViewById(R.id.connect_hint1);
		connectHint2 = (TextView) findViewById(R.id.connect_hint2);
		bindViews();

		Intent intent = getIntent();
		int position = intent.getIntExtra("position_of_data", -1);

		// Without a position, devIndex stays -1 and deviceHandle stays -1, so the controls below
		// are disabled.
		if (position != -1) {
			devIndex = position;
			Map map = deviceManager.getCamera(position);
			devId = (String) map.get("dev_id");
			devPwd = (String) map.get("dev_pwd");
			Log.e("SSID", String.valueOf(devId));
			String name = (String) map.get("cam_name");

			int sessionId = deviceManager.getSessionId(devId);
			// A non-negative session enables save and makes it the library's current handle;
			// otherwise save stays disabled.
			if (sessionId >= 0) {
				this.deviceHandle = sessionId;
				dcamApi.TALVENO_LibSethandle(this.deviceHandle);

				camHandle = deviceManager.getUserData(devId);
				name = getString(R.string.change_ss_network);
				titleView.setText(name);
				saveButton.setEnabled(true);

				connectHint.setText(getString(R.string.connected_hint));
			} else {
				name = getString(R.string.change_ss_network);
				titleView.setText(name);
				saveButton.setEnabled(false);

				connectHint.setText(R.string.disconnected_hint);
			}
		}

		// The TALVENO_LiBGetEtc2 request goes out only with a session; without one, both switches
		// and the encryption row stay disabled.
		if (this.deviceHandle >= 0) {
			dcamApi.TALVENO_LiBGetEtc2(deviceHandle);
		} else {
			switches[1].setEnabled(false);
			switches[0].setEnabled(false);
			encTypeRow.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so that no data callback reaches a destroyed screen;
		// the pending tasks and the dialog go with it.
		dcamApi.unregIDataListener(this);
		handler.removeCallbacksAndMessages(null);
		dismissConnectingDialog();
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
}
