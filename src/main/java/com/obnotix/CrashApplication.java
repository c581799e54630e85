/*
 * Sets up the shared image loader when the application process starts, and hands out display
 * options for screens that show images. onCreate gives ImageLoader memory and disk caching,
 * MD5-named disk files and a LIFO queue. Application.onCreate runs before any activity is created,
 * so the loader is initialised before HelpMeActivity2 asks it for images.
 */
package com.obnotix;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennolor.talveno.client.yinxin.R;

public class CrashApplication extends Application {
	private static DisplayImageOptions displayOptions;
	public static DisplayImageOptions getDisplayOptions() {
		// Builds a new options object on every call and overwrites the static field with it.
		// help_a shows while loading and for an empty URI. RGB_565 uses 2 bytes per pixel instead
		// of 4, and each image fades in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.help_a)
				.showImageForEmptyUri(R.drawable.help_a)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		return displayOptions;
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		app.debug.DebugLog.logError("", "CrashApplicationonCre");
		DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		// Keeps one cached size per image in memory. LIFO order means the most recently requested
		// image is loaded first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(option).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);	
		app.debug.DebugLog.logError("", "CrashApplicationonCreateonCre");
	}
}
