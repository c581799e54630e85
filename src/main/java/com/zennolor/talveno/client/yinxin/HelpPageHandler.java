/*
 * Shows the page counter for the index in msg.what, out of three pages, so index 0 gives "1/3".
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;

class HelpPageHandler extends Handler {
	final HelpMeActivity activity;

	HelpPageHandler(HelpMeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.helpItems.setText((msg.what + 1) + "/" + 3);
	}
}
