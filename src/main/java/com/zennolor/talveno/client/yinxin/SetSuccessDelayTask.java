/*
 * Posted 10 s after a result of 1 shows the success text, this closes the connecting dialog.
 */
package com.zennolor.talveno.client.yinxin;

class SetSuccessDelayTask implements Runnable
{
  final ChangeDeviceNetworkHandler owner;
  
  SetSuccessDelayTask(ChangeDeviceNetworkHandler changeDeviceNetworkHandler)
  {
    this.owner = changeDeviceNetworkHandler;
  }
  
  public void run()
  {
    this.owner.activity.dismissConnectingDialog();
  }
}
