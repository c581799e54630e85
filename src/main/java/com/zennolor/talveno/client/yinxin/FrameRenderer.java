package com.zennolor.talveno.client.yinxin;

/**
 * In the renderers shown, those returning -1 from getDelay() draw a static image.
 */
public interface FrameRenderer {
  // Resets the animation state
  void reset();
  
  /* Returns the delay in milliseconds between two calls to draw(),
   * or -1.
   */
  int getDelay();
  
  // Draw the frame (or next animation step)
  void draw();
}
