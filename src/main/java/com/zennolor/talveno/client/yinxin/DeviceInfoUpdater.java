/*
 * Started on a new thread by DeviceLiveHandler when message 25 arrives, it writes the reported
 * device type and the activity's current productType into the camera record matched by the
 * activity's dev_id.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.ContentValues;

class DeviceInfoUpdater implements Runnable 
{
	final DeviceLiveHandler handler;
	private final int devType;
	DeviceInfoUpdater(DeviceLiveHandler handler, int devType) {
		this.handler = handler; 
		this.devType = devType;
	}

	public void run() {
		String id = (String)handler.activity.deviceInfo.get("dev_id");
		ContentValues values = new ContentValues();
		values.put("dev_type", devType);
		values.put("product_type", handler.activity.productType);
		handler.activity.deviceManager.updateCamera(values, id);
	}
}
