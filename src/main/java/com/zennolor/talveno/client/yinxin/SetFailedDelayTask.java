/*
 * Posted 1.2 s after a 0xFF result shows the error text, this closes the connecting dialog.
 */
package com.zennolor.talveno.client.yinxin;

class SetFailedDelayTask implements Runnable
{
  final ChangeDeviceNetworkHandler owner;
  
  SetFailedDelayTask(ChangeDeviceNetworkHandler changeDeviceNetworkHandler)
  {
    this.owner = changeDeviceNetworkHandler;
  }
  
  public void run()
  {
    this.owner.activity.dismissConnectingDialog();
  }
}
