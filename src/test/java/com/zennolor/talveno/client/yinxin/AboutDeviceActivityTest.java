/*
 * Stores one camera, opens its settings and then the about screen, and checks the values the
 * ShadowDCamAPI camera reports. The test then takes the camera offline and checks that the session
 * is dropped and a toast is shown.
 */
package com.zennolor.talveno.client.yinxin;

import static com.zennolor.talveno.client.yinxin.DeviceSettingsTest.settings;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.list;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.store;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowDCamAPI;
import stubs.Start;

public class AboutDeviceActivityTest extends AppTest {

    @Test
    public void aboutShowsTheSystemVersionNetworkModeAndApNameUntilTheCameraIsLost() throws Exception {
        store("Cleaner", "ABCD-234567-KLMNP", "abcd1234", 0);
        settings(list(), 0).findViewById(R.id.about).performClick();
        AboutDeviceActivity about = (AboutDeviceActivity) Start.follow(500);

        assertEquals("13", about.fmverView.getText().toString());
        assertEquals("AP", about.networkModeView.getText().toString());
        assertEquals("CLEANER-01", about.ssidView.getText().toString());

        // Marks the stub camera offline so the activity sees it as lost.
        ShadowDCamAPI.setOnline("ABCD-234567-KLMNP", false);
        Start.follow(300);
        // -1 is the value the activity holds once it has no session.
        assertEquals(-1, about.sessionHandle);
        assertEquals(about.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());
    }
}
