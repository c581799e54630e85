/*
 * Turns session messages into the recording list. Message 35 carries a batch of recording times,
 * parsed into display strings in activity.items and raw 8-byte records in activity.selected.
 * Message 222 marks the session as closed. The two lists grow in step, so a row position indexes
 * both.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.p2p.DCamAPI;

class PlaybackListHandler extends Handler {
  final PlaybackListActivity activity;

  PlaybackListHandler(PlaybackListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 35:
      if (msg.obj != null && ((byte[]) msg.obj).length >= 8) {
        byte[] socketResult = (byte[]) msg.obj;
        // Bytes 0 to 3 form a little-endian int; for example 0x10, 0x00, 0x00, 0x00 gives total
        // 16. Bytes 4 to 7 are single unsigned values.
        int total = (socketResult[3] & 0xFF) << 24 | (socketResult[2] & 0xFF) << 16
            | (socketResult[1] & 0xFF) << 8 | (socketResult[0] & 0xFF);
        int count = (socketResult[4] & 0xFF);
        int endflag = (socketResult[5] & 0xFF);
        int indexfrom = (socketResult[6] & 0xFF);
        int result = (socketResult[7] & 0xFF);
        System.out.println("total=" + total + ", count=" + count + ", endflag=" + endflag
            + ", index=" + indexfrom + ", result=" + result);
        // Records are parsed only when the result byte is 0; a nonzero result still reaches the
        // end-flag check.
        if (result == 0) {
          int year,month,day,week,hour,minute,second;
          // Records start at byte 16 and lie 16 bytes apart. Only their first 8 bytes are read,
          // and the loop stops early if those 8 bytes would run past the array.
          int index = 16;
          for (int i=0; i<count && index + 8 <= socketResult.length; i++) {
            // The year is two little-endian bytes: 0x01 then 0x02 give 0x0201 = 513.
            year = ((socketResult[index+1] & 0xff) << 8) | (socketResult[index] & 0xff);
            month = socketResult[index+2] & 0xff;
            day = socketResult[index+3] & 0xff;
            week = socketResult[index+4] & 0xff;
            hour = socketResult[index+5] & 0xff;
            minute = socketResult[index+6] & 0xff;
            second = socketResult[index+7] & 0xff;
            // The month byte is shown plus one, so a stored 0 prints as 1; minutes and seconds are
            // not zero-padded.
            String item = year + "-" + (month+1) + "-" + day + "  " + hour + ":" + minute + ":"
                + second;
            activity.items.add(item);
            byte[] selectedItem = new byte[8];
            System.arraycopy(socketResult, index, selectedItem, 0, selectedItem.length);
            // The saved copy gets the same plus-one on its month byte that the display string
            // shows.
            selectedItem[2]++;
            activity.selected.add(selectedItem);
            index+=16;
          }
          // The first batch creates and attaches the adapter; later batches only notify it.
          if (activity.playbackAdapter == null) {
            activity.playbackAdapter = new PlaybackListAdapter(activity);
            activity.listView.setAdapter(activity.playbackAdapter);
          } else {
            activity.listView.setVisibility(View.GONE);
            activity.playbackAdapter.notifyDataSetChanged();
            activity.listView.setVisibility(View.VISIBLE);
          }
        }
        if (endflag == 1) {
          Toast.makeText(activity, R.string.load_data_finish, Toast.LENGTH_SHORT).show();
        }
      }
      break;
    case 222:
      // Handles only session-closed errors for this activity's stream; camHandle -1 makes
      // PlaybackItemClickListener ignore clicks.
      if ((msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE
          || msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_TIMEOUT
          || msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_CALLED) && activity.streamId == msg.arg2) {
        activity.camHandle = -1;
        activity.hintView.setText(R.string.disconnected_hint);
        activity.hintView.setVisibility(View.VISIBLE);
        // The toast is skipped when the activity is not resumed.
        if (activity.resumed) {
          Toast.makeText(activity, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
        }
      }
      break;
    }
  }
}
