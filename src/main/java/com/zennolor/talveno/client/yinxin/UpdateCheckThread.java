package com.zennolor.talveno.client.yinxin;

class UpdateCheckThread implements Runnable {
	final DevicesListActivity activity;

	UpdateCheckThread(DevicesListActivity a) {
		this.activity = a;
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
					String[] strs = activity.itemNames[i].split("-");
					String[] items0 = activity.itemIds[3].split("\\.");
					String[] items1 = strs[3].split("\\.");
					Integer item00 = Integer.parseInt(items0[0]) * 1000000 + Integer.parseInt(items0[1]) * 1000 + Integer.parseInt(items0[2]);
					Integer item11 = Integer.parseInt(items1[0]) * 1000000 + Integer.parseInt(items1[1]) * 1000 + Integer.parseInt(items1[2]);
					if (item11 > item00) {
						activity.handler.sendEmptyMessage(555);
					}
					break;
				}
			}

			break;
		}

	}
}
