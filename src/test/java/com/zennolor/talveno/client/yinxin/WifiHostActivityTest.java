/*
 * Tests the phone's own Wi-Fi settings screen, reached from the device list menu, and the network
 * picker WifisActivity, on Robolectric's WifiManager. phone() stocks a saved WPA2 HomeNet and an
 * unsaved Office in the scan; each test picks a row, types a password and taps a labelled button.
 * Saving changes the saved network's key and enables it, an unsaved network fails, and cancel
 * leaves the key unchanged. The picker returns the chosen SSID and a security class derived from
 * the capabilities string.
 */
package com.zennolor.talveno.client.yinxin;

import static com.zennolor.talveno.client.yinxin.DevicesListActivityTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talveno.client.yinxin.wifi.WifiHostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.Start;

public class WifiHostActivityTest extends AppTest {

    /**
     * Every result shares one BSSID and level -50, which the list shows after the SSID.
     */
    static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        result.capabilities = capabilities;
        result.level = -50;
        return result;
    }

    /**
     * The phone sees HomeNet (saved, WPA2) and Office (not saved).
     */
    static WifiManager phone(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration SSIDs are quoted, unlike ScanResult ones, so the screen must match the
        // two forms.
        home.SSID = "\"HomeNet\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // As the first network added to Robolectric's WifiManager it gets id 0, which the first
        // test later asserts is the one enabled.
        wifi.addNetwork(home);
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]"),
                network("Office", "[WPA2-PSK-CCMP][ESS]")));
        return wifi;
    }

    static WifiHostActivity wifiSettings() throws Exception {
        // Menu item 11 of the device list opens the Wi-Fi host screen.
        shadowOf(list()).clickMenuItem(11);
        return (WifiHostActivity) Start.follow(300);
    }

    static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        // findViewsWithText collects every view whose text contains the string, ignoring case, so
        // several may match; the last in tree order is clicked.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(views.size() - 1).performClick();
    }

    /**
     * Selects the network row first, then types into Password_EditText.
     */
    static void password(WifiHostActivity host, int position, String password) {
        ((ListView) host.findViewById(R.id.wifis_list)).performItemClick(null, position, position);
        ((EditText) host.findViewById(R.id.Password_EditText)).setText(password);
    }

    @Test
    public void aSavedNetworkGetsTheNewPassword() throws Exception {
        WifiManager wifi = phone(RuntimeEnvironment.getApplication());
        WifiHostActivity host = wifiSettings();
        assertEquals(Arrays.asList("- HomeNet | 00:11:22:33:44:55  -50", "- Office | 00:11:22:33:44:55  -50"),
                Start.texts(host.findViewById(R.id.wifis_list)));

        password(host, 0, "newpass12");
        // The picked network's name is now on screen.
        assertTrue(Start.texts(host.getWindow().getDecorView()).contains("HomeNet"));
        tap(host, host.getString(R.string.wifi_save_config));

        assertEquals(DevicesListActivity.class, Start.follow(300).getClass());
        // The new key is stored quoted, as WPA passphrases are in WifiConfiguration.
        assertEquals("\"newpass12\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
        // The saved network with id 0 is the one enabled.
        assertEquals(0, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void anUnsavedNetworkFailsAndCancelCloses() throws Exception {
        WifiManager wifi = phone(RuntimeEnvironment.getApplication());
        WifiHostActivity host = wifiSettings();
        // Row 1 is Office, which has no saved configuration to update.
        password(host, 1, "newpass12");
        tap(host, host.getString(R.string.wifi_save_config));
        assertEquals(host.getString(R.string.toastFailed), ShadowToast.getTextOfLatestToast());
        // No configuration is added for Office.
        assertEquals(1, wifi.getConfiguredNetworks().size());

        // The screen has closed back to the device list, from which it is reopened.
        Activity list = Start.follow(300);
        shadowOf(list).clickMenuItem(11);
        host = (WifiHostActivity) Start.follow(300);
        password(host, 0, "newpass12");
        tap(host, host.getString(R.string.cancel));
        assertEquals(list, Start.follow(300));
        // Cancel leaves HomeNet's key unset.
        assertEquals(null, wifi.getConfiguredNetworks().get(0).preSharedKey);
    }

    @Test
    public void pickerReturnsThePickedNetworkAndItsSecurityClass() throws Exception {
        // The scan ends once, after the screen is up: Robolectric answers each startScan at once and
        // the screen starts a new scan on each answer, so letting the looper idle would never end.
        WifisActivity picker = Robolectric.buildActivity(WifisActivity.class, new Intent()).setup().get();
        shadowOf(picker.wifiManager).setScanResults(Arrays.asList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]"),
                network("\"Cafe\"", "[WEP][ESS]")));
        // The broadcast is queued on the main looper, and exactly one task delivers it.
        picker.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(2, Start.texts(picker.findViewById(R.id.wifis_list)).size());

        ((ListView) picker.findViewById(R.id.wifis_list)).performItemClick(null, 1, 1);
        // Tapping a row ends the picker with its result at once.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The quotes around Cafe are stripped from the returned SSID.
        assertEquals("Cafe", shadowOf(picker).getResultIntent().getStringExtra("ssid"));
        // WEP maps to class 2.
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("capabilities", -1));

        String[] capabilities = {"[WPA2-PSK-CCMP]", "[WPA2-PSK-TKIP]", "[WPA2-EAP-CCMP]", "[WPA-PSK-TKIP]",
                "[WPA-EAP-TKIP]", "[WPA2-PSK]", "[ESS]"};
        // Expected class for each capabilities string above, by index: -1 for WPA2-PSK with no
        // cipher named and 1 for a bare ESS network.
        int[] classes = {10, 11, 7, 9, 4, -1, 1};
        for (int i = 0; i < capabilities.length; i++) {
            // The capabilities string is the assertion message, so a failure names the row.
            assertEquals(capabilities[i], classes[i], picker.classifySecurity(network("N", capabilities[i])));
        }
    }
}
