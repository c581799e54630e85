package com.talveno.client.yinxin.wifi;

import android.view.View;

class  DetailClickListener implements View.OnClickListener {
  final WifiEntryBase item;
  
  DetailClickListener(WifiEntryBase i) {
    item = i;
  }
  public void onClick(View v) {
    item.openPasswordPage();
  }
}
