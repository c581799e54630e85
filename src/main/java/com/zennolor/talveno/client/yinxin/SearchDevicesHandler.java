/*
 * Finishes the two steps of the search activity on the handler's thread. Message 1 installs a
 * fresh adapter over the rebuilt ID list, shows the found count and closes the progress dialog.
 * Message 2 refreshes the list, shows the added count, returns RESULT_OK with a true "flags" extra
 * and closes the activity.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SearchDevicesHandler extends Handler {
	final SearchDevicesActivity activity;

	SearchDevicesHandler(SearchDevicesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.deviceAdapter = new DeviceListAdapter2(activity);
			activity.deviceList.setAdapter(activity.deviceAdapter);
			// 显示已经搜索的设备数量
			String message = String.format(
					activity.getString(R.string.found_devices), msg.arg1);
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			// 结束搜索进度框
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog.cancel();
			}
			break;
		case 2:
			// 刷新选中的设备列表
			if (activity.deviceAdapter != null) {
				activity.deviceAdapter.notifyDataSetChanged();
			}
			// 弹出提示框，并执行回调
			String message2 = String.format(
					activity.getString(R.string.added_devices), msg.arg1);
			Toast.makeText(activity, message2, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// Message 2 always ends the activity, even when arg1 is 0 and nothing was added.
			intent.putExtra("flags", true);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
