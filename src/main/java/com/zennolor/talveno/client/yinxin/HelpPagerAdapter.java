package com.zennolor.talveno.client.yinxin;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * HelpMeの帮助页面适配器类
 * 
 */
class HelpPagerAdapter extends PagerAdapter {

	/**
	 * Pages come from activity.pages and each position indexes that list directly, so getCount and
	 * every position must stay in step with it.
	 */
	final HelpMeActivity activity;

	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 *            HelpMeのアクティビティ
	 */
	HelpPagerAdapter(HelpMeActivity activity) {
		this.activity = activity;

	}

	/*
	 * Adds the page for the given position to the pager and returns it.
	 */
	@Override
	public Object instantiateItem(View viewpager, int position) {
		((ViewPager) viewpager).addView((View) activity.pages.get(position));

		return activity.pages.get(position);
	}

	/*
	 * Removes the page for the given position from the pager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) activity.pages.get(position));

	}

	/**
	 * No state to restore.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// empty
	}

	/**
	 * Nothing to do.
	 */
	@Override
	public void startUpdate(View container) {
		// empty

	}

	/**
	 * Checks if the given view is the page object.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the page view itself, so an identity comparison is enough.
		return view == object;

	}

	/**
	 * No state is saved.
	 */
	@Override
	public Parcelable saveState() {

		return null;
	}

	/**
	 * Nothing to do.
	 */
	@Override
	public void finishUpdate(View container) {
		// empty

	}

	/**
	 * @return number of pages
	 */
	@Override
	public int getCount() {

		return activity.pages.size();

	}

}
