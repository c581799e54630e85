package com.zennolor.talveno.client.yinxin;

class UpdateCheckThread implements Runnable {
	final DevicesListActivity activity;

	UpdateCheckThread(DevicesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.visible) {
			if (activity.itemIds == null || activity.itemNames == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			for (int i = 0; i < activity.itemNames.length; i++) {
				if (activity.itemNames[i].contains(activity.itemIds[0]) && activity.itemNames[i].contains(activity.itemIds[1]) && activity.itemNames[i].contains(activity.itemIds[2])) {
					String[] listedFields = activity.itemNames[i].split("-");
					String[] deviceParts = activity.itemIds[3].split("\\.");
					String[] listedParts = listedFields[3].split("\\.");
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
