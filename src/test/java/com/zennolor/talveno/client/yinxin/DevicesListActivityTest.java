/*
 * Tests the device list, the app's main screen. Rows built from stored CameraModel records show
 * name, connection state and a favourite star. A snapshot tap opens the live view, edit mode
 * deletes rows, and menu items reconnect or show the about screen. The helpers here serve the
 * other test classes too: store writes a record before the app starts, launch and list bring the
 * app up to a given screen, and row renders one adapter row.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowDCamAPI;
import stubs.Start;

public class DevicesListActivityTest extends AppTest {

    /**
     * favorite is 0 or 1 in these tests; 1 makes the list open that camera's live view on first
     * load.
     */
    static void store(String name, String id, String pwd, int favorite) {
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        values.put("dev_id", id);
        values.put("dev_pwd", pwd);
        values.put("favorite", favorite);
        CameraModel.getInstance(RuntimeEnvironment.getApplication()).insertCamera(values);
    }

    /**
     * Starts the app from its launcher and follows it until the given screen is in front.
     */
    static Activity launch(Class<? extends Activity> screen) throws Exception {
        // Waits 3000 ms, then up to 30 more steps of 100 ms. If the screen never comes, the last
        // front screen is returned and the caller's cast or assertion fails.
        Activity front = Start.launch(3000);
        for (int i = 0; i < 30 && !screen.isInstance(front); i++) {
            front = Start.follow(100);
        }
        return front;
    }

    static DevicesListActivity list() throws Exception {
        return (DevicesListActivity) launch(DevicesListActivity.class);
    }

    static View row(DevicesListActivity list, int position) {
        // Passing null as the convert view asks the adapter for a view not recycled from another
        // row.
        return list.adapter.getView(position, null, list.deviceList);
    }

    @Test
    public void rowsShowStatusAndStarAndTheSnapshotOpensTheLiveViewWhenOnline() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        // This id is absent from the stub, so the row stays Disconnected.
        store("Gone", "ZZZZ-000000-ZZZZZ", "12345678", 0);
        DevicesListActivity list = list();

        assertTrue(Start.texts(list.deviceList).contains("- Robot | Connected"));
        assertTrue(Start.texts(list.deviceList).contains("- Gone | Disconnected"));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.favorites).getVisibility());

        // Row 1 is offline: the tap only toasts, and the list stays in front.
        row(list, 1).findViewById(R.id.snapshot).performClick();
        assertEquals(list.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        assertEquals(list, Start.follow(300));

        row(list, 0).findViewById(R.id.snapshot).performClick();
        Activity live = Start.follow(300);
        assertEquals(DeviceLiveActivity.class, live.getClass());
        // The live view receives the row position, 0 here, in position_of_data.
        assertEquals(0, live.getIntent().getIntExtra("position_of_data", -1));
    }

    @Test
    public void favouriteOpensItsLiveViewOnFirstLoad() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 1);
        Activity screen = launch(DeviceLiveActivity.class);
        assertEquals(DeviceLiveActivity.class, screen.getClass());
        assertTrue(screen.getIntent().getBooleanExtra("isFavorite", false));
    }

    @Test
    public void editModeDeletesARowInTwoSteps() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        store("Cleaner", "ABCD-234567-KLMNP", "abcd1234", 0);
        // An activity that is only created, never resumed, takes two btn1 clicks, switching edit
        // mode on and off before the app is launched for the steps below.
        DevicesListActivity early = Robolectric.buildActivity(DevicesListActivity.class).create().get();
        early.findViewById(R.id.btn1).performClick();
        early.findViewById(R.id.btn1).performClick();
        DevicesListActivity list = list();

        list.findViewById(R.id.btn1).performClick();
        View robot = row(list, 0);
        assertEquals(View.VISIBLE, robot.findViewById(R.id.indicator).getVisibility());
        // Deleting takes two steps: the indicator reveals del_layout, and only confirm_delete
        // removes the row.
        robot.findViewById(R.id.indicator).performClick();
        assertEquals(View.VISIBLE, robot.findViewById(R.id.del_layout).getVisibility());
        robot.findViewById(R.id.confirm_delete).performClick();
        // The adapter count drops at once; the device manager drops the id and its session (-1)
        // later, hence the follow.
        assertEquals(1, list.deviceList.getCount());
        Start.follow(500);

        assertFalse(list.deviceManager.getDevIds().contains("ABCD-123456-EFGHJ"));
        assertEquals(-1, list.deviceManager.getSessionId("ABCD-123456-EFGHJ"));
        assertEquals("[- Cleaner | Connected]", Start.texts(list.deviceList).toString());
    }

    @Test
    public void reconnectAllConnectsACameraThatCameOnline() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        ShadowDCamAPI.setOnline("ABCD-123456-EFGHJ", false);
        DevicesListActivity list = list();
        assertTrue(Start.texts(list.deviceList).contains("- Robot | Disconnected"));

        ShadowDCamAPI.setOnline("ABCD-123456-EFGHJ", true);
        // Menu item id 10 reconnects all cameras; the row turns Connected without a relaunch.
        shadowOf(list).clickMenuItem(10);
        Start.follow(200);
        assertTrue(Start.texts(list.deviceList).contains("- Robot | Connected"));
    }

    @Test
    public void aboutAppShowsTheLabelAndVersion() throws Exception {
        Activity list = list();
        shadowOf(list).clickMenuItem(12);
        Activity about = Start.follow(300);
        assertEquals(AboutAppActivity.class, about.getClass());
        // The texts found under the decor view include the app label and the version name.
        assertTrue(Start.texts(about.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Cam Client", "1.0")));
    }
}
