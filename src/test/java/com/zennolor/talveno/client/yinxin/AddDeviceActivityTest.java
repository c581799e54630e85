/*
 * Drives the add-device form through a table of bad inputs, each expecting its own toast, and
 * checks that the screen stays in front. A valid password then stores the camera and returns to
 * the list, where the camera shows as connected.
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

import stubs.Start;

public class AddDeviceActivityTest extends AppTest {

    @Test
    public void checksRunInOrderThenTheCameraIsStoredAndListed() throws Exception {
        // The camera stored first gives the duplicate check something to match:
        // "abcd1-23456-efghj" differs from it only in case and dash position, yet it is rejected
        // as already added.
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        DevicesListActivity list = list();
        list.findViewById(R.id.btn2).performClick();
        Activity add = Start.follow(300);

        // Each row is name, device ID, password and expected message. Each row repairs the
        // previous failure, so the checks are reached in their order.
        Object[][] checks = {
                {"", "", "", R.string.camera_name_not_empty},
                {"Cleaner", "", "", R.string.device_id_not_empty},
                {"Cleaner", "ABCD-23456-KLMNP", "", R.string.device_id_len},
                {"Cleaner", "ABCD_234567_KLMNP", "", R.string.device_id_illegal},
                {"Cleaner", "abcd1-23456-efghj", "", R.string.device_id_added},
                {"Cleaner", "ABCD-234567-KLMNP", "", R.string.pwd_not_empty},
                {"Cleaner", "ABCD-234567-KLMNP", "abcd 1234", R.string.pwd__illegal},
                {"Cleaner", "ABCD-234567-KLMNP", "abcd12341234123412341234123412341", R.string.pwd_more_than31},
        };
        for (Object[] check : checks) {
            ((EditText) add.findViewById(R.id.camera_name)).setText((String) check[0]);
            ((EditText) add.findViewById(R.id.devID)).setText((String) check[1]);
            ((EditText) add.findViewById(R.id.pwd)).setText((String) check[2]);
            add.findViewById(R.id.btn2).performClick();
            assertEquals(add.getString((Integer) check[3]), ShadowToast.getTextOfLatestToast());
        }
        // None of the failed saves left the add screen.
        assertEquals(add, Start.follow(100));

        ((EditText) add.findViewById(R.id.pwd)).setText("abcd1234");
        add.findViewById(R.id.btn2).performClick();
        assertEquals(list, Start.follow(1000));
        // Row text has the form "- name | status".
        assertTrue(Start.texts(list.deviceList).contains("- Cleaner | Connected"));
    }
}
