/*
 * para opens the parameters screen from a settings activity. The bars show the stub camera's
 * brightness and contrast. Saving unchanged values reports success at once, while changed values
 * are sent first, and reopening the screen reads the new values back. A second test covers a
 * failed save reply and a lost camera.
 */
package com.zennolor.talveno.client.yinxin;

import static com.zennolor.talveno.client.yinxin.DeviceSettingsTest.settings;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.list;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowDCamAPI;
import stubs.Start;

public class ChangeDeviceParaActivityTest extends AppTest {

    /**
     * Takes the settings activity so the same screen can be reopened after going back.
     */
    static ChangeDeviceParaActivity para(Activity settings) throws Exception {
        settings.findViewById(R.id.change_para).performClick();
        return (ChangeDeviceParaActivity) Start.follow(300);
    }

    @Test
    public void barsShowTheCameraValuesAndSavedValuesComeBack() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        Activity settings = settings(list(), 0);
        ChangeDeviceParaActivity para = para(settings);
        // The stub camera starts with brightness 100 and contrast 128.
        assertEquals(100, para.brightnessBar.getProgress());
        assertEquals(128, para.contrastBar.getProgress());
        // The label has a leading space, as in " 100".
        assertEquals(" 100", para.brightnessText.getText().toString());

        // Nothing changed, so save_ok appears at once with no sending toast.
        para.okButton.performClick();
        assertEquals(para.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());

        para.brightnessBar.setProgress(150);
        para.contrastBar.setProgress(60);
        para.okButton.performClick();
        // Changed values are sent first; save_ok follows once the reply arrives.
        assertEquals(para.getString(R.string.sending_data), ShadowToast.getTextOfLatestToast());
        Start.follow(300);
        assertEquals(para.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());

        // btn1 goes back, and reopening reads the camera again, so 150 and 60 come back.
        para.findViewById(R.id.btn1).performClick();
        Start.follow(300);
        para = para(settings);
        assertEquals(150, para.brightnessBar.getProgress());
        assertEquals(60, para.contrastBar.getProgress());
    }

    @Test
    public void failedSaveAndLostCameraShowTheirMessages() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        ChangeDeviceParaActivity para = para(settings(list(), 0));

        // This reply is one the activity reports as save_fail, as the assert shows.
        para.handler.obtainMessage(31, new byte[] {24, 1}).sendToTarget();
        Start.follow(100);
        assertEquals(para.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());

        ShadowDCamAPI.setOnline("ABCD-123456-EFGHJ", false);
        Start.follow(300);
        assertFalse(para.okButton.isEnabled());
        assertEquals(para.getString(R.string.disconnected_hint), para.connectHint.getText().toString());
        assertEquals(para.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());
    }
}
