/*
 * Help screen that shows help page layouts in a ViewPager, with a back button and no OK button.
 * onCreate inflates every layout in pageLayouts once into the pages list, then attaches
 * HelpPagerAdapter and HelpPageChangeListener, which both receive this activity. currentPage
 * starts from the device language rather than 0. Touches on the pager are observed but not
 * consumed.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpMeActivity  extends Activity implements View.OnClickListener, View.OnTouchListener {

	private TextView btnBack;
	private TextView titleView;

	TextView helpItems;

	private CameraModel deviceManager;
	/** The pager widget, which allows swiping horizontally between help pages. */
    private ViewPager pager;
    
    /** The pager adapter, which provides the pages to the view pager widget. */
    private HelpPagerAdapter pageAdapter;
    
    private int currentPage = 0;
    private LayoutInflater inflater = null;
    
    /**
     * Four layouts, inflated in this order, so an index into pages matches its layout here.
     */
    private int[] pageLayouts = {R.layout.page1, R.layout.page3,
    		R.layout.page5, R.layout.page6};
    
    private ViewPager.OnPageChangeListener pageListener = new HelpPageChangeListener(this);
    /**
     * Capacity 6, but only the four layouts above are added.
     */
    ArrayList pages = new ArrayList(6); // pages cache
    
    float touchX = 0;
    float touchY = 0;
    
    Handler handler = new HelpPageHandler(this);
    
    /** 2 for a Chinese locale, 1 otherwise */
    private int getLanguageIndex() {
    	// Example: language "zh" gives 2, and "en" gives 1.
    	return (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) ? 2 : 1;
    }
    
	// implements UI handle methods
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, as window features must be requested before content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_me);
		deviceManager = CameraModel.getInstance(getApplicationContext());
		inflater = LayoutInflater.from(this);
		
		// Only stored in the field; the pager's shown page is not set here.
		currentPage = getLanguageIndex();
		
		for(int i = 0; i < pageLayouts.length; i++) {
			pages.add(inflater.inflate(pageLayouts[i], null, false));
		}
		
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setOnPageChangeListener(pageListener);
        // Set up the ViewPager, attaching the adapter.
        pageAdapter = new HelpPagerAdapter(this);
        pager.setAdapter(pageAdapter);
        pager.setOnTouchListener(this);

		btnBack = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		View okButton = findViewById(R.id.btn2);
		okButton.setVisibility(View.INVISIBLE);// there is no visual button
		btnBack.setBackgroundResource(R.drawable.button_back_selector);

		titleView.setTypeface(deviceManager.getTypeface());
		titleView.setText(R.string.help);
		btnBack.setOnClickListener(this);
		helpItems = (TextView) findViewById(R.id.help_items);

		// The counter starts as fixed text.
		helpItems.setText("1/3");
	}

    public boolean onTouch(View v, MotionEvent event) {
		// Returning false passes the touch on to the pager, so swiping still works.
		return false;
	}
}
