/*
 * Draws a loading strip on the surface view in eight equal slots. Slot 0 holds the head bitmap,
 * slot 7 the end bitmap, and the others hold the middle bitmap. Each draw clears to a fixed blue
 * and paints the rightmost frameIndex slots, then advances the index. The strip grows leftward
 * from the right edge and restarts from an empty frame.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Loading animation.
 */
class LoadingAnimator implements FrameRenderer {

	final MySurfaceView surfaceView;

	/* animation frames */
	private Bitmap[] frames;

	/* frame index */
	private int frameIndex;

	private final int lastIndex;

	public LoadingAnimator(MySurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		frames = new Bitmap[8];
		frameIndex = 0;
		lastIndex = frames.length - 1;

		frames[0] = surfaceView.headBitmap;
		for (int i = 1; i < frames.length - 1; ++i) {
			frames[i] = surfaceView.middleBitmap;
		}
		frames[frames.length - 1] = surfaceView.endBitmap;
	}

	@Override
	public void reset() {
		frameIndex = 0;
	}

	@Override
	public int getDelay() {
		return 800;
	}

	@Override
	public void draw() {
		int width = this.surfaceView.getWidth();
		int height = this.surfaceView.getHeight();

		if (width > 0 && height > 0) {
			Canvas canvas = this.surfaceView.holder.lockCanvas();
			if (canvas != null) {
				int color = Color.rgb(11, 82, 158);
				canvas.drawColor(color);
				// Example: with frameIndex 3, slots 7, 6 and 5 are painted at x = 7w/8, 6w/8 and
				// 5w/8. The head slot 0 appears only when frameIndex is 8.
				for (int i = frameIndex; i >= 1; --i) {
					int x = width * (lastIndex - (frameIndex - i))
							/ frames.length;
					canvas.drawBitmap(frames[lastIndex - (frameIndex - i)], x,
							0, null);
				}
				this.surfaceView.holder.unlockCanvasAndPost(canvas);
			}
		}

		// The index cycles through 0..8, nine states. It advances even when nothing was drawn
		// because the view had no size or no canvas.
		frameIndex++;
		if (frameIndex > frames.length) {
			frameIndex = 0;
		}
	}
}
