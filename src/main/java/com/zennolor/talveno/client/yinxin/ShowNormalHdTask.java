/*
 * Posted by VideoPlayThread to run on hdButton's UI thread when the decoded width is 320 or less;
 * it re-enables the button, sets the normal background and toasts the normal label.
 */
package com.zennolor.talveno.client.yinxin;

import android.widget.Toast;

class ShowNormalHdTask implements Runnable {
	final VideoPlayThread owner;

	ShowNormalHdTask(VideoPlayThread owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.activity.hdButton.setClickable(true);
		owner.activity.hdButton.setOnClickListener(owner.activity);
		owner.activity.hdButton.setBackgroundResource(R.drawable.normal_hd_normal);
		Toast.makeText(owner.activity, R.string.normal, Toast.LENGTH_SHORT).show();
	}
}
