/*
 * Caches the SSID and detail text views of one scan row.
 */
package com.zennolor.talveno.client.yinxin;

import android.widget.TextView;

class WifiViewHolder {
	TextView ssidView;
	TextView detailView;
}
