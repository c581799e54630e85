/*
 * Caches the SSID and detail text views of one Wi-Fi row.
 */
package com.zennolor.talveno.client.yinxin;

import android.widget.TextView;

class SearchByDevViewHolder {
	TextView ssidView;
	TextView detailView;
}
