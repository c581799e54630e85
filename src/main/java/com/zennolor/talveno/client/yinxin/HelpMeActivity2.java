/*
 * Shows the four help images in a swipeable ViewPager and loads each one through the shared
 * ImageLoader with the options from CrashApplication. Page changes go through pageHandler: on the
 * last page (index 3) two underlined text links appear, and on any other page they are hidden.
 * Tapping either link opens AuthActivity with extra 2, so the agreement buttons are hidden there
 * and back works. imageLoader and displayOptions are assigned before initViewPager so the adapter
 * has them when it creates pages.
 */
package com.zennolor.talveno.client.yinxin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnotix.CrashApplication;

import java.util.ArrayList;
import java.util.Locale;

public class HelpMeActivity2 extends Activity implements View.OnClickListener ,View.OnTouchListener {

	private TextView backButton;
	private TextView titleView, helpItemsView,helpItemsView2;
	private CameraModel fontProvider;
	private int languageType = 0;
	private ViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;
	private ImageView[] imageViews;//装ImageView数组
	private int[] imageResIds;
	protected ImageLoader imageLoader;  
    public static final String[] imageUrls = {"drawable://" + R.drawable.help_a, "drawable://" + R.drawable.help_c, "drawable://" + R.drawable.help_e,
            "drawable://" + R.drawable.help_f};
    /**
     * Static and reassigned from CrashApplication each time an instance is created.
     */
    private static DisplayImageOptions displayOptions;  
	private ArrayList<View> views = new ArrayList<View>(6);
	

	private int detectLanguage()
	{
		Locale locale = this.getResources().getConfiguration().locale;
		String languageName = locale.getLanguage();
		if(languageName.endsWith("zh"))
		{
			return 2; //中文
		}
		else
		{
			return 1;
		}
	}
	
	/**
	 * Passes the selected page index to pageHandler as msg.what.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    	
        @Override
        public void onPageSelected(int position) {
        	pageHandler.sendEmptyMessage(position);
        }

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
    };
    float downX=0;
    float upX=0;
    Handler pageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
				// Index 3 is the last of the four pages; it sets both link texts and shows them.
				if(msg.what==3){
					helpItemsView.setText(getString(R.string.yuke));
					helpItemsView.setVisibility(View.VISIBLE);
					helpItemsView2.setText(getString(R.string.yuke2));
				}else{
					helpItemsView.setVisibility(View.INVISIBLE);
				}
				// The second link copies the first link's visibility, so the two always show or
				// hide together.
				helpItemsView2.setVisibility(helpItemsView.getVisibility());
       }
    };
	
	private void initViewPager()
	{
        imageResIds = new int[] {
                R.drawable.help_a,	
        		R.drawable.help_c,
        		R.drawable.help_e,
        		R.drawable.help_f
            };
        imageViews = new ImageView[imageResIds.length];
        
        for (int i = 0; i < imageViews.length; i++)  {
            ImageView imageView = new ImageView(this);
            imageViews[i] = imageView;
        }
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		// The listener fires only on page changes. The first page, index 0, is never delivered, so
		// the links keep the INVISIBLE state set in onCreate.
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new ImagePagerAdapter(imageUrls);
		viewPager.setAdapter(pagerAdapter);
		// onTouch returns false, so the pager still receives the touch and handles swipes.
		viewPager.setOnTouchListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_me2);
		
		fontProvider = CameraModel.getInstance(getApplicationContext());
		imageLoader = ImageLoader.getInstance();
		displayOptions = CrashApplication.getDisplayOptions();
		languageType = detectLanguage();
		initViewPager();
		backButton = (TextView)findViewById(R.id.btn1);
		titleView = (TextView)findViewById(R.id.title);
		
		View b2 = findViewById(R.id.btn2);
		b2.setVisibility(View.INVISIBLE);
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		titleView.setTypeface(fontProvider.getTypeface());
		titleView.setText(R.string.help);
		backButton.setOnClickListener(this);
		helpItemsView = (TextView)findViewById(R.id.help_items);
		// The "1/3" text is never shown, because the view stays invisible until page 3 replaces
		// the text.
		helpItemsView.setText("1"+"/"+"3");
		helpItemsView.setOnClickListener(this);
		helpItemsView.setVisibility(View.INVISIBLE);
		// setFlags replaces all paint flags with underline only, so anti-aliasing has to be
		// switched on again on the next line.
		helpItemsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpItemsView.getPaint().setAntiAlias(true);//抗锯齿		
		
		helpItemsView2 = (TextView)findViewById(R.id.help_items2);
		helpItemsView2.setText("1"+"/"+"3");
		helpItemsView2.setOnClickListener(this);
		helpItemsView2.setVisibility(View.INVISIBLE);
		helpItemsView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpItemsView2.getPaint().setAntiAlias(true);//抗锯齿
	} 

	@Override
	public void onClick(View v) {
		if (v == backButton)
		{
			HelpMeActivity2.this.finish();
		}else if(v == helpItemsView || v == helpItemsView2){
			  app.debug.DebugLog.logError("", "ddddddddddddddddddddddddddddddddddddddddd");
			    Intent intent = new Intent(this, AuthActivity.class);
			    // 2 is not 1, so AuthActivity hides its agreement buttons and lets back close it.
			    intent.putExtra("AuthActivity", 2);
			    this.startActivity(intent);
		}
		
	}
	/**
	 * Creates a new page layout each time the pager asks for one and removes it when the pager
	 * drops it. No state is saved.
	 */
	private class ImagePagerAdapter extends PagerAdapter { 
	     
	     
	    private String[] images; 
	    private LayoutInflater inflater;  
	 
	    /**
	     * Uses the activity's inflater, so pages are inflated in this activity's context.
	     */
	    ImagePagerAdapter(String[] images) {
	        this.images = images;  
	        inflater = getLayoutInflater();  
	    }  
	 
	    @Override 
	    public int getCount() {  
	        return images.length;  
	    }  
	 
	    @Override 
	    public Object instantiateItem(ViewGroup view, int position) {
			app.debug.DebugLog.logError("", "instantiateItem:"+position);
	        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);  
	        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);  
	        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);  
	 
	        imageLoader.displayImage(imageUrls[position], imageView, displayOptions, new SimpleImageLoadingListener() {
	            @Override 
	            public void onLoadingStarted(String imageUri, View view) {
	                spinner.setVisibility(View.VISIBLE);  
	            }  
	 
	            @Override 
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {  
	                switch (failReason.getType()) {  
	                    default:  
	                        break;  
	                }  
	 
	                spinner.setVisibility(View.GONE);  
	            }  
	 
	            @Override 
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
	                spinner.setVisibility(View.GONE);  
	            }
	        });  
	 
	        ((ViewPager) view).addView(imageLayout, 0);  
	        // The returned layout is both the page view and its key object; isViewFromObject
	        // compares the two with equals.
	        return imageLayout;  
	    }        
	 
	    @Override 
	    public void restoreState(Parcelable state, ClassLoader loader) {  
	    }  
	 
	    @Override 
	    public Parcelable saveState() {  
	        // Returning null means the pager keeps no adapter state across restarts.
	        return null;  
	    }  
	 
	    @Override 
	    public void startUpdate(View container) {  
	    }  
	 
	    @Override 
	    public void finishUpdate(View container) {
	    }

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}  
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the ViewPager goes on to process it.
		return false;
	}

}
