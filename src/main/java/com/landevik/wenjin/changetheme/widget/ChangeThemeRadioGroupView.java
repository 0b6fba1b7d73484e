/*
 * RadioGroup whose background can be re-resolved from a theme: the AttributeSet constructor stores
 * the background attribute id and setChangeTheme applies it under the given theme.
 */
package com.landevik.wenjin.changetheme.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.landevik.wenjin.changetheme.util.ChangeThemeInterface;
import com.landevik.wenjin.changetheme.util.ViewAttributeUtil;

public class ChangeThemeRadioGroupView extends RadioGroup implements
		ChangeThemeInterface {

	/**
	 * Stays -1 for groups built from code alone, which makes setChangeTheme a no-op.
	 */
	private int attr_background = -1;

	public ChangeThemeRadioGroupView(Context context) {
		super(context);
	}

	public ChangeThemeRadioGroupView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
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
