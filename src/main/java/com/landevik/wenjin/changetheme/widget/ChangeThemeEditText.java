/*
 * EditText that remembers which theme attributes its layout XML gave for background and text
 * appearance, then re-resolves them against a new theme whenever setChangeTheme is called. The
 * constructors capture the attribute ids once and setChangeTheme only reads them, so it can be
 * called on every theme switch.
 */
package com.landevik.wenjin.changetheme.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.landevik.wenjin.changetheme.util.ChangeThemeInterface;
import com.landevik.wenjin.changetheme.util.ViewAttributeUtil;

public class ChangeThemeEditText extends EditText implements ChangeThemeInterface {

	/**
	 * -1 means no attribute was found; the Context-only constructor leaves both fields at -1, so
	 * setChangeTheme then changes nothing.
	 */
	private int attr_background = -1;
	private int attr_textAppreance = -1;

	public ChangeThemeEditText(Context context) {
		super(context);
	}

	public ChangeThemeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
		attr_textAppreance = ViewAttributeUtil.getTextApperanceAttribute(attrs);
	}

	public ChangeThemeEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
		attr_textAppreance = ViewAttributeUtil.getTextApperanceAttribute(attrs);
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
		if (attr_textAppreance != -1) {
			ViewAttributeUtil
					.applyTextAppearance(this, theme, attr_textAppreance);
		}
	}

}
