/*
 * Connects with the typed password when the Save button is clicked, then closes the host activity.
 */
package com.talveno.client.yinxin.wifi;

import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.Toast;

import com.zennolor.talveno.client.yinxin.R;

class SaveClickListener implements View.OnClickListener {
  final WifiPasswordEntry item;
  SaveClickListener(WifiPasswordEntry item)
  {
    this.item = item;
  }
  public void onClick(View v) 
  {
      // If the password field was never edited, no connect attempt is made and the page just
      // closes.
      if (item.passwordEdit.getChanged())
      {
          // A scan result with no matching configuration counts as a failure and shows the same
          // toast as a failed connect.
          WifiConfiguration config = WifiUtil.findConfiguration(item.wifiManager, item.scanResult, item.ssid);
          boolean success;
          if (config == null)
              success = false;
          else
              success = WifiUtil.connectToNetwork(item.host, item.wifiManager, config, item.passwordEdit.getText().toString(), item.numOpenNetworksKept);
          if(!success)
              Toast.makeText(item.host, R.string.toastFailed, Toast.LENGTH_LONG).show();
      }
      item.host.finish();
  }
}
