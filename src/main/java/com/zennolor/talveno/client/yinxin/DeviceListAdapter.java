/*
 * Feeds activity.devices to the device list, one row per device map. getView inflates a row only
 * when no recycled view is passed in, keeps the row's child views in a DeviceItemHolder set as the
 * tag, and then rebinds every field from the map at that position. Each call attaches a new
 * DeviceItemClickListener for that position to the row's clickable views, so taps always act on
 * the current binding.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

class DeviceListAdapter extends BaseAdapter {
	final DevicesListActivity activity;

	DeviceListAdapter(DevicesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.devices.size();
	}

	@Override
	public Object getItem(int pos) {
		return activity.devices.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids shift when an earlier device is removed.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		DeviceItemClickListener listener = new DeviceItemClickListener(this, pos);

		if (convertView == null) {
			// Inflated with no parent and attachToRoot false; the ListView attaches the row
			// itself.
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_device_item, null, false);
			DeviceItemHolder itemHolder = new DeviceItemHolder();
			itemHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
			itemHolder.snapshot = (ImageView) convertView.findViewById(R.id.snapshot);
			itemHolder.cameraName = (TextView) convertView.findViewById(R.id.camera_name);
			itemHolder.state = (TextView) convertView.findViewById(R.id.state);
			itemHolder.favorites = (ImageView) convertView.findViewById(R.id.favorites);
			itemHolder.settings = (ImageView) convertView.findViewById(R.id.settings);
			itemHolder.txtLayout = (ViewGroup) convertView.findViewById(R.id.txt_layout);
			itemHolder.delLayout = (ViewGroup) convertView.findViewById(R.id.del_layout);
			itemHolder.otherLayout = (ViewGroup) convertView.findViewById(R.id.other_layout);
			itemHolder.confirmDelete = (TextView) convertView.findViewById(R.id.confirm_delete);
			convertView.setTag(itemHolder);
		}

		DeviceItemHolder itemHolder = (DeviceItemHolder) convertView.getTag();
		itemHolder.indicator.setOnClickListener(listener);
		itemHolder.snapshot.setOnClickListener(listener);
		itemHolder.cameraName.setOnClickListener(listener);
		itemHolder.state.setOnClickListener(listener);
		itemHolder.favorites.setOnClickListener(listener);
		itemHolder.confirmDelete.setOnClickListener(listener);
		
		// Keys read here are dev_id, snapshot1 as encoded image bytes, cam_name, favorite as an
		// Integer and have_clicked_once as a Boolean; a value of another type throws
		// ClassCastException.
		Map<String, Object> m = activity.devices.get(pos);

		String deviceID = (String) m.get("dev_id");
		Object snapshotBytes = m.get("snapshot1");
		String name = (String) m.get("cam_name");
		Integer isFavorites = (Integer) m.get("favorite");

		if (activity.editMode) {
			itemHolder.indicator.setVisibility(View.VISIBLE);
		} else {
			itemHolder.indicator.setVisibility(View.GONE);
		}

		// snapshot
		if (snapshotBytes != null) {
			byte[] b = (byte[]) snapshotBytes;
			// decodeByteArray returns null for bytes it cannot decode, which leaves the snapshot
			// empty, the same as when no bytes are stored.
			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			itemHolder.snapshot.setImageBitmap(bitmap);
		} else
			itemHolder.snapshot.setImageBitmap(null);

		// camera name
		if (name != null) {
			itemHolder.cameraName.setText(name);
		} else {
			itemHolder.cameraName.setText("");
		}

		// favorites
		if (isFavorites != null && isFavorites == 1) {
			// Only the value 1 marks a favourite; INVISIBLE keeps the icon's space, so the row
			// layout does not shift.
			itemHolder.favorites.setVisibility(View.VISIBLE);
		} else {
			itemHolder.favorites.setVisibility(View.INVISIBLE);
		}

		// state
		String state = activity.deviceManager.getStatus(deviceID);
		// The status text is fetched from the device manager on every bind, so
		// notifyDataSetChanged refreshes it.
		itemHolder.state.setText(state);

		// indicator
		Boolean haveClickedOnce = (Boolean) m.get("have_clicked_once");
		// Mirrors the indicator toggle in the click listeners, so a recycled row shows the same
		// delete or normal state that its map records.
		if (haveClickedOnce != null && haveClickedOnce) {
			itemHolder.indicator.setBackgroundResource(R.drawable.remove2);
			itemHolder.delLayout.setVisibility(View.VISIBLE);
			itemHolder.otherLayout.setVisibility(View.GONE);
		} else {
			itemHolder.indicator.setBackgroundResource(R.drawable.remove1);
			itemHolder.delLayout.setVisibility(View.GONE);
			itemHolder.otherLayout.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
