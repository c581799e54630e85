package com.zennolor.talveno.client.yinxin;

import android.text.InputType;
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
    // The text class plus the password variation masks the text, and the visible-password
    // variation shows it. The cursor is put back at the end after each change.
    if (!isChecked)
    {
      this.activity.pwdEdits[0].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      this.activity.pwdEdits[0].setSelection(this.activity.pwdEdits[0].getText().toString().length());
      return;
    }
    this.activity.pwdEdits[0].setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    this.activity.pwdEdits[0].setSelection(this.activity.pwdEdits[0].getText().toString().length());
  }
}
