/*
 * A full-screen activity that shows the image file named by the "imagePath" extra through an
 * ImageView matrix, with one-finger drag and two-finger pinch zoom. Each touch event rebuilds
 * imageMatrix from savedMatrix, taken when the gesture starts, plus the gesture's offset or scale.
 * constrainMatrix then limits the zoom and translateToCenter aligns the image to the screen. A
 * touch that moves less than 5px on both axes shows or hides the top bar. Leaving through the back
 * button or the back key sets result code 24.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class PhotoViewer extends Activity
implements View.OnClickListener, View.OnTouchListener {
	private Button backButton = null;
	private Button deleteButton = null;
	private TextView titleView = null;
	private View topBar = null;
	ImageView imageView;

	
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	/**
	 * Smallest scale factor constrainMatrix allows while zooming.
	 */
	float minScale = 1;
	/**
	 * 0 means no gesture, otherwise DRAG or ZOOM.
	 */
	int touchMode = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	PointF lastTouch = new PointF();
	PointF midPoint = new PointF();
	float oldDistance = 1f;
	private String imagePath = null;
	Bitmap bitmap;
	private CameraModel appContext = null;
	int flags = 0;
	DisplayMetrics metrics;
	private boolean barVisible = false;
	private View deleteView = null;
	private View cancelView = null;
	private Dialog dialog = null;
	private TextView hintView = null;
	
	/**
	 * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}


	/**
	 * Writes the average of the first two pointers into point, the fixed centre of the pinch
	 * scale.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	float downX = 0, downY = 0, upX = 0, upY = 0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index that ACTION_POINTER_DOWN and ACTION_POINTER_UP carry in
		// the upper bits, so those events match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix);
				downX = event.getX();
				downY = event.getY();
				lastTouch.set(event.getX(), event.getY());
				touchMode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// oldDistance is always recorded. Fingers 10px apart or less leave the mode as
				// DRAG and savedMatrix as it was.
				oldDistance = spacing(event);
				if (spacing(event) > 10f) {
					savedMatrix.set(imageMatrix);
					midPoint(midPoint, event);
					touchMode = ZOOM;
				}
				break;	
			// Lifting one finger of a pinch ends all gestures. Moving the remaining finger changes
			// nothing until a new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == DRAG) {
					// The offset is measured from the first touch and applied to the matrix from
					// gesture start, so it is never added twice.
					imageMatrix.set(savedMatrix);
					imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
				} else if (touchMode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						imageMatrix.set(savedMatrix);
						// The ratio is against the starting spread and applied to savedMatrix, so
						// it does not compound. For example, 100px growing to 150px gives a scale
						// of 1.5 around midPoint.
						float scale = (newDist) / oldDistance;
						imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();
				float deltaX = Math.abs(upX - downX);
				float deltaY = Math.abs(upY - downY);
				// Both axes must move under 5px for the touch to count as a tap; a drag or pinch
				// does not toggle the bar.
				if (deltaX < 5 && deltaY < 5) {
					if (!barVisible) {
						barVisible = true;
						topBar.setVisibility(View.VISIBLE);
					}
					else {
						barVisible = false;
						topBar.setVisibility(View.INVISIBLE);
					}
				}
				touchMode = 0;
				break;	
		}
		imageView.setImageMatrix(imageMatrix);
		constrainMatrix();
		return true;
	}

	private void constrainMatrix() {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		// values[0] is the matrix's x scale. Below minScale the matrix becomes a plain scale with
		// no translation. Above 10 it returns to the gesture's start, which cancels that zoom
		// step.
		if (touchMode == ZOOM) {
			if (values[0] < minScale) {
				imageMatrix.setScale(minScale, minScale);
			}
			if (values[0] > 10) {
				imageMatrix.set(savedMatrix);
			}
		}
		centerImage();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zoon);
		appContext = CameraModel.getInstance(getApplicationContext());
		imagePath = super.getIntent().getStringExtra("imagePath");
		
		topBar = findViewById(R.id.top_bar);
		topBar.setVisibility(View.VISIBLE);
		backButton = (Button)findViewById(R.id.btn1);
		deleteButton = (Button)findViewById(R.id.btn2);
		titleView = (TextView)findViewById(R.id.title);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		deleteButton.setBackgroundResource(R.drawable.delete_normal);
		deleteButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		// appContext must be set before this line because it supplies the title typeface.
		titleView.setTypeface(appContext.getTypeface());
		titleView.setText(R.string.imagescaozuo);

		// decodeFile returns null when the file cannot be read; nothing is then centred.
		bitmap = BitmapFactory.decodeFile(imagePath);
		imageView = (ImageView)findViewById(R.id.myImage);	
		imageView.setImageBitmap(bitmap);
		imageView.setOnTouchListener(this);
		
		metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		// metrics is filled just above because translateToCenter reads the screen size from it.
		centerImage();
		imageView.setImageMatrix(imageMatrix);// 重新制定一个原点
	}		
	
	private void centerImage() {
		translateToCenter(true, true);
	}
	
	/**
	 * Maps the bitmap bounds through the current matrix. An axis smaller than the screen is
	 * centred, e.g. width 400 at left 0 on a 1080px screen gives dx 340. A larger axis is shifted
	 * so no gap shows at the leading edge. With no bitmap there is nothing to move.
	 */
	protected void translateToCenter(boolean horizontal, boolean vertical) {
		if (bitmap == null) {
			return;
		}
		float dx = 0;
		float dy = 0;
		Matrix tempMatrix = new Matrix();
		tempMatrix.set(imageMatrix);
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		tempMatrix.mapRect(bounds);
		float currentHeight = bounds.height();
		float currentWidth = bounds.width();
			
		if (vertical) {
			int screenHeight = metrics.heightPixels;
			if (currentHeight < screenHeight) {
				dy = (screenHeight - currentHeight) / 2 - bounds.top;
			}
			else if (bounds.top > 0) {
				dy = -bounds.top;
			}
			else if (bounds.bottom < screenHeight) {
				// This branch measures against the ImageView's height, while the branches above
				// use the screen height.
				dy = imageView.getHeight() - bounds.bottom;
			}
		}
		if (horizontal) {
			int screenWidth = metrics.widthPixels;
			if (currentWidth < screenWidth) {
				dx = (screenWidth - currentWidth) / 2 - bounds.left;
			}
			else if (bounds.left > 0) {
				dx = -bounds.left;
			}
			else if (bounds.right < screenWidth) {
				dx = screenWidth - bounds.right;
			}
		}
		// 120 is taken off dy on every call. A 600px-high image at top 0 on a 1920px screen gets
		// dy 660 and moves by 540.
		imageMatrix.postTranslate(dx, dy-120);
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			Intent data = new Intent();
			this.setResult(24, data);
			finish();
		}
		else if (deleteButton == v) {
			

		}
		else if (v == imageView) {

			if (!barVisible) {
				barVisible = true;
				topBar.setVisibility(View.VISIBLE);
			}
			else {
				barVisible = false;
				topBar.setVisibility(View.INVISIBLE);
			}
		}
		else if (v == deleteView) {
			// After a successful delete, "delet" true is returned with code 24 and the activity
			// finishes. After a failure the activity stays open. The dialog is dismissed in both
			// cases.
			boolean isDelete = deletePicture(imagePath);
			if (isDelete) {
				Toast.makeText(getApplicationContext(), "Delete success !", Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				data.putExtra("delet", isDelete);
				this.setResult(24, data);
				finish();
			}
			else {
				Toast.makeText(getApplicationContext(), "Delete failed !", Toast.LENGTH_SHORT).show();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		else if (v == cancelView) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	private boolean deletePicture(String path) {
		boolean deleted = false;
		File file = new File(path);
		// A missing path or a directory returns false with no toast. The two toasts here come in
		// addition to the ones onClick shows.
		if (file.isFile() && file.exists()) {
			deleted = file.delete();
			if (deleted) {
				Toast.makeText(this, "delet picture success....", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this, "delet picture failed....", Toast.LENGTH_LONG).show();
			}
		}
		return deleted;
	}
	public void SureOnClick(View v) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports "delet" false with the same code 24 as the back button. The event
		// still goes on to super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("delet", false);
			setResult(24, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
