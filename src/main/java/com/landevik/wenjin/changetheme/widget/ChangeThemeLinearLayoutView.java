/*
 * LinearLayout that records its background attribute id at inflation and lets a caller re-apply
 * that background under another theme through setChangeTheme; getChangeThemeView returns the
 * layout itself.
 */
package com.landevik.wenjin.changetheme.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.landevik.wenjin.changetheme.util.ChangeThemeInterface;
import com.landevik.wenjin.changetheme.util.ViewAttributeUtil;

public class ChangeThemeLinearLayoutView extends LinearLayout implements
		ChangeThemeInterface {

	/**
	 * The value -1 means no background attribute; with the Context-only constructor it stays -1,
	 * so setChangeTheme does nothing.
	 */
	private int attr_background = -1;

	public ChangeThemeLinearLayoutView(Context context) {
		super(context);
	}

	public ChangeThemeLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
	}

	public ChangeThemeLinearLayoutView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
	}

	@Override
	public View getChangeThemeView() {
		return this;
	}

	@Override
	public void setChangeTheme(Resources.Theme theme) {

		if (attr_background != -1) {
			ViewAttributeUtil.applyBackgroundDrawable(this, theme,
					attr_background);
		}
	}

}
