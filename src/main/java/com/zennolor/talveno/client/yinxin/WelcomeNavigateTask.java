/*
 * Opens DevicesListActivity and then finishes the welcome screen, so Back from the list does not
 * return to it.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Intent;

class WelcomeNavigateTask implements Runnable {
	final WelcomeActivity activity;

	WelcomeNavigateTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startActivity(new Intent(activity, DevicesListActivity.class));
		// 停止当前的activity
		activity.finish();
	}
}
