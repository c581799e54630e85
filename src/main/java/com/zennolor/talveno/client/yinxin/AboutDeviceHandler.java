/*
 * Updates the about-device screen from messages posted to the main thread. A session-closed error
 * for the activity's own user-data id clears its session handle and, if the screen is resumed,
 * shows a disconnect toast. Message 10 carries a byte array that is converted to an integer and
 * shown as the firmware version. Message 25 carries a network record of at least 160 bytes; its
 * mode byte and its first 64-byte name field are shown.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.p2p.DCamAPI;

import java.util.Arrays;

class AboutDeviceHandler extends Handler {

	final AboutDeviceActivity activity;

	AboutDeviceHandler(AboutDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 222:
			// connection lost for this device
			if (msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE
					|| msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_TIMEOUT
					|| msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_CALLED) {
				// Callbacks can come from several sessions, so arg2, the user-data id posted with
				// the error, must match this screen's device before its session is dropped. The
				// value -1 marks that there is no session.
				if (activity.userDataId == msg.arg2) {
					activity.sessionHandle = -1;
					if (activity.resumed) {
						Toast.makeText(activity, R.string.device_disconnected,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case 10:
			int version;
			if (msg.obj != null) {
				version = (ByteUtil.bytesToInt((byte[]) (msg.obj)));
				activity.fmverView.setText(version + "");
			}
			break;
		case 25:
			int net_mode;
			// Offsets up to 159 are read below, so records shorter than 160 bytes are ignored
			// rather than indexed out of bounds.
			if (msg.obj != null && ((byte[]) (msg.obj)).length >= 160) {
				byte[] data = (byte[]) (msg.obj);

				net_mode = (data[84] & 0xff);
				byte[] ap_ssid = new byte[64];
				Arrays.fill(ap_ssid, (byte) 0);
				// Bytes 0..63 hold the name later shown in ssidView. trim removes leading and
				// trailing whitespace from the converted text.
				System.arraycopy(data, 0, ap_ssid, 0, 64);
				String ap_ssidx = ByteUtil.bytesToString(ap_ssid);
				System.out.println("ap_ssidx" + ap_ssidx + "x");
				ap_ssidx = ap_ssidx.trim();
				System.out.println("ap_ssidx" + ap_ssidx + "x");
				int wifi_enctype = (data[95] & 0xff);
				byte[] wifi_ssid = new byte[64];
				Arrays.fill(wifi_ssid, (byte) 0);
				System.arraycopy(data, 96, wifi_ssid, 0, 64);
				String wifi_ssidx = ByteUtil.bytesToString(wifi_ssid);
				System.out.println("wifi_ssidx" + wifi_ssidx + "x");
				wifi_ssidx = wifi_ssidx.trim();
				System.out.println("wifi_ssidx" + wifi_ssidx + "x");
				// Only mode values 1 and 2 change the label; any other value leaves the previous
				// text in place.
				if (net_mode == 1) {
					activity.networkModeView.setText("AP");
				} else if (net_mode == 2) {
					activity.networkModeView.setText("Wi-Fi");
				}

				activity.ssidView.setText(ap_ssidx);
			}
			break;
		default:
			break;
		}
	}
}
