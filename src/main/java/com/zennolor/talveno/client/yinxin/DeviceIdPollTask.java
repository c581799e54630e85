/*
 * Runs on its own thread after a network change and waits for the device to come back. Every 12
 * seconds it looks up the session of the camera at devIndex. Once the handle is non-negative, it
 * passes the handle to the library and sends 1603. On the sixth wake, about 72 s in, it rejoins
 * the device's access point if that network is configured and sends 1604 instead. Results go back
 * through the activity's handler, so the UI changes happen there.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Map;

class DeviceIdPollTask implements Runnable
{
  final ChangeDeviceNetworkHandler owner;
  /**
   * Counts wakes, which gives session lookups at 12, 24, 36, 48 and 60 s before the 72 s wake
   * gives up.
   */
  int attempts;
  
  DeviceIdPollTask(ChangeDeviceNetworkHandler changeDeviceNetworkHandler)
  {
    this.owner = changeDeviceNetworkHandler;
    this.attempts = 0;
  }
  
  public void run()
  {
    for (;;)
    {
      try
      {
        Thread.sleep(12000L);
      }
      catch (InterruptedException e)
      {
        // An interrupt is only logged and the loop goes on, so it does not end the polling early.
        e.printStackTrace();
      }
      this.attempts += 1;
      // after too many attempts, fall back to the device's own access point
      if (this.attempts > 5)
      {
        WifiManager wifiManager = (WifiManager)this.owner.activity.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wfc = this.owner.activity.findConfiguredNetwork("\"" + this.owner.activity.ssid + "\"", wifiManager);
        if (wfc != null)
        {
          int configId = wifiManager.addNetwork(wfc);
          wifiManager.enableNetwork(configId, true);
          
          this.owner.activity.deviceManager.pollConnections(true);
        }
        this.owner.activity.handler.sendEmptyMessage(1604);
        Log.e("e", "......,,,,,,,...failed......");
        
        return;
      }
      
      // devId is re-read each pass from the camera map, so the lookup follows whatever entry sits
      // at devIndex.
      Map<String, Object> map = this.owner.activity.deviceManager.getCamera(this.owner.activity.devIndex);
      this.owner.activity.devId = ((String)map.get("dev_id"));
      
      int sessionHandle = this.owner.activity.deviceManager.getSessionId(this.owner.activity.devId);
      Log.e("e", "......,,,,,,,........." + sessionHandle);
      if (sessionHandle >=0)
      {
        Log.e("e", "......,,,,,,,...success......");
        this.owner.activity.dcamApi.TALVENO_LibSethandle(sessionHandle);
        this.owner.activity.handler.sendEmptyMessage(1603);
        return;
      }
    }
  }
}
