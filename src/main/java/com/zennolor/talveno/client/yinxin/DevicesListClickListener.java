/*
 * Handles the same row taps as DeviceItemClickListener, but it finds the device through the
 * clicked view's tag instead of a stored position, and it expects that tag to be the device map. A
 * snapshot tap opens the live view with the map's position_of_data entry. The delete confirmation
 * closes and deletes the device and drops the map from activity.devices. An indicator tap toggles
 * the have_clicked_once flag and the row's delete layout.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import java.util.Map;

class DevicesListClickListener implements View.OnClickListener {
	final DevicesListActivity activity;

	DevicesListClickListener(DevicesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.snapshot: {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) v.getTag();
				// Passes the map's position_of_data entry as the extra, under the same key the
				// position-bound listener fills from its index.
				activity.startActivity(new Intent(activity, DeviceLiveActivity.class).putExtra("position_of_data", (Integer) m.get("position_of_data")));
			}
				break;

			case R.id.confirm_delete: {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) v.getTag();
				String deviceId = (String) m.get("dev_id");
				activity.deviceManager.closeDevice(deviceId);
				activity.deviceManager.deleteDevice(deviceId);
				// Removes the entry that equals this map, not an entry at an index.
				activity.devices.remove(m);
				// 刷新数据
				if (activity.adapter != null) {
					// Hiding and then showing the list again forces it to lay out afresh.
					activity.deviceList.setVisibility(View.GONE);
					activity.deviceList.setVisibility(View.VISIBLE);
				}

			}
				break;

			case R.id.indicator: {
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

				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) v.getTag();
				Boolean haveClickedOnce = (Boolean) m.get("have_clicked_once");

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
			}
				break;

			default:
				break;
		}

	}
}
