/*
 * Checks the per-camera settings screen opened by tapping a device list row. One part covers the
 * favourite switch, which is saved on leaving and shown as a star in the list. The other covers
 * the buttons that refuse to open while the camera is offline. Records are stored and the list
 * launched with helpers from DevicesListActivityTest, and settings and slide act on the screens
 * Start.follow returns.
 */
package com.zennolor.talveno.client.yinxin;

import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.row;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.list;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.store;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowDCamAPI;
import stubs.Start;

public class DeviceSettingsTest extends AppTest {

    /**
     * The list's row tap, as the user opens a camera's settings.
     */
    static Activity settings(DevicesListActivity list, int position) throws Exception {
        // The row view is rendered from the adapter, and position is passed as both position and
        // id.
        list.deviceList.performItemClick(row(list, position), position, position);
        return Start.follow(300);
    }

    /**
     * A finger put down at the switch's left end and lifted at its right end.
     */
    static void slide(View slipButton) {
        // x runs from 0 to 1000, past the switch's width, so the lift lands beyond its right end.
        slipButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slipButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 0, 0));
    }

    @Test
    public void favouriteSwitchIsStoredWhenLeaving() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        store("Cleaner", "ABCD-234567-KLMNP", "abcd1234", 0);
        DevicesListActivity list = list();

        Activity settings = settings(list, 0);
        // The switch is turned on and left with btn1; the star shows only once the list is back in
        // front.
        slide(settings.findViewById(R.id.slipbutton));
        settings.findViewById(R.id.btn1).performClick();

        assertEquals(list, Start.follow(500));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.favorites).getVisibility());
        // Only row 0 stars; the other row stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.favorites).getVisibility());

        settings = settings(list, 1);
        slide(settings.findViewById(R.id.slipbutton));
        settings.findViewById(R.id.about).performClick();
        // Opening about and leaving it with btn1 returns to the same settings instance, so the
        // switch state survives the round trip.
        Start.follow(300).findViewById(R.id.btn1).performClick();
        assertEquals(settings, Start.follow(300));
        // A down and up at the same point, with no slide in between. The final assertions expect
        // no star on either row, row 0 included, though only row 1's switch was touched in this
        // round.
        DeviceLiveActivityTest.touch(settings.findViewById(R.id.slipbutton), MotionEvent.ACTION_DOWN);
        DeviceLiveActivityTest.touch(settings.findViewById(R.id.slipbutton), MotionEvent.ACTION_UP);
        settings.findViewById(R.id.btn1).performClick();
        assertEquals(list, Start.follow(500));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.favorites).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.favorites).getVisibility());
    }

    @Test
    public void offlineCameraOpensOnlyItsInfoScreen() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        ShadowDCamAPI.setOnline("ABCD-123456-EFGHJ", false);
        Activity settings = settings(list(), 0);

        for (int id : new int[] {R.id.change_para, R.id.change_network, R.id.about}) {
            // Reset so the latest toast is the one from this click.
            ShadowToast.reset();
            settings.findViewById(id).performClick();
            assertEquals(settings.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
            assertEquals(settings, Start.follow(200));
        }
        // change_info is the one button that still opens while the camera is offline.
        settings.findViewById(R.id.change_info).performClick();
        assertEquals(ChangeDeviceInfoActivity.class, Start.follow(300).getClass());
    }
}
