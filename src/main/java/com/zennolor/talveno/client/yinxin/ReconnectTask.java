/*
 * Every 5 seconds, checks whether the activity's session handle is below 0 and, if so, asks the
 * activity to connect again with its stored id and password. stop() ends the loop after the
 * current sleep.
 */
package com.zennolor.talveno.client.yinxin;

/**
 * 重新连接线程
 * 
 * 
 */
class ReconnectTask implements Runnable {

	final DeviceLiveActivity activity;
	public volatile boolean running;

	ReconnectTask(DeviceLiveActivity activity) {
		this.activity = activity;
		running = true;
	}

	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (activity.sessionHandle < 0) {
				activity.connectDevice(activity.devId, activity.devPwd);
			}
		}
	}
}
