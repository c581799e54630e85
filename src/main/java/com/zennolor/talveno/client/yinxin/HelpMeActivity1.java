/*
 * Shows four help images one at a time and moves between them with horizontal swipes on the
 * activity. onTouchEvent records x on finger down and finger up, then posts a message. The handler
 * finds the current page in pageSelected, moves the selection one step, shows that page's image,
 * hides the rest and sets the "n/4" indicator. The images are set to specific drawables only when
 * the locale's language ends with "zh"; otherwise the layout's own images stay.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

public class HelpMeActivity1 extends Activity implements View.OnClickListener  {

	private TextView backButton;
	private TextView titleView, pageIndicator;
	private ImageView helpImageA = null;
	private ImageView helpImageC = null;
	private ImageView helpImageE = null;
	private ImageView helpImageF = null;
	private CameraModel cameraModel;
	/**
	 * Index of the single true entry is the current page, 0 to 3.
	 */
	private boolean[] pageSelected = new boolean[4];
	private int languageType = 0;
	
	//触碰的x值 
	float touchDownX=0;	
	float touchUpX=0;
	
	/**
	 * Returns 2 when the language code ends with "zh" (for example "zh"), and 1 for anything else
	 * such as "en".
	 */
	private int detectLanguage()
	{
		Locale locale = this.getResources().getConfiguration().locale;
		String languageName = locale.getLanguage();
		if(languageName.endsWith("zh"))
		{
			return 2;
		}
		else
		{
			return 1;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpme1);
		
		cameraModel = CameraModel.getInstance(getApplicationContext());
		// Starts on page 0; together with the GONE calls below, only helpImageA is visible at
		// first.
		Arrays.fill(pageSelected, false);
		pageSelected[0] = true;
		languageType = detectLanguage();
		backButton = (TextView)findViewById(R.id.btn1);
		titleView = (TextView)findViewById(R.id.title);
		View b2 = findViewById(R.id.btn2);
		// The second title-bar button is hidden on this screen.
		b2.setVisibility(View.INVISIBLE);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		titleView.setText(R.string.help);
		backButton.setOnClickListener(this);
		pageIndicator =(TextView)findViewById(R.id.help_items);
		helpImageA = (ImageView)findViewById(R.id.help_a);
		helpImageC = (ImageView)findViewById(R.id.help_c);
		helpImageE = (ImageView)findViewById(R.id.help_e);
		helpImageF = (ImageView)findViewById(R.id.help_f);
		//load according to language type
		if (languageType == 2)
		{
			helpImageA.setImageResource(R.drawable.help_a);
			helpImageC.setImageResource(R.drawable.help_c);
			helpImageE.setImageResource(R.drawable.help_e);
			helpImageF.setImageResource(R.drawable.help_f);
		}
		
		helpImageC.setVisibility(View.GONE);
		helpImageE.setVisibility(View.GONE);
		helpImageF.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton)
		{
			HelpMeActivity1.this.finish();
		}
	}

	/**
	 * Built during field initialisation on the main thread, so messages are handled on the UI
	 * thread where the views can be changed.
	 */
	Handler swipeHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	// Up minus down. A positive value means the finger moved right and goes back a page; a
        	// negative value goes forward. Example: down 300, up 100 gives -200, which is below
        	// -90, so the next page is shown. Values from -90 to 90 change nothing.
        	float distance = touchUpX-touchDownX;
			for (int i=0; i<4; i++){
				app.debug.DebugLog.logError("", "///"+distance+"////"+i+"///"+pageSelected[i]);
				if (pageSelected[i])
				{
					if (distance > 90)
					{
						// On page 0 a right swipe does nothing.
						if (i >= 1)
						{
							pageSelected[i] = false;
							pageSelected[i-1] = true;
							if (i == 1)
							{
								pageIndicator.setText("1/4");
								helpImageA.setVisibility(View.VISIBLE);
								helpImageC.setVisibility(View.GONE);
								helpImageE.setVisibility(View.GONE);
								helpImageF.setVisibility(View.GONE);
							}
							else if (i == 2)
							{
								pageIndicator.setText("2/4");
								helpImageA.setVisibility(View.GONE);
								helpImageC.setVisibility(View.VISIBLE);
								helpImageE.setVisibility(View.GONE);
								helpImageF.setVisibility(View.GONE);
							}
							else if (i == 3)
							{
								pageIndicator.setText("3/4");
								helpImageA.setVisibility(View.GONE);
								helpImageC.setVisibility(View.GONE);
								helpImageE.setVisibility(View.VISIBLE);
								helpImageF.setVisibility(View.GONE);
							}
						}
					}
					else if(distance < -90)
					{
						// On page 3 a left swipe does nothing.
						if (i < 3)
						{
							pageSelected[i] = false;
							pageSelected[i+1] = true;
							if (i == 0)
							{
								pageIndicator.setText("2/4");
								helpImageF.setVisibility(View.GONE);
								helpImageA.setVisibility(View.GONE);
								helpImageC.setVisibility(View.VISIBLE);
								helpImageE.setVisibility(View.GONE);
							}
							else if (i == 1)
							{
								pageIndicator.setText("3/4");
								helpImageC.setVisibility(View.GONE);
								helpImageA.setVisibility(View.GONE);
								helpImageE.setVisibility(View.VISIBLE);
								helpImageF.setVisibility(View.GONE);
							}
							else if (i == 2)
							{
								pageIndicator.setText("4/4");
								helpImageA.setVisibility(View.GONE);
								helpImageC.setVisibility(View.GONE);
								helpImageE.setVisibility(View.GONE);
								helpImageF.setVisibility(View.VISIBLE);
							}
						}
					}
					// Stops after the current page. Without the break, moving forward sets
					// pageSelected[i+1], and the loop would reach that entry and advance again.
					break;
				}
			}
	        
	
        }
    };



	
	   @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            touchDownX=event.getX();
	            break;
	        case MotionEvent.ACTION_UP:
	            touchUpX=event.getX();
	            // The handler does not read the message code; only the stored x values matter.
	            swipeHandler.sendEmptyMessage(101);
	            break;
	        default:
	            break;
	        }
	        return super.onTouchEvent(event);
	    }
}
