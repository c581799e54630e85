/*
 * Plain holder for one row's name text view and icon image view.
 */
package com.zennolor.talveno.client.yinxin;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceViewHolder {
	public TextView name;
	public ImageView icon;
}
