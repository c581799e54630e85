/*
 * Tests firmware checking. The list fetches version names from the UpdateServer stub and compares
 * each camera's reported version with the listed one for the same model. Replies from the cameras
 * are watched through an extra IDataFromCam listener registered on the list's camApi, which
 * records only codes 1801 and 1286.
 */
package com.zennolor.talveno.client.yinxin;

import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.list;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.p2p.IDataFromCam;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.Start;
import stubs.UpdateServer;

public class FirmwareCheckTest extends AppTest {

    @Test
    public void newerListedFirmwareIsPushedToEveryConnectedCamera() throws Exception {
        UpdateServer.start();
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        store("Cleaner", "ABCD-234567-KLMNP", "abcd1234", 0);
        DevicesListActivity list = list();
        final List<Integer> replies = Collections.synchronizedList(new ArrayList<Integer>());
        list.camApi.regIDataListener(new IDataFromCam() {
            public int OnCallbackIOData(byte[] data, int size, int userData) {
                // Packets under 16 bytes count as code 0. Otherwise the code is the first two
                // bytes little endian; for example 0x09, 0x07 gives 0x0709 = 1801.
                int code = size >= 16 ? data[0] & 0xff | (data[1] & 0xff) << 8 : 0;
                if (code == 1801 || code == 1286) {
                    replies.add(code);
                }
                return 0;
            }

            public int OnCallbackAVData(int type, byte[] data, int size, int userData) {
                return 0;
            }

            public int OnCallbackVData(byte type, byte[] data, int size, int userData) {
                return 0;
            }
        });

        Start.follow(7500);
        // After 7.5 s the listed versions hold one entry per model, and field 3 of the reported
        // version is 1.2.3.
        assertArrayEquals(new String[] {"TALV-RB1-H2-1.3.0", "TALV-CL1-H1-2.0.1", "TALV-DB1-H1-1.0.0"}, list.listedVersions);
        assertEquals("1.2.3", list.deviceVersionFields[3]);
        // Order matters: one 1801 reply and then two 1286.
        assertEquals("[1801, 1286, 1286]", replies.toString());
    }

    @Test
    public void onlyANewerListedVersionOfTheSameModelCountsAsAnUpdate() {
        DevicesListActivity list = Robolectric.buildActivity(DevicesListActivity.class).get();
        list.listedVersions = new String[] {"TALV-RB1-H2-1.3.0", "TALV-CL1-H1-2.0.1"};
        // split("-") drops the trailing empty string, so field 3 is the dotted version, e.g.
        // 1.2.3.
        String[] versions = {"TALV-RB1-H2-1.2.3-", "TALV-RB1-H2-1.3.0-", "TALV-RB1-H2-1.10.0-", "TALV-CL1-H1-1.99.99-",
                "TALV-DB1-H1-0.0.1-"};
        // Parts compare as numbers, so 1.10.0 is newer than 1.3.0 and gives no update. An equal
        // version gives none, and 1.99.99 below 2.0.1 gives one. DB1 has no listed entry and gives
        // none.
        boolean[] updates = {true, false, false, true, false};
        for (int i = 0; i < versions.length; i++) {
            list.deviceVersionFields = versions[i].split("-");
            // run() is called on the test thread, so message 555 can be checked at once and
            // removed before the next case.
            new UpdateCheckThread(list).run();
            assertEquals(versions[i], updates[i], list.handler.hasMessages(555));
            list.handler.removeMessages(555);
        }
    }
}
