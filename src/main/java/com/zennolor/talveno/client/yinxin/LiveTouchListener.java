/*
 * Sends a control code when a view is pressed and a stop code when it is released, so a control
 * acts only while it is held. Unlike LiveClickListener, it does not check sessionHandle before
 * sending. The mm views also swap the background of a shared control image on press and restore it
 * on release. fixedClearView is handled only on release, where it toggles the error-code display
 * whose value DeviceLiveHandler sets from the machine state.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * A press sends a control code, either through sendPtz or as byte 0 of an 8-byte command 13 buffer
 * with byte 1 set to 1. A release or a cancelled touch sends code 0 for every view except
 * fixedClearView.
 */
class LiveTouchListener implements View.OnTouchListener{
	final DeviceLiveActivity activity;

	LiveTouchListener(DeviceLiveActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
// Only ACTION_DOWN and ACTION_UP or ACTION_CANCEL do anything. Other actions, such as moves, go
// straight to return true.
if (event.getAction() == MotionEvent.ACTION_DOWN) 
{
	if (activity.forwardButton == view) {
				byte[] buffer = new byte[8];
				Arrays.fill(buffer, (byte)0);
				buffer[0] = 14;
				buffer[1] = 1;
				// Only forwardButton goes through TALVENO_LiBPtzCommand; the buffer just supplies
				// its code, 14.
				activity.camApi.TALVENO_LiBPtzCommand(activity.sessionHandle, buffer[0], 1, 0, 0);

		} else if (activity.mmDownView == view) {
			// Each mm view shows its own pressed image on the shared control background and sends
			// its code: 15 for down, 14 for up, 16 for left and 17 for right.
			activity.panasonicBodyCtrl.setBackgroundResource(R.drawable.contrl_downn);
			activity.sendPtz((byte)15, (byte)1);

		} else if (activity.mmUpView == view){
			activity.sendPtz((byte)14, (byte)1);
			activity.panasonicBodyCtrl.setBackgroundResource(R.drawable.contrl_upp);

		} else if (activity.mmLeftView == view) {
			activity.sendPtz((byte)16, (byte)1);
			activity.panasonicBodyCtrl.setBackgroundResource(R.drawable.contrl_leftt);

		} else if (activity.mmRightView == view) {
			activity.sendPtz((byte)17, (byte)1);
			activity.panasonicBodyCtrl.setBackgroundResource(R.drawable.contrl_rightt);

		} else if (activity.backwardButton == view) {
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 15;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.turnLeftButton == view) {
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

		} else if (activity.powerLayout == view) {
			// powerLayout, chargeButton, speedButton and autoCleanButton build the command-13
			// buffer directly here with codes 18, 22, 21 and 19, the same codes the click listener
			// passes to sendPtz.
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 18;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		} else if (activity.chargeButton == view) {
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 22;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);

		} else if (activity.speedButton == view) {
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 21;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);

		} else if (activity.autoCleanButton == view) {
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			buffer[0] = 19;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);

		} else if (activity.fixedClearView == view) {

		} else if (activity.cleanerUpView == view){
			// fixedClearView does nothing on press. The cleaner views go through sendPtz here with
			// codes 1 and 2, while the click listener builds buffers for them.
			activity.sendPtz((byte)0x01, (byte)1);
		} else if (activity.cleanerDownView == view){
			activity.sendPtz((byte)0x02, (byte)1);
		} else if (activity.leftButton == view){
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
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
		}
	} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

		// Releasing an mm view restores the neutral background image, and the stop command below
		// is still sent for it.
		if (activity.mmDownView == view) {
			activity.panasonicBodyCtrl.setBackgroundResource(R.drawable.contrl_pana);

		} else if (activity.mmUpView == view) {
			activity.panasonicBodyCtrl.setBackgroundResource(R.drawable.contrl_pana);

		} else if (activity.mmLeftView == view) {
			activity.panasonicBodyCtrl.setBackgroundResource(R.drawable.contrl_pana);

		} else if (activity.mmRightView == view) {
			activity.panasonicBodyCtrl.setBackgroundResource(R.drawable.contrl_pana);
		}

		// fixedClearView is the only view that gets no stop command on release.
		if (activity.fixedClearView == view) {
			// Toggles errorCodeShown locally with no device command; while errorCode is -1
			// nothing changes. Code 3 shows as "03".
			if(activity.errorCode != -1){
				activity.errorCodeShown = !activity.errorCodeShown;
				if (activity.errorCodeShown) {
					if(activity.errorCode != -1){
						activity.fixedClearText.setTypeface(activity.digitFont);
						activity.fixedClearText.setText( "0" +String.valueOf(activity.errorCode));
						if(activity.errorCode != 0) activity.fixedClearIcon.setImageResource(R.drawable.fixed_clr);
					}
				} else {
					// Hiding restores the question text, the default typeface and the plain icon,
					// whatever value errorCode holds.
					activity.fixedClearText.setTypeface(null);
					activity.fixedClearText.setText(R.string.question);
					activity.fixedClearIcon.setImageResource(R.drawable.fixed_clearrrr);
				}
			}

		} else {
			// releasing any other control stops the robot
			byte[] buffer = new byte[8];
			Arrays.fill(buffer, (byte)0);
			// Code 0 with byte 1 set to 1 is sent on release for every other view, including views
			// that sent nothing on press.
			buffer[0] = 0;
			buffer[1] = 1;
			activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 13, buffer, buffer.length);
		}
	}
	// Returning true consumes every event, so the view's own touch handling, and any click
	// listener it triggers, does not run for these touches.
	return true;
}
}
