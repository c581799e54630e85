/*
 * Runs a device search and fills items with the found names. It then rebuilds deviceIds, adding
 * the added suffix to each name already stored, and sends message 1 with the found count, or 0
 * when the search returns null.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Message;

import com.p2p.Info;

import java.util.ArrayList;
import java.util.List;

class DeviceSearchTask implements Runnable {
	final SearchDevicesActivity activity;

	DeviceSearchTask(SearchDevicesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Both lists are emptied first, so a null search result leaves them empty.
		activity.items.clear();
		activity.deviceIds.clear();
		int[] result = new int[1];
		Info[] infos = activity.camApi
				.TALVENO_LibSearchData(10);
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				String device_id = infos[i].getName();
				activity.items.add(device_id);
			}

			/* 从数据库中获取已经存在的设备列表 */
			ArrayList<String> devices = activity.appManager.getDevIds();
			List<String> oldDevIds = new ArrayList<String>();
			for (String storedId : devices) {
				// IDs are compared lowercased with hyphens removed, so a found "ABC-12" matches a
				// stored "abc12".
				String normalizedId = storedId.toLowerCase().replaceAll("-", "");
				oldDevIds.add(normalizedId);
			}

			/* 已经在数据库中存在的设备，将其加上已添加的后缀 */
			for (int i = 0; i < activity.items.size(); i++) {
				String deviceId = activity.items.get(i);
				String id = deviceId.toLowerCase();
				id = id.replaceAll("-", "");
				boolean contains = false;
				int index = 0;
				for (int j = 0; j < oldDevIds.size(); j++) {
					if (oldDevIds.get(j).equals(id)) {
						index = j;
						contains = true;
						break;
					}
				}
				if (contains) {
					// Removing the matched stored ID means one stored entry marks at most one
					// found name, so a duplicate search result appears as not added.
					oldDevIds.remove(index);
					System.out.println("Contains " + deviceId);
					activity.deviceIds.add(deviceId
							+ activity.getString(R.string.added));
				} else {
					System.out.println("Not contains " + deviceId);
					activity.deviceIds.add(deviceId);
				}
			}

			Message msg = activity.handler
					.obtainMessage(1);
			msg.arg1 = infos.length;
			msg.sendToTarget();
		} else {
			Message msg = activity.handler
					.obtainMessage(1);
			msg.arg1 = 0;
			msg.sendToTarget();
		}
	}
}
