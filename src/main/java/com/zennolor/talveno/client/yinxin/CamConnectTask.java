/*
 * Connects the live view to a device on a background thread, coordinating with other attempts
 * through the device manager's pending and connected sets. If no connection exists and none is
 * pending, it marks the device pending and connects. On success it stores the session handle and
 * user-data id on the activity and in the manager, registers the callback and posts message 5. On
 * failure it hides the surface if shown, drops the connection record and posts message 6. An
 * existing connection is reused directly and also posts 5.
 */
package com.zennolor.talveno.client.yinxin;

import android.util.Log;

class CamConnectTask implements Runnable {
	final DeviceLiveActivity activity;
	private final String devId;
	private final String password;

	CamConnectTask(DeviceLiveActivity activity, String devId, String password) {
		this.activity = activity;
		this.devId = devId;
		this.password = password;
	}

	@Override
	public void run() {
		int nSess;
		// While another attempt is pending, the loop checks every 2 s until the device is
		// connected and then reuses that session. If the other attempt fails, the next pass starts
		// its own attempt.
		while (!activity.deviceManager.isConnected(devId)) {
			if (activity.deviceManager.isPending(devId)) {
				// another connection attempt is in progress
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				activity.deviceManager.addPending(devId);
				// A non-negative return is a session handle; a negative return means the connect
				// failed.
				nSess = activity.camApi.TALVENO_LibConnect(1, 1,
						devId.getBytes(), devId.getBytes().length,
						password.getBytes(), password.getBytes().length,
						5);
				if (nSess >= 0) {
					activity.sessionHandle = nSess;
					int pUserData = activity.deviceManager.allocUserData(devId);
					Log.i("CamID", "did=" + devId + ", pUserData=" + pUserData);
					activity.camApi.TALVENO_Lib_set_cb(nSess, pUserData);
					activity.camApi.TALVENO_LibSethandle(nSess);
					activity.deviceManager.markConnected(devId, activity.sessionHandle, pUserData);
					activity.deviceManager.setStatus(devId,
							activity.getString(R.string.connected));
					activity.myUserData=pUserData;
					activity.messageHandler.sendEmptyMessage(5);

				} else {
					if (activity.mySurface.getShowState()) {
						activity.mySurface.toggleShow();
					}
					activity.deviceManager.removeConnection(devId);
					activity.deviceManager.setStatus(devId,
							activity.getString(R.string.disconnected));
					activity.messageHandler
							.sendEmptyMessage(6);
				}
				// Pending is cleared on both outcomes so that later attempts are not left waiting.
				activity.deviceManager.removePending(devId);
				return;
			}
		}
		nSess = activity.deviceManager.getSessionId(devId);
		activity.sessionHandle = nSess;
		activity.myUserData = activity.deviceManager.getUserData(devId);
		activity.messageHandler.sendEmptyMessage(5);
		System.out.println("1. did=" + activity.devId + ", nSess=" + nSess);
	}
}
