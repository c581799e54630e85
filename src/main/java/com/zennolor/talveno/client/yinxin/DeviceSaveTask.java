/*
 * Inserts every searched device not yet marked with the added suffix as a camera named after its
 * ID, with a fixed default password. It then reports the number of successful inserts to the
 * handler as message 2.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.ContentValues;
import android.os.Message;

class DeviceSaveTask implements Runnable {
	final SearchDevicesActivity activity;

	DeviceSaveTask(SearchDevicesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String addedStr = activity.getString(R.string.added);
		int count = 0;
		for (int i = 0; i < activity.deviceIds.size(); i++) {
			String devId = activity.deviceIds.get(i);
			if (!devId.endsWith(addedStr)) { // 说明新增的
				ContentValues values = new ContentValues();
				values.put("cam_name", devId);
				values.put("dev_id", devId);
				values.put("dev_pwd", "88888888");
				if (activity.appManager.insertCamera(values) > 0) {
					count++;
					// Marking the entry keeps a second run from inserting the same device again.
					activity.deviceIds.set(i, devId + addedStr);
				}
			}
		}
		Message msg = activity.handler.obtainMessage(2);
		msg.arg1 = count;
		msg.sendToTarget();
	}
}
