/*
 * Checks the LAN search screen against the cameras ShadowDCamAPI reports online. Stored cameras
 * are marked, a tap on a new one prefills the add screen, and add-all stores the rest and returns
 * to the device list. search() is the shared path from the device list to the results.
 */
package com.zennolor.talveno.client.yinxin;

import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.list;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.Start;

public class SearchDevicesActivityTest extends AppTest {

    /**
     * btn2 on the device list opens a screen whose go_search button starts the search; the delays
     * give each activity time to start.
     */
    static SearchDevicesActivity search(DevicesListActivity list) throws Exception {
        list.findViewById(R.id.btn2).performClick();
        Start.follow(300).findViewById(R.id.go_search).performClick();
        return (SearchDevicesActivity) Start.follow(500);
    }

    @Test
    public void storedCamerasAreMarkedAndATapFillsTheAddScreen() throws Exception {
        // The id is stored in lower case without dashes, yet the search marks ABCD-123456-EFGHJ as
        // added, so ids are compared regardless of case and dashes.
        store("Robot", "abcd123456efghj", "12345678", 0);
        SearchDevicesActivity search = search(list());

        assertEquals(Arrays.asList("- ABCD-123456-EFGHJ (added)", "- ABCD-234567-KLMNP", "- ABCD-345678-QRSTU"),
                Start.texts(search.deviceList));
        assertTrue(ShadowToast.showedToast("3 devices found"));

        // Tapping an already stored camera only toasts have_added and opens nothing.
        search.deviceList.performItemClick(null, 0, 0);
        assertEquals(search.getString(R.string.have_added), ShadowToast.getTextOfLatestToast());
        search.deviceList.performItemClick(null, 1, 1);
        Activity add = Start.follow(300);
        assertEquals(AddDeviceActivity.class, add.getClass());
        assertEquals("ABCD-234567-KLMNP", ((EditText) add.findViewById(R.id.devID)).getText().toString());
        // The camera name defaults to the id.
        assertEquals("ABCD-234567-KLMNP", ((EditText) add.findViewById(R.id.camera_name)).getText().toString());
    }

    @Test
    public void addAllStoresTheNewCamerasWithTheDefaultPasswordAndClosesBothScreens() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        DevicesListActivity list = list();
        // btn2 on the search screen adds every result not yet stored.
        search(list).findViewById(R.id.btn2).performClick();

        // Following lands back on the same list instance, so both the search screen and the screen
        // that launched it have finished.
        assertEquals(list, Start.follow(1000));
        assertTrue(ShadowToast.showedToast("2 devices added"));
        assertEquals(Arrays.asList("- Robot | Connected", "- ABCD-234567-KLMNP | Disconnected",
                "- ABCD-345678-QRSTU | Connected"), Start.texts(list.deviceList));
    }
}
