/*
 * Shows a camera's recorded playback on a SurfaceView and steers it through the DCamAPI session
 * that CameraModel holds for the chosen device. onCreate turns the camera index from the intent
 * into a device id, session handle and user-data tag, and registers this activity as the data
 * listener. onResume, the pause button and onPause each send a 24-byte request with command 36. AV
 * packets are filtered by user-data tag and pushed into two PacketQueues, and IO packets are split
 * into a 16-byte header and a payload and posted to the handler. showFrame draws frames scaled to
 * the view with a text overlay.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.stream.PacketHeader;
import com.stream.PacketQueue;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;

public class PlaybackLiveActivity extends Activity implements
		View.OnClickListener, IDataFromCam {

	protected SurfaceView videoView;
	protected TextView hintView;
	private TextView titleView;
	private TextView backButton;
	TextView pauseButton;

	private SurfaceHolder surfaceHolder;
	private SurfaceHolder.Callback surfaceCallback;

	boolean drawing;
	boolean playing = true;
	boolean resumed;

	/**
	 * Session handle; -1 means no session, and every send and thread-start path is skipped while
	 * it stays -1.
	 */
	protected int handle = -1;
	/**
	 * Tag this device's AV callbacks must carry; packets with any other pUserData are dropped.
	 */
	protected int userData = -1;
	private int position = -1;
	private String devId = null;

	protected PacketQueue audioDecoder;
	protected PacketQueue videoDecoder;
	protected VideoPlayThread2 playThread = null;
	protected AudioPlayThread pollThread = null;
	private PacketHeader frameParser;
	protected double fFrameRate;
	protected double fBitRate;

	private CameraModel appManager;
	private DCamAPI camApi;

	/*
	 * image buffer.
	 */
	private Bitmap[] frameBuffers;
	private int bufferIdx;
	private Matrix matrix;
	private Paint textPaint;

	boolean logged;

	DecimalFormat mFormat;

	/*
	 * interact with handler.
	 */
	Handler handler;

	/**
	 * Creates the queues, parser, surface callback and handler in the constructor, so they exist
	 * before onCreate registers this activity for callbacks.
	 */
	public PlaybackLiveActivity() {
		audioDecoder = new PacketQueue();
		videoDecoder = new PacketQueue();

		frameParser = new PacketHeader();

		fFrameRate = 0D;
		fBitRate = 0D;

		frameBuffers = new Bitmap[5];
		bufferIdx = 0;
		matrix = new Matrix();
		textPaint = null;

		logged = false;
		mFormat = null;

		surfaceCallback = new PlaybackSurfaceCallback(this);

		handler = new PlaybackLiveHandler(this);
	}

	/**
	 * Does nothing unless the drawing flag is set, or when the surface has no canvas to lock.
	 */
	private void drawFrame(Bitmap bitmap) {
		/*
		 * check flag of drawing.
		 */
		if (!drawing) {
			return;
		}

		this.videoView.getWidth();
		this.videoView.getHeight();
		bitmap.getWidth();
		bitmap.getHeight();

		// lockCanvas returns null while the surface is not ready, so the frame is dropped instead
		// of drawn.
		Canvas canvas = this.surfaceHolder.lockCanvas();
		if (canvas == null) {
			return;
		}

		Rect drawRect = new Rect();
		this.videoView.getDrawingRect(drawRect);
		// A null source rect with the view's drawing rect as destination stretches the whole
		// bitmap to fill the view.
		canvas.drawBitmap(bitmap, null, drawRect, null);
		
		// The paint and the number format are created on the first drawn frame and reused for
		// every later one.
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setTextSize(18F);
			textPaint.setColor(Color.WHITE);
		}
		
		if (mFormat == null) {
			mFormat = new DecimalFormat();
			// Two fixed decimals, so a bit rate of 12.5 shows as "12.50".
			mFormat.applyPattern("0.00");
		}
		
		if (playThread != null) {
			
			int bufferedCount = playThread.getBufferedCount();
			
			String bitRateText = mFormat.format(fBitRate);
			String frameRateText = mFormat.format(fFrameRate);
			// The text baseline sits 25 px above the bottom edge: for a 480-px-tall view, yy = 450
			// and the text is drawn at y = 455.
			int y = videoView.getHeight();
			int delta = 30;
			int yy = y-delta;

			canvas.drawText("N=" + bufferedCount + ", " + bitRateText + "kbps,  "
					+ frameRateText + "fps", 30F, yy + 5, textPaint);
		}
		
		// Posting releases the lock taken above; every path that locked the canvas reaches this
		// call.
		this.surfaceHolder.unlockCanvasAndPost(canvas);

	}

	/**
	 * Returns -1 for a negative size after posting message 222 with the size and tag, and 0 in
	 * every other case, including dropped packets.
	 */
	public int OnCallbackAVData(int nDataType, byte[] pAVData, int nAVDataSize,
			int pUserData) {
		
		int ret = 0;

		if (nAVDataSize < 0) {
			Message msg = handler.obtainMessage(222);
			msg.arg1 = nAVDataSize;
			msg.arg2 = pUserData;
			msg.sendToTarget();
			ret = -1;
		} else {

			// The ids are logged only for the first callback with a non-negative size.
			if (!logged) {
				logged = true;
				
				Log.i("CamID", "PlaybackLive did=" + devId + ", pUserData=" + pUserData);
				Log.i("CamID", "PlaybackLive my userData=" + userData);
			}
			
			if (userData != pUserData) {
				return ret;
			}
			
			// Only the video and audio types are queued; packets of any other type are ignored.
			if (nDataType == DCamAPI.DATATYPE_VIDEO) {
				this.videoDecoder.push(pAVData, nAVDataSize);
			} else if (nDataType == DCamAPI.DATATYPE_AUDIO) {
				this.audioDecoder.push(pAVData, nAVDataSize);
			}
		}

		return ret;

	}

	/**
	 * Returns -1 for a negative size (after posting message 222), 1 for 0 to 15 bytes, which are
	 * ignored, and 0 once a full header has been handled.
	 */
	public int OnCallbackIOData(byte[] pIOData, int nIODataSize, int pUserData) {

		int ret = 1;

		if (nIODataSize < 0) {
			Message msg = handler.obtainMessage(222);
			msg.arg1 = nIODataSize;
			msg.arg2 = pUserData;
			msg.sendToTarget();
			ret = -1;
		} else {

			if (nIODataSize >= 16) {			
				String frameMsg = String.format(
						"pIOData[0,1]=%d %d, nIODataSize=%d",
						(int) (0xFF & pIOData[0]), (int) (0xFF & pIOData[1]),
						nIODataSize);
				System.out.println(frameMsg);

				/*
				 * extract frame header.
				 */
				this.frameParser.parse(pIOData);
				
				/*
				 * extract frame data.
				 */
				int dataSize = nIODataSize - 16;
			
				byte[] frameData = null;
				// With exactly 16 bytes there is no payload and the message carries null. With 116
				// bytes, the 100 bytes from offset 16 are copied.
				if (dataSize > 0) {
					frameData = new byte[dataSize];
					System.arraycopy(pIOData, 16, frameData, 0, dataSize);
				}
				
				/*
				 * assemble messages and sendout.
				 */
				
				Message msg = handler.obtainMessage(frameParser.getMessageCode());
				// The message code comes from the header just parsed, so the handler receives a
				// different what for each header type.
				msg.arg1 = 0;
				msg.obj = frameData; /* payload after the 16-byte header */
				msg.sendToTarget();

				ret = 0;
			}
		}

		return ret;
	}

	/**
	 * Logs the type and first two bytes of each non-negative packet and keeps nothing; negative
	 * sizes are reported like the other callbacks.
	 */
	public int OnCallbackVData(byte nDataType, byte[] pAVData,
			int nAVDataSize, int pUserData) {
		
		int ret = 0;

		if (nAVDataSize < 0) {
			Message msg = handler.obtainMessage(222);
			msg.arg1 = nAVDataSize;
			msg.arg2 = pUserData;
			msg.sendToTarget();
			ret = -1;
		} else {

			String frameMsg = String
					.format("nDataType=%d, pAVData[0,1]=%d %d, nAVDataSize=%d",
							(int) (0xFF & nDataType), (int) (0xFF & pAVData[0]),
							(int) (0xFF & pAVData[1]), nAVDataSize);
			System.out.println(frameMsg);

		}

		return ret;
	}

	/**
	 * The play thread starts only when a session exists; drawFrame reads its buffered count for
	 * the overlay.
	 */
	protected void startPlayThread() {
		if (this.handle >= 0) {
			this.playThread = new VideoPlayThread2(this);
			new Thread(this.playThread).start();
		}
	}

	protected void showFrame(Bitmap bitmap, int i) {
		
		drawFrame(bitmap);

	}

	protected void stopPlayback() {

		if (playThread != null) {
			playThread.stopPlay();
		}

		if (handle >= 0) {

			// Request layout: the short command at bytes 0–1, the int 1 at bytes 4–7, 8 bytes of
			// the intent's DCAM_DayTime_t at 8–15, and zeros after. This path sends command 3.
			byte data[] = new byte[24];
			Arrays.fill(data, (byte) 0);

			Intent intent = this.getIntent();
			byte[] time = intent.getByteArrayExtra("DCAM_DayTime_t");
			byte[] byte1 = ByteUtil.shortToBytes((short) 3);
			byte[] byte2 = ByteUtil.intToBytes(1);

			System.arraycopy(byte1, 0, data, 0, 2);
			System.arraycopy(byte2, 0, data, 4, 4);
			// Requires the DCAM_DayTime_t extra to hold at least 8 bytes.
			System.arraycopy(time, 0, data, 8, 8);

			camApi.DCAM_SendIOCtrl2(handle, 36, data, data.length);
		}

	}

	protected void startPollThread() {

		if (this.handle >= 0) {
			this.pollThread = new AudioPlayThread(this);
			new Thread(this.pollThread).start();
		}

	}

	protected void stopPollThread() {

		if (this.pollThread != null) {
			this.pollThread.stopPlayback();
		}

	}

	/**
	 * The back button closes the screen. The pause button sends the same 24-byte request as
	 * stopPlayback, with command 1 while playing is true and 2 otherwise.
	 */
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		} else if (pauseButton == v) {
			if (playing) {
				byte[] data = new byte[24];
				Arrays.fill(data, (byte) 0);

				Intent intent = this.getIntent();
				byte[] time = intent.getByteArrayExtra("DCAM_DayTime_t");
				byte[] byte1 = ByteUtil.shortToBytes((short) 1);
				byte[] byte2 = ByteUtil.intToBytes(1);

				System.arraycopy(byte1, 0, data, 0, 2);
				System.arraycopy(byte2, 0, data, 4, 4);
				System.arraycopy(time, 0, data, 8, 8);

				camApi.DCAM_SendIOCtrl2(handle, 36, data, data.length);
			} else {
				byte[] data = new byte[24];
				Arrays.fill(data, (byte) 0);

				Intent intent = this.getIntent();
				byte[] time = intent.getByteArrayExtra("DCAM_DayTime_t");
				byte[] byte1 = ByteUtil.shortToBytes((short) 2);
				byte[] byte2 = ByteUtil.intToBytes(1);

				System.arraycopy(byte1, 0, data, 0, 2);
				System.arraycopy(byte2, 0, data, 4, 4);
				System.arraycopy(time, 0, data, 8, 8);

				camApi.DCAM_SendIOCtrl2(handle, 36, data, data.length);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.playback_live);

		appManager = CameraModel
				.getInstance(getApplicationContext());
		camApi = appManager.getCamApi();

		// Registers for data callbacks; onDestroy undoes this, so the two must stay paired.
		camApi.regIDataListener(this);

		/*
		 * bind buttons.
		 */
		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		TextView rightButton = (TextView) findViewById(R.id.btn2);
		rightButton.setVisibility(View.INVISIBLE);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		titleView.setTypeface(appManager.getTypeface());
		titleView.setText("---");
		backButton.setOnClickListener(this);

		pauseButton = (TextView) findViewById(R.id.pause);
		pauseButton.setBackgroundResource(R.drawable.pause);

		/*
		 * video display.
		 */
		videoView = (SurfaceView) findViewById(R.id.video_view);
		surfaceHolder = videoView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);

		hintView = (TextView) findViewById(R.id.text_hint);
		View videoLayout = this.findViewById(R.id.video_layout);
		// Posted to the layout so the resize runs after the views have been measured.
		videoLayout.post(new SurfaceResizer(this));

		/*
		 * camera chosen by the caller.
		 */
		
		Intent intent = this.getIntent();
		int cameraIndex = intent.getIntExtra("position_of_data", -1);
			
		// Without a camera index, the title stays "---" and the handle stays -1, so no request is
		// ever sent.
		if (cameraIndex != -1) {
			position = cameraIndex;

			Map camera = appManager
					.getCamera(cameraIndex);
			String id = (String) camera.get("dev_id");
			devId = id;
			String camName = (String) camera.get("cam_name");

			String fmt = this.getString(R.string.playback);
			String title = String.format(fmt, camName);
			this.titleView.setText(title);

			int sessionId = appManager.getSessionId(id);
			// A negative session id leaves the handle and the tag at -1.
			if (sessionId >= 0) {
				this.handle = sessionId;
				this.camApi.TALVENO_LibSethandle(handle);
				userData = appManager.getUserData(devId);
			}
		}

	}

	protected void onDestroy() {

		camApi.unregIDataListener(this);
		super.onDestroy();
	}

	/**
	 * The play thread stops and the stop request is sent before the audio thread is stopped.
	 */
	protected void onPause() {
		super.onPause();

		this.resumed = false;

		stopPlayback();
		stopPollThread();
	}

	protected void onResume() {
		super.onResume();

		resumed = true;

		/*
		 * start playback transmit.
		 */
		if (handle >= 0) {
			// Same 24-byte request as stopPlayback, sent with command 0 each time the screen
			// returns to the foreground.
			byte data[] = new byte[24];
			Arrays.fill(data, (byte) 0);			
			
			Intent intent = this.getIntent();
			byte[] time = intent.getByteArrayExtra("DCAM_DayTime_t");
			byte[] byte1 = ByteUtil.shortToBytes((short) 0);
			byte[] byte2 = ByteUtil.intToBytes(1);
			
			System.arraycopy(byte1,0,data,0,2);
			System.arraycopy(byte2,0,data,4,4);
			System.arraycopy(time,0,data,8,8);

			camApi.DCAM_SendIOCtrl2(handle, 36, data, data.length);
		}
	}
}
