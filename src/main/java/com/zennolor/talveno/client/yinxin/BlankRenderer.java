/*
 * Fills MySurfaceView with the fixed background colour and draws nothing else; with no animation
 * state, reset is empty and getDelay returns -1.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Canvas;

class BlankRenderer implements FrameRenderer {
  final MySurfaceView surfaceView;

  BlankRenderer(MySurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }

  @Override
  public void reset() {}

  @Override
  public int getDelay() {
    return -1;
  }

  @Override
  public void draw() {
    int width = this.surfaceView.getWidth();
    int height = this.surfaceView.getHeight();
    // Skips drawing until the view has a size, and only posts a canvas that lockCanvas actually
    // returned.
    if (width <= 0 || height <= 0) {
      return;
    }
    Canvas canvas = this.surfaceView.holder.lockCanvas();
    if (canvas != null) {
      canvas.drawColor(0xFF0B529E);
      this.surfaceView.holder.unlockCanvasAndPost(canvas);
    }
  }
}
