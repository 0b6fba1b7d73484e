/*
 * ImageButton whose image source follows the theme: the XML constructors keep the src attribute
 * id, and setChangeTheme resolves it against the given theme and sets the result as the button's
 * image drawable.
 */
package com.landevik.wenjin.changetheme.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.landevik.wenjin.changetheme.util.ChangeThemeInterface;
import com.landevik.wenjin.changetheme.util.ViewAttributeUtil;

public class ChangeThemeImageButton extends ImageButton implements
		ChangeThemeInterface {

	/**
	 * -1 means no src attribute; the Context-only constructor leaves it so, and setChangeTheme
	 * then keeps the current image.
	 */
	private int attr_drawable = -1;

	public ChangeThemeImageButton(Context context) {
		super(context);
	}

	public ChangeThemeImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		attr_drawable = ViewAttributeUtil.getSrcAttribute(attrs);

	}

	public ChangeThemeImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		attr_drawable = ViewAttributeUtil.getSrcAttribute(attrs);
	}

	@Override
	public View getChangeThemeView() {
		return this;
	}

	@Override
	public void setChangeTheme(Resources.Theme theme) {
		if (attr_drawable != -1) {
			ViewAttributeUtil.applyImageDrawable(this, theme,
					attr_drawable);
		}
	}
}
