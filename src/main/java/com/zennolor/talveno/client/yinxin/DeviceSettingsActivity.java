/*
 * Per-camera settings menu opened with the "position_of_data" extra. Each row starts another
 * activity for the same camera, and a slip switch marks the camera as favorite. onCreate reads the
 * camera map from CameraModel and keeps its session id as onlineHandle when it is non-negative. It
 * also loads the stored favorite flag into both savedFavorite and favorite. The parameter, network
 * and about rows open only while onlineHandle is non-negative; otherwise a centered offline toast
 * appears. The switch only changes favorite in memory, and onPause writes it to the model.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

public class DeviceSettingsActivity extends Activity implements
		View.OnClickListener, SlipButtonListener {
	protected SlipButton favoriteSwitch;
	private TextView btnBack;
	private TextView titleView;
	private View changeInfoView;
	private View changeParaView;
	private View changeNetworkView;
	private View aboutView;
	private View remotePlaybackView;
	private View pictureManagerView;
	private View helpView;
	private CameraModel deviceManager;
	private int positionOfData = -1;
	/**
	 * A non-negative value means the camera had a session when the screen was created. It is not
	 * refreshed later.
	 */
	protected int onlineHandle = -1;
	private String devId = null;
	private String camName = null;
	/**
	 * savedFavorite is the value last written or loaded, and favorite is the current switch state.
	 * onPause writes only when they differ.
	 */
	private boolean savedFavorite = false;
	private boolean favorite = false;

	/**
	 * No storage write happens here; onPause does it.
	 */
	public void onSwitchChanged(SlipButton sb, boolean newState) {
		favorite = newState;
	}

	public void onClick(View v) {
		if (remotePlaybackView == v) {
			// remote playback
			Intent i = new Intent(this, PlaybackListActivity.class);
			// The list position is forwarded so the next screen looks up the same camera map.
			i.putExtra("position_of_data", positionOfData);
			startActivity(i);
		} else if (changeInfoView == v) {
			// start ChangeDeviceInfoActivity
			Intent i = new Intent(this, ChangeDeviceInfoActivity.class);
			i.putExtra("position_of_data", positionOfData);
			startActivity(i);
		} else if (helpView == v) {
			// start HelpMeActivity
			Intent i = new Intent(this, HelpMeActivity.class);
			startActivity(i);
		} else if (pictureManagerView == v) {
			// picture manager
			Intent i = new Intent(this, PictureManagerActivity.class);
			i.putExtra("position_of_data", positionOfData);
			// Unlike the other rows, the picture manager also receives the device id directly.
			i.putExtra("dev_id", devId);
			startActivity(i);
		} else if (changeParaView == v) {
			// start Brightness and contrast Activity
			if (onlineHandle >= 0) {
				Intent i = new Intent(this, ChangeDeviceParaActivity.class);
				i.putExtra("position_of_data", positionOfData);
				startActivity(i);
			} else {
				// The parameter, network and about rows share this offline toast when onlineHandle
				// is negative.
				Toast toast = Toast.makeText(this, this.getString(R.string.offline), Toast.LENGTH_LONG);				
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (changeNetworkView == v) {
			// start change Network Activity
			if (onlineHandle >= 0) {
				Intent i = new Intent(this, ChangeDeviceNetworkActivity.class);
				i.putExtra("position_of_data", positionOfData);
				startActivity(i);
			} else {
				Toast toast = Toast.makeText(this, this.getString(R.string.offline), Toast.LENGTH_LONG);			
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (aboutView == v) {
			// start AboutDeviceActivity
			if (onlineHandle >= 0) {
				Intent i = new Intent(this, AboutDeviceActivity.class);
				i.putExtra("position_of_data", positionOfData);
				startActivity(i);
			} else {
				Toast toast = Toast.makeText(this, this.getString(R.string.offline), Toast.LENGTH_LONG);			
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		} else if (btnBack == v) {
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_settings);
		deviceManager = CameraModel.getInstance(getApplicationContext());

		btnBack = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		View okButton = findViewById(R.id.btn2);
		okButton.setVisibility(View.INVISIBLE);// there is no visual button
		btnBack.setBackgroundResource(R.drawable.button_back_selector);

		titleView.setTypeface(deviceManager.getTypeface());
		titleView.setText("---");
		btnBack.setOnClickListener(this);
		favoriteSwitch = (SlipButton) findViewById(R.id.slipbutton);
		favoriteSwitch.setChangeListener(this);
		changeInfoView = findViewById(R.id.change_info);
		changeInfoView.setOnClickListener(this);
		changeParaView = findViewById(R.id.change_para);
		changeParaView.setOnClickListener(this);

		changeNetworkView = findViewById(R.id.change_network);
		changeNetworkView.setOnClickListener(this);
		aboutView = findViewById(R.id.about);
		aboutView.setOnClickListener(this);

		remotePlaybackView = findViewById(R.id.remote_playback);
		remotePlaybackView.setOnClickListener(this);

		pictureManagerView = findViewById(R.id.picture_me);
		pictureManagerView.setOnClickListener(this);
		helpView = findViewById(R.id.help_me);
		helpView.setOnClickListener(this);
		// Without the extra, positionOfData and onlineHandle stay -1. Online-only rows then show
		// the offline toast, and the other rows pass -1 on.
		int position = getIntent().getIntExtra("position_of_data", -1);
		if (position != -1) {
			positionOfData = position;
			Map<String, Object> camera = (Map<String, Object>) deviceManager
					.getCamera(position);
			devId = (String) camera.get("dev_id");
			camName = (String) camera.get("cam_name");

			titleView.setText(this.getString(R.string.edit));
			
			// A negative session id leaves onlineHandle at -1.
			int sessionId = deviceManager.getSessionId(devId);
			if (sessionId >= 0) {
				onlineHandle = sessionId;
			}

			// A missing flag leaves both booleans false, and any value other than 1 counts as not
			// favorite.
			Integer favoriteFlag = (Integer) camera.get("favorite");
			if (favoriteFlag != null) {
				if (favoriteFlag.intValue() == 1) {
					favoriteSwitch.setCheck(true);
					savedFavorite = true;
					favorite = savedFavorite;
				} else {
					favoriteSwitch.setCheck(false);
					savedFavorite = false;
					favorite = savedFavorite;
				}
			}
		}
		System.out
				.println("DeviceSettingsActivity.onCreate(Bundle)"
						+ onlineHandle);
	}

	protected void onPause() {
		super.onPause();
		// update favorite
		if (favorite != savedFavorite) {
			ContentValues values = new ContentValues();
			// Clears the favorite flag on all cameras through updateAllCameras before this one is
			// set.
			values.put("favorite", 0);
			int i = deviceManager.updateAllCameras(values);
			System.out.println("i=" + i);
			ContentValues values2 = new ContentValues();
			if (favorite) {
				values2.put("favorite", 1);
				deviceManager.updateCamera(values2, devId);
			}
			// Syncing here means later pauses with no switch change write nothing.
			savedFavorite = favorite;
		}
	}

}
