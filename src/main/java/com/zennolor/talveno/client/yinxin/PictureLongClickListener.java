/*
 * On a long press, records the pressed position in the activity and shows a confirm dialog whose
 * delete button runs DeleteConfirmListener.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class PictureLongClickListener implements AdapterView.OnItemLongClickListener {
  final PictureManagerActivity activity;

  PictureLongClickListener(PictureManagerActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View v, int pos, long id) {
    // Must be set before the dialog opens, because DeleteConfirmListener reads it.
    activity.longPressedPosition = pos;
    new AlertDialog.Builder(activity).setTitle(R.string.deleteee)
        .setPositiveButton(R.string.delete, new DeleteConfirmListener(this))
        .setNegativeButton(R.string.cancel,null).show();
    // Returning true marks the long press as handled, so no item click follows it.
    return true;
  }
}
