/*
 * info opens the change-info screen for a list row, and save fills its three fields and taps save.
 * The tests cover a rename while offline, the order of password checks, a password change that
 * reaches both the stub camera and the database, and a camera loss that disables the password
 * switch.
 */
package com.zennolor.talveno.client.yinxin;

import static com.zennolor.talveno.client.yinxin.DeviceSettingsTest.settings;
import static com.zennolor.talveno.client.yinxin.DeviceSettingsTest.slide;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.list;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.ShadowDCamAPI;
import stubs.Start;

public class ChangeDeviceInfoActivityTest extends AppTest {

    /**
     * Opens the device list, then the settings of the row at position, then this screen.
     */
    static ChangeDeviceInfoActivity info(int position) throws Exception {
        DevicesListActivity list = list();
        settings(list, position).findViewById(R.id.change_info).performClick();
        return (ChangeDeviceInfoActivity) Start.follow(300);
    }

    static void save(ChangeDeviceInfoActivity info, String name, String oldPwd, String newPwd) {
        ((EditText) info.findViewById(R.id.cam_name)).setText(name);
        // The password fields are reached through the activity's fields, while the name field is
        // found by id.
        info.pwdEdit.setText(oldPwd);
        info.newPwdEdit.setText(newPwd);
        info.findViewById(R.id.btn2).performClick();
    }

    @Test
    public void offlineCameraIsRenamedInTheDatabaseOnly() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        // The camera is offline before the screen opens, so the switch starts disabled.
        ShadowDCamAPI.setOnline("ABCD-123456-EFGHJ", false);
        ChangeDeviceInfoActivity info = info(0);
        assertFalse(info.switchButton.isEnabled());
        assertEquals(info.getString(R.string.disconnected_hint), info.connectHint.getText().toString());

        // With both passwords empty, only the name is stored and dev_pwd stays "12345678".
        save(info, "Garden", "", "");
        assertEquals(info.getString(R.string.save_db_success), ShadowToast.getTextOfLatestToast());
        // Reloading from the database makes the asserts read stored values, not cached ones.
        info.deviceManager.loadCameras();
        assertEquals("Garden", info.deviceManager.getCamera(0).get("cam_name"));
        assertEquals("12345678", info.deviceManager.getCamera(0).get("dev_pwd"));
    }

    @Test
    public void passwordChecksRunInOrder() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        ChangeDeviceInfoActivity info = info(0);
        // Sliding the switch enables the password fields.
        slide(info.switchButton);
        assertTrue(info.pwdEdit.isEnabled());

        // The old password is checked first, then the new one, each for emptiness, legal
        // characters and length. "1234567" and "876543210" both fail the length check, so exactly
        // 8 characters pass.
        Object[][] checks = {
                {"", "12345678", "87654321", R.string.camera_name_not_empty},
                {"Robot", "", "87654321", R.string.pwd_not_empty},
                {"Robot", "1234 678", "87654321", R.string.pwd__illegal},
                {"Robot", "1234567", "87654321", R.string.pwd_more_than88},
                {"Robot", "12345678", "", R.string.pwd_not_empty},
                {"Robot", "12345678", "8765\"321", R.string.pwd__illegal},
                {"Robot", "12345678", "876543210", R.string.pwd_more_than88},
        };
        for (Object[] check : checks) {
            save(info, (String) check[0], (String) check[1], (String) check[2]);
            assertEquals(info.getString((Integer) check[3]), ShadowToast.getTextOfLatestToast());
        }
        // No failed check started a send.
        assertFalse(info.sending);
    }

    @Test
    public void passwordChangeReachesTheCameraAndTheDatabase() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        ChangeDeviceInfoActivity info = info(0);
        slide(info.switchButton);

        // "00000000" passes the local checks, so it is sent; the stub camera rejects the wrong old
        // password.
        save(info, "Robot", "00000000", "87654321");
        assertEquals(info.getString(R.string.sending_data), ShadowToast.getTextOfLatestToast());
        Start.follow(300);
        assertEquals(info.getString(R.string.change_pwd_failed), ShadowToast.getTextOfLatestToast());

        // The correct old password plus a new name produce two toasts: the change success first,
        // then the database save.
        save(info, "Garden", "12345678", "87654321");
        Start.follow(300);
        assertTrue(ShadowToast.showedToast(info.getString(R.string.change_pwd_success)));
        assertEquals(info.getString(R.string.save_db_success), ShadowToast.getTextOfLatestToast());
        assertEquals("87654321", ShadowDCamAPI.cameras.get("ABCD-123456-EFGHJ").data.get("pwd"));
        info.deviceManager.loadCameras();
        Map camera = info.deviceManager.getCamera(0);
        assertEquals("Garden", camera.get("cam_name"));
        assertEquals("87654321", camera.get("dev_pwd"));
    }

    @Test
    public void losingTheCameraDisablesThePasswordSwitch() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        ChangeDeviceInfoActivity info = info(0);
        assertTrue(info.switchButton.isEnabled());

        ShadowDCamAPI.setOnline("ABCD-123456-EFGHJ", false);
        // Going offline disables the switch, turns the hint red and shows a toast.
        Start.follow(300);
        assertFalse(info.switchButton.isEnabled());
        assertEquals(Color.RED, info.connectHint.getCurrentTextColor());
        assertEquals(info.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());
    }
}
