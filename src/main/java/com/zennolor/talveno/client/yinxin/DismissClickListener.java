/*
 * Negative-button handler for the upgrade dialog; it only dismisses the dialog, so no download
 * starts.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final CameraMessageHandler handler;

	DismissClickListener(CameraMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
