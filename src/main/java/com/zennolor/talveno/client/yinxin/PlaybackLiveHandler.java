/*
 * Reacts to session messages during playback. Message 37 is a command reply: the short at offset 0
 * picks the action, and byte 4 holds its result, with 0 meaning success. Code 0 starts the play
 * and poll threads and enables the pause button, codes 1 and 2 switch the playing flag and the
 * button icon, and code 4 stops both threads and disables the button. Message 222 drops the
 * session handle when the session closes.
 */
package com.zennolor.talveno.client.yinxin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.p2p.DCamAPI;

class PlaybackLiveHandler extends Handler {
  final PlaybackLiveActivity activity;

  PlaybackLiveHandler(PlaybackLiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 37:
      if (msg.obj != null) {
        byte[] socketResult = (byte[]) msg.obj;
        int code = ByteUtil.toShort(socketResult, 0);
        // Masking with 0xFF keeps result between 0 and 255, so any nonzero value takes the failure
        // branch.
        int result = (socketResult[4] & 0xFF);
        if (code == 0) {
          if (result == 0) {
            // Playback and polling start only after a successful reply; the pause button then
            // becomes clickable, with the activity as its listener.
            activity.startPlayThread();
            activity.startPollThread();
            Toast.makeText(activity, R.string.play_success, Toast.LENGTH_SHORT).show();
            activity.pauseButton.setClickable(true);
            activity.pauseButton.setOnClickListener(activity);
          } else if (result > 0) {
            System.out.println("play_failed result=" + result);
            Toast.makeText(activity, R.string.play_failed, Toast.LENGTH_SHORT).show();
          }
        } else if (code == 4) {
          // Stops polling and playback together and disables the pause button.
          activity.stopPollThread();
          activity.stopPlayback();
          Toast.makeText(activity, R.string.play_end, Toast.LENGTH_SHORT).show();
          activity.pauseButton.setEnabled(false);
        } else if (code == 1) {
          if (result == 0) {
            Toast.makeText(activity, R.string.pause_success, Toast.LENGTH_SHORT).show();
            // playing false goes with the play icon; a successful code 2 reply restores both.
            activity.playing = false;
            activity.pauseButton.setBackgroundResource(R.drawable.play);
          } else if (result > 0) {
            Toast.makeText(activity, R.string.pause_failed, Toast.LENGTH_SHORT).show();
          }
        } else if (code == 2) {
          if (result == 0) {
            Toast.makeText(activity, R.string.resume_success, Toast.LENGTH_SHORT).show();
            activity.playing = true;
            activity.pauseButton.setBackgroundResource(R.drawable.pause);
          } else if (result > 0) {
            Toast.makeText(activity, R.string.resume_failed, Toast.LENGTH_SHORT).show();
          }
        }
      }
      break;
    case 222:
      if ((msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE
          || msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_TIMEOUT
          || msg.arg1 == DCamAPI.ERR_DCAM_SESSION_CLOSED_CALLED)) {
        System.out.println("OM_ERR_CODE, disconnected with device err=" + msg.arg1);
        // The error is logged for any session, but handle is cleared only when arg2 matches this
        // activity's userData.
        if (activity.userData == msg.arg2) {
          activity.handle = -1;
          if (activity.resumed) {
            Toast.makeText(activity, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
          }
        }
      }
      break;
    }
  }
}
