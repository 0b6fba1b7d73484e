/*
 * Turns pages on a timer: startAutoScroll posts scrollTask on a main-looper Handler, which calls
 * scrollOnce and reposts itself every interval ms while scrollOnce returns true.
 * dispatchTouchEvent pauses the timer on a finger-down and resumes it on up or cancel. In
 * slideBorderMode 2 it hands drags past the first or last page to the parent.
 */
package com.landevik.wenjin.widget.auto_scroll_viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager: startAutoScroll 后每隔 interval 毫秒翻到下一页
 */
public class AutoScrollViewPager extends ViewPager {

	/** 翻页间隔(毫秒) */
	private long interval = 1500;
	/** 翻到最后一页后是否回到第一页 */
	private boolean isCycle = true;
	/** 触摸时是否停止自动翻页 */
	private boolean stopScrollWhenTouch = true;
	/** 在首/尾页继续滑动时: 0 不处理, 2 交给父控件 */
	private int slideBorderMode = 0;
	private boolean isAutoScroll = false;
	/**
	 * Set only when a touch paused the timer, not a stopAutoScroll call, so the up or cancel
	 * resumes just that pause.
	 */
	private boolean stoppedByTouch = false;
	private float downX;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// The task reposts itself, so one post keeps the pager turning; interval is read on
			// each run, so a setInterval call takes effect from the next turn.
			if (scrollOnce()) {
				handler.postDelayed(this, interval);
			} else {
				isAutoScroll = false;
			}
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动翻页, interval 毫秒后翻第一次
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps a repeated start from queueing a second task that would turn pages
		// twice as often.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	/**
	 * 停止自动翻页
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/**
	 * 翻到下一页; 返回是否还要继续翻
	 */
	private boolean scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null) {// 还没设置adapter, 稍后再翻
			return true;
		}
		int count = adapter.getCount();
		if (count <= 1) {
			return true;
		}
		int next = getCurrentItem() + 1;
		if (next < count) {
			setCurrentItem(next, true);
			return true;
		}
		if (isCycle) {
			// Wrapping jumps back without animation: with 3 pages, from page 2 next is 3, which is
			// not below 3, so page 0 is shown.
			setCurrentItem(0, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			if (stopScrollWhenTouch && isAutoScroll) {
				stoppedByTouch = true;
				stopAutoScroll();
			}
		}
		int current = getCurrentItem();// 本次事件处理前的页
		boolean handled = super.dispatchTouchEvent(ev);
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		float dx = ev.getX() - downX;
		// dx is measured from this gesture's down position; on page 0 a finger dragged right (dx >
		// 0) tries to go before the first page.
		boolean pastFirst = count > 0 && current == 0 && dx > 0;
		boolean pastLast = count > 0 && current == count - 1 && dx < 0;
		if (slideBorderMode == 2 && action == MotionEvent.ACTION_MOVE && (pastFirst || pastLast)
				&& getParent() != null) {// 首尾页再滑, 交给父控件
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll();
			}
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}
}
