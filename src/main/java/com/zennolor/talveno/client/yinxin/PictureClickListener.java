/*
 * Opens the activity's shared photo intent for the clicked picture, passing the file path at that
 * position under "imagePath".
 */
package com.zennolor.talveno.client.yinxin;

import android.view.View;
import android.widget.AdapterView;

class PictureClickListener implements AdapterView.OnItemClickListener {
  final PictureManagerActivity activity;

  PictureClickListener(PictureManagerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int pos, long id) {
    // The same intent object is reused, so this overwrites the path from the previous click.
    activity.photoIntent.putExtra("imagePath", (String) activity.filePaths.get(pos));
    activity.startActivity(activity.photoIntent);
  }
}
