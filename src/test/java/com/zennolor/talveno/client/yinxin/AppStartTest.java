/*
 * Inserts a camera row straight through CameraModel, launches the app and checks that it ends on
 * the device list with that camera shown connected.
 */
package com.zennolor.talveno.client.yinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Start;

public class AppStartTest extends AppTest {

    @Test
    public void launcherLeadsToTheDeviceListWithTheCameraConnected() throws Exception {
        ContentValues values = new ContentValues();
        values.put("cam_name", "Robot");
        values.put("dev_id", "ABCD-123456-EFGHJ");
        values.put("dev_pwd", "12345678");
        // The row is written before launch, so the list must load it from storage.
        CameraModel.getInstance(RuntimeEnvironment.getApplication()).insertCamera(values);

        Activity screen = Start.launch(6000);

        assertEquals(DevicesListActivity.class, screen.getClass());
        String connected = screen.getString(R.string.connected);
        // Rows read as "- name | status", with the localized connected string as the status.
        assertTrue(Start.texts(screen.getWindow().getDecorView()).contains("- Robot | " + connected));
    }
}
