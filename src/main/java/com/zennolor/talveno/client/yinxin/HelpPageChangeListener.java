/*
 * Forwards each newly selected help page index to the activity's handler as the message what, and
 * HelpPageHandler turns it into the page counter; scroll callbacks do nothing.
 */
package com.zennolor.talveno.client.yinxin;

class HelpPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final HelpMeActivity activity;

	HelpPageChangeListener(HelpMeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		activity.handler.sendEmptyMessage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
