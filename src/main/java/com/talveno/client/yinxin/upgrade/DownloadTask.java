/*
 * Runs one apk download off the main thread: it saves under external storage and calls
 * downloadFile only when the path stays inside that directory, then stops the service in either
 * case.
 */
package com.talveno.client.yinxin.upgrade;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

class DownloadTask implements Runnable{
	final DownloadService service;
	private final String apkName;
	
	DownloadTask(DownloadService service, String apkName){
		this.service = service;
		this.apkName = apkName;
	}
	
    public void run() {
    	File base = Environment.getExternalStorageDirectory();
    	String savedPath = base + "/" + apkName;
    	if (isInside(base, savedPath)) {
    		service.downloadFile("https://soft.vendor.example:81/customer/test/KV8/" + apkName, 
    					savedPath);
    	}
		service.stopSelf();
    }

    private static boolean isInside(File base, String path) {
    	try {
    		String basePath = base.getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		// Both paths are made canonical, so a name whose "../" resolves above the base fails
    		// the prefix test. The added separator stops a sibling such as base + "2" from
    		// matching.
    		return target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
}
