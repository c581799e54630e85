/*
 * Calls pollConnections every five seconds until the model's running flag is cleared; an interrupt
 * only cuts one sleep short.
 */
package com.zennolor.talveno.client.yinxin;

class StatusPollTask implements Runnable {

	final CameraModel model;

	StatusPollTask(CameraModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		while (this.model.running) {

			try {

				Thread.sleep(5000L); // sleep 5 sec

			} catch (InterruptedException e) {

				e.printStackTrace();

			}

			this.model.pollConnections(false);

		}
	}

}
