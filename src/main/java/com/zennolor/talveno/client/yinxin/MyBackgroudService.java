/*
 * Started service that only logs its create, start and destroy calls. onBind returns null so it
 * cannot be bound, and onStartCommand returns the superclass's default result.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyBackgroudService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MyBackgroudService", "onCreate() executed");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("MyBackgroudService", "onStartCommand() executed");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MyBackgroudService", "onDestroy() executed");
	}

}
