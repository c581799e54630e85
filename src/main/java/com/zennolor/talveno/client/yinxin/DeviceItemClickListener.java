/*
 * Handles taps inside one device row, bound to that row's position. A snapshot tap opens the live
 * view only when the device has a session id of zero or more; otherwise a centred offline toast
 * appears. The delete confirmation closes and deletes the device, drops its map from
 * activity.devices and redraws the list. An indicator tap toggles a have_clicked_once flag in the
 * device map and swaps the row between its delete layout and its other layout.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import java.util.Map;

class DeviceItemClickListener implements View.OnClickListener {
	/**
	 * Index into activity.devices fixed when getView built this listener; every rebind creates a
	 * new listener, so a recycled row always carries its current index.
	 */
	private final int position;
	final DeviceListAdapter adapter;

	DeviceItemClickListener(DeviceListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();

		switch (id) {
		case R.id.snapshot:
			Map<String, Object> camera = adapter.activity.devices.get(position);
			String deviceID = (String) camera.get("dev_id");
			String name = (String) camera.get("cam_name");
			int handle = adapter.activity.deviceManager.getSessionId(deviceID);
			if(handle >= 0) {
				// 界面跳转
				adapter.activity.startActivity(new Intent(adapter.activity, DeviceLiveActivity.class).putExtra("position_of_data", position));
				
			}else{
				Toast toast = Toast.makeText(adapter.activity, adapter.activity.getString(R.string.offline), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			break;

		case R.id.confirm_delete:
			Map<String, Object> deleted = adapter.activity.devices.get(position);
			String devID = (String) deleted.get("dev_id");
			adapter.activity.deviceManager.closeDevice(devID);
			adapter.activity.deviceManager.deleteDevice(devID);
			adapter.activity.devices.remove(deleted);
			// 刷新数据
			if (adapter.activity.adapter != null) {
				adapter.activity.adapter.notifyDataSetChanged();
				// Hiding and then showing the list again forces it to lay out afresh after the
				// data change.
				adapter.activity.deviceList.setVisibility(View.GONE);
				adapter.activity.deviceList.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.indicator:
			// Walks up the parents to the row root, whose tag holds the DeviceItemHolder that the
			// adapter set.
			ViewParent vp = v.getParent();
			DeviceItemHolder itemHolder = null;
			while (vp != null) {
				if (vp instanceof View) {
					Object o = ((View) vp).getTag();
					if (o instanceof DeviceItemHolder) {
						itemHolder = (DeviceItemHolder) o;
						break;
					}
				}

				vp = vp.getParent();
			}

			Map<String, Object> m = adapter.activity.devices.get(position);
			Boolean haveClickedOnce = (Boolean) m.get("have_clicked_once");

			// The flag lives in the device map so that getView redraws the same state when the row
			// is recycled; removing the key reads the same as false.
			if (haveClickedOnce != null && haveClickedOnce) {
				m.remove("have_clicked_once");
				itemHolder.indicator.setBackgroundResource(R.drawable.remove1);

				itemHolder.delLayout.setVisibility(View.GONE);
				itemHolder.otherLayout.setVisibility(View.VISIBLE);
			} else {
				m.put("have_clicked_once", true);
				v.setBackgroundResource(R.drawable.remove2);
				if (itemHolder != null) {
					itemHolder.delLayout.setVisibility(View.VISIBLE);
					itemHolder.otherLayout.setVisibility(View.GONE);
				}

			}
			break;

		default:
			break;
		}

	}
}
