/*
 * Saves the current video picture as a PNG in a per-device folder on external storage and reports
 * the result through the activity's message handler. Each check fails fast with a toast message:
 * storage not mounted, under 10 MB free, folder not creatable, or no picture available. The
 * picture comes from the activity's snapshot bitmap, else from the running video thread, else from
 * the activity's last frame. The file is named by the activity's current timestamp.
 */
package com.zennolor.talveno.client.yinxin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ScreenshotTask implements Runnable {
    final DeviceLiveActivity activity;
    
	ScreenshotTask(DeviceLiveActivity activity) {
        this.activity = activity;
    }
    

	@Override
	public void run() {
		FileOutputStream fos = null;
		boolean success = true;

		String sdcardState = Environment.getExternalStorageState();
		if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			// Message 7 carries its text under the bundle key toast_text. obtainMessage ties the
			// message to messageHandler, so sendToTarget delivers it there.
			Message msg = activity.messageHandler.obtainMessage(7);
            Bundle bundle = msg.getData();
            bundle.putString("toast_text", activity.getString(R.string.sdcard_not_available));
            msg.sendToTarget();
            
			return;
		}
		
		File exRoot = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(exRoot.getPath());
		// Free space is counted in whole megabytes. For example, 5000 free blocks of 4096 bytes is
		// 20,480,000 bytes, which integer-divides to 19 and passes the 10 MB check.
		long availCapacity = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
		if(availCapacity < 10){
			// Low space is reported with message 8, which uses its own bundle key.
			Message msg = activity.messageHandler.obtainMessage(8);
            Bundle bundle = msg.getData();
            bundle.putString("toast_textT", activity.getString(R.string.sdcard_capacity));
            msg.sendToTarget();
            
			return;
		}
	
		String dirPath = exRoot.getPath() + "/" + "panasonic/" + activity.devId;
		File dir = new File(dirPath);
		
		if(!dir.exists()){
			boolean created = dir.mkdirs();
			if(!created) {
				Message msg = activity.messageHandler.obtainMessage(7);
	            Bundle bundle = msg.getData();
	            bundle.putString("toast_text", activity.getString(R.string.screenshot_fail));
	            msg.sendToTarget();
	            
				return;
			}
		}
		
		
		Bitmap curBitmap = activity.snapshotBitmap;
		if(curBitmap == null || curBitmap.isRecycled()) {
			// With no usable snapshot and no video thread, the method returns without telling the
			// user.
			if(activity.videoThread == null) return;
			if(!activity.videoThread.isRunning()){
				Message msg = activity.messageHandler.obtainMessage(7);
	            Bundle bundle = msg.getData();
	            bundle.putString("toast_text", activity.getString(R.string.screenshot_fail));
	            msg.sendToTarget();
				return;
			}
			curBitmap = activity.videoThread.getBitmap();
			// The last frame is used only when the video thread yields no bitmap.
			if(curBitmap == null && activity.lastFrame != null) {
				curBitmap = activity.lastFrame;
			}
		}

		if(curBitmap == null) {
			Message msg = activity.messageHandler.obtainMessage(7);
            Bundle bundle = msg.getData();
            bundle.putString("toast_text", activity.getString(R.string.screenshot_fail));
            msg.sendToTarget();
		} else {
			try {
				File savedFile = new File(dir.getPath()+File.separator + activity.currentTimestamp() + ".png");
				fos = new FileOutputStream(savedFile);
				// PNG is lossless, so the quality value 90 does not change the output.
				curBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				success = false;
				e.printStackTrace();
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			} finally {
				// The stream is closed again here so it is released even when compress or flush
				// throws.
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Message msg = activity.messageHandler.obtainMessage(7);
            Bundle bundle = msg.getData();
            if(success){
            	bundle.putString("toast_text", activity.getString(R.string.screenshot_success));
            }else{
            	bundle.putString("toast_text", activity.getString(R.string.screenshot_fail));
            }
            msg.sendToTarget();
		}
	}

}
