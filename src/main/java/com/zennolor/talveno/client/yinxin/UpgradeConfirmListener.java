/*
 * Positive-button handler for the upgrade dialog. It starts DownloadService through the model's
 * context, passing the name from the upgrade check as "apk_name", then dismisses the dialog.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.DialogInterface;
import android.content.Intent;

import com.talveno.client.yinxin.upgrade.DownloadService;

class UpgradeConfirmListener implements DialogInterface.OnClickListener {
	final CameraMessageHandler handler;
	private final String apkName;

	UpgradeConfirmListener(CameraMessageHandler handler, String apkName) {
		this.handler = handler;
		this.apkName = apkName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(
				this.handler.model.context, DownloadService.class);
		i.putExtra("apk_name", apkName);
		this.handler.model.context.startService(i);

		dialog.dismiss();
	}

}
