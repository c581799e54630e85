/*
 * Posted 5 s after the phone joins the target Wi-Fi, this asks the device manager to poll its
 * connections, passing true.
 */
package com.zennolor.talveno.client.yinxin;

import android.util.Log;

class ConnectDevicesTask implements Runnable
{
  final ChangeDeviceNetworkHandler owner;
  
  ConnectDevicesTask(ChangeDeviceNetworkHandler changeDeviceNetworkHandler)
  {
    this.owner = changeDeviceNetworkHandler;
  }
  
  public void run()
  {
    Log.e("e", "connect_all_devices ......");
    
    this.owner.activity.deviceManager.pollConnections(true);
  }
}
