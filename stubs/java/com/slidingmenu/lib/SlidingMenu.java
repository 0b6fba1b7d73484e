/* Stand-in for the SlidingMenu library (com.slidingmenu.lib), not served here: a left side menu behind the activity's
 * window content; opening slides the content right (leaving the behind offset visible) and shows the menu. */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧 */
	public static final int LEFT = 0;
	/** 只在屏幕左边缘滑动可拉出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 整个窗口内容(含标题栏)随菜单滑动 */
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final View mShadow;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	/** 菜单一步打开, 没有拖动中的渐变, 只保存此值 */
	private float mFadeDegree;
	private boolean mShowing;
	private float mDownX = -1;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		mShadow = new View(context);
		mShadow.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mShadow.requestLayout();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundDrawable(getResources().getDrawable(resId));
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	/** 把窗口的内容移到菜单之上, 自身成为窗口的内容 */
	@SuppressWarnings("deprecation")
	public void attachToActivity(Activity activity, int slideStyle) {
		// The slideStyle argument is ignored: the whole first child of the decor view is always
		// moved, as for SLIDING_WINDOW, whereas the library moves only the content view when given
		// SLIDING_CONTENT.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		// 内容需不透明才能盖住菜单: 用窗口背景
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		mAbove.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		mAbove.addView(content);
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, mBehind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (!mShowing) {
			mShowing = true;
			applyState();
			if (mOpenedListener != null) {
				mOpenedListener.onOpened();
			}
		}
	}

	public void showContent() {
		if (mShowing) {
			mShowing = false;
			applyState();
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/**
	 * The menu opens and closes in one step by setting translations at once, while the library
	 * scrolls the content open or shut with an animation.
	 */
	private void applyState() {
		int width = mShowing ? menuWidth() : 0;
		mBehind.setVisibility(mShowing ? View.VISIBLE : View.INVISIBLE);
		mShadow.setVisibility(mShowing ? View.VISIBLE : View.INVISIBLE);
		mAbove.setTranslationX(width);
		mShadow.setTranslationX(width - mShadow.getLayoutParams().width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mBehind.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyState();
	}

	/** 打开时点内容处收起菜单; 关闭时在左边缘向右划出菜单 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mShowing) {
			return ev.getX() >= menuWidth();
		}
		if (mMode == LEFT && mTouchMode == TOUCHMODE_MARGIN && ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX() <= getWidth() / 20f ? ev.getX() : -1;
		}
		return mDownX >= 0 && ev.getAction() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (mShowing) {
			if (action == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		// The content does not follow the finger as it does in the library; a move more than a
		// quarter of the menu width to the right of the down point opens the menu at once.
		if (mDownX >= 0 && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
			if (ev.getX() - mDownX > menuWidth() / 4f) {
				mDownX = -1;
				showMenu();
			} else if (action == MotionEvent.ACTION_UP) {
				mDownX = -1;
			}
			return true;
		}
		return false;
	}
}
