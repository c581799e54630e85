/*
 * Resizes the activity's video view to 4:3, keeping its current width and setting the height to
 * three quarters of it.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.ViewGroup;

class SurfaceResizer implements Runnable {
  final PlaybackLiveActivity activity;

  SurfaceResizer(PlaybackLiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    int width = activity.videoView.getWidth();
    // Example: width 640 gives height 480; a view not yet laid out has width 0 and ends up 0 by 0.
    int height = width * 3 / 4;
    ViewGroup.LayoutParams params = activity.videoView.getLayoutParams();
    params.width = width;
    params.height = height;
    activity.videoView.setLayoutParams(params);
  }
}
