/*
 * A Runnable that, when run, closes the network activity's connecting dialog through
 * dismissConnectingDialog.
 */
package com.zennolor.talveno.client.yinxin;

class ResetStateTask implements Runnable
{
  final ChangeDeviceNetworkActivity activity;
  
  ResetStateTask(ChangeDeviceNetworkActivity changeDeviceNetworkActivity)
  {
    this.activity = changeDeviceNetworkActivity;
  }
  
  public void run()
  {
    this.activity.dismissConnectingDialog();
  }
}
