package com.zennolor.talveno.client.yinxin;

import android.util.Log;

class ConnectTask implements Runnable {
	/* task parameters */
	final private String devId;
	final private String pwd;

	final CameraModel model;

	ConnectTask(CameraModel model, String devId, String pwd) {
		this.model = model;

		this.devId = devId;
		this.pwd = pwd;
	}

	@Override
	public void run() {
		int pUserFlag;
		/*
		 * skip connection attempt if already connected or a previous attempt is
		 * still in progress
		 */
		if (this.model.isConnected(this.devId) || this.model.isPending(this.devId)) {
			// Returns before adding to pending, so the pending entry below belongs only to this
			// task's attempt.
			return;
		}

		/* add device to pending connections */
		this.model.addPending(this.devId);

		/* connect to camera */
		int nSess = this.model.camApi.TALVENO_LibConnect(1, 1, this.devId.getBytes(), this.devId.getBytes().length,
				this.pwd.getBytes(), this.pwd.getBytes().length, 5);
		Log.e("", "did=" + this.devId + ", nSess=" + nSess);

		// A non-negative result is the session id. The user data is registered with the library
		// before the connection is recorded, so callbacks can be mapped back to this device.
		if (nSess >= 0) {
			pUserFlag = this.model.allocUserData(this.devId);
			Log.e("CamID", "did=" + this.devId + ", pUserData=" + pUserFlag);
			this.model.camApi.TALVENO_Lib_set_cb(nSess, pUserFlag);
			this.model.camApi.TALVENO_LibSethandle(nSess);
			this.model.markConnected(this.devId, nSess, pUserFlag);
			this.model.setStatus(this.devId, this.model.context.getString(R.string.connected));
		} else {
			/* remove it from connections anyway */
			this.model.removeConnection(this.devId);
			String message = this.model.context.getString(R.string.disconnected);
			this.model.setStatus(this.devId, message);
		}

		/* remove device from pending connections */
		this.model.removePending(this.devId);

		// The listener is called on this worker thread, not on the UI thread.
		if (this.model.listener != null) {
			this.model.listener.onChanged();
		}

	}

}
