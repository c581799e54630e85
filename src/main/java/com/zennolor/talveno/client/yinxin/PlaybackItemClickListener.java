/*
 * Opens PlaybackLiveActivity for a recording picked from the list, passing the device position and
 * the 8-byte record stored for that row.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PlaybackItemClickListener implements AdapterView.OnItemClickListener {
  final PlaybackListActivity activity;

  PlaybackItemClickListener(PlaybackListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    // PlaybackListHandler sets camHandle to -1 when the session closes, and clicks are ignored
    // from then on.
    if (activity.camHandle < 0) {
      return;
    }
    Intent intent = new Intent(activity, PlaybackLiveActivity.class);
    intent.putExtra("position_of_data", activity.positionIndex);
    // PlaybackListHandler fills selected and items together, so pos indexes the same record in
    // both.
    intent.putExtra("DCAM_DayTime_t", activity.selected.get(pos));
    activity.startActivity(intent);
  }
}
