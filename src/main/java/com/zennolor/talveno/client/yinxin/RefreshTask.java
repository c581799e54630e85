/*
 * Runs on a worker thread. If forced, or if a database write set dirty, it reloads the camera
 * table and polls connections. It then passes the list to the listener and clears dirty.
 */
package com.zennolor.talveno.client.yinxin;

class RefreshTask implements Runnable {
	
	final CameraModel model;
	
	private final boolean forceRefresh;

	RefreshTask(CameraModel model, boolean forceRefresh) {
		this.model = model;
		
		this.forceRefresh = forceRefresh;
	}

	@Override
	public void run() {
		boolean changed = this.forceRefresh || this.model.dirty;
		if (changed) {
			model.loadCameras();
			model.pollConnections(true);
		} 
		
		if (this.model.listener != null) {
			model.listener.onRefresh(
					changed, this.model.cameraList);
		}

		model.dirty = false;
	}
}
