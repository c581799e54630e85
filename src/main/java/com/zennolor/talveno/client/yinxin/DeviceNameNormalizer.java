/*
 * Builds a normalized copy of the camera model's device ids and stores it in the activity's
 * existingIds, replacing the list reference rather than changing the old list in place.
 */
package com.zennolor.talveno.client.yinxin;

import java.util.ArrayList;

class DeviceNameNormalizer implements Runnable {
  final AddDeviceActivity activity;

  DeviceNameNormalizer(AddDeviceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    ArrayList<String> deviceList = activity.cameraModel.getDevIds();
    ArrayList<String> newList = new ArrayList<String>();
    for (String deviceId : deviceList) {
      // Example: "AB-12-CD" becomes "ab12cd".
      newList.add(deviceId.toLowerCase().replaceAll("-", ""));
    }
    activity.existingIds = newList;
  }
}
