/*
 * When a MediaPlayer reaches the end of its media, this listener only requests a garbage
 * collection through System.gc().
 */
package com.zennolor.talveno.client.yinxin;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
  final DeviceLiveActivity activity;
  
  PlaybackCompletionListener(DeviceLiveActivity deviceLiveActivity)
  {
    this.activity = deviceLiveActivity;
  }
  
  public void onCompletion(MediaPlayer player)
  {
    System.gc();
  }
}
