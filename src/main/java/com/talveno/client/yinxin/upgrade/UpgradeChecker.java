/*
 * Does a blocking HTTP read of one version line and compares it with the installed versionCode;
 * every failure ends in null, including a network call made on the main thread.
 */
package com.talveno.client.yinxin.upgrade;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class UpgradeChecker {
	/**
	 * Reads "<versionCode> <apkName>" from version.txt on the download server. Returns the apk
	 * name when that versionCode is greater than the installed one; null otherwise or on any failure.
	 */
	public static String checkForUpdate(Context context) {
		try {
			URLConnection conn = new URL("https://soft.vendor.example:81/customer/test/KV8/version.txt").openConnection();
			// Only connecting is bounded, at 5000 ms; reading uses the connection's default
			// timeout.
			conn.setConnectTimeout(5000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String[] fields = reader.readLine().trim().split("\\s+");
			reader.close();
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// For example, "42 app.apk" with 41 installed returns "app.apk"; equal codes return
			// null.
			return Integer.parseInt(fields[0]) > installed ? fields[1] : null;
		} catch (Exception e) {
			return null;
		}
	}
}
