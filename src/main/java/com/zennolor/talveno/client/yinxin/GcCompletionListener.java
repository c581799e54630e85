/*
 * playSound attaches this listener to each new player; when playback ends it only requests a
 * garbage collection.
 */
package com.zennolor.talveno.client.yinxin;

import android.media.MediaPlayer;

class GcCompletionListener implements MediaPlayer.OnCompletionListener {
	final CameraModel model;

	GcCompletionListener(CameraModel model) {
		this.model = model;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		System.gc();

	}

}
