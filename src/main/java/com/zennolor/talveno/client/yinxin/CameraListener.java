/*
 * The camera model calls onChanged after status updates, and onRefresh with the camera list after
 * a refresh.
 */
package com.zennolor.talveno.client.yinxin;

import java.util.List;

public interface CameraListener {
	public void onChanged();
	public void onRefresh(boolean dataChanged,
			List cameraList);
}
