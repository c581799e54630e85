/*
 * Shows a live video feed from a networked camera and drives the device through numbered requests
 * on the camera API. onCreate binds the views, registers this activity with the camera API and the
 * Wi-Fi connector, starts a ready-poll thread, and takes the device id and password from the
 * favorite record or an indexed camera record. onResume then connects and starts a ReconnectTask.
 * The camera API callbacks only queue bytes into two PacketQueues or post Messages to
 * DeviceLiveHandler. sessionHandle is the shared state: below zero means no session, and most
 * actions return early on it. onStop saves a snapshot and stops the streams and the reconnect
 * task.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.stream.PacketHeader;
import com.stream.PacketQueue;
import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.talveno.client.yinxin.wifi.ConnectCallback;
import com.talveno.client.yinxin.wifi.WifiConnector;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * Serves as its own click listener for the toolbar, as the data listener for the camera API, and
 * as the connect callback for WifiConnector.
 */
public class DeviceLiveActivity extends Activity implements View.OnClickListener,
		IDataFromCam, ConnectCallback {
	/**
	 * Stays null until onCreate takes it from CameraModel, so nothing may send requests before
	 * then.
	 */
	protected DCamAPI camApi = null;
	/**
	 * One parser is reused for every IO callback, so the message code must be read right after
	 * parse, before the next packet overwrites it.
	 */
	private PacketHeader ioParser = new PacketHeader();
	// Handle
	protected int sessionHandle = -1;
	// User Data
	protected int myUserData = -1;
	/**
	 * Set from the intent extra of the same name; when true, onCreate reads the favorite record
	 * instead of an indexed camera.
	 */
	protected boolean isFavorite = false;
	// Stream & Threads
	protected PacketQueue audioStream = new PacketQueue();
	/**
	 * OnCallbackAVData pushes each video packet here and each audio packet into audioStream; the
	 * play threads drain them.
	 */
	protected PacketQueue videoStream = new PacketQueue();
	/**
	 * Non-null only between a successful startVideo and the next stopVideo, which also clears it.
	 */
	protected VideoPlayThread videoThread = null;
	/**
	 * Set by startAudio only when request 3 returns a result greater than 0; stopAudio clears it.
	 */
	protected AudioPlayTask audioThread = null;
	/**
	 * stopSpeak sends request 16 only while this is non-null, and startSpeak does not set it.
	 */
	protected SpeakThread talkThread = null;
	private boolean mm = true;
	/**
	 * Stays -1 until applyProductType reads a value, and setControlsVisible does nothing for any
	 * value other than 1, 2 or 3.
	 */
	int productType = -1; //1 robot; 2 cleaner; 3 doorbell
	/**
	 * Flipped by the ctrl button and set to true by applyProductType for the three known types.
	 */
	boolean controlsVisible = false;

	// Views
	protected SurfaceView videoView;
	protected ViewGroup headCtrl;
	protected ViewGroup bodyCtrl;
	protected View openDoorView;
	protected ViewGroup cleanerLayout;
	protected ViewGroup cleanerUpDownLayout;
	protected View leftButton;
	protected View rightButton;
	protected View upButton;
	protected View downButton;
	protected View turnLeftButton;
	protected View turnRightButton;
	protected View forwardButton;
	protected View backwardButton;
	protected View autoCleanButton;
	protected View chargeButton;
	protected View speedButton;
	protected TextView speedText;
	protected ImageView speedIcon;
	protected LinearLayout powerLayout;
	protected TextView powerText;
	protected View fixedClearView;
	protected TextView fixedClearText;
	protected ImageView fixedClearIcon;
	protected View cleanerUpView;
	protected View cleanerDownView;
	protected View snapshotButton;
	protected View snapshotLabelButton;
	protected View remoteRecButton;
	protected View speakButton;
	protected View ctrlButton;
	protected View ctrlAltView;
	protected TextView hdButton;
	protected View normalHdView;

	// Recording and Speaking
	protected boolean remoteRecording = false;
	/**
	 * Drives the speak button toggle: true means the next tap calls stopSpeak.
	 */
	protected boolean speaking = false;
	// HD
	protected boolean isNormal = true;
	/**
	 * Records which HD change was last requested; the tap handler reads isNormal, not this field,
	 * to choose the request.
	 */
	protected HdState hdMode;
	// Resumed
	boolean resumed = false;

	/**
	 * saveSnapshot falls back to this frame only when the video thread reports a frame ready but
	 * returns no bitmap.
	 */
	protected Bitmap lastFrame = null;
	/**
	 * saveSnapshot prefers this bitmap whenever it is non-null and not recycled.
	 */
	Bitmap snapshotBitmap = null;

	int brightnessValue = 30;
	int contrastValue = 30;
	int deviceBrightness = 30;
	int deviceContrast = 30;

	/**
	 * Nothing happens while the thumb moves, so each drag sends a single request, when the finger
	 * lifts.
	 */
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Request 48 always carries 24 bytes, zeroed first so that only bytes 0, 4, 8 and 16
			// can be non-zero.
			byte[] bs = new byte[24];
			Arrays.fill(bs, (byte) 0);
			bs[0] = 20;
			int seekProgress = seekBar.getProgress();
			// Byte 16 tells the two bars apart: 1 for brightness and 2 for contrast.
			if (seekBar == brightnessBar) {
				bs[16] = 1;
				bs[4] = 0;
				// Only the low 8 bits of the progress fit in the byte; a progress of 300 gives 300
				// & 0xff = 44.
				bs[8] = (byte) (seekProgress & 0xff);
				brightnessText.setText(String.valueOf(seekProgress));
			} else if (seekBar == contrastBar) {
				bs[16] = 2;
				bs[4] = 0;
				bs[8] = (byte) (seekProgress & 0xff);
				contrastText.setText(String.valueOf(seekProgress));
			}
			// A bar other than these two still sends the request, with bytes 4 to 16 left at zero.
			camApi.DCAM_SendIOCtrl2(sessionHandle, 48, bs, bs.length);
		}
	};

	/**
	 * Makes the AV callback log the ids only on its first packet.
	 */
	boolean userDataLogged = false;

	/**
	 * drawFrame reads both fields, but only fps appears in the overlay text.
	 */
	protected double fps = 0.0;
	protected double bitrate = 0.0;

	private SurfaceHolder surfaceHolder;
	/**
	 * Keeps surfaceReady in step with the surface, so drawFrame never locks a canvas between
	 * surfaceDestroyed and the next surfaceCreated.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceReady = false;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceReady = true;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	};

	private Bitmap[] frameBuffer = new Bitmap[5];

	private int frameIndex = 0;
	private Matrix transformMatrix = new Matrix();
	/**
	 * Set together with recordPaint by showRecordIndicator; hideRecordIndicator clears both, and
	 * drawFrame checks the flag before it uses the paint.
	 */
	private boolean recordIndicatorOn = false;
	private Paint recordPaint;
	private Paint textPaint = null;

	/**
	 * Created on the first drawn frame with pattern 0.00, so 29.5 fps prints as 29.50.
	 */
	DecimalFormat fpsFormat = null;

	// Change Parameters
	private PopupWindow parameterPopup;

	/**
	 * Receives every Message posted here: what 2 for a callback size of zero or less, 5 when
	 * connectDevice finds an existing session, and the header code for each IO packet.
	 */
	protected Handler messageHandler = new DeviceLiveHandler(this);

	boolean errorCodeShown = false;

	int errorCode = -1;

	// Touch Event
	View.OnTouchListener touchListener = new LiveTouchListener(this);

	// Click Event
	View.OnClickListener clickListener = new LiveClickListener(this);

	boolean surfaceReady;

	/**
	 * Tracks the enabled state that options item 0 toggles.
	 */
	private boolean controlsEnabled = true;

	private TextView backButton, titleText;

	RelativeLayout panasonicBodyCtrl;

	/**
	 * All four share touchListener, bound in bindViews.
	 */
	View mmLeftView;
	View mmRightView;
	View mmUpView;
	View mmDownView;

	// 7-segment LED font
	Typeface digitFont;

	/**
	 * setControlsVisible keeps its show state matched to the cleaner controls, calling toggleShow
	 * only when the two differ.
	 */
	MySurfaceView mySurface;

	// Camera & Brightness Bar
	SeekBar brightnessBar, contrastBar;
	/**
	 * Shared instance from CameraModel.getInstance; it supplies camApi, the camera records,
	 * session ids and the snapshot store.
	 */
	CameraModel deviceManager;
	/**
	 * Raw record map; the code reads the keys dev_id, dev_pwd, dev_type and product_type and casts
	 * each value.
	 */
	Map deviceInfo;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	WifiConnector wifiManager;

	/**
	 * Come from the record picked in onCreate or onNewIntent and are handed to connectDevice on
	 * each resume.
	 */
	String devId, devPwd;

	private RelativeLayout controlColorLayout;

	/**
	 * Replaced on each resume and stopped and cleared in onStop.
	 */
	private ReconnectTask keepAliveTask;
	
	/**
	 * Holds only the most recent ReadyPollThread, so an earlier one is no longer reachable from
	 * here.
	 */
	private ReadyPollThread searchTask;
   MediaPlayer player;
	
	TextView brightnessText, contrastText;

	/**
	 * Loaded once, on the first showSearching call.
	 */
	private Animation searchingAnim;
	/**
	 * showSearching reads this without a null check, so it must be set before that call.
	 */
	View searchingView;

	private View searchingBigView;

	/**
	 * Built once and never cleared, so the dialog appears at most once for each activity instance.
	 */
	private Dialog tooManyUsersDialog;

	/**
	 * Stopped and cleared in onDestroy.
	 */
	KeepAliveTask pollTask;

	 /**
	  * Releases the player passed in, then creates and starts a new one from the raw resource. The
	  * new player releases itself when playback completes. The argument is a local copy, so the
	  * caller must keep the returned player.
	  */
	 final MediaPlayer playSound(MediaPlayer mp, Context context, int rawId) {
		if ( mp != null ) {
			mp.release();			
		}
		mp = MediaPlayer.create(context, rawId);
		mp.start();
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		
		return mp;
	}

	/**
	 * Send a PTZ command to the current session.
	 */
	void sendPtz(byte pan, byte tilt) {
		// The two trailing arguments are always 0; only pan and tilt vary.
		camApi.TALVENO_LiBPtzCommand(sessionHandle, pan, tilt, 0, 0);
	}

	// Draw a frame on the surface
	private void drawFrame(Bitmap frame) {
		// Drops frames while no surface exists, because lockCanvas has nothing to draw on.
		if (!surfaceReady) {
			return;
		}

		// dw places the record dot: a red circle of radius 12 centred 60 px from the right and 30
		// px from the top, so a 1280 px wide view puts it at x 1220.
		int dw = videoView.getWidth(), dh = videoView.getHeight();
		int cw = frame.getWidth(), ch = frame.getHeight();
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas != null) {
			Rect destRect = new Rect();
			videoView.getDrawingRect(destRect);
			// A null source rectangle scales the whole frame into the view's drawing rectangle, so
			// the frame is stretched to the view's aspect ratio.
			canvas.drawBitmap(frame, null, destRect, null);

			if (recordIndicatorOn) {
				canvas.drawCircle(dw - 60, 30, 12, recordPaint);
			}

			if (this.textPaint == null) {
				textPaint = new Paint();
				textPaint.setTextSize(18);
				textPaint.setColor(Color.WHITE);
			}

			if (fpsFormat == null) {
				fpsFormat = new DecimalFormat();
				fpsFormat.applyPattern("0.00");
			}

			// The overlay is drawn only while a play thread exists. It is placed at x 30, with the
			// baseline 25 px above the bottom, so a 720 px tall view puts the baseline at y 695.
			if (videoThread != null) {
				int queueSize = videoThread.getStreamStatus();

				String bitrateVal = fpsFormat.format(this.bitrate);
				String fpsVal = fpsFormat.format(this.fps);

				int ty = videoView.getHeight() - 30;
				canvas.drawText("N=" + queueSize + ",   " + fpsVal + "fps", 30,
						ty + 5, textPaint);
			}

			// Posting happens only after a successful lock, since lockCanvas can return null.
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Shows or hides the controls of the current product type.
	 * 
	 * param visible
	 */
	void setControlsVisible(boolean visible) {
		if (productType == 1) {
			if (visible) {
				// Margins are set again on every show: 16 px for the head group on the left and 16
				// px for the body group on the right.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headCtrl
						.getLayoutParams();
				layoutParams.leftMargin = 16;
				((RelativeLayout.LayoutParams) bodyCtrl.getLayoutParams()).rightMargin = 16;
				headCtrl.setVisibility(View.VISIBLE);
				bodyCtrl.setVisibility(View.VISIBLE);
				openDoorView.setVisibility(View.VISIBLE);
			} else {
				headCtrl.setVisibility(View.GONE);
				bodyCtrl.setVisibility(View.GONE);
				openDoorView.setVisibility(View.GONE);
			}
		} else if ( productType == 2 ) {
			if (visible) {
				((RelativeLayout.LayoutParams) cleanerUpDownLayout.getLayoutParams()).leftMargin = 20;
				((RelativeLayout.LayoutParams) bodyCtrl.getLayoutParams()).rightMargin = 15;
				cleanerLayout.setVisibility(View.VISIBLE);
				bodyCtrl.setVisibility(View.VISIBLE);
				cleanerUpDownLayout.setVisibility(View.VISIBLE);
				// toggleShow flips the state, so it is called only when the current state differs
				// from the target.
				if(!mySurface.getShowState()){
					mySurface.toggleShow();
				}
			} else {
				cleanerLayout.setVisibility(View.GONE);
				bodyCtrl.setVisibility(View.GONE);
				cleanerUpDownLayout.setVisibility(View.GONE);
				if(mySurface.getShowState()){
					mySurface.toggleShow();
				}
			}
		} else if ( productType == 3 ) {
			if (visible) {
				openDoorView.setVisibility(View.VISIBLE);
			} else {
				openDoorView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Bind controls in the layout to activity.
	 */
	private void bindViews() {
		// Runs after setContentView in onCreate, and registers the surface callback before any
		// frame can be drawn.
		this.videoView = (SurfaceView) findViewById(R.id.video_view);

		this.surfaceHolder = videoView.getHolder();
		this.surfaceHolder.addCallback(this.surfaceCallback);

		controlColorLayout = (RelativeLayout) findViewById(R.id.contrl_color);

		mySurface = (MySurfaceView) findViewById(R.id.mySurface);

		headCtrl = (ViewGroup) findViewById(R.id.head_ctrl);
		bodyCtrl = (ViewGroup) findViewById(R.id.body_ctrl);
		openDoorView = findViewById(R.id.open_door);

		cleanerLayout = (ViewGroup) findViewById(R.id.cleaner_layout);
		cleanerUpDownLayout = (ViewGroup) findViewById(R.id.cleaner_up_down_ly);

		// Direction, turn, move, fixed-clear and cleaner up/down views get the shared touch
		// listener, while the door, auto clean, charge, speed and power views get the click
		// listener.
		openDoorView.setOnClickListener(clickListener);
		leftButton = headCtrl.findViewById(R.id.left);
		rightButton = headCtrl.findViewById(R.id.right);
		upButton = headCtrl.findViewById(R.id.up);
		upButton.setBackgroundResource(R.drawable.button_up_selector);
		downButton = headCtrl.findViewById(R.id.down);

		turnLeftButton = bodyCtrl.findViewById(R.id.tnleft);
		turnRightButton = bodyCtrl.findViewById(R.id.tnright);
		forwardButton = bodyCtrl.findViewById(R.id.forward);
		backwardButton = bodyCtrl.findViewById(R.id.backward);

		autoCleanButton = cleanerLayout.findViewById(R.id.auto_cleans);
		chargeButton = cleanerLayout.findViewById(R.id.charges);
		speedButton = cleanerLayout.findViewById(R.id.speeds);

		speedText = (TextView) cleanerLayout.findViewById(R.id.speed_tx);
		speedIcon = (ImageView) cleanerLayout.findViewById(R.id.speedd);
		powerLayout = (LinearLayout) cleanerLayout.findViewById(R.id.powers);
		powerText = (TextView) cleanerLayout.findViewById(R.id.power_tx);
		fixedClearView = cleanerLayout.findViewById(R.id.fixed_clears);
		fixedClearText = (TextView) cleanerLayout
				.findViewById(R.id.fixed_clear_tx);
		fixedClearIcon = (ImageView) cleanerLayout
				.findViewById(R.id.fixed_clearr);
		cleanerUpView = cleanerUpDownLayout.findViewById(R.id.cleaner_up);
		cleanerDownView = cleanerUpDownLayout.findViewById(R.id.cleaner_down);

		panasonicBodyCtrl = (RelativeLayout) findViewById(R.id.body_ctrl_panasonic);

		mmDownView = findViewById(R.id.mmdown);
		mmLeftView = findViewById(R.id.mmleft);
		mmUpView = findViewById(R.id.mmup);
		mmRightView = findViewById(R.id.mmright);

		mmDownView.setOnTouchListener(touchListener);
		mmLeftView.setOnTouchListener(touchListener);
		mmUpView.setOnTouchListener(touchListener);
		mmRightView.setOnTouchListener(touchListener);
		autoCleanButton.setOnClickListener(clickListener);
		chargeButton.setOnClickListener(clickListener);
		speedButton.setOnClickListener(clickListener);
		powerLayout.setOnClickListener(clickListener);
		leftButton.setOnTouchListener(touchListener);
		rightButton.setOnTouchListener(touchListener);
		upButton.setOnTouchListener(touchListener);
		downButton.setOnTouchListener(touchListener);
		turnLeftButton.setOnTouchListener(touchListener);
		turnRightButton.setOnTouchListener(touchListener);
		forwardButton.setOnTouchListener(touchListener);
		backwardButton.setOnTouchListener(touchListener);
		fixedClearView.setOnTouchListener(touchListener);
		cleanerUpView.setOnTouchListener(touchListener);
		cleanerDownView.setOnTouchListener(touchListener);
		snapshotButton = findViewById(R.id.snapshot);
		snapshotLabelButton = findViewById(R.id.snapshott);
		remoteRecButton = findViewById(R.id.remote_rec);
		speakButton = findViewById(R.id.speak);
		ctrlButton = findViewById(R.id.ctrl);
		ctrlAltView = findViewById(R.id.ctrll);
		hdButton = (TextView) findViewById(R.id.normal_hd);
		normalHdView = findViewById(R.id.normal_hdd);

		// These views go to this activity's onClick; backButton is wired in onCreate.
		this.videoView.setOnClickListener(this);
		snapshotButton.setOnClickListener(this);
		remoteRecButton.setOnClickListener(this);
		speakButton.setOnClickListener(this);
		ctrlButton.setOnClickListener(this);

		// Posted to the view's queue, so DeviceLayoutUpdater runs on the UI thread after onCreate
		// has returned.
		videoView.post(new DeviceLayoutUpdater(this));
	}

	/**
	 * Each call starts a new thread. The field keeps the latest task, which onConnectionChanged
	 * stops.
	 */
	private void startSearch() {
		searchTask = new ReadyPollThread(this);
		new Thread(searchTask).start();
	}

	/**
	 * Takes snapshotBitmap first, then the play thread's bitmap when a frame is ready, then
	 * lastFrame. It returns false only when none of these is available.
	 */
	private boolean saveSnapshot() {
		Bitmap bitmap = snapshotBitmap;
		if (bitmap == null || bitmap.isRecycled()) {
			if (videoThread != null && videoThread.isFrameReady()) {
				bitmap = videoThread.getBitmap();
				if (bitmap == null) {
					bitmap = lastFrame;
				}
			}
			if (bitmap == null) {
				return false;
			}
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
			baos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = baos.toByteArray();

		ContentValues values = new ContentValues();
		// The PNG bytes replace the snapshot1 column of this device's record in CameraModel.
		values.put("snapshot1", bytes);
		this.deviceManager.updateCamera(values, devId);

		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * The 12/24 setting is only logged; the result always uses a 24-hour clock. Calendar months
	 * start at 0, hence the increment, so March gives 03 and 2 pm gives 14.
	 */
	final String currentTimestamp() {
		String value = Settings.System.getString(
				getContentResolver(),
				Settings.System.TIME_12_24);
		if (value != null && value.equals("24")) {
			System.out.println("---------24");
		} else {
			System.out.println("---------12");
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		month++;
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		return String.format("%04d%02d%02d_%02d%02d%02d",
				year, month, date, hour, minute, second);
	}

	/**
	 * The paint is created only on the off-to-on change, so repeated calls allocate nothing.
	 */
	final void showRecordIndicator() {
		if (!recordIndicatorOn) {
			recordIndicatorOn = true;
			recordPaint = new Paint();
			recordPaint.setColor(Color.RED);
		}
	}

	final void hideRecordIndicator() {
		recordIndicatorOn = false;
		recordPaint = null;
	}


	/**
	 * Finds the big view and loads the linear-timed animation once, then restarts the animation on
	 * every call.
	 */
	final void showSearching() {
		if (searchingBigView == null) {
			searchingBigView = searchingView.findViewById(R.id.big_view);
			this.searchingAnim = AnimationUtils.loadAnimation(this,
					R.anim.searching_anim);
			LinearInterpolator interpolator = new LinearInterpolator();
			searchingAnim.setInterpolator(interpolator);
		}
		searchingView.setVisibility(View.VISIBLE);
		searchingBigView.startAnimation(searchingAnim);
	}

	/**
	 * Clears the animation before hiding, and only when the view is showing.
	 */
	final void hideSearching() {
		if (searchingView != null
				&& searchingView.getVisibility() == View.VISIBLE) {
			if (searchingBigView != null) {
				searchingBigView.clearAnimation();
			}
			searchingView.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog cannot be cancelled by touch or by the cancelable flag; OK goes to
	 * FinishOnClickListener and keys go to LiveBackKeyListener.
	 */
	final void showTooManyUsersDialog() {
		if (tooManyUsersDialog == null) {
			tooManyUsersDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.too_many_users_title)
					.setMessage(R.string.too_many_users_msg)
					.setPositiveButton(android.R.string.ok,
							new FinishOnClickListener(this)).create();
			tooManyUsersDialog.setOnKeyListener(new LiveBackKeyListener(this));
			tooManyUsersDialog.setCanceledOnTouchOutside(false);
			tooManyUsersDialog.setCancelable(false);
			tooManyUsersDialog.show();
		}
	}

	/**
	 * A stored product_type other than null or -1 wins. Types 1, 2 and 3 show their controls, and
	 * any other value is stored without changing the controls. Otherwise request 24 is sent with
	 * no payload, but only when a session exists.
	 */
	final void applyProductType() {
		Integer devType = (Integer) deviceInfo
				.get("dev_type");
		Integer dbProductType = (Integer) deviceInfo
				.get("product_type");
		System.out.println("From DB product_type=" + dbProductType);

		if ( null != dbProductType && -1 != dbProductType ) {
			productType = dbProductType;
			if ( productType == 1 ) {
				controlsVisible = true;
				setControlsVisible(controlsVisible);
			} else if ( productType == 2 /*cleaner*/) {
				controlsVisible = true;
				setControlsVisible(controlsVisible);
			} else if ( productType == 3 /*door bell*/) {
				controlsVisible = true;
				setControlsVisible(controlsVisible);
			}
		} else {
			System.out.println("Get DCam_Proto.DCAM_IOCTRL_TYPE_GET_SN_ETC2_REQ");
			if (sessionHandle >= 0) {
				camApi.DCAM_SendIOCtrl2(sessionHandle, 24, null, 0);
			}
		}
	}

	// ///////////////////////////////////
	// Camera API Callback Implementation
	// ///////////////////////////////////
	@Override
	public int OnCallbackAVData(int streamType, byte[] pAVData, int nSize,
			int pUserData) {
		// All three data callbacks use this path: a size of zero or less posts message 2 with the
		// size in arg1 and the user data in arg2, then returns -1.
		if (nSize <= 0) {
			Message msg = messageHandler.obtainMessage(2);
			msg.arg1 = nSize;
			msg.arg2 = pUserData;
			msg.sendToTarget();
			return -1;
		}

		if (!this.userDataLogged) {
			this.userDataLogged = true;
			Log.i("CamID", "DeviceLive did=" + devId + ", pUserData="
					+ pUserData);
			Log.i("CamID", "DeviceLive my userData=" + myUserData);
		}

		// Packets of any other stream type are dropped, but 0 is still returned.
		if (streamType == DCamAPI.DATATYPE_VIDEO) {
			this.videoStream.push(pAVData, nSize);
		} else if (streamType == DCamAPI.DATATYPE_AUDIO) {
			this.audioStream.push(pAVData, nSize);
		}

		return 0;
	}

	@Override
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize, int pUserData) {
		if (nIODataSize <= 0) {
			Message msg = messageHandler.obtainMessage(2);
			msg.arg1 = nIODataSize;
			msg.arg2 = pUserData;
			msg.sendToTarget();
			return -1;
		}

		// The first 16 bytes form the header that PacketHeader parses, and the rest is copied as
		// the payload. A 40-byte packet gives a 24-byte payload, while exactly 16 bytes leaves the
		// payload null.
		if (nIODataSize >= 16) {
			String info = String.format("pIOData[0,1]=%d %d, nIODataSize=%d",
					pIOData[0] & 0xff, pIOData[1] & 0xff, nIODataSize);
			System.out.println(info);
			this.ioParser.parse(pIOData);
			int remains = nIODataSize - 16;
			byte[] payload = null;
			if (remains > 0) {
				payload = new byte[remains];
				System.arraycopy(pIOData, 16, payload, 0, remains);
			}
			int what = ioParser.getMessageCode();
			Message msg = messageHandler.obtainMessage(what);
			msg.arg1 = 0;
			msg.obj = payload;
			msg.sendToTarget();
			return 0;
		}

		// Too short to hold a header
		return 1;
	}

	@Override
	public int OnCallbackVData(byte nDataType, byte[] pAVData, int nSize,
			int pUserData) {
		if (nSize <= 0) {
			Message msg = messageHandler.obtainMessage(2);
			msg.arg1 = nSize;
			msg.arg2 = pUserData;
			msg.sendToTarget();
			return -1;
		}

		// Only logs the type and first two bytes; these packets are not queued.
		String info = String.format(
				"nDataType=%d, pAVData[0,1]=%d %d, nAVDataSize=%d", nDataType
						& 0xff, pAVData[0] & 0xff, pAVData[1] & 0xff, nSize);
		System.out.println(info);

		return 0;
	}

	// ////////////////////////////////
	// Stream Play
	// ////////////////////////////////

	protected void startVideo() {
		// Does nothing without a session or while a play thread is running. The handle is set
		// before the video is opened, and the thread starts only when the open returns more than
		// 0.
		if (sessionHandle >= 0 && !(videoThread != null && videoThread.isRunning())) {
			camApi.TALVENO_LibSethandle(sessionHandle);
			int nRet = camApi.TALVENO_LibOpenVideo(sessionHandle);
			if (nRet > 0) {
				videoThread = new VideoPlayThread(this);
				new Thread(videoThread).start();
			}
		}
	}

	@Override
	public void onConnectionChanged(int nConnectSession, int nReason) {
		if (this.searchTask != null) {
			this.searchTask.stop();
		}
	}

	/**
	 * frameIndex is not used; every frame is drawn straight away.
	 */
	protected void showFrame(Bitmap bitmap, int frameIndex) {
		drawFrame(bitmap);
	}

	// ////////////////////////////////
	// Device connect and keep-alive
	// ////////////////////////////////

	protected void connectDevice(String deviceId, String deviceKey) {
		// With a session in place, it refreshes myUserData and posts message 5. Otherwise
		// CamConnectTask connects on a new thread, so each resume without a session starts another
		// connect thread.
		if (sessionHandle >= 0) {
			myUserData = deviceManager.getUserData(deviceId);
			messageHandler.sendEmptyMessage(5);
		} else {
			Thread connThread = new Thread(new CamConnectTask(this, deviceId,
					deviceKey));
			connThread.start();
		}
	}

	protected void stopVideo() {
		// The library's video is stopped before the play thread, and the thread reference is
		// cleared so startVideo can make a new one.
		if (sessionHandle >= 0) {
			camApi.TALVENO_LibStopVideo(sessionHandle);
			if (videoThread != null) {
				videoThread.stopPlay();
				videoThread = null;
			}
		}
	}

	protected void startAudio() {
		// The audio thread starts only after request 3 is accepted with a result greater than 0.
		// stopAudio sends request 4 whenever a session exists, even without a thread.
		if (sessionHandle >= 0 && !(audioThread != null && audioThread.isRunning())) {
			int nRet = camApi.DCAM_SendIOCtrl2(sessionHandle, 3, null, 0);
			if (nRet > 0) {
				this.audioThread = new AudioPlayTask(this);
				new Thread(audioThread).start();
			}
		}
	}

	protected void stopAudio() {
		if (sessionHandle >= 0) {
			camApi.DCAM_SendIOCtrl2(sessionHandle, 4, null, 0);

			if (audioThread != null) {
				audioThread.stopAndWait();

				audioThread = null;
			}
		}
	}

	/**
	 * Sends request 14 with the short 3 converted by ByteUtil, and starts no thread here.
	 */
	protected void startSpeak() {
		if (sessionHandle >= 0) {
			byte[] param = ByteUtil.shortToBytes((short) 3);
			camApi.DCAM_SendIOCtrl2(sessionHandle, 14, param,
					param.length);
		}
	}

	protected void stopSpeak() {
		if (sessionHandle >= 0) {
			if (this.talkThread != null) {
				camApi.DCAM_SendIOCtrl2(sessionHandle, 16, null, 0);

				this.talkThread.stopThread();
				this.talkThread = null;
			}
		}
	}

	// //////////////////////////////////
	// UI Event Handlers
	// //////////////////////////////////

	@Override
	public void onClick(View view) {

		if (this.snapshotButton == view) {
			if (sessionHandle < 0) {
				return;
			}
			// The screenshot is taken on its own thread, so the UI thread does not wait for it.
			Thread screenshotThread = new Thread(new ScreenshotTask(this));
			screenshotThread.start();
		} else if (this.remoteRecButton == view) {
			if (sessionHandle < 0) {
				return;
			}
			// Request 46 goes out with eight zero bytes only while remoteRecording is false; this
			// handler leaves the flag unchanged.
			if (!this.remoteRecording) {
				byte[] bs = new byte[8];
				Arrays.fill(bs, (byte) 0);
				camApi.DCAM_SendIOCtrl2(sessionHandle, 46, bs,
						bs.length);
			}
		} else if (this.ctrlButton == view) {
			if (sessionHandle < 0) {
				return;
			}
			// Controls are toggled only while a session exists.
			controlsVisible = !controlsVisible;
			setControlsVisible(controlsVisible);
		} else if (this.hdButton == view) {
			if (sessionHandle < 0) {
				return;
			}
			// hdMode records which change is pending, and isNormal is not changed here. Request 30
			// carries 2 in bs[4] when isNormal is true, and 1 otherwise.
			if (this.isNormal) {
				this.hdMode = HdState.SET_TO_HD;
				byte[] bs = new byte[16];
				Arrays.fill(bs, (byte) 0);
				bs[0] = 2;
				bs[4] = 2;
				camApi.DCAM_SendIOCtrl2(sessionHandle, 30, bs,
						bs.length);
			} else {
				this.hdMode = HdState.SET_TO_NORMAL;
				byte[] bs = new byte[16];
				Arrays.fill(bs, (byte) 0);
				bs[0] = 2;
				bs[4] = 1;
				camApi.DCAM_SendIOCtrl2(sessionHandle, 30, bs,
						bs.length);
			}
		} else if (this.backButton == view) {
			// Back needs no session, so the screen can be left while unconnected.
			finish();
		} else if (this.videoView == view) {
			if (sessionHandle < 0) {
				return;
			}
			// The popup is built on the first tap only, and request 32 (bs[0] = 24) is sent only
			// then. A 1200×720 view gives a popup of 1000×300.
			if (this.parameterPopup == null) {
				View popupWindowView = LayoutInflater.from(this).inflate(
						R.layout.change_parameter_popupwindow, null);
				brightnessBar = (SeekBar) popupWindowView
						.findViewById(R.id.bar_brightness);
				brightnessBar.setOnSeekBarChangeListener(seekListener);
				contrastBar = (SeekBar) popupWindowView
						.findViewById(R.id.bar_contrast);
				contrastBar.setOnSeekBarChangeListener(seekListener);

				brightnessText = (TextView) popupWindowView
						.findViewById(R.id.brightnessTxt);
				contrastText = (TextView) popupWindowView
						.findViewById(R.id.contrastTxt);

				if (sessionHandle >= 0) {
					byte[] bs = new byte[8];
					Arrays.fill(bs, (byte) 0);
					bs[0] = 24;
					camApi.DCAM_SendIOCtrl2(sessionHandle, 32, bs,
							bs.length);
				}

				int width = this.videoView.getWidth() * 5 / 6;
				int height = this.videoView.getHeight() * 5 / 12;
				this.parameterPopup = new PopupWindow(this);
				this.parameterPopup.setWidth(width);
				this.parameterPopup.setHeight(height);
				this.parameterPopup
						.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				this.parameterPopup.setFocusable(true);
				this.parameterPopup.setTouchable(true);
				this.parameterPopup.setOutsideTouchable(false);

				this.parameterPopup.setContentView(popupWindowView);
			}

			if (this.parameterPopup.isShowing()) {
				this.parameterPopup.dismiss();
			} else {
				// For a 720 px video view, 720*7/12/2 = 210, and the height of the title's parent
				// is added so the popup starts below the title bar.
				int offset = this.videoView.getHeight() * 7 / 12 / 2;
				int locationY = offset
						+ ((View) titleText.getParent()).getHeight();
				parameterPopup.showAtLocation(videoView,
						Gravity.TOP | Gravity.CENTER, 0, locationY);
			}
		} else if (this.speakButton == view) {
			if (sessionHandle < 0) {
				return;
			}
			if (speaking) {
				this.stopSpeak();
				this.speakButton
						.setBackgroundResource(R.drawable.speak_normal);
				speaking = false;
			} else {
				this.startSpeak();
				this.speakButton
						.setBackgroundResource(R.drawable.speak_pressed);
				speaking = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.device_live);

		// Fonts
		digitFont = Typeface.createFromAsset(getAssets(), "fonts/DS-DIGI.TTF");

		this.deviceManager = CameraModel.getInstance(getApplicationContext());
		this.findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
		this.backButton = (TextView) this.findViewById(R.id.btn1);
		this.titleText = (TextView) this.findViewById(R.id.title);
		this.backButton.setBackgroundResource(R.drawable.button_back_selector);
		this.titleText.setTypeface(deviceManager.getTypeface());
		this.titleText.setText("---");
		this.backButton.setOnClickListener(this);

		wifiManager = WifiConnector.getInstance(getApplicationContext());
		wifiManager.registerCallback(this);

		// The listener registered here is removed in onDestroy.
		this.camApi = this.deviceManager.getCamApi();
		this.camApi.regIDataListener(this);

		// Views are bound before startSearch so the search thread finds them in place.
		this.bindViews();

		// Start Ready Search Now
		startSearch();

		// Get Device Id
		this.isFavorite = getIntent().getBooleanExtra("isFavorite", false);
		// Only the favorite path also sets the library handle at this point. The doorbell path
		// finishes when no record exists for the index, and the other paths default the index to
		// -1.
		if ( this.isFavorite ) {
			Map info = deviceManager.getFavorite();
			this.devId = (String) info.get("dev_id");
			this.devPwd = (String) info.get("dev_pwd");

			int sh = deviceManager.getSessionId(this.devId);
			if (sh >= 0) {
				this.sessionHandle = sh;
				camApi.TALVENO_LibSethandle(sessionHandle);
			}
			this.deviceInfo = info;
			String title = getString(R.string.lives);
			this.titleText.setText(title);
		} else if (getIntent().getBooleanExtra("isByDoorbell", false)) {
			int index = getIntent().getIntExtra("position_of_data", -1);
			Map info = deviceManager.getCamera(index);
			if (info == null) {
				finish();
				return;
			}
			this.devId = (String) info.get("dev_id");
			this.devPwd = (String) info.get("dev_pwd");

			int sh = this.deviceManager.getSessionId(this.devId);
			if (sh >= 0) {
				this.sessionHandle = sh;
			}
			this.deviceInfo = info;
			String title = getString(R.string.lives);
			this.titleText.setText(title);
		} else {
			int index = getIntent().getIntExtra("position_of_data", -1);
			Map info = deviceManager.getCamera(index);
			this.devId = (String) info.get("dev_id");
			this.devPwd = (String) info.get("dev_pwd");

			int sh = this.deviceManager.getSessionId(this.devId);
			if ( sh >= 0 ) {
				this.sessionHandle = sh;
			}
			this.deviceInfo = info;
			String title = getString(R.string.lives);
			this.titleText.setText(title);
		}

		System.out.println("DeviceLiveActivity: did=" + devId
				+ ", mSessionHandle=" + sessionHandle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items, but returning true lets the options menu be shown.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregisters both listeners before the activity goes away.
		this.camApi.unregIDataListener(this);
		wifiManager.unregisterCallback(this);

		if (pollTask != null) {
			pollTask.stop();
			pollTask = null;
		}

		super.onDestroy();
	}

	/**
	 * The device is switched only when the id differs. Video, audio and speech are stopped on the
	 * old handle before sessionHandle is replaced.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		int index = intent.getIntExtra("position_of_data", -1);
		Map info = deviceManager.getCamera(index);
		// As on the doorbell path of onCreate, no stored camera leaves the screen as it is.
		if (info == null) {
			return;
		}
		String did = (String) info.get("dev_id");
		Log.i("DoorBell", "DeviceLive devID=" + did);
		// The same id keeps the running streams and session as they are.
		if (!did.equals(this.devId)) {
			this.stopVideo();
			this.stopAudio();
			this.stopSpeak();

			this.devId = did;
			this.devPwd = (String) info.get("dev_pwd");

			// A device with no session yet leaves -1, so onResume connects it.
			int sh = this.deviceManager.getSessionId(this.devId);
			this.sessionHandle = sh;
			if (sh >= 0) {
				camApi.TALVENO_LibSethandle(sessionHandle);
			}
			this.deviceInfo = info;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Item 0 toggles the enabled state of the door, snapshot, record and ctrl views, and
			// shows a toast.
			if (this.controlsEnabled) {
				this.openDoorView.setEnabled(false);
				this.snapshotButton.setEnabled(false);
				this.remoteRecButton.setEnabled(false);
				this.ctrlButton.setEnabled(false);
				this.controlsEnabled = false;
				Toast.makeText(this, "Disable", Toast.LENGTH_SHORT).show();
			} else {
				this.openDoorView.setEnabled(true);
				this.snapshotButton.setEnabled(true);
				this.remoteRecButton.setEnabled(true);
				this.ctrlButton.setEnabled(true);
				this.controlsEnabled = true;
				Toast.makeText(this, "Enable", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the flag changes; streams keep running until onStop.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
		// Connects, or reuses the session, on every resume, since onStop stopped all streams.
		this.connectDevice(this.devId, this.devPwd);
		
		// A new ReconnectTask is started on every resume, replacing one left from a resume without
		// a stop, and onStop stops it.
		if (keepAliveTask != null) {
			keepAliveTask.stop();
		}
		keepAliveTask = new ReconnectTask(this);
		new Thread(keepAliveTask).start();
	}

	@Override
	protected void onStop() {
		// Runs before stopVideo so the play thread's last frame can still be saved.
		this.saveSnapshot();

		super.onStop();

		this.stopVideo();
		this.stopAudio();
		this.stopSpeak();

		// The reconnect task is stopped last, after all streams on the session are stopped.
		if (keepAliveTask != null) {
			keepAliveTask.stop();
			keepAliveTask = null;
		}
	}
}
