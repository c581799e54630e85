/*
 * Keeps the live activity's brightness and contrast fields and labels in step with their sliders
 * while they are dragged, and sends the chosen value to the device only when the drag ends. One
 * listener serves both bars and tells them apart by comparing the SeekBar reference. Sending needs
 * a non-negative sessionHandle. Without one, the field and label still change but no request goes
 * out.
 */
package com.zennolor.talveno.client.yinxin;

import android.widget.SeekBar;

import java.util.Arrays;

/**
 * brightnessBar progress is kept in brightnessValue and contrastBar progress in contrastValue.
 */
class BrightnessContrastListener implements SeekBar.OnSeekBarChangeListener
{
  final DeviceLiveActivity activity;
  
  BrightnessContrastListener(DeviceLiveActivity deviceLiveActivity)
  {
    this.activity = deviceLiveActivity;
  }
  
  public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromTouch)
  {
    if (this.activity.brightnessBar == seekBar)
    {
      this.activity.brightnessValue = progress;
      this.activity.brightnessText.setText(this.activity.getString(R.string.brightness) + "  " + this.activity.brightnessValue);
      return;
    }
    if (this.activity.contrastBar == seekBar)
    {
      this.activity.contrastValue = progress;
      this.activity.contrastText.setText(this.activity.getString(R.string.contrast) + " " + this.activity.contrastValue);
    }
  }
  
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    
  }
  
  /**
   * Sending on release rather than on every progress change gives one request per drag. Both bars
   * send command 30 with a zeroed 16-byte buffer that differs only in byte 0 and the value slot.
   */
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    if (this.activity.contrastBar == seekBar)
    {
      if (this.activity.sessionHandle >= 0)
      {
        byte[] reqByte = new byte[16];
        Arrays.fill(reqByte, (byte)0);
        
        reqByte[0] = 8;
        // The cast keeps only the low 8 bits, so progress 200 goes out as 0xC8 (byte -56), and
        // reading it back with & 0xFF gives 200 again.
        reqByte[6] = ((byte)this.activity.contrastValue);
        
        this.activity.camApi.DCAM_SendIOCtrl2(this.activity.sessionHandle, 30, reqByte, reqByte.length);
      }
      return;
    }
    
    if (this.activity.brightnessBar == seekBar)
    {
      if (this.activity.sessionHandle >= 0)
      {
        byte[] reqByte = new byte[16];
        Arrays.fill(reqByte, (byte)0);
        
        reqByte[0] = 16;
        // Brightness goes in byte 7 next to contrast's byte 6, with 16 rather than 8 in byte 0.
        reqByte[7] = ((byte)this.activity.brightnessValue);
        
        this.activity.camApi.DCAM_SendIOCtrl2(this.activity.sessionHandle, 30, reqByte, reqByte.length);
      }
      return;
    }
    
  }
}
