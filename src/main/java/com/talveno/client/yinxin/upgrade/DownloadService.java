/*
 * Downloads an apk named in the start intent to external storage while showing a progress
 * notification, then opens the system installer on it. onStartCommand posts the notification and
 * starts a DownloadTask thread, and that thread calls downloadFile. downloadFile streams the body
 * to the file, updates the shared notification and notificationView as bytes arrive, and calls
 * installApk before it cancels the notification. The notification field is set to null only after
 * success or after the failure update, so finally can tell whether the download completed.
 */
package com.talveno.client.yinxin.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zennolor.talveno.client.yinxin.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service{
    private NotificationManager notificationManager;
    private Notification notification;
    private int notificationId = 0;
    private RemoteViews notificationView;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart after the system killed the service brings no intent and so no apk name.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The "apk_name" extra is used in the notification text and, by DownloadTask, as the saved
		// file name and the last URL segment.
		String apkName = intent.getStringExtra("apk_name");
		showNotification(apkName);
		new Thread(new DownloadTask(this, apkName)).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void showNotification(String apkName){
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        
        // FLAG_NO_CLEAR stops the user from swiping the progress away while the download runs; the
        // finally block removes it only on failure.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.icon = R.drawable.app_logo;
        
        notificationView = new RemoteViews(this.getPackageName(), R.layout.download_notification);
        notificationView.setTextViewText(R.id.hint_text, "Downloading " + apkName);
        notificationView.setTextViewText(R.id.percent, "0%");
        notificationView.setProgressBar(R.id.pb, 100, 0, false);
        notification.contentView = notificationView;
        
        notificationManager.notify(notificationId, notification);
	}
	
	final File downloadFile(String strURL, String savedPath){
		File file = null;
		int perc = 0;
		// Without mounted external storage nothing is downloaded and null is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
	        InputStream is = null;
	        BufferedInputStream bis = null;
	        HttpURLConnection conn = null;
	        try {
	            URL url = new URL(strURL);
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setConnectTimeout(5000);
	            int totalLen = conn.getContentLength();
	            is = conn.getInputStream();
	            file = new File(savedPath);
	            // Passing false truncates any existing file of the same name instead of appending
	            // to it.
	            fos = new FileOutputStream(file, false);
	            bis = new BufferedInputStream(is);
	            byte[] buffer = new byte[1024];
	            int len = 0, totalRead = 0;
	            int percent;
	            while ((len = bis.read(buffer)) != -1) {
	                fos.write(buffer, 0, len);
	                totalRead += len;
	                // An unknown length (-1) shows no progress.
	                percent = totalLen > 0 ? (int) (totalRead * 100L / totalLen) : 0;
	                // The percentage uses a long product because totalRead * 100 would overflow an
	                // int past about 21 MB; 1,500,000 of 3,000,000 bytes gives 50. The
	                // notification is posted again only when the value rises, so a file makes at
	                // most 100 updates rather than one per 1 KB read.
	                if(percent > perc){
	                	notificationView.setTextViewText(R.id.percent, percent + "%");
	                	notificationView.setProgressBar(R.id.pb, 100, percent, false);
	                	notificationManager.notify(notificationId, notification);
	                }
	                perc = percent;
	            }
	            fos.close();
	            bis.close();
	            is.close();
	            
	            // installApk runs before the final update because it sets
	            // notification.contentIntent and needs the notification to be non-null.
	            installApk(file);
	            
	            notificationView.setTextViewText(R.id.hint_text, "Download finish");
	            notificationView.setTextViewText(R.id.percent, "100%");
	        	notificationView.setProgressBar(R.id.pb, 100, 100, false);
	         	notificationManager.notify(notificationId, notification);
	         	notificationManager.cancel(notificationId);
	         	// Setting notification to null marks success, so the finally block skips the
	         	// failure message.
	         	notification = null;
	        } catch(MalformedURLException e) {
	            // A malformed URL leaves file null, so null is returned after finally runs.
	            e.printStackTrace();
	        } catch(FileNotFoundException e){
	            e.printStackTrace();
	            return null;
	        } catch(IOException e) {
	            e.printStackTrace();
	            return null;
	        } finally{
	        	try {
	        		if (fos != null) fos.close();
	        		if (bis != null) bis.close();
	        		if (is != null) is.close();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	        	if (conn != null) conn.disconnect();
	        	// A download that did not finish stays shown as failed, and can be cleared.
	        	if(notification != null){
	        		notificationView.setTextViewText(R.id.hint_text, "Download failed");
	        		notification.flags &= ~Notification.FLAG_NO_CLEAR;
	        		notificationManager.notify(notificationId, notification);
	         		notification = null;
	        	}
	        }
        }
		
		return file;
	}
	
	/**
	 * Starts whatever activity handles the apk MIME type through an ACTION_VIEW intent with a file
	 * URI. FLAG_ACTIVITY_NEW_TASK is required because the call comes from a Service, not from an
	 * Activity.
	 */
	private void installApk(File file){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
       
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentIntent = pendingIntent;
	}
}
