/*
 * Sizes the live-video view, its parent frame and the searching overlay to one box, taking the
 * height from the video view's current width. It then shows or hides the overlay depending on
 * whether the device has a session.
 */
package com.zennolor.talveno.client.yinxin;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class DeviceLayoutUpdater implements Runnable{
	final DeviceLiveActivity activity;
	DeviceLayoutUpdater(DeviceLiveActivity activity){
		this.activity = activity;
	}
	public void run() {
		int w = activity.videoView.getWidth();
		int h = w * 3 / 4;
		Log.e("e", "mVideoImageView.getWidth() = "+w+"   "+activity.getWindowManager().getDefaultDisplay().getHeight());
		
		// A width of 720 gives a height of 540; a width of 480 gives 360, which this step cuts to
		// 335.
		if (w <= 480)
			h = h - 25;
		
		//固定视频窗口长宽比为4:3
		ViewGroup.LayoutParams videolp = activity.videoView.getLayoutParams();
		videolp.width = w;
		videolp.height = h;
		activity.videoView.setLayoutParams(videolp);
		View parent = (View) activity.videoView.getParent();
		ViewGroup.LayoutParams framelp = parent.getLayoutParams();
		framelp.width = w;
		framelp.height = h;
		parent.setLayoutParams(framelp);
		
		activity.searchingView = parent.findViewById(R.id.dlg_layout);
		ViewGroup.LayoutParams layoutParams = activity.searchingView.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = h;
		activity.searchingView.setLayoutParams(layoutParams);
		
		// A session id below 0 shows the searching overlay; 0 or more hides it.
		if (activity.deviceManager.getSessionId(activity.devId) < 0)
			activity.showSearching();
		else
			activity.hideSearching();
	}
}
