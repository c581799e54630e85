/*
 * Blinks a full row of the red head, middle and end bitmaps on MySurfaceView. Every other draw
 * call, 800 ms apart, shows the row, and the calls in between show only the background.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class BitmapSlideRenderer implements FrameRenderer {
  final MySurfaceView surfaceView;
  private Bitmap frames[];
  private final int lastIndex;
  private boolean toggle;

  public BitmapSlideRenderer(MySurfaceView surfaceView) {
    this.surfaceView = surfaceView;
    frames = new Bitmap[8];
    lastIndex = frames.length - 1;
    toggle = true;
    
    frames[0] = surfaceView.redHeadBitmap;
    for (int i=1; i<frames.length - 1; i++) {
      frames[i] = surfaceView.redMiddleBitmap;
    }
    frames[frames.length - 1] = surfaceView.redEndBitmap;
  }

  @Override
  public void reset() {
    // Makes the next draw show the row.
    toggle = true;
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
        canvas.drawColor(0xFF0B529E);
        if (toggle) {
          int N = frames.length;
          // Draw the row of frames
          for (int k=N; k>=1; k--) {
            // lastIndex - (N - k) equals k - 1, so the loop draws slots 7 down to 0; with width
            // 800, slot 7 lands at x = 700 and slot 0 at x = 0.
            int x = width * (lastIndex - (N - k)) / frames.length;
            Bitmap frame = frames[lastIndex - (N - k)];
            canvas.drawBitmap(frame, x, 0, null);
          }
        }
        this.surfaceView.holder.unlockCanvasAndPost(canvas);
      }
    }
    // Flips even when the view has no size or the canvas could not be locked, so the blink phase
    // keeps advancing.
    toggle = !toggle;
  }
}
