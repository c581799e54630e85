/*
 * Dialog button listener that closes the live-view activity whichever button was pressed, since
 * which is ignored.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

	final DeviceLiveActivity activity;

	FinishOnClickListener(DeviceLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
