package com.landevik.wenjin.changetheme.util;

import android.content.res.Resources;
import android.view.View;

/**
 * Implemented by views that re-apply their theme attributes on a theme change.
 */
public interface ChangeThemeInterface {

	View getChangeThemeView();
	
	/**
	 * Applies the given theme to this view.
	 * 
	 * @param theme The application theme resource.
	 */
	public void setChangeTheme(Resources.Theme theme);
}
