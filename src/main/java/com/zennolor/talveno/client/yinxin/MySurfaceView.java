/*
 * A SurfaceView that runs its own drawing thread while the surface exists and hands each frame to
 * one of six FrameRenderer objects, picked by setState. The loop calls draw on the current
 * renderer, then sleeps for that renderer's delay, or waits with no time limit when the delay is
 * negative. When no state is picked or showing is off, it fills the surface with one solid colour
 * and waits. setState, toggleShow and surfaceDestroyed wake the thread by interrupting it.
 * setState and toggleShow use drawThread, so they must come after surfaceCreated has started it.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView
implements SurfaceHolder.Callback, Runnable {
	private Thread drawThread;
	private boolean running;
	/**
	 * Indexed by currentState; the array position of each renderer is the state number that
	 * setState takes.
	 */
	private FrameRenderer[] states = null;
	/**
	 * -1 means no renderer is chosen, so the loop only paints the background colour.
	 */
	private int currentState = -1;
	private boolean showing = true;
	SurfaceHolder holder = getHolder();
	Bitmap headBitmap;
	Bitmap middleBitmap;
	Bitmap endBitmap;
	Bitmap redHeadBitmap;
	Bitmap redMiddleBitmap;
	Bitmap redEndBitmap;
	
	public MySurfaceView(Context context) {
		this(context, null);
	}
	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The callback is registered here so that surfaceCreated and surfaceDestroyed start and
		// stop the drawing thread.
		holder.addCallback(this);

		headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head);
		middleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.middle);
		endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.end);
		
		redHeadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_head);
		redMiddleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_middle);
		redEndBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_end);
		
		// The state numbers run from 0 to 5 in this order. A setState value outside that range
		// throws on the drawing thread at the next draw.
		states = new FrameRenderer[6];
		states[0] = new LoadingAnimator(this);
		states[1] = new BitmapStripRenderer(this);
		states[2] = new BitmapBounceRenderer(this);
		states[3] = new BlankRenderer(this);
		states[4] = new ToggleIconRenderer(this);
		states[5] = new BitmapSlideRenderer(this);
	}
	
	public void toggleShow() {
		showing = !showing;
		// The renderer being hidden or shown is reset first. The interrupt then ends the loop's
		// sleep or wait so that it checks showing again at once.
		if (currentState != -1) {
			states[currentState].reset();
		}
		drawThread.interrupt();
	}
	
	public boolean getShowState() {
		return showing;
	}
	
	
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		drawThread = new Thread(this);
		drawThread.start();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		drawThread.interrupt();
	}
	
	/**
	 * Each pass either paints the background and parks until interrupted, or draws one frame and
	 * pauses. The loop ends after surfaceDestroyed clears running and interrupts it.
	 */
	public void run() {
		while (running) {
			if (currentState == -1 || !showing) {
				Canvas canvas = holder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(0xff0b529e);
					holder.unlockCanvasAndPost(canvas);
				}
				synchronized (this) {
					try {
						// Nothing here calls notify. The thread leaves this wait only through
						// interrupt() from toggleShow, setState or surfaceDestroyed.
						this.wait();
					} catch (InterruptedException e) {
					}
				}
				continue;
			}
			

			// draw and getDelay are called on the same renderer. A delay of 0 or more is a frame
			// interval, and a negative delay means hold the frame until the next interrupt.
			states[currentState].draw();
			int delay = states[currentState].getDelay();
			if (delay >= 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
			}
			else {
				synchronized (this) {
					try {
						this.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
	
	
	public void setState(int state) {
		// Picking the state already shown does nothing; the old renderer is not reset and the
		// thread is not woken.
		if (currentState != state) {
			if (currentState != -1) {
				states[currentState].reset();
			}
			currentState = state;
			drawThread.interrupt();
		}
	}
}
