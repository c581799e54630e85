/*
 * An activity that shows a grid of the image files stored for one device in external storage under
 * "panasonic" and then the "dev_id" extra, and creates that directory when it is missing.
 * loadPhotos lists the names through ImageFiles and rebuilds fileNames and filePaths in the same
 * order, so index i in both names the same file. It then binds a new PictureAdapter to the grid.
 * The click listeners are attached after loadPhotos because gridView is only assigned there. The
 * back control finishes the activity.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PictureManagerActivity extends Activity 
implements View.OnClickListener {
	private TextView backButton, titleView;
	Intent photoIntent = null;
	private String[] names = null;
	private String[] paths = null;
	private LinkedList fileNames = new LinkedList();
	LinkedList filePaths = new LinkedList();
	Toast toast = null;
	PictureAdapter adapter = null;
	private TextView infoView = null;
	private CameraModel appContext;
	private File photoDir = null;
	private String devId = null;
	private String camName = null;
	private GridView gridView;
	int longPressedPosition = 0;

	/**
	 * Removes the file only when it exists as a regular file; the result of delete is not checked.
	 */
	final void deletePhotoFile(String path) {
		File fileTobeDelete = new File(path);
		if (fileTobeDelete.isFile() && fileTobeDelete.exists()) {
			fileTobeDelete.delete();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.picture_activity); 
		appContext = CameraModel.getInstance(getApplicationContext());
		devId = getIntent().getStringExtra("dev_id");
		int position = getIntent().getIntExtra("position_of_data", -1);
		// With no "position_of_data" extra, camName stays null and no camera is looked up.
		if (position != -1) {
			Map camera = appContext.getCamera(position);
			camName = (String)camera.get("cam_name");
		}
		// If the "dev_id" extra is absent, devId is null and string concatenation makes a
		// directory literally named "null".
		photoDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "panasonic" + File.separator + devId);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		backButton = (TextView)findViewById(R.id.btn1);
		titleView = (TextView)findViewById(R.id.title);
		View btn2 = findViewById(R.id.btn2);
		btn2.setVisibility(View.INVISIBLE);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		titleView.setTypeface(appContext.getTypeface());
		titleView.setText(this.getString(R.string.imageslist));
		backButton.setOnClickListener(this);
		photoIntent = new Intent(this, PhotoViewer.class);
		infoView = (TextView)super.findViewById(R.id.tvtvtv);
		infoView.setText("\ufffd\ufffd\u0730\ufffd\ufffd\u02be:\ufffd\ufffd\ufffd\ufffd\u037c\u01ac,\ufffd\ufffd\ufffd\ufffd\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\u0172\u9ff4;\ufffd\ufffd\ufffd\ufffd\u037c\u01ac,\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd!!");
		infoView.setTextColor(Color.GREEN);
		// loadPhotos must run before the listeners below, since it is what assigns gridView.
		loadPhotos();
		gridView.setOnItemClickListener(new PictureClickListener(this));
		gridView.setOnItemLongClickListener(new PictureLongClickListener(this));
	}

	
	final void loadPhotos() {
		String[] fileNameArray = ImageFiles.listImageFiles(photoDir.getPath());
		List fileNameList = new LinkedList();
		// Both lists are cleared first, so repeated calls rebuild them instead of adding
		// duplicates.
		filePaths.clear();
		fileNames.clear();
		
		// An empty listing leaves both lists empty, and the grid gets an adapter with no items.
		if (fileNameArray.length >= 1) {
			for (int i = 0; i < fileNameArray.length; i++) {
				fileNameList.add(fileNameArray[i]);
			}
		}
		if (fileNameList.size() > 0) {
			for (int i = 0; i < fileNameList.size(); i++) {
				fileNames.addLast(fileNameList.get(i));
			}
		}
		
		for (int i = 0; i < fileNames.size(); i++) {
			// Each path joins the directory and name with "/", e.g. name a.jpg in directory d
			// gives d/a.jpg, at the same index as its name.
			filePaths.add(photoDir + "/" + (String)fileNames.get(i));
		}

		Log.e("e","kkkkk..........." + filePaths.size());
		gridView = (GridView)findViewById(R.id.gridview);
		adapter = new PictureAdapter(fileNames, filePaths, this);
		gridView.setAdapter(adapter);
	}
}
