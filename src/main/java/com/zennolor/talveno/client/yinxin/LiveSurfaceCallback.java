/*
 * Tracks whether the live view's surface exists by setting surfaceReady when it is created and
 * clearing it when it is destroyed, so the activity can tell when the surface is usable. Size
 * changes are only logged.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.SurfaceHolder;

class LiveSurfaceCallback implements SurfaceHolder.Callback
{
  final DeviceLiveActivity activity;
  
  LiveSurfaceCallback(DeviceLiveActivity deviceLiveActivity)
  {
    this.activity = deviceLiveActivity;
  }
  
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    System.out.println("surfaceChanged");
  }
  
  public void surfaceCreated(SurfaceHolder holder)
  {
    System.out.println("surfaceCreated");
    this.activity.surfaceReady = true;
  }
  
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    System.out.println("surfaceDestroyed");
    this.activity.surfaceReady = false;
  }
}
