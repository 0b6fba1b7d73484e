/*
 * ImageView that keeps the src attribute id from its layout attributes and, when setChangeTheme is
 * called, re-resolves that id against the new theme and installs the result as its image.
 */
package com.landevik.wenjin.changetheme.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.landevik.wenjin.changetheme.util.ChangeThemeInterface;
import com.landevik.wenjin.changetheme.util.ViewAttributeUtil;

public class ChangeThemeImageView extends ImageView implements ChangeThemeInterface {
	
	/**
	 * -1 means no src attribute was found; views created without an AttributeSet keep -1 and
	 * ignore theme changes.
	 */
	private int attr_img = -1;
	
	public ChangeThemeImageView(Context context) {
        super(context);
    }
    public ChangeThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attr_img = ViewAttributeUtil.getSrcAttribute(attrs);
       
    }
    
	public ChangeThemeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attr_img = ViewAttributeUtil.getSrcAttribute(attrs);
    }
	
	@Override
	public View getChangeThemeView() {
		return this;
	}
	
	@Override
	public void setChangeTheme(Resources.Theme theme) {
		
		if (attr_img != -1) {
			ViewAttributeUtil.applyImageDrawable(this, theme, attr_img);
		}
	}

}
