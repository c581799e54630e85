package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.File;

public class WelcomeActivity extends Activity {

	private View loadingView;
	private final Runnable navigateTask = new WelcomeNavigateTask(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		/*
		 * refresh the cameras configured.
		 */
		CameraModel
				.getInstance(getApplicationContext())
				.refreshCameras(true);

		/*
		 * continue after a delay.
		 */

		loadingView = findViewById(R.id.loading);
		// Moves on after a fixed 3000 ms, whether or not the refresh above has finished, unless the
		// screen is left before.
		loadingView.postDelayed(navigateTask,
				3000L);
		
		/*
		 * save folder
		 */
		File sdCard = Environment.getExternalStorageDirectory();
		String myDirPath = sdCard.getPath() + "/camclient";
		File mydirFile = new File(myDirPath);
		if (!mydirFile.exists()) {
			// mkdir creates only the last folder. A failure is only logged, and the screen carries
			// on.
			if (mydirFile.mkdir()) {
				Log.e("e","create successed ............");
			} else {
				Log.e("e","create failed ............");
			}
		}
	}

	@Override
	protected void onDestroy() {
		loadingView.removeCallbacks(navigateTask);
		super.onDestroy();
	}
}
