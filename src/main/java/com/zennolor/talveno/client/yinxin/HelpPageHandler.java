package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;

class HelpPageHandler extends Handler {
	final HelpMeActivity activity;

	HelpPageHandler(HelpMeActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		activity.helpItems.setText((what + 1) + "/" + 3);
	}
}
