/*
 * Shows the activity's items list in the playback_item layout, one time string per row. Count and
 * row data are read straight from that list, and PlaybackListHandler appends to it before it
 * creates this adapter or calls notifyDataSetChanged.
 */
package com.zennolor.talveno.client.yinxin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class PlaybackListAdapter extends BaseAdapter {
  final PlaybackListActivity activity;
  String[] dates = {
    "2013-10-24 19:04:57",
    "2013-10-14 7:02:06",
    "2013-10-24 10:03:57",
    "2013-10-24 19:04:57",
    "2013-10-14 7:02:06",
    "2013-10-24 10:03:57",
    "2013-10-24 19:04:57",
    "2013-10-14 7:02:06",
    "2013-10-24 10:03:57",
    "2013-10-24 19:04:57",
    "2013-10-14 7:02:06",
    "2013-10-24 10:03:57",
    "2013-10-24 19:04:57",
    "2013-10-14 7:02:06",
    "2013-10-24 10:03:57",
    "2013-10-24 19:04:57",
    "2013-10-14 7:02:06",
    "2013-10-24 10:03:57",
    "2013-10-24 19:04:57",
    "2013-10-14 7:02:06",
    "2013-10-24 10:03:57"
  };

  PlaybackListAdapter(PlaybackListActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public int getCount() {
    // Reads the live list, so new rows show only after the adapter is told the data changed.
    return activity.items.size();
  }

  @Override
  public Object getItem(int position) {
    return activity.items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Rows are inflated once and then reused; attachToRoot false leaves adding the view to the
    // list.
    if (convertView == null) {
      convertView = LayoutInflater.from(activity).inflate(R.layout.playback_item, null, false);
    }
    // Looks up the TextView on every call; no holder is kept.
    TextView tv = (TextView)convertView.findViewById(R.id.time);
    // items holds the Strings built by the list handler.
    CharSequence value = activity.items.get(position);
    tv.setText(value);
    return convertView;
  }
}
