/*
 * Applies device replies on ChangeDeviceParaActivity. Message 31 reports whether a save worked.
 * Message 33 loads the current contrast and brightness into the saved values, the working values,
 * the bars and the labels. Message 222 disables OK and marks the device disconnected when its
 * session closes. Messages 31 and 33 are acted on only when byte 0 of the payload is 24, and other
 * payloads are ignored.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.p2p.DCamAPI;

class DeviceParaHandler extends Handler
{
  final ChangeDeviceParaActivity activity;
  
  DeviceParaHandler(ChangeDeviceParaActivity activity)
  {
    this.activity = activity;
  }
  
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default: 
      return;
    case 31: 
      if (msg.obj != null)
      {
        byte[] data = (byte[])msg.obj;
        if ((data[0] & 0xFF) == 24)
        {
          // Byte 1 equal to 0 means saved, and any other value shows the failure toast.
          if ((data[1] & 0xFF) == 0)
          {
            Toast.makeText(this.activity, R.string.save_ok, Toast.LENGTH_SHORT).show();
            return;
          }
          Toast.makeText(this.activity, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
      }
      return;
    case 33: 
      if (msg.obj != null)
      {
        byte[] data = (byte[])msg.obj;
        if ((data[0] & 0xFF) == 24)
        {
          try
          {
              // Bytes 6 and 7 are the slots BrightnessContrastListener writes contrast and
              // brightness into, and masking turns a stored 0xC8 into 200 rather than -56.
              int contrastValue = data[6] & 0xFF;
              int brightnessValue = data[7] & 0xFF;
              this.activity.savedContrast = contrastValue;
              this.activity.savedBrightness = brightnessValue;
              
              // The working values start equal to what the device reported, so the bars and labels
              // all show the saved state.
              this.activity.contrast = this.activity.savedContrast;
              this.activity.brightness = this.activity.savedBrightness;
              
              this.activity.contrastBar.setProgress(this.activity.savedContrast);
              this.activity.brightnessBar.setProgress(this.activity.savedBrightness);
              
              this.activity.contrastText.setText(" " + this.activity.savedContrast);
              this.activity.brightnessText.setText(" " + brightnessValue);
            
          }
          catch (Exception e)
          {
            // Any exception, such as a payload shorter than 8 bytes, is printed and the rest of
            // the update is skipped.
            e.printStackTrace();
          }
        }
      }
      
      return;
    case 222:
      if ((msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_CALLED) || (msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_TIMEOUT) || (msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE))
      {
        System.out.println("OM_ERR_CODE, disconnected with device err=" + msg.arg1);
        // Only the session in arg2 that matches cameraHandle counts as this device. The toast
        // appears only while the screen is resumed.
        if (this.activity.cameraHandle == msg.arg2)
        {
          this.activity.deviceHandle = -1;
          
          this.activity.okButton.setEnabled(false);
          
          this.activity.connectHint.setTextColor(Color.RED);
          this.activity.connectHint.setText(R.string.disconnected_hint);
          if (this.activity.resumed) {
            Toast.makeText(this.activity, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
          }
        }
      }
      return;
    }
  
  }
}
