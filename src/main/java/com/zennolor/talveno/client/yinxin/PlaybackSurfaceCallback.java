/*
 * Tracks whether the video surface exists: the activity's drawing flag is set true when the
 * surface is created and false when it is destroyed, while size changes are only logged.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.SurfaceHolder;

class PlaybackSurfaceCallback implements SurfaceHolder.Callback {
  final PlaybackLiveActivity activity;

  PlaybackSurfaceCallback(PlaybackLiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    System.out.println("surfaceChanged");
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    System.out.println("surfaceCreated");
    activity.drawing = true;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    System.out.println("surfaceDestroyed");
    activity.drawing = false;
  }
}
