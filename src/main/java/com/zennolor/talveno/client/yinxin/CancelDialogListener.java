/*
 * Handles a button on the network activity's progress dialog by cancelling that dialog and
 * enabling the save button again, so another save can be started.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
  final ChangeDeviceNetworkActivity activity;
  
  CancelDialogListener(ChangeDeviceNetworkActivity changeDeviceNetworkActivity)
  {
    this.activity = changeDeviceNetworkActivity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.progressDialog.cancel();
    
    this.activity.saveButton.setEnabled(true);
  }
}
