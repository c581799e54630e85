/*
 * Blinks two bitmaps at the right of MySurfaceView. On every other draw call, 800 ms apart,
 * middleBitmap and endBitmap are drawn in the last two of eight slots, and the calls in between
 * show only the background.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class ToggleIconRenderer implements FrameRenderer {
  final MySurfaceView surfaceView;
  private boolean toggle;

  ToggleIconRenderer(MySurfaceView surfaceView) {
    this.surfaceView = surfaceView;
    this.toggle = true;
  }

  @Override
  public void reset() {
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
          // With width 800, endBitmap goes at x 700 and middleBitmap at x 600.
          int x = width * 7 / 8;
          canvas.drawBitmap(surfaceView.endBitmap, x, 0, null);
          Bitmap bmap = surfaceView.middleBitmap;
          x = width * 6 / 8;
          canvas.drawBitmap(bmap, x, 0, null);
        }
        this.surfaceView.holder.unlockCanvasAndPost(canvas);
      }
    }
    // Flips on every call, even when nothing was drawn.
    toggle = !toggle;
  }
}
