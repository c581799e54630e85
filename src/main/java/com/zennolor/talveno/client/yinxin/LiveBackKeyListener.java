/*
 * Makes the Back key on a dialog finish the whole live activity instead of only closing the
 * dialog. Returning true marks the key as consumed, and other keys return false for normal
 * handling.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LiveBackKeyListener implements DialogInterface.OnKeyListener
{
  final DeviceLiveActivity activity;
  
  LiveBackKeyListener(DeviceLiveActivity deviceLiveActivity)
  {
    this.activity = deviceLiveActivity;
  }
  
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean result = false;
    
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      activity.finish();
      result = true;
    }
    
    return result;
  }
}
