/*
 * Turns device replies and session events into UI changes on ChangeDeviceNetworkActivity. Message
 * 25 carries the device's network info and fills in the hints, the SSID field, the encryption type
 * and the mode. Message 8 carries the result of a network change: it either schedules the
 * connecting dialog's dismissal or joins the target Wi-Fi and starts DeviceIdPollTask.
 * DeviceIdPollTask answers with 1603 or 1604, which close the dialog with a finished or failed
 * text. Message 222 marks the device as disconnected when its session closes.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.p2p.DCamAPI;

import java.util.Arrays;
import java.util.List;

class ChangeDeviceNetworkHandler extends Handler
{
  final ChangeDeviceNetworkActivity activity;
  
  ChangeDeviceNetworkHandler(ChangeDeviceNetworkActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  /**
   * Every branch updates views of the activity, so this handler must run on the UI thread's
   * looper.
   */
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default: 
      return;
    case 25: 
      if (msg.obj != null)
      {
        // The layout read below is bytes 0–63 for the access point SSID, byte 84 for the network
        // mode, byte 95 for the router encryption type and bytes 96–159 for the router SSID, so a
        // shorter array throws.
        byte[] data = (byte[])msg.obj;
        int network_mode = data[84] & 0xFF;
        Log.e("ChangeDeviceNetworkActivity", "network_mode=" + network_mode);
        
        byte[] ap_ssid_byte = new byte[64];
        Arrays.fill(ap_ssid_byte, (byte)0);
        System.arraycopy(data, 0, ap_ssid_byte, 0, 64);
        // trim() removes every char up to the space code, which strips the zero padding after the
        // name.
        final String ap_ssid = new String(ap_ssid_byte).trim();
        
        // The hint is appended to rather than replaced, so each message 25 adds another name to
        // the text.
        this.activity.defaultHint = (this.activity.defaultHint + " " + ap_ssid + "  \u4e4b\u951f\u94f0\u2605\u62f7");
        this.activity.connectHint2.setText(this.activity.defaultHint);
        
        // DeviceIdPollTask later looks up this "AP@"-prefixed name, wrapped in quotes, among the
        // configured networks.
        this.activity.ssid = ("AP@" + ap_ssid);
        Log.e("ChangeDeviceNetworkActivity", "ap_ssid=" + this.activity.ssid);
        
        int wifiapEncType = data[95] & 0xFF;
        
        byte[] wifiSsidBytes = new byte[64];
        Arrays.fill(wifiSsidBytes,(byte)0);
        System.arraycopy(data, 96, wifiSsidBytes, 0, 64);
        final String wifiSsid = ByteUtil.bytesToString(wifiSsidBytes);
        
        Log.i("ChangeDeviceNetworkActivity", "router_wifiap_enctype=" + wifiapEncType);
        Log.i("ChangeDeviceNetworkActivity", "wifi_ssid=" + wifiSsid);
        
        this.activity.hintText = this.activity.getString(R.string.connect_hintt);
        this.activity.hintText = (this.activity.hintText + "  " + wifiSsid + "  \u4e4b\u951f\u65a4\u62f7");
        
        this.activity.connectHint1.setText(this.activity.hintText);
        Log.e("e", "............" + this.activity.hintText);
        
        this.activity.switches[0].setEnabled(false);
        this.activity.ssidEdits[0].setText(wifiSsid);
        this.activity.encType = wifiapEncType;
        // The encryption byte indexes encTypeNames directly, so it must be below that array's
        // length.
        this.activity.encTypeView.setText(ChangeDeviceNetworkActivity.encTypeNames[wifiapEncType]);
        
        // Mode 1 selects slot 1 of switches and edits and checks switch 1, mode 2 selects slot 0
        // and unchecks switch 0, and any other mode leaves mode and switches unchanged.
        if (network_mode == 1)
        {
          this.activity.mode = 1;
          this.activity.switches[1].setCheck(true);
          this.activity.connectHint.setText(this.activity.getString(R.string.connected_hint));
          
          Log.i("ChangeDeviceNetworkActivity", "ap_ssid=" + ap_ssid);
          return;
        }
        if (network_mode == 2)
        {
          this.activity.mode = 0;
          this.activity.connectHint.setText(this.activity.getString(R.string.connected_hint));
          this.activity.ssidEdits[this.activity.mode].getText().toString().trim();
          this.activity.switches[0].setCheck(false);
          Log.i("ChangeDeviceNetworkActivity", "wifi_ssid=" + wifiSsid);
          return;
        }
      }
      return;
    case 8:
      if (msg.obj == null) { return; }
      // Only byte 0 is read, and masking makes it 0-255, so the device's -1 arrives as 0xFF.
      final int result = ((byte[])msg.obj)[0] & 0xFF;
      
      Log.e("toAP_INFO", "result=" + result);
      
      // For result 1, the dialog shows the success text and SetSuccessDelayTask closes it 10 s
      // later. Without a dialog nothing is scheduled, and only connecting is cleared.
      if (result == 1)
      {
        Log.e("e", "1: WiFi -> AP Success");
                
        this.activity.connecting = false;
        
        if (this.activity.connectingDialog != null)
        {
          String setSuccess = this.activity.getString(R.string.set_successss);
          String tmpSsid = this.activity.ssidEdits[this.activity.mode].getText().toString().trim();
          this.activity.connectingDialog.setMessage(setSuccess + " " + tmpSsid + "," + this.activity.getString(R.string.please_wait));
          
          postDelayed(new SetSuccessDelayTask(this), 10000L);
          
          return;
        }
      }
      else if (result == 2)
      {
        // For result 2, the phone tries to join the SSID and password typed in slot 0, looked up
        // in the latest Wi-Fi scan.
        Log.e("e", "2: WiFi Set Finish");
        
        this.activity.connecting = false;
        
        String target_ssid = this.activity.ssidEdits[0].getText().toString().trim();
        String target_pwd = this.activity.pwdEdits[0].getText().toString().trim();
        
        WifiManager wifiManager = (WifiManager)this.activity.getSystemService(Context.WIFI_SERVICE);
        
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // An empty scan list counts as an error, and the dialog closes 1.2 s after showing it.
        if (scanResults.size() < 1)
        {
          if (this.activity.connectingDialog != null)
          {
            this.activity.connectingDialog.setMessage(this.activity.getString(R.string.set_error));
            
            postDelayed(new SetErrorDelayTask(this), 1200L);
          }
          
          return;
        }
        
        // only the first scan result matching the target SSID is used
        for (ScanResult scanResult : scanResults) {
          // The match is exact and case-sensitive. If no scan result matches, the method returns
          // with the dialog left open.
          if (scanResult.SSID.equals(target_ssid))
          {
            boolean connected = activity.enableWifiNetwork(wifiManager, scanResult.SSID, target_pwd);
            if (connected)
            {
              // After a successful join, devices are reconnected after 5 s. The session poll
              // starts on its own thread only if a connecting dialog exists. A failed join
              // replaces the dialog with the failed text.
              postDelayed(new ConnectDevicesTask(this), 5000L);
            }
            else
            {
              activity.dismissConnectingDialog();
              String failedText = activity.getString(R.string.set_failds);
              activity.showSettingProgress(failedText);
            }
            
            if ((this.activity.connectingDialog != null) && (connected))
            {
              new Thread(new DeviceIdPollTask(this)).start();
            }
            return;
          }
        }
        
        return;
      }
      else if (result == 0xFF)
      {
          // A result of 0xFF shows the error text and dismisses after 1.2 s. Results other than 1,
          // 2 and 0xFF are only logged.
          this.activity.connecting = false;
          
          if (this.activity.connectingDialog != null)
          {
            this.activity.connectingDialog.setMessage(this.activity.getString(R.string.set_error));
            
            postDelayed(new SetFailedDelayTask(this), 1200L);
          }
      }
      
      return;
    case 222:
      // Only the three session-closed codes count, and only when arg2 matches camHandle, so
      // closures of other sessions leave this screen alone.
      if ((msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_CALLED) || (msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_TIMEOUT) || (msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE))
      {
        if (this.activity.camHandle != msg.arg2) {
          break;
        }
          
        // device disconnected
        
        this.activity.deviceHandle = -1;
        
        // The hint turns red. Both switches and save are disabled below.
        this.activity.connectHint.setTextColor(Color.RED);
        this.activity.connectHint.setText(R.string.disconnected_hint);
        
        this.activity.switches[1].setEnabled(false);
        this.activity.switches[0].setEnabled(false);
        this.activity.saveButton.setEnabled(false);
        if (!this.activity.resumed) { break; }

      }
      
      break;
    case 1603:
      // This restores the connected colour and text that the 222 branch set to red before the
      // device came back.
      this.activity.connectHint.setTextColor(0xFF009AD8);
      this.activity.connectHint.setText(this.activity.getString(R.string.connected_hint));
      
      // The connecting dialog is dismissed first, so the result dialog replaces it instead of
      // stacking on it.
      this.activity.dismissConnectingDialog();
      String finishedText = activity.getString(R.string.set_finish);
      activity.showSettingProgress(finishedText);
      return;
    // 1604 is the give-up signal from DeviceIdPollTask. It restores the hint the same way but
    // shows the failed text.
    case 1604:
      this.activity.connectHint.setTextColor(0xFF009AD8);
      this.activity.connectHint.setText(this.activity.getString(R.string.connected_hint));
      
      this.activity.dismissConnectingDialog();
      String failedText = activity.getString(R.string.set_failds);
      activity.showSettingProgress(failedText);
      
      return;
    }
    
  }
}
