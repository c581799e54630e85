/*
 * Reacts to list and firmware messages on its looper's thread, choosing the action by the what
 * code. Code 1 calls updateList and code 2 redraws the list through the adapter. Code 1801 splits
 * the device's version string on '-' into deviceVersionFields, which UpdateCheckThread compares.
 * Code 555, sent by UpdateCheckThread, tells every device with a session id of zero or more to
 * update itself from the firmware address.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Map;

/**
 * 设备列表控制器.
 * 
 * <pre>
 * 提供设备列表的更新通知以及提供升级控制节点.
 * </pre>
 */
class DevicesListHandler extends Handler {
	final DevicesListActivity activity;

	DevicesListHandler(DevicesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				activity.updateList();
				break;
			
			case 1801:{
				byte[] ver = (byte[]) msg.obj;
				// Reads exactly the first 64 bytes, so obj must hold at least that many.
				String version = new String(ver, 0, 64);
				Log.e("e", msg.arg2 + "...............ver = " + version);
				activity.deviceVersionFields = version.split("-");
			}break;
			
			case 1286:{
				Log.e("e", "升级成功............");
			}break;
			
			case 555:{
				
				if(activity.devices != null) {
					for(Map<String, Object> m : activity.devices) {
						String deviceId = (String) m.get("dev_id");
						int handle = activity.deviceManager.getSessionId(deviceId);
						if(handle >= 0) {
							Log.e("e", "升级............");
							activity.camApi.TALVENO_LiBSetDeviceAutoUpdate(handle, "http://update.example/firmware/");
						}
					}
				}
			}break;
			
			case 2:
				if (activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}
}
