/*
 * Caches the child views of one device row so getView and the click listeners can skip
 * findViewById; it is kept as the row root's tag.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class DeviceItemHolder {
	ImageView indicator;
	ImageView snapshot;
	TextView cameraName;
	TextView state;
	ImageView favorites;
	ImageView settings;
	ViewGroup txtLayout;
	ViewGroup delLayout;
	TextView confirmDelete;
	ViewGroup otherLayout;
}
