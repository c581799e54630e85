/*
 * Posted by VideoPlayThread to run on hdButton's UI thread when the decoded width exceeds 320; it
 * re-enables the button, sets the HD background and toasts the HD label.
 */
package com.zennolor.talveno.client.yinxin;

import android.widget.Toast;

class ShowHdTask implements Runnable {
	final VideoPlayThread owner;

	ShowHdTask(VideoPlayThread owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.activity.hdButton.setClickable(true);
		owner.activity.hdButton.setOnClickListener(owner.activity);
		owner.activity.hdButton.setBackgroundResource(R.drawable.normal_hd_pressed);
		Toast.makeText(owner.activity, R.string.hd, Toast.LENGTH_SHORT).show();
	}
}
