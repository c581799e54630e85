/*
 * Posted 1.2 s after an empty Wi-Fi scan shows the error text, this closes the connecting dialog.
 */
package com.zennolor.talveno.client.yinxin;

class SetErrorDelayTask implements Runnable
{
  final ChangeDeviceNetworkHandler owner;
  
  SetErrorDelayTask(ChangeDeviceNetworkHandler changeDeviceNetworkHandler)
  {
    this.owner = changeDeviceNetworkHandler;
  }
  
  public void run()
  {
    this.owner.activity.dismissConnectingDialog();
  }
}
