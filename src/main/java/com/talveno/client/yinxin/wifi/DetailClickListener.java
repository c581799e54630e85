/*
 * On click, opens the password page of the WifiEntryBase it was built with.
 */
package com.talveno.client.yinxin.wifi;

import android.view.View;

class  DetailClickListener implements View.OnClickListener {
  final WifiEntryBase item;
  
  DetailClickListener(WifiEntryBase item) {
    this.item = item;
  }
  public void onClick(View v) {
    item.openPasswordPage();
  }
}
