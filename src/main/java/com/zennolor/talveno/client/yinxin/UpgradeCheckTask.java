/*
 * Tries up to 20 times, three seconds apart (about a minute in total), until a network is
 * connected and external storage is mounted. It then runs the update check once. If a name comes
 * back, it posts message 99 carrying it to the model's handler.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Environment;
import android.os.Message;

import com.talveno.client.yinxin.upgrade.UpgradeChecker;

class UpgradeCheckTask implements Runnable {
	final CameraModel model;

	UpgradeCheckTask(CameraModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		int count = 20;
		while (count-- > 0) {

			boolean connected = this.model.isNetworkAvailable(this.model.context);
			String storage = Environment.getExternalStorageState();
			boolean mounted = storage.equals(Environment.MEDIA_MOUNTED);

			if (!connected || !mounted) { /* wait until network and storage are ready */
				try {

					Thread.sleep(3000);

				} catch (InterruptedException e) {

					e.printStackTrace();

				}
				continue;
			}

			/* check software upgrade */
			String newName = UpgradeChecker.checkForUpdate(this.model.context);
			if (newName != null) {

				Message msg = this.model.handler
						.obtainMessage(99);

				msg.obj = newName;

				msg.sendToTarget();

			}

			// The loop ends after one check, whether or not it found an update.
			break;

		}
	}

}
