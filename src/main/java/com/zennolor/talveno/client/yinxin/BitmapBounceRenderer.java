/*
 * Animates one bitmap bouncing across eight slots of MySurfaceView, drawing one slot per draw call
 * every 500 ms and moving the index back and forth between the ends.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class BitmapBounceRenderer implements FrameRenderer {
  final MySurfaceView surfaceView;
  private Bitmap frames[];
  private int index;
  private int step;

  /**
   * Slot 0 uses headBitmap, slots 1 to 6 middleBitmap and slot 7 endBitmap; the walk starts at
   * slot 7 and heads left.
   */
  public BitmapBounceRenderer(MySurfaceView surfaceView) {
    this.surfaceView = surfaceView;
    frames = new Bitmap[8];
    index = frames.length - 1;
    step = -1;

    frames[0] = surfaceView.headBitmap;
    for (int i=1; i<frames.length - 1; i++) {
      frames[i] = surfaceView.middleBitmap;
    }
    frames[frames.length - 1] = surfaceView.endBitmap;
  }

  @Override
  public void reset() {
    index = frames.length - 1;
    step = -1;
  }

  @Override
  public int getDelay() {
    return 500;
  }

  @Override
  public void draw() {
    int width = surfaceView.getWidth();
    int height = surfaceView.getHeight();
    if (width > 0 && height > 0) {
      Canvas canvas = surfaceView.holder.lockCanvas();
      if (canvas != null) {
        canvas.drawColor(0xFF0B529E);
        // Example: width 800 and index 3 give x = 300.
        int x = width * index / frames.length;
        Bitmap frame = frames[index];
        canvas.drawBitmap(frame, x, 0, null);
        surfaceView.holder.unlockCanvasAndPost(canvas);
      }
    }

    // Set up index to walk up and down between the ends.
    index +=step;
    // The sequence runs 7, 6, …, 0, 1, …, 7, 6, …; jumping to 1 or 6 keeps an end slot from
    // showing twice in a row. The index moves even when nothing was drawn.
    if (index < 0) { // At end of strip; walk up
      index = 1; step = 1;
    } else if (index > frames.length - 1) { // At other end
      index = frames.length - 2; step = -1;
    }
  }
}
