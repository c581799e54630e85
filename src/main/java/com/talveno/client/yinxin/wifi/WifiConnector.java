/*
 * A process-wide singleton built on the application context holds the ConnectivityManager, a
 * WifiHelper and a list of callbacks. registerCallback adds a listener and, guarded by the
 * connecting flag, starts at most one WifiConnectThread, which is handed this instance.
 * checkConnection and getState read the active network afresh on each call, so nothing is cached
 * between calls. The package-private fields and checkConnection can be reached from the thread's
 * package.
 */
package com.talveno.client.yinxin.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the phone's network connection. A registered callback gets one result from a
 * WifiConnectThread, which is started when none is running.
 */
public class WifiConnector {
	/**
	 * Created lazily under the class lock; AppTest clears it by reflection on this exact field
	 * name.
	 */
	private static WifiConnector instance;

	private final ConnectivityManager connectivityManager;
	final WifiHelper wifiHelper;
	/**
	 * This class only ever sets it to true. While it stays true, registerCallback adds listeners
	 * but starts no new thread.
	 */
	volatile boolean connecting;
	/**
	 * Guarded by its own monitor; anything that iterates it must hold the same lock.
	 */
	final List<ConnectCallback> callbacks = new ArrayList<ConnectCallback>();

	private WifiConnector(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiHelper = new WifiHelper((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
	}

	public static synchronized WifiConnector getInstance(Context context) {
		if (instance == null) {
			instance = new WifiConnector(context.getApplicationContext());
		}
		return instance;
	}

	/** Adds the callback once and starts a WifiConnectThread unless one is running. */
	public void registerCallback(ConnectCallback callback) {
		synchronized (callbacks) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
			// The check and the set happen inside the lock, so two concurrent registrations start
			// only one thread.
			if (!connecting) {
				connecting = true;
				new WifiConnectThread(this).start();
			}
		}
	}

	public void unregisterCallback(ConnectCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	/** 1 mobile data connected, 2 Wi-Fi connected, 3 connecting, 4 no connection. */
	int checkConnection() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return 4;
		}
		if (info.isConnected()) {
			// Any connected type other than Wi-Fi, such as Ethernet, also reports 1.
			return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
		}
		return info.isConnectedOrConnecting() ? 3 : 4;
	}

	public int getState() {
		return checkConnection();
	}

	static class WifiHelper {
		private final WifiManager wifiManager;

		WifiHelper(WifiManager wifiManager) {
			this.wifiManager = wifiManager;
		}

		/** One of WifiManager.WIFI_STATE_DISABLING (0) to WIFI_STATE_UNKNOWN (4). */
		int getWifiState() {
			return wifiManager.getWifiState();
		}

		void openWifi() {
			wifiManager.setWifiEnabled(true);
		}
	}
}
