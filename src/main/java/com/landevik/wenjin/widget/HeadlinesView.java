/*
 * A vertical layout holding two ViewPagers: images with a title and an "n/total" counter, and text
 * items whose bar hides when empty. initData and initTextLunBoData copy their lists into field
 * lists that the adapters, the counter and the scroll task read. Auto-scroll is one Runnable
 * posted on a Handler every SCROLL_INTERVAL ms that advances both pagers together and wraps to the
 * first page. mAutoScroll keeps the wish across window detach and attach: detaching drops the
 * pending post and reattaching reposts it.
 */
package com.landevik.wenjin.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.ImagePagerAdapter;
import com.landevik.wenjin.adapter.IndexTextShowPagerAdapter;
import com.landevik.wenjin.entity.LunBoViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条轮播: 图片轮播(标题及序号) 和 文字轮播
 */
public class HeadlinesView extends LinearLayout {

	// 自动轮播间隔
	private static final long SCROLL_INTERVAL = 4000;

	private ViewPager mImagePager;
	private TextView mTitleText;
	private TextView mNumberText;
	private View mTextLayout;
	private ViewPager mTextPager;

	/**
	 * Filled by copying the caller's list, so later changes to the caller's list do not reach the
	 * pagers.
	 */
	private final List<LunBoViewBean> mImageList = new ArrayList<LunBoViewBean>();
	private final List<LunBoViewBean> mTextList = new ArrayList<LunBoViewBean>();

	/**
	 * Created on the thread that builds the view, so the scroll task runs on that thread's looper.
	 */
	private final Handler mHandler = new Handler();
	private boolean mAutoScroll = false;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			// Each run reposts itself, so a cleared flag ends the loop at the next run.
			if (!mAutoScroll) {
				return;
			}
			next(mImagePager, mImageList.size());
			next(mTextPager, mTextList.size());
			mHandler.postDelayed(this, SCROLL_INTERVAL);
		}
	};

	public HeadlinesView(Context context) {
		super(context);
		init(context);
	}

	public HeadlinesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// 作为列表头部时, 点击不算列表条目的点击
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.headlines_view, this);
		mImagePager = (ViewPager) findViewById(R.id.headlines_view_vp);
		mTitleText = (TextView) findViewById(R.id.headlines_view_title_tv);
		mNumberText = (TextView) findViewById(R.id.headlines_view_number_tv);
		mTextLayout = findViewById(R.id.linear_index_text_show_hide);
		mTextPager = (ViewPager) findViewById(R.id.preview_text_index_show);
		mImagePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
	}

	/**
	 * 图片轮播数据
	 */
	public void initData(List<LunBoViewBean> list) {
		mImageList.clear();
		mImageList.addAll(list);
		mImagePager.setAdapter(new ImagePagerAdapter(getContext(), mImageList));
		// Fills the title and counter for the first page; with an empty list both are blanked.
		showTitle(0);
	}

	/**
	 * 文字轮播数据: 有数据时显示文字轮播栏
	 */
	public void initTextLunBoData(List<LunBoViewBean> list) {
		mTextList.clear();
		mTextList.addAll(list);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < mTextList.size(); i++) {
			// One page view per text item, inflated with the pager only for layout params and not
			// attached; the adapter binds them before it is set.
			views.add(inflater.inflate(R.layout.item_index_text_viewpager, mTextPager, false));
		}
		IndexTextShowPagerAdapter adapter = new IndexTextShowPagerAdapter(getContext(), mTextList, views);
		adapter.bindViewData();
		mTextPager.setAdapter(adapter);
		mTextLayout.setVisibility(mTextList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 开始自动轮播
	 */
	public void startAutoScroll() {
		setAutoScroll(true);
	}

	/**
	 * 开/停自动轮播
	 */
	public void setAutoScroll(boolean auto) {
		mAutoScroll = auto;
		// Removing first keeps at most one post queued, so repeated calls restart the interval
		// instead of speeding up the rotation.
		mHandler.removeCallbacks(mScrollTask);
		if (auto) {
			mHandler.postDelayed(mScrollTask, SCROLL_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the pending post is dropped; mAutoScroll is kept so onAttachedToWindow can resume.
		mHandler.removeCallbacks(mScrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reposts with a fresh full interval if auto-scroll was on when detached.
		setAutoScroll(mAutoScroll);
	}

	private void next(ViewPager pager, int count) {
		if (count > 1) {
			// Wraps with modulo: with 3 pages, page 2 goes to 0; with fewer than two pages the
			// pager is left alone.
			pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
		}
	}

	private void showTitle(int position) {
		// Positions past the list blank both texts, e.g. an empty list at position 0.
		if (position < mImageList.size()) {
			mTitleText.setText(mImageList.get(position).getTitle());
			mNumberText.setText((position + 1) + "/" + mImageList.size());
		} else {
			mTitleText.setText("");
			mNumberText.setText("");
		}
	}
}
