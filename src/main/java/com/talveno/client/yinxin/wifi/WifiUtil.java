/*
 * Static helpers for joining a scanned network. findConfiguration locates a saved profile by its
 * quoted SSID. connectToNetwork writes the key into that profile, saves it and enables it.
 * ScanResultHelper reads the SSID and security type from scan results.
 */
package com.talveno.client.yinxin.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {

	/** The configured network whose SSID is ssid, or null. Configured SSIDs are quoted. */
	public static WifiConfiguration findConfiguration(WifiManager wifiManager, ScanResult scanResult, String ssid) {
		// A null list is treated the same as no saved networks.
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// For example, ssid HomeNet matches a config whose SSID is "\"HomeNet\""; the
				// first match wins.
				if (("\"" + ssid + "\"").equals(config.SSID))
					return config;
			}
		}
		return null;
	}

	/**
	 * Saves the password into the network (WPA pre-shared key, else WEP key, or open when empty)
	 * and enables it. False if the network could not be saved or enabled.
	 */
	public static boolean connectToNetwork(Context context, WifiManager wifiManager, WifiConfiguration config, String password, int numOpenNetworksKept) {
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			config.preSharedKey = "\"" + password + "\"";
		} else if (!ScanResultHelper.isEmpty(password)) {
			// The quotes make this an ASCII WEP key rather than a hex one.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		// A networkId of -1 means the profile was never saved, so it is added; otherwise it is
		// updated. Both calls return -1 on failure.
		int id = config.networkId == -1 ? wifiManager.addNetwork(config) : wifiManager.updateNetwork(config);
		// Passing true disables the other configured networks.
		return id != -1 && wifiManager.enableNetwork(id, true);
	}

	public static class ScanResultHelper {
		public static String getSsid(ScanResult scanResult) {
			return scanResult.SSID;
		}

		/** "WEP", "PSK", "EAP", or "" for an open network. */
		public static String getSecurity(ScanResult scanResult) {
			// The order of checks matters. For example, "[WPA2-PSK-CCMP][ESS]" gives PSK, and WEP
			// is tested first.
			String cap = scanResult.capabilities;
			if (cap.contains("WEP"))
				return "WEP";
			if (cap.contains("PSK"))
				return "PSK";
			if (cap.contains("EAP"))
				return "EAP";
			return "";
		}

		public static boolean isEmpty(String s) {
			return s == null || s.length() == 0;
		}
	}
}
