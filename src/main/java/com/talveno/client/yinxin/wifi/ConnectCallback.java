/*
 * Listener that WifiConnector's registered callbacks implement to receive one connection-check
 * result.
 */
package com.talveno.client.yinxin.wifi;

public interface ConnectCallback {
	/**
	 * Called once on WifiConnectThread's thread. result: -1 nothing connected, 1 mobile data,
	 * 2 Wi-Fi; detail: 1 connected, 0 not.
	 */
	void onConnectionChanged(int result, int detail);
}
