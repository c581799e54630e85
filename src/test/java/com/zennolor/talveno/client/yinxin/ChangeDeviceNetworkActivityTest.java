/*
 * network opens the change-network screen for a stored camera, and phone prepares Robolectric's
 * WifiManager with an optional saved AP profile and scan results. The tests check the initial
 * display and the picker of networks the camera sees, a save that moves the camera and then the
 * phone to the router, and failures when the phone lacks the profile or the scan lacks the router.
 */
package com.zennolor.talveno.client.yinxin;

import static com.zennolor.talveno.client.yinxin.DeviceSettingsTest.settings;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.list;
import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.ShadowDCamAPI;
import stubs.Start;

public class ChangeDeviceNetworkActivityTest extends AppTest {

    /**
     * Always stores the same camera, so every test starts from one list row.
     */
    static ChangeDeviceNetworkActivity network() throws Exception {
        store("Robot", "ABCD-123456-EFGHJ", "12345678", 0);
        settings(list(), 0).findViewById(R.id.change_network).performClick();
        return (ChangeDeviceNetworkActivity) Start.follow(300);
    }

    /**
     * The phone as its user left it: joined to the camera's own AP once (its saved profile), and
     * the networks it sees.
     */
    static WifiManager phone(Activity activity, boolean apProfile, String... networks) {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (apProfile) {
            WifiConfiguration ap = new WifiConfiguration();
            // Quoted, as the phone stores SSIDs; it matches the camera's AP name that network.ssid
            // shows.
            ap.SSID = "\"AP@ROBOT-01\"";
            wifi.addNetwork(ap);
        }
        ScanResult[] results = new ScanResult[networks.length];
        for (int i = 0; i < networks.length; i++) {
            results[i] = new ScanResult();
            results[i].SSID = networks[i];
            // The suffix comes from the index: the first network gets :50 and the second :51.
            results[i].BSSID = "00:11:22:33:44:5" + i;
            // Every network is WPA2-PSK, so ScanResultHelper.getSecurity gives "PSK".
            results[i].capabilities = "[WPA2-PSK-CCMP][ESS]";
        }
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        return wifi;
    }

    @Test
    public void screenShowsTheCameraNetworkAndPicksOneTheCameraSees() throws Exception {
        ChangeDeviceNetworkActivity network = network();
        // The camera starts in mode 0 with its own AP's SSID.
        assertEquals("AP@ROBOT-01", network.ssid);
        assertTrue(network.connectHint2.getText().toString().contains("ROBOT-01"));
        // The first router row is prefilled from the camera as HomeNet with WPA2_PSK_AES.
        assertEquals("HomeNet", network.ssidEdits[0].getText().toString());
        assertEquals("WPA2_PSK_AES", network.encTypeView.getText().toString());
        assertEquals(0, network.mode);

        // The picker lists the networks the stub camera sees, with BSSIDs ending :55 and :66, not
        // the phone's scan.
        network.encTypeRow.performClick();
        Activity aps = Start.follow(300);
        ListView list = (ListView) aps.findViewById(R.id.wifis_list);
        assertEquals(Arrays.asList("- HomeNet | 00:11:22:33:44:55", "- Office | 00:11:22:33:44:66"), Start.texts(list));
        // Picking position 1 selects Office, which comes back with the label WPA2_AES instead of
        // HomeNet's.
        list.performItemClick(null, 1, 1);

        assertEquals(network, Start.follow(300));
        assertEquals("Office", network.ssidEdits[0].getText().toString());
        assertEquals("WPA2_AES", network.encTypeView.getText().toString());
        assertTrue(network.connectHint1.getText().toString().contains("Office"));
    }

    @Test
    public void saveMovesTheCameraAndThenThePhoneToTheRouter() throws Exception {
        ChangeDeviceNetworkActivity network = network();
        // The phone has the AP profile and sees both routers; secret12 becomes the router
        // password.
        WifiManager wifi = phone(network, true, "Office", "HomeNet");
        network.pwdEdits[0].setText("secret12");
        network.saveButton.performClick();
        assertTrue(network.connectingDialog.isShowing());

        // Within 500 ms the stub camera records mode "2", router HomeNet and security "10".
        Start.follow(500);
        assertEquals("2", ShadowDCamAPI.cameras.get("ABCD-123456-EFGHJ").data.get("mode"));
        assertEquals("HomeNet", ShadowDCamAPI.cameras.get("ABCD-123456-EFGHJ").data.get("router"));
        assertEquals("10", ShadowDCamAPI.cameras.get("ABCD-123456-EFGHJ").data.get("security"));
        // Index 0 is the AP profile, so the router profile is appended after it with a quoted key
        // and enabled.
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(1);
        assertEquals("\"HomeNet\"", joined.SSID);
        assertEquals("\"secret12\"", joined.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));

        // After 12.5 more seconds the connecting dialog is gone and the progress dialog shows
        // set_finish.
        Start.follow(12500);
        assertEquals(null, network.connectingDialog);
        assertEquals(network.getString(R.string.set_finish), shadowOf(network.progressDialog).getMessage());
        assertEquals(0xFF009AD8, network.connectHint.getCurrentTextColor());
    }

    @Test
    public void saveNeedsTheApProfileAndTheRouterInTheScan() throws Exception {
        ChangeDeviceNetworkActivity network = network();
        // With no AP profile and no scan, the save is refused with a toast and no dialog opens.
        network.saveButton.performClick();
        assertEquals(network.getString(R.string.donot_supperts), ShadowToast.getTextOfLatestToast());
        assertEquals(null, network.connectingDialog);

        // The profile exists but the scan is empty, so the dialog shows set_error and closes about
        // 1200 ms later.
        phone(network, true);
        network.saveButton.performClick();
        Start.follow(500);
        assertEquals(network.getString(R.string.set_error), shadowOf(network.connectingDialog).getMessage());
        Start.follow(1200);
        assertEquals(null, network.connectingDialog);

        network.saveButton.performClick();
        // A what-8 message whose one-byte payload is -1 is handled as a failed reply: connecting
        // is cleared and set_error is shown.
        network.handler.handleMessage(network.handler.obtainMessage(8, new byte[] {-1}));
        assertFalse(network.connecting);
        assertEquals(network.getString(R.string.set_error), shadowOf(network.connectingDialog).getMessage());

        // Losing the camera disables saving and shows the disconnected hint.
        ShadowDCamAPI.setOnline("ABCD-123456-EFGHJ", false);
        Start.follow(300);
        assertFalse(network.saveButton.isEnabled());
        assertEquals(network.getString(R.string.disconnected_hint), network.connectHint.getText().toString());
    }
}
