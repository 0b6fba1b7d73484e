/*
 * XListView subclass that re-themes its background and divider: the XML constructors record both
 * attribute ids, and setChangeTheme resolves them against a new theme while keeping the current
 * divider height.
 */
package com.landevik.wenjin.changetheme.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.landevik.wenjin.changetheme.util.ChangeThemeInterface;
import com.landevik.wenjin.changetheme.util.ViewAttributeUtil;
import com.landevik.wenjin.widget.XListView;

public class ChangeThemeXListView extends XListView implements ChangeThemeInterface {
	
	private int attr_background = -1;
	private int attr_divider = -1;
	
	/**
	 * Scratch copy of the divider height, written and read only inside setChangeTheme.
	 */
	private int divider_height = 0;
	
	public ChangeThemeXListView(Context context) {
        super(context);
    }

    public ChangeThemeXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
        attr_divider = ViewAttributeUtil.getDividerAttribute(attrs);
    }
    public ChangeThemeXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attr_background = ViewAttributeUtil.getBackgroundAttibute(attrs);
        attr_divider = ViewAttributeUtil.getDividerAttribute(attrs);
    }

    @Override
	public View getChangeThemeView() {
		return this;
	}
    
	@Override
	public void setChangeTheme(Resources.Theme theme) {
		// setDivider resets the divider height, so keep and restore it
		divider_height = this.getDividerHeight();
		ViewAttributeUtil.applyBackgroundDrawable(this, theme, attr_background);
		// Only a positive id is resolved; the -1 default from the Context-only constructor skips
		// divider replacement.
		if(attr_divider > 0){
			// The one-element array puts the resolved drawable at index 0, and recycle returns the
			// TypedArray once the drawable is taken.
			TypedArray ta = theme.obtainStyledAttributes(new int[] {attr_divider });
			Drawable drawable = ta.getDrawable(0);
			((XListView) this.getChangeThemeView()).setDivider(drawable);
			ta.recycle();
		}
		// For example, a divider height of 2 stays 2 even if the new drawable's intrinsic height
		// differs.
		this.setDividerHeight(divider_height);
	}
}
