/*
 * Waits in 500 ms steps, while the activity is visible, until both the server's version list and
 * the device's version fields are set, then compares them once and exits. The first listed line
 * containing device fields 0 to 2 is split on '-' and its fourth field compared with the device's.
 * If the listed version is higher, message 555 asks the handler to start the device update.
 */
package com.zennolor.talveno.client.yinxin;

class UpdateCheckThread implements Runnable {
	final DevicesListActivity activity;

	UpdateCheckThread(DevicesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.visible) {
			if (activity.deviceVersionFields == null || activity.listedVersions == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			for (int i = 0; i < activity.listedVersions.length; i++) {
				if (activity.listedVersions[i].contains(activity.deviceVersionFields[0]) && activity.listedVersions[i].contains(activity.deviceVersionFields[1]) && activity.listedVersions[i].contains(activity.deviceVersionFields[2])) {
					String[] listedFields = activity.listedVersions[i].split("-");
					String[] deviceParts = activity.deviceVersionFields[3].split("\\.");
					String[] listedParts = listedFields[3].split("\\.");
					// Turns "a.b.c" into a*1000000 + b*1000 + c, so 1.2.3 gives 1002003 and 1.10.0
					// gives 1010000, and the latter counts as newer.
					Integer deviceVersion = Integer.parseInt(deviceParts[0]) * 1000000 + Integer.parseInt(deviceParts[1]) * 1000 + Integer.parseInt(deviceParts[2]);
					Integer listedVersion = Integer.parseInt(listedParts[0]) * 1000000 + Integer.parseInt(listedParts[1]) * 1000 + Integer.parseInt(listedParts[2]);
					if (listedVersion > deviceVersion) {
						activity.handler.sendEmptyMessage(555);
					}
					break;
				}
			}

			break;
		}

	}
}
