/*
 * Draws a fixed row of eight bitmaps over the background of MySurfaceView: headBitmap at the left,
 * six copies of middleBitmap, then endBitmap at the right. There is no animation state, so reset
 * does nothing.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class BitmapStripRenderer implements FrameRenderer {
  final MySurfaceView surfaceView;
  private Bitmap frames[];
  private final int lastIndex;

  public BitmapStripRenderer(MySurfaceView surfaceView) {
    this.surfaceView = surfaceView;
    frames = new Bitmap[8];
    lastIndex = frames.length - 1;

    frames[0] = surfaceView.headBitmap;
    for (int i=1; i<frames.length - 1; i++) {
      frames[i] = surfaceView.middleBitmap;
    }
    frames[frames.length - 1] = surfaceView.endBitmap;
  }

  @Override
  public void reset() {}

  @Override
  public int getDelay() {
    // Returns -1 instead of a delay, since every draw produces the same picture.
    return -1;
  }

  @Override
  public void draw() {
    int width = this.surfaceView.getWidth();
    int height = this.surfaceView.getHeight();
    // A view with no size yet is skipped without locking the canvas.
    if (width <= 0 || height <= 0) {
      return;
    }
    Canvas canvas = this.surfaceView.holder.lockCanvas();
    if (canvas != null) {
      canvas.drawColor(0xFF0B529E);
      int N = frames.length;
      // Draw the row of frames
      for (int k=N; k>=1; k--) {
        // As k goes from 8 to 1, the slot index runs 7 down to 0, and slot i sits at x = width * i
        // / 8.
        int x = width * (lastIndex - (N - k)) / frames.length;
        Bitmap frame = frames[lastIndex - (N - k)];
        canvas.drawBitmap(frame, x, 0, null);
      }
      this.surfaceView.holder.unlockCanvasAndPost(canvas);
    }
  }
}
