package com.zennolor.talveno.client.yinxin;

class HelpPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final HelpMeActivity activity;

	HelpPageChangeListener(HelpMeActivity a) {
		activity = a;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		activity.handler.sendEmptyMessage(arg0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

}
