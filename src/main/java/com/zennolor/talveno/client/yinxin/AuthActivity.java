/*
 * Shows an agreement screen with agree and disagree buttons. The launching intent's int extra
 * "AuthActivity" sets authMode. Only the value 1 shows the bottom button bar and blocks the back
 * key; 2 (sent by HelpMeActivity2) or -1 (no extra) hides the bar and leaves back working
 * normally. Agreeing stores "showprot" = 1 and opens DevicesListActivity; disagreeing ends the
 * process.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class AuthActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	protected int authMode;
	private LinearLayout bottomLayout;
	private int flag=0;
	

	private void initViews() {
		Button agreeButton = (Button) findViewById(R.id.btn_ag);
		Button disagreeButton = (Button) findViewById(R.id.btn_nag);
		agreeButton.setOnClickListener(this);
		disagreeButton.setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layoutdd);
		// The bar stays visible only when authMode is exactly 1.
		if (authMode != 1){
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the typed put method from the value's simple class name, so 1 autoboxes to Integer and
	 * goes to putInt. A value of any other type writes nothing but is still committed. A null
	 * object throws NullPointerException at getClass.
	 */
	public static void putPreference(Context context, String key, Object object){   
	    // 用相同的Key就可以保存最新的偏好设置值了   
	    String type=object.getClass().getSimpleName();     
	    // All values go to the one preference file "save_fileddd", so the same key written again
	    // replaces the earlier value.
	    SharedPreferences sharedPreferences=context.getSharedPreferences("save_fileddd", MODE_MULTI_PROCESS);   
	    SharedPreferences.Editor editor=sharedPreferences.edit();     
	    if("Integer".equals(type)){   
	        editor.putInt(key, ((Integer)object).intValue());   
	    }   
	    else if("Boolean".equals(type)){   
	        editor.putBoolean(key, ((Boolean)object).booleanValue());   
	    }   
	    else if("String".equals(type)){   
	        editor.putString(key, (String)object);   
	    }   
	    else if("Float".equals(type)){   
	        editor.putFloat(key, ((Float)object).floatValue());   
	    }   
	    else if("Long".equals(type)){   
	        editor.putLong(key, ((Long)object).longValue());   
	    }   
	    // commit writes synchronously on the calling thread before returning.
	    editor.commit();
	}   
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ag:
			putPreference(AuthActivity.this, "showprot", 1);
			Intent iIntent=new Intent(AuthActivity.this, DevicesListActivity.class);
			startActivity(iIntent);
			// Finishing removes this screen from the back stack, so back from the device list does
			// not return here.
			finish();
	  
			break;
		case R.id.btn_nag:
			// Kills this app's own process at once without finishing the activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_activity);
		// -1 is the default when the extra is absent, which counts as "not mode 1".
		authMode = getIntent().getIntExtra("AuthActivity", -1);
		initViews();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键 onKeyDown()");
			// Returning false skips super, so in mode 1 the back key does not close the screen.
			if(authMode == 1){
				return false;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}else {
			return super.onKeyDown(keyCode, event);             		
        } 
	 }
}
