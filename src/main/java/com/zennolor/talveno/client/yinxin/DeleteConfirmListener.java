/*
 * Handles the confirm button of the delete dialog opened by PictureLongClickListener: it deletes
 * the file at the long-pressed position, shows a centred toast and then reloads the photos.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final PictureLongClickListener owner;

  DeleteConfirmListener(PictureLongClickListener listener) {
    owner = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // longPressedPosition is set by the long-click listener before the dialog opens, so it indexes
    // filePaths as they were at the press.
    owner.activity.deletePhotoFile((String) owner.activity.filePaths.get(owner.activity.longPressedPosition));
    owner.activity.toast = Toast.makeText(owner.activity,
        owner.activity.getString(R.string.delete_pic), Toast.LENGTH_LONG);
    owner.activity.toast.setGravity(Gravity.CENTER, 0, 0);
    owner.activity.toast.show();
    owner.activity.loadPhotos();
  }
}
