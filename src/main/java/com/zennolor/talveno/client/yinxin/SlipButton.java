/*
 * Draws a toggle switch from an on image, an off image and a thumb image, and turns touches into a
 * checked state. A press inside the on image starts a drag, moves update thumbX, and release or
 * cancel settles the state on which side of the image's half width the thumb ends on. onDraw picks
 * the background from thumbX and places the thumb clamped while dragging, or at one end otherwise.
 * The listener is told only when a touch changes the state; setCheck changes it without telling
 * the listener.
 */
package com.zennolor.talveno.client.yinxin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class SlipButton extends View implements OnTouchListener {

	private boolean		checked			= false;
	private boolean		hasListener		= false;

	private boolean		dragging		= false;
	private Bitmap		onBitmap		= null;
	private Bitmap		offBitmap		= null;
	private Bitmap		thumbBitmap		= null;

	private Rect		onRect			= null;
	private Rect		offRect			= null;

	private float		downX			= 0.0f;
	/**
	 * Horizontal thumb position in view pixels; onDraw compares it with half the on image's width.
	 */
	private float		thumbX			= 0.0f;

	private SlipButtonListener changeListener	= null;

	public SlipButton(Context context) {
		super(context);
		this.initBitmaps();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initBitmaps();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initBitmaps();
	}

	/*
	 * private method.
	 */
	private void initBitmaps() {
		// All three images are decoded in every constructor before any draw or touch, and onDraw
		// and onTouch rely on them being non-null.
		this.onBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.onn);
		this.offBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.offf);
		this.thumbBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.seek_thumbb);

		this.onRect = new Rect(0, 0, thumbBitmap.getWidth(),
				thumbBitmap.getHeight());
		this.offRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(),
				0, offBitmap.getWidth(), thumbBitmap.getHeight());

		this.setOnTouchListener(this);
	}

	/*
	 * public methods.
	 */
	public void setChangeListener(SlipButtonListener listener) {
		this.hasListener = true;
		this.changeListener = listener;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float left;
		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		// Integer division: with a 101-px image the switch point is 50, and a thumb at 50 or
		// beyond shows the on background.
		if (thumbX < (onBitmap.getWidth() / 2)) {
			left = thumbX - (thumbBitmap.getWidth() / 2);
			canvas.drawBitmap(offBitmap, matrix, paint);
		} else {
			left = onBitmap.getWidth() - (thumbBitmap.getWidth() / 2);
			canvas.drawBitmap(onBitmap, matrix, paint);
		}

		if (dragging) {
			if (thumbX >= onBitmap.getWidth()) {
				left = onBitmap.getWidth() - (thumbBitmap.getWidth() / 2);
			} else if (thumbX < 0) {
				left = 0;
			} else {
				left = thumbX - (thumbBitmap.getWidth() / 2);
			}

			// While dragging, the thumb is centred on the finger and kept inside the image. With a
			// 100-px image and a 40-px thumb, thumbX 90 gives left 70, which is clamped to 60.
			if (left < 0) {
				left = 0;
			} else if (left > (onBitmap.getWidth() - thumbBitmap.getWidth())) {
				left = onBitmap.getWidth() - thumbBitmap.getWidth();
			}

			canvas.drawBitmap(thumbBitmap, left, 0, paint);
		} else {
			if (this.checked) {
				left = onBitmap.getWidth() - thumbBitmap.getWidth();
				canvas.drawBitmap(thumbBitmap, left, 0, paint);
			} else {
				canvas.drawBitmap(thumbBitmap, (float) 0, 0, paint);
			}
		}

	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A press outside the on image returns false and declines the touch without a redraw.
			if (event.getX() > (float) onBitmap.getWidth()) {
				return false;
			}
			if (event.getY() > (float) onBitmap.getHeight()) {
				return false;
			}
			this.dragging = true;
			this.downX = event.getX();
			this.thumbX = this.downX;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			this.thumbX = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			this.dragging = false;
			boolean was_checked = this.checked;
			// Release decides by the finger's final x, while cancel below uses the last stored
			// thumbX.
			if (event.getX() >= (onBitmap.getWidth() / 2)) {
				this.thumbX = onBitmap.getWidth() - (thumbBitmap.getWidth() / 2);
				this.checked = true;
			} else {
				this.thumbX = this.thumbX
						- (float) (thumbBitmap.getWidth() / 2);
				this.checked = false;
			}

			// The listener is called only when the state actually changed, so dragging back to the
			// same side stays silent.
			if (this.hasListener && was_checked != this.checked) {
				changeListener.onSwitchChanged(this, this.checked);
			}

			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			this.dragging = false;
			boolean was_checked = this.checked;
			if (this.thumbX >= (onBitmap.getWidth() / 2)) {
				this.thumbX = onBitmap.getWidth() - (thumbBitmap.getWidth() / 2);
				this.checked = true;
			} else {
				this.thumbX = this.thumbX
						- (float) (thumbBitmap.getWidth() / 2);
				this.checked = false;
			}

			if (this.hasListener && was_checked != this.checked) {
				changeListener.onSwitchChanged(this, this.checked);
			}

			break;
		}
		default: {
			break;
		}
		} /* end of switch statement. */

		// Every handled event redraws, so the thumb follows moves as they happen.
		this.invalidate();
		return true;
	}

	public void setCheck(boolean is_checked) {
		this.checked = is_checked;
		if (is_checked) {
			// When checked, thumbX is set to half the on image's width, which is exactly the
			// threshold that selects the on background.
			this.thumbX = (float) (onBitmap.getWidth() / 2);
		} else {
			this.thumbX = 0;
		}
		this.invalidate();
	}
}
