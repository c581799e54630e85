package com.obnotix;

import android.app.Application;
import android.graphics.Bitmap;

import com.b.a.a.a.b.c;
import com.b.a.b.a.d;
import com.b.a.b.a.h;
import com.b.a.b.c.b;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.zennolor.talveno.client.yinxin.R;

public class CrashApplication extends Application {
	private static c_2 displayOptions;
	public static c_2 getDisplayOptions() {
		// Each call builds a new options object and overwrites the static field, so a caller never
		// gets an instance built by an earlier call.
		displayOptions = new c_2.a()
				.a(R.drawable.help_a)
				.b(R.drawable.help_a)
				.a(true).b(true)
				.a(d.EXACTLY)
				.a(Bitmap.Config.RGB_565)
				.a(new b(300))
				.c();
		return displayOptions;
	}

	@Override 
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so image loading is set up first.
		org.a.a.b("", "CrashApplicationonCre");
		c_2 option = new c_2.a().a().b().c();
		e_2 config = new e_2.a(getApplicationContext())
				.a(option).a(3)
				.a().a(new c())
				.a(h.LIFO).b();
		d_2.a().a(config);	
		org.a.a.b("", "CrashApplicationonCreateonCre");
	}
}
