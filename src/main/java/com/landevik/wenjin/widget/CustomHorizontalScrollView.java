/*
 * A HorizontalScrollView that shows a left shade while scrolled away from the start and a right
 * shade while content extends past its right edge. setParam supplies the content layout and both
 * shades; shading is then recomputed on that call, on every scroll change and after every layout.
 * Until setParam has supplied them, updateShade returns without doing anything.
 */
package com.landevik.wenjin.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 频道栏的横向滚动条: 左右还有未显示的频道时显示对应一侧的阴影
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Fallback width used while the view has not been laid out and reports width 0.
	 */
	private int mScreenWidth = 0;
	private LinearLayout mContentLayout;
	private ImageView mLeftShade;
	private ImageView mRightShade;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param activity 所在界面
	 * @param screenWidth 屏幕宽度
	 * @param content 频道标签所在的布局
	 * @param leftShade 左侧阴影
	 * @param rightShade 右侧阴影
	 * @param parent 频道栏
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
			ImageView rightShade, RelativeLayout parent) {
		mScreenWidth = screenWidth;
		mContentLayout = content;
		mLeftShade = leftShade;
		mRightShade = rightShade;
		// Applies the shades at once instead of waiting for the next scroll or layout.
		updateShade(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The content width may differ after layout, so the shades are checked again here.
		updateShade(getScrollX());
	}

	private void updateShade(int scrollX) {
		if (mContentLayout == null || mLeftShade == null || mRightShade == null) {
			return;
		}
		int width = getWidth() > 0 ? getWidth() : mScreenWidth;
		int contentWidth = mContentLayout.getWidth();
		mLeftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		// The right shade shows while unseen content remains: width 480 and content 800 at scrollX
		// 300 give 780 < 800, visible; at scrollX 320 it hides.
		mRightShade.setVisibility(scrollX + width < contentWidth ? View.VISIBLE : View.GONE);
	}
}
