package com.landevik.wenjin.imageadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面 View 的 PagerAdapter: 移出的页面 View 留作下一次 getView 的 convertView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> mScrapViews = new ArrayList<View>();

	/**
	 * @param position 页号
	 * @param convertView 可复用的旧页面, 没有时为 null
	 * @param container ViewPager
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
