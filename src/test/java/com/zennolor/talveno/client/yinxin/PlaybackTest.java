/*
 * Drives the remote playback screens against ShadowDCamAPI. The list opened from settings shows
 * the camera's recordings dated today, and a tapped entry opens the live screen. On that screen
 * one button toggles pause and resume until the shadow reports the end of the recording. Toasts
 * and fields of the activities are what the tests observe. The last test feeds hand-built record
 * replies straight into OnCallbackIOData to check how a page is parsed.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.p2p.IDataFromCam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.ShadowDCamAPI;
import stubs.Start;

public class PlaybackTest extends AppTest {

    @Test
    public void todaysRecordingsAreListedAndOnePlaysPausesResumesEndsOrIsLeft() throws Exception {
        PlaybackListActivity list = (PlaybackListActivity) PictureManagerActivityTest.fromSettings(R.id.remote_playback);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. The fields are not zero padded, and the
        // two trailing spaces separate date from time as the list renders them.
        String day = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "  ";
        // ShadowDCamAPI dates every recording with the asked start day, so today's date precedes
        // each time. The times come from the camera's records and are unpadded too.
        assertEquals(Arrays.asList("- " + day + "8:30:0", "- " + day + "12:5:10", "- " + day + "18:45:30"), Start.texts(list.listView));
        assertEquals(list.getString(R.string.load_data_finish), ShadowToast.getTextOfLatestToast());

        // Position 1 picks the 12:5:10 recording.
        list.listView.performItemClick(null, 1, 1);
        PlaybackLiveActivity live = (PlaybackLiveActivity) Start.follow(1000);
        assertEquals(live.getString(R.string.play_success), ShadowToast.getTextOfLatestToast());
        // A one-byte IO message is shorter than the 16-byte header ShadowDCamAPI sends, yet the
        // callback must still return 1.
        assertEquals(1, live.OnCallbackIOData(new byte[1], 1, 0));
        // 320 is the width ShadowDCamAPI encodes at unless the camera's res is 2, so the play
        // thread must have taken it from the stream.
        assertEquals(320, live.playThread.width);
        assertTrue(live.pollThread.frameCount > 0);
        // The same button pauses and then resumes. The 300 ms lets the shadow's 37 answer arrive
        // on its own thread and the toast show.
        live.pauseButton.performClick();
        Start.follow(300);
        assertEquals(live.getString(R.string.pause_success), ShadowToast.getTextOfLatestToast());
        assertFalse(live.playing);
        live.pauseButton.performClick();
        Start.follow(300);
        assertEquals(live.getString(R.string.resume_success), ShadowToast.getTextOfLatestToast());
        assertTrue(live.playing);
        // Playback then runs until the shadow has streamed the recording's full length and sends
        // the end message, so 4000 ms must exceed that length.
        Start.follow(4000);
        assertEquals(live.getString(R.string.play_end), ShadowToast.getTextOfLatestToast());
        assertFalse(live.pauseButton.isEnabled());
        assertFalse(live.playThread.running || live.pollThread.running);

        // btn1 leaves the live screen. The next item is then played and left at once, to check
        // that leaving stops the stream.
        live.findViewById(R.id.btn1).performClick();
        Start.follow(300);
        list.listView.performItemClick(null, 0, 0);
        live = (PlaybackLiveActivity) Start.follow(1000);
        assertEquals(live.getString(R.string.play_success), ShadowToast.getTextOfLatestToast());
        live.findViewById(R.id.btn1).performClick();
        Start.follow(300);
        // A counting listener registered after leaving must receive no AV chunk during 600 ms,
        // which is three of the shadow's 200 ms ticks.
        AtomicInteger chunks = new AtomicInteger();
        CameraModel.getInstance(live).getCamApi().regIDataListener(new IDataFromCam() {
            public int OnCallbackAVData(int type, byte[] data, int size, int userData) {
                return chunks.incrementAndGet();
            }

            public int OnCallbackIOData(byte[] data, int size, int userData) {
                return 0;
            }

            public int OnCallbackVData(byte type, byte[] data, int size, int userData) {
                return 0;
            }
        });
        Start.follow(600);
        assertEquals(0, chunks.get());
    }

    @Test
    public void offlineCameraShowsTheHintInsteadOfTheList() throws Exception {
        // The camera is put offline before the list opens, so its connect attempt fails.
        ShadowDCamAPI.setOnline("ABCD-123456-EFGHJ", false);
        PlaybackListActivity list = (PlaybackListActivity) PictureManagerActivityTest.fromSettings(R.id.remote_playback);
        assertEquals(list.getString(R.string.disconnected_hint), list.hintView.getText().toString());
        assertEquals(View.VISIBLE, list.hintView.getVisibility());
        assertEquals(View.GONE, list.listView.getVisibility());
    }

    @Test
    public void recordsAreReadUpToTheEndOfThePageWithTheirMonthCountedFromZero() throws Exception {
        // Built directly rather than from settings, so only the hand-made replies below fill the
        // list.
        PlaybackListActivity list = Robolectric.buildActivity(PlaybackListActivity.class).setup().get();
        // A 16-byte header, the 16-byte page header, one full 16-byte record and 8 bytes of a
        // second one.
        byte[] reply = new byte[16 + 16 + 16 + 8];
        // 35 is the code ShadowDCamAPI answers record lists with; the rest of the header stays
        // zero.
        reply[0] = 35;
        // Byte 4 claims 3 records while only two fit before the end of the reply, the second cut
        // to 8 bytes. The first record's month byte is 9.
        byte[] page = {1, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                (byte) 0xDD, 0x07, 9, 24, 4, 19, 4, 57, 0, 0, 0, 0, 0, 0, 0, 0,
                (byte) 0xDE, 0x07, 0, 1, 3, 0, 0, 5};
        System.arraycopy(page, 0, reply, 16, page.length);
        list.OnCallbackIOData(reply, reply.length, 0);
        // The same page is delivered again with byte 7 set. The list must still end up with the
        // same two entries, not four.
        page[7] = 1;
        System.arraycopy(page, 0, reply, 16, page.length);
        list.OnCallbackIOData(reply, reply.length, 0);
        HelpAndAuthTest.run(100);
        assertEquals(Arrays.asList("- 2013-10-24  19:4:57", "- 2014-1-1  0:0:5"), Start.texts(list.listView));
        // The stored month is the zero-based 9 plus one.
        assertEquals(10, list.selected.get(0)[2]);
        // No toast shows here, neither load_data_finish nor any other.
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
