/*
 * Drives the live camera screen end to end against the ShadowDCamAPI stub. Each test stores one
 * camera in CameraModel, launches the app and taps through to DeviceLiveActivity. It then reads
 * the screen's fields and the stub's per-camera state. Helpers chain: open calls start, which
 * inserts the record before launching, so the list already holds the camera when it first loads.
 * Camera-side messages are injected with ShadowDCamAPI.send, and the app reacts off the main
 * thread, so each send or click is followed by a Start.follow call before asserting.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.p2p.DCamAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.ShadowDCamAPI;
import stubs.Start;

public class DeviceLiveActivityTest extends AppTest {

    /**
     * Ids that key ShadowDCamAPI.cameras; tests look up their camera's data and motion state there
     * by the same string, so these must match the stub's entries.
     */
    static final String ROBOT = "ABCD-123456-EFGHJ";
    static final String CLEANER = "ABCD-234567-KLMNP";
    static final String DOORBELL = "ABCD-345678-QRSTU";

    /**
     * Stores the camera as added before and starts the app; the list shows it connected.
     */
    static DevicesListActivity start(String id) throws Exception {
        // Name and password come from the stub's camera data, so the stored record lets the app
        // log in to that camera.
        ShadowDCamAPI.Camera camera = ShadowDCamAPI.cameras.get(id);
        ContentValues values = new ContentValues();
        values.put("cam_name", camera.data.get("name"));
        values.put("dev_id", id);
        values.put("dev_pwd", camera.data.get("pwd"));
        CameraModel.getInstance(RuntimeEnvironment.getApplication()).insertCamera(values);
        // The cast relies on the app settling on the device list, which holds here because no
        // stored camera is a favourite.
        return (DevicesListActivity) Start.launch(6000);
    }

    /**
     * Taps the camera's snapshot in the list and lets the live view run until video comes.
     */
    static DeviceLiveActivity open(String id) throws Exception {
        ListView list = start(id).deviceList;
        // Position 0 is the only stored camera; a row view is rendered from the adapter and its
        // snapshot clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.snapshot).performClick();
        return (DeviceLiveActivity) Start.follow(2000);
    }

    static void touch(View view, int action) {
        // All coordinates are zero; the control views are expected to react to the action alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static boolean toasted(int text) {
        // Compares against the resource string as the app resolves it, so the check does not
        // depend on one language.
        return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text));
    }

    @Test
    public void showsTheVideoAndLeavingStoresTheLastFrame() throws Exception {
        DeviceLiveActivity live = open(ROBOT);
        // The searching view is hidden once frames flow; 320 is the normal stream's frame width,
        // against 640 after the hd switch in hdButtonSwitchesTheStream.
        assertEquals(View.GONE, live.searchingView.getVisibility());
        assertEquals(320, live.snapshotBitmap.getWidth());
        assertTrue(toasted(R.string.normal));

        // Leaving through btn1 returns to the list, whose row for this camera then shows the last
        // frame as its snapshot, 240 pixels high.
        live.findViewById(R.id.btn1).performClick();
        ListView rows = ((DevicesListActivity) Start.follow(1000)).deviceList;
        ImageView snapshot = rows.getAdapter().getView(0, null, rows).findViewById(R.id.snapshot);
        assertEquals(240, ((BitmapDrawable) snapshot.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void playsTheSoundAndTalks() throws Exception {
        DeviceLiveActivity live = open(ROBOT);
        // audioTrack is private to the audio thread, so it is read by reflection.
        AudioTrack track = ReflectionHelpers.getField(live.audioThread, "audioTrack");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        short loudest = 0;
        // Any sample above 1000 shows the buffer holds decoded sound rather than silence.
        for (short sample : live.audioThread.pcmBuffer) {
            loudest = (short) Math.max(loudest, sample);
        }
        assertTrue(loudest > 1000);

        // The first click starts talking, and after a second more than ten talk frames have
        // reached the stub. The second click stops it, clears the stub's talking flag and drops
        // talkThread.
        live.speakButton.performClick();
        Start.follow(1000);
        assertTrue(toasted(R.string.start_speak));
        assertTrue(ShadowDCamAPI.talkFrames.get() > 10);
        live.speakButton.performClick();
        assertFalse(ShadowDCamAPI.cameras.get(ROBOT).talking);
        assertNull(live.talkThread);
    }

    @Test
    public void snapshotIsSavedInThePicturesFolder() throws Exception {
        DeviceLiveActivity live = open(ROBOT);
        live.snapshotButton.performClick();
        Start.follow(500);
        assertTrue(toasted(R.string.screenshot_success));
        // The picture lands in a folder named after the camera id under external storage: exactly
        // one file after one click, decoded back at the stream's 320 width.
        File[] files = new File(Environment.getExternalStorageDirectory(), "panasonic/" + ROBOT).listFiles();
        assertEquals(1, files.length);
        byte[] png = Files.readAllBytes(files[0].toPath());
        assertEquals(320, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void recordingStartsAndTheStatusPollFollowsTheCard() throws Exception {
        DeviceLiveActivity live = open(ROBOT);
        live.remoteRecButton.performClick();
        Start.follow(300);
        assertTrue(live.remoteRecording);
        assertTrue(toasted(R.string.start_record));

        // Only the stub's card state changes; within 2500 ms the screen's own status poll reads it
        // and clears remoteRecording without any click.
        ShadowDCamAPI.cameras.get(ROBOT).data.put("recording", "0");
        Start.follow(2500);
        assertFalse(live.remoteRecording);
    }

    @Test
    public void hdButtonSwitchesTheStream() throws Exception {
        DeviceLiveActivity live = open(ROBOT);
        live.hdButton.performClick();
        Start.follow(1500);
        assertTrue(toasted(R.string.hd));
        assertFalse(live.isNormal);
        assertEquals(640, live.snapshotBitmap.getWidth());
    }

    @Test
    public void popupShowsAndSetsBrightnessAndContrast() throws Exception {
        DeviceLiveActivity live = open(ROBOT);
        // Tapping the video opens the popup, whose bars start at brightness 100 and contrast 128.
        live.videoView.performClick();
        Start.follow(300);
        assertEquals(100, live.brightnessBar.getProgress());
        assertEquals(128, live.contrastBar.getProgress());

        // setProgress from code does not call the listener's stop callback, so it is called by
        // hand. That one call both updates contrastText and sends the value, seen as "60" in the
        // stub's data.
        live.contrastBar.setProgress(60);
        live.seekListener.onStopTrackingTouch(live.contrastBar);
        assertEquals("60", live.contrastText.getText().toString());
        assertEquals("60", ShadowDCamAPI.cameras.get(ROBOT).data.get("contrast"));
    }

    @Test
    public void robotControlsDriveAndOpenTheDoor() throws Exception {
        DeviceLiveActivity live = open(ROBOT);
        ShadowDCamAPI.Camera camera = ShadowDCamAPI.cameras.get(ROBOT);
        // headCtrl shows for this camera. Each press sets the stub's motion code (3 left, 14
        // forward, 4 right), and release or cancel sets it back to 0.
        assertEquals(View.VISIBLE, live.headCtrl.getVisibility());
        touch(live.leftButton, MotionEvent.ACTION_DOWN);
        assertEquals(3, camera.motion);
        touch(live.leftButton, MotionEvent.ACTION_UP);
        assertEquals(0, camera.motion);
        touch(live.forwardButton, MotionEvent.ACTION_DOWN);
        assertEquals(14, camera.motion);
        touch(live.forwardButton, MotionEvent.ACTION_UP);
        assertEquals(0, camera.motion);
        touch(live.rightButton, MotionEvent.ACTION_DOWN);
        assertEquals(4, camera.motion);
        touch(live.rightButton, MotionEvent.ACTION_CANCEL);
        assertEquals(0, camera.motion);

        live.openDoorView.performClick();
        Start.follow(300);
        assertTrue(toasted(R.string.open_door_success));

        // product_type is read back from storage after a reload, so the live view must have
        // written 1 into the camera's stored record.
        CameraModel model = CameraModel.getInstance(live);
        model.loadCameras();
        assertEquals(1, model.getCamera(0).get("product_type"));
    }

    @Test
    public void cleanerControlsAndItsState() throws Exception {
        ShadowDCamAPI.Camera camera = ShadowDCamAPI.cameras.get(CLEANER);
        // The speed is set before opening so the screen's first status read shows the slow label.
        camera.data.put("speed", "1");
        DeviceLiveActivity live = open(CLEANER);
        assertEquals(View.VISIBLE, live.cleanerLayout.getVisibility());
        assertEquals(live.getString(R.string.slows), live.speedText.getText().toString());
        touch(live.mmLeftView, MotionEvent.ACTION_DOWN);
        // On the cleaner layout a press sets motion 16 and release sets 0, while the auto clean
        // button sets 19 with no release step.
        assertEquals(16, camera.motion);
        touch(live.mmLeftView, MotionEvent.ACTION_UP);
        assertEquals(0, camera.motion);
        live.autoCleanButton.performClick();
        assertEquals(19, camera.motion);

        // A message with code 56 sent from the camera side; after it the speed label reads fast
        // and the fixed clean text 07.
        ShadowDCamAPI.send(CLEANER, 56, (byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 82, (byte) 5,
                (byte) 0, (byte) 7);
        Start.follow(300);
        assertEquals(live.getString(R.string.fast), live.speedText.getText().toString());
        assertEquals("07", live.fixedClearText.getText().toString());
    }

    @Test
    public void doorbellOpensTheLiveViewKnocksAndCloses() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        start(DOORBELL);
        // The listener is set after start, so players.get(0) is the first player created once the
        // doorbell message arrives.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Message 17 with bytes 3, 0, 1, arriving while only the list is open, opens a live view
        // for this camera flagged by the isByDoorbell extra.
        ShadowDCamAPI.send(DOORBELL, 17, (byte) 3, (byte) 0, (byte) 1);
        DeviceLiveActivity live = (DeviceLiveActivity) Start.follow(1500);
        assertTrue(live.getIntent().getBooleanExtra("isByDoorbell", false));
        assertEquals(DOORBELL, live.devId);
        // keepAliveTask is private; its reference is kept so the test can check that the same
        // message, arriving again while live, stops it.
        ReconnectTask reconnect = ReflectionHelpers.getField(live, "keepAliveTask");

        ShadowDCamAPI.send(DOORBELL, 17, (byte) 3, (byte) 0, (byte) 1);
        Start.follow(300);
        assertFalse(reconnect.running);
        assertEquals(R.raw.door_knock, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
        // Bytes 2, 0, 0 keep the live view in front; bytes 3, 0, 0 close it and return to the
        // list.
        ShadowDCamAPI.send(DOORBELL, 17, (byte) 2, (byte) 0, (byte) 0);
        assertTrue(Start.follow(300) instanceof DeviceLiveActivity);
        ShadowDCamAPI.send(DOORBELL, 17, (byte) 3, (byte) 0, (byte) 0);
        assertTrue(Start.follow(1000) instanceof DevicesListActivity);
    }

    @Test
    public void packetsShorterThanTheirMessageAreSkipped() throws Exception {
        DeviceLiveActivity live = open(DOORBELL);
        CameraModel model = CameraModel.getInstance(live);
        // 18 bytes carry code 17 at byte 0 and 3 at byte 16. Both the model and the screen must
        // return 1 for this and for a one-byte buffer, without failing on the short data.
        byte[] alarm = new byte[18];
        alarm[0] = 17;
        alarm[16] = 3;
        assertEquals(1, model.OnCallbackIOData(alarm, alarm.length, live.myUserData));
        assertEquals(1, model.OnCallbackIOData(new byte[1], 1, live.myUserData));
        assertEquals(1, live.OnCallbackIOData(new byte[1], 1, live.myUserData));
    }

    @Test
    public void tooManyUsersDialogClosesTheLiveView() throws Exception {
        open(ROBOT);
        // Message 78 shows no dialog; message 77 with byte 2 does, and its positive button closes
        // the live view back to the list.
        ShadowDCamAPI.send(ROBOT, 78, (byte) 1);
        Start.follow(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowDCamAPI.send(ROBOT, 77, (byte) 2);
        Start.follow(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Start.follow(500) instanceof DevicesListActivity);
    }

    @Test
    public void onlyItsOwnClosedSessionShowsSearchingUntilTheCameraIsBack() throws Exception {
        DeviceLiveActivity live = open(ROBOT);
        // With null data the size argument carries the error code. Neither an invalid handle for
        // this screen's myUserData nor a remote close for another userData drops sessionHandle.
        live.OnCallbackIOData(null, DCamAPI.ERR_DCAM_INVALID_SESSION_HANDLE, live.myUserData);
        live.OnCallbackIOData(null, DCamAPI.ERR_DCAM_SESSION_CLOSED_REMOTE, live.myUserData + 1);
        Start.follow(200);
        assertNotEquals(-1, live.sessionHandle);

        // Only when the stub reports the camera offline does the screen set its handle to -1, show
        // searching and toast; once the camera is back online it reconnects within four seconds.
        ShadowDCamAPI.setOnline(ROBOT, false);
        Start.follow(500);
        assertEquals(View.VISIBLE, live.searchingView.getVisibility());
        assertEquals(-1, live.sessionHandle);
        assertTrue(toasted(R.string.device_disconnected));

        ShadowDCamAPI.setOnline(ROBOT, true);
        Start.follow(4000);
        assertEquals(View.GONE, live.searchingView.getVisibility());
        assertNotEquals(-1, live.sessionHandle);
    }
}
