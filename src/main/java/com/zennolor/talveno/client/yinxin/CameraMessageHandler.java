/*
 * Acts on messages that the camera model and its background tasks post to this handler. Codes 1
 * and 0 only show toasts. Code 88 carries the user-data value of a doorbell alarm. It is mapped
 * back to a device id through userDataIds, and then to a position in cameraList, which opens the
 * live view. Code 99 carries the name returned by the upgrade check and shows a confirm dialog.
 * Its positive button starts the download and its negative button only dismisses.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

class CameraMessageHandler extends Handler {

	final CameraModel model;

	CameraMessageHandler(CameraModel model) {
		this.model = model;
	}

	@Override

	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 1: {

			Bundle data = msg.getData();

			String text = (String) data.get("text");

			Toast.makeText(this.model.context, text, Toast.LENGTH_LONG)
					.show();

			break;
		}

		case 0:

			Toast.makeText(this.model.context, "getDoorBellData",
					Toast.LENGTH_SHORT).show();

			break;

		case 88:

			// arg1 is the user-data value stored when the device connected. A value missing from
			// userDataIds leaves did null, and nothing is opened.
			int pUserFlag = msg.arg1;
			String did = null;
			Log.i("DoorBell", "Receive pUserData=" + pUserFlag);
			for (Iterator it = this.model.userDataIds.entrySet().iterator(); it
					.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				int uid = ((Integer) entry.getValue()).intValue();
				if (uid == pUserFlag) {
					did = (String) entry.getKey();
					Log.i("DoorBell", "Receive devID=" + did);
					break;
				}
			}

			if (did != null) {

				// The live screen receives an index into cameraList, so a device id that matches
				// no list entry opens nothing.
				int position = -1;
				for (int i = 0; i < this.model.cameraList.size(); i++) {
					Map camInfo = (Map) this.model.cameraList.get(i);
					String didString = (String) camInfo.get("dev_id");
					if (did.equals(didString)) {
						position = i;
						break;
					}
				}
				if (position != -1) {
					Intent liveIntent = new Intent(this.model.context,
							DeviceLiveActivity.class);
					liveIntent.putExtra("isByDoorbell", true);
					liveIntent.putExtra("position_of_data", position);
					// Starting an activity from a context that is not an activity requires this
					// flag.
					liveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.model.context.startActivity(liveIntent);
				}
			}

			break;

		case 99: {

			String newName = (String) msg.obj;

			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.model.context);
			int titleId = R.string.software_update;
			AlertDialog.Builder titleBuilder = builder.setTitle(titleId);
			int messageId = R.string.update_txt;
			AlertDialog.Builder messageBuilder = titleBuilder.setMessage(messageId);
			int buttonId = R.string.update_yes;

			UpgradeConfirmListener listener = new UpgradeConfirmListener(this,
					newName);

			AlertDialog.Builder positiveBuilder = messageBuilder
					.setPositiveButton(buttonId, listener);
			int negative = R.string.update_no;
			DismissClickListener clickListener = new DismissClickListener(this);
			AlertDialog.Builder negativeBuilder = positiveBuilder
					.setNegativeButton(negative, clickListener);
			AlertDialog alertDialog = negativeBuilder.create();
			Window window = alertDialog.getWindow();
			// The system-alert window type lets the dialog appear without an activity window;
			// Android requires the overlay-window permission for it.
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			alertDialog.show();

			break;
		}
		default:

			break;
		}

	}
}
