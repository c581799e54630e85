/*
 * Downloads the firmware version list over HTTP and stores its CRLF-separated lines in
 * activity.listedVersions, which UpdateCheckThread waits for. It then waits six seconds, asks the
 * first device with a session for its firmware version and refreshes the device list. The input
 * stream is closed in finally, even after a failed read.
 */
package com.zennolor.talveno.client.yinxin;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

class VersionCheckThread implements Runnable {
	final DevicesListActivity activity;

	VersionCheckThread(DevicesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.e("e", ".........1.......");
		InputStream is = null;
		try {
			URL url = new URL("http://update.example/firmware/update_ver.txt");
			URLConnection conn = url.openConnection();
			int contentLength = conn.getContentLength();
			Log.e("e", "url = " + url + "  conn = " + conn + "   contentLength = " + contentLength);
			is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// All later steps are skipped when the server reports no length (getContentLength
			// gives -1) or an empty body.
			if (contentLength > 0) {
				byte[] data = new byte[contentLength];
				// readFully blocks until all contentLength bytes arrive and throws EOFException if
				// the stream ends first; the bytes are decoded with the platform charset.
				new DataInputStream(bis).readFully(data);
				String str = new String(data);
				activity.listedVersions = str.split("\r\n");
				for (int i = 0; i < activity.listedVersions.length; i++) {
					Log.e("e", "version = " + activity.listedVersions[i]);
				}
				
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				boolean refresh = false;
				if (activity.devices != null) {
					// Only the first device with a session id of zero or more is queried, and the
					// list is refreshed only when one was found.
					for (Map<String, Object> m : activity.devices) {
						String deviceID = (String) m.get("dev_id");
						int handle = activity.deviceManager.getSessionId(deviceID);
						if (handle >= 0) {
							refresh = true;
							activity.camApi.TALVENO_LiBInquireMachineVersion(handle);
							break;
						}
					}
				}
				if (refresh) {
					activity.refreshDevices();
				}
			}

			bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
