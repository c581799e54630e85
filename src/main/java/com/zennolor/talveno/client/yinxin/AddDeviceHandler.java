/*
 * Shows a short toast on the owning activity for three message codes sent to this handler: 24, 23
 * and 25 each pick a message, and every other code is ignored.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AddDeviceHandler extends Handler {
	final AddDeviceActivity activity;

	AddDeviceHandler(AddDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 24:
			// wrong password
			Toast.makeText(this.activity, R.string.pwd_wrg, Toast.LENGTH_SHORT)
					.show();
			break;
		case 23:
			// device not online
			Toast.makeText(this.activity, R.string.not_online,
					Toast.LENGTH_SHORT).show();
			break;
		case 25:
			// check failed
			Toast.makeText(this.activity, "\u6821\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7", Toast.LENGTH_SHORT).show();
			break;
		// Unlisted codes end here and give the user no feedback.
		default:
			break;

		}
	}
}
