/*
 * Polls the activity's wifiManager state up to 10 times, 500 ms apart, so for about five seconds.
 * As soon as the state is 1 or 2 it sends message 3 to messageHandler; stop() ends the polling
 * early.
 */
package com.zennolor.talveno.client.yinxin;

class ReadyPollThread implements Runnable {
	final DeviceLiveActivity activity;
	private volatile boolean running;

	ReadyPollThread(DeviceLiveActivity activity) {
		this.activity = activity;
		running = true;
	}

	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		int tryTime = 10;
		while (running && tryTime > 0) {
			tryTime--;
			int result = activity.wifiManager.getState();
			if (result == 1
					|| result == 2) {
				activity.messageHandler.sendEmptyMessage(3);
				break;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
