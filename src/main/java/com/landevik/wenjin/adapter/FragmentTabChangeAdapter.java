/*
 * Turns a fixed list of Fragments into ViewPager pages, and the constructor registers the adapter
 * on the pager as both adapter and page-change listener. When a page is needed, its fragment is
 * added to the FragmentManager without a container and the transaction is run at once, so the
 * fragment has a View. That View is put into the pager while the Fragment itself serves as the
 * page key. Page selections are relayed to an optional OnExtraPageChangeListener.
 */
package com.landevik.wenjin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 频道页 ViewPager 的适配器: 每页一个 Fragment, 翻页时通知 OnExtraPageChangeListener。
 * Fragment 不指定容器加入 FragmentManager, 其 View 由本适配器放入 ViewPager,
 * 同一 FragmentManager 中的几个频道栏互不干扰。
 */
public class FragmentTabChangeAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	/**
	 * 翻页回调
	 */
	public interface OnExtraPageChangeListener {
		void onExtraPageSelected(int position);
	}

	private final FragmentManager mFragmentManager;
	private final List<Fragment> mFragments;
	private OnExtraPageChangeListener mExtraPageChangeListener;

	public FragmentTabChangeAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		this.mFragmentManager = fragmentManager;
		this.mFragments = fragments;
		// Wiring happens here, so creating the adapter is enough to attach it;
		// setOnPageChangeListener replaces any listener already on the pager.
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
		this.mExtraPageChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = mFragments.get(position);
		if (!fragment.isAdded()) {
			// The tag is built from the fragment's identity hash, so each fragment in the list
			// gets its own tag within a shared FragmentManager.
			mFragmentManager.beginTransaction().add(fragment, "channel_page_" + System.identityHashCode(fragment))
					.commitAllowingStateLoss();
			// Runs the add right away, so getView below can already return the fragment's View
			// instead of waiting for the commit to run later.
			mFragmentManager.executePendingTransactions();
		}
		View view = fragment.getView();
		// A View that still has a parent is not added again, because addView on an attached View
		// would throw.
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the View is detached; the fragment stays added, so a later instantiateItem skips
		// the transaction and re-adds the same View.
		View view = ((Fragment) object).getView();
		if (view != null) {
			container.removeView(view);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key is the Fragment, so a page matches when that fragment's current View is the
		// given view.
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The listener is optional; with none set, selections go unreported.
		if (mExtraPageChangeListener != null) {
			mExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
