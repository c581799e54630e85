package com.zennolor.talveno.client.yinxin;

import android.widget.CompoundButton;

/**
 * Toggles masking of pwdEdits[0] only.
 */
class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener
{
  final ChangeDeviceNetworkActivity activity;
  
  PasswordVisibilityListener(ChangeDeviceNetworkActivity changeDeviceNetworkActivity)
  {
    this.activity = changeDeviceNetworkActivity;
  }
  
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // 129 is the text class plus the password variation (masked), and 144 is the visible-password
    // variation. The cursor is put back at the end after each change.
    if (!isChecked)
    {
      this.activity.pwdEdits[0].setInputType(129);
      this.activity.pwdEdits[0].setSelection(this.activity.pwdEdits[0].getText().toString().length());
      return;
    }
    this.activity.pwdEdits[0].setInputType(144);
    this.activity.pwdEdits[0].setSelection(this.activity.pwdEdits[0].getText().toString().length());
  }
}
