/*
 * Turns clicks on the live screen's controls into device commands, but only while sessionHandle is
 * 0 or more. Most controls build an 8-byte command-13 buffer with the control code in byte 0 and 1
 * in byte 1. Five controls hand the same code pair to the activity's sendPtz instead, and the door
 * view sends command 54 with all eight bytes zero. Views are matched by identity against the
 * activity's fields, and the first match wins.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.View;

import java.util.Arrays;

class LiveClickListener implements View.OnClickListener {
	final DeviceLiveActivity activity;
	
	LiveClickListener(DeviceLiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// DeviceLiveHandler sets sessionHandle to -1 when the session closes, so clicks made while
		// disconnected send nothing.
		if (activity.sessionHandle < 0) {
			return;
		}

		if (activity.openDoorView == view) {
			// The door command carries no parameters, only eight zero bytes.
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 54, buffer, buffer.length);
		} else if (activity.leftButton ==  view){
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			// The direction buttons use codes 3 to 6; for example, leftButton sends 03 01 followed
			// by six zeros.
			buffer[0] = 3;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.rightButton == view){
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 4;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.upButton == view){
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 5;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.downButton == view){
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 6;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.turnLeftButton == view) {
			// The turn and move buttons send 16, 17, 14 and 15, the same codes LiveTouchListener
			// sends when these buttons are pressed.
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 16;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.turnRightButton == view) {
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 17;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.forwardButton == view) {
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 14;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.backwardButton == view) {
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 15;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		}else if(activity.autoCleanButton == view){
			// These five views pass their code and 1 to sendPtz instead of building the buffer
			// here, using 19, 22, 21, 18 and 20.
			activity.sendPtz((byte)19, (byte)1);
		}  else if(activity.chargeButton == view){
			activity.sendPtz((byte)22, (byte)1);
		} else if (activity.speedButton == view) {
			activity.sendPtz((byte)21, (byte)1);
		} else if (activity.powerLayout == view){
			activity.sendPtz((byte)18, (byte)1);
		} else if(activity.fixedClearView == view){
			activity.sendPtz((byte)20, (byte)1);
		}	else if(activity.cleanerUpView == view){
		// The two cleaner views send codes 1 and 2 in the same command-13 layout.
		byte[] buffer = new byte[8];
		Arrays.fill(buffer, (byte)0);
		buffer[0] = 1;
		buffer[1] = 1;
		activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
	}else if(activity.cleanerDownView == view){
		byte[] buffer = new byte[8];
		Arrays.fill(buffer, (byte)0);
		buffer[0] = 2;
		buffer[1] = 1;
		activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
	}
	}
}
