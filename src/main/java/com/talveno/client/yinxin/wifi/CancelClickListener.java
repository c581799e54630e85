/*
 * On any click, closes the host activity of the WifiEntryBase it was built with.
 */
package com.talveno.client.yinxin.wifi;

import android.view.View;

/** This onClick listener goes with the Back button or Cancel button in the subscreen */
class CancelClickListener implements View.OnClickListener {
  final WifiEntryBase item;
  CancelClickListener(WifiEntryBase item)
  {
    this.item = item;
  }

  public void onClick(View v) {
      item.host.finish();
  }
}
