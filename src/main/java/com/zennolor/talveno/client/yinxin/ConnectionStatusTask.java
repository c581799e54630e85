/*
 * Checks one device's P2P session once, on a worker thread. If the library returns -1, it clears
 * the device's connection data, marks the device disconnected and notifies the listener.
 */
package com.zennolor.talveno.client.yinxin;

class ConnectionStatusTask implements Runnable {

	final CameraModel model;

	private final String devId;

	ConnectionStatusTask(CameraModel model, String devId) {

		this.model = model;

		this.devId = devId;

	}

	@Override
	public void run() {
		int sessionId = model.getSessionId(this.devId);
		// Session ids from 0 up are checked; an unknown device gives -1 and is skipped.
		if (sessionId >= 0) {
			int result = this.model.camApi.TALVENO_LiB_checkStatus(sessionId);

			// Any result other than -1 leaves the connection as it is.
			if (result != sessionId && result == -1) {
				/* connection lost */
				this.model.removeConnection(this.devId);
				String message = this.model.context.getString(R.string.disconnected);
				this.model.setStatus(this.devId, message);

				if (this.model.listener != null) {
					this.model.listener.onChanged();
				}
			}
		}
	}

}
