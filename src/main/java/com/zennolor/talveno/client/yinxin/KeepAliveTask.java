/*
 * Every 2 seconds, while running and while the activity holds a non-negative session handle, sends
 * a 16-byte I/O control with code 52 whose first byte is 1 and the rest zero. stop() only clears
 * the flag, so the loop ends after its current sleep.
 */
package com.zennolor.talveno.client.yinxin;

import java.util.Arrays;

/**
 * 发送保活消息线程
 * 
 * 
 */
class KeepAliveTask implements Runnable {

	final DeviceLiveActivity activity;
	private volatile boolean running;

	KeepAliveTask(DeviceLiveActivity activity) {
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
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (activity.sessionHandle >= 0) {
				byte[] data = new byte[16];
				Arrays.fill(data, (byte) 0);
				data[0] = 0x1;
				data[1] = 0x0;
				activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 52,
						data, data.length);
			}
		}
	}
}
