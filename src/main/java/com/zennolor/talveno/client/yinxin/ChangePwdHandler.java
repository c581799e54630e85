/*
 * Reacts to messages for ChangeDeviceInfoActivity on the handler's thread. Code 51 carries a reply
 * byte array, and a first byte of 0 means the device accepted the change; only then are the
 * activity's newName and newPwd written to the stored camera record keyed by its dev_id. Code 222
 * reports a closed session and switches the screen to its disconnected state.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.p2p.DCamAPI;

class ChangePwdHandler extends Handler{
	final ChangeDeviceInfoActivity activity;

	ChangePwdHandler(ChangeDeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 51:
			if(msg.obj != null){
				Log.e("e", "..............11111............");
				byte[] data = (byte[]) msg.obj;
				Log.e("e", "..............11111............  " + (data[0]&0xff));
				// Masking with 0xff reads the byte as unsigned, 0 to 255, and any nonzero value
				// counts as failure.
				if((data[0]&0xff) == 0){
					Toast.makeText(activity, R.string.change_pwd_success, Toast.LENGTH_SHORT).show();
					String deviceId = (String) activity.deviceInfo.get("dev_id");
					ContentValues values = new ContentValues();
					values.put("cam_name",activity.newName);
					values.put("dev_pwd", activity.newPwd);
					int rows = activity.deviceManager.updateCamera(values, deviceId);
					// sending is cleared on both the success and the failure path, but it is left
					// unchanged when obj is null.
					activity.sending = false;
					if(rows > 0){
						Toast.makeText(activity, R.string.save_db_success, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity, R.string.save_db_failed, Toast.LENGTH_SHORT).show();
					}
				}else{
					activity.sending = false;
					Toast.makeText(activity, R.string.change_pwd_failed, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 222:
			if(msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE ||
				msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_TIMEOUT ||
				msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_CALLED){
				// Only a closure whose arg2 equals camHandle is acted on, so closures of other
				// sessions are ignored.
				if(activity.camHandle == msg.arg2){
					activity.deviceHandle = -1;
					activity.switchButton.setEnabled(false);
					activity.connectHint.setTextColor(Color.RED);
					activity.connectHint.setText(R.string.disconnected_hint);
					if(activity.resumed){
						Toast.makeText(activity, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
