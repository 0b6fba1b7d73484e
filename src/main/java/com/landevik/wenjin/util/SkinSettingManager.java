/*
 * Keeps the skin type as an int under skinType in the default preferences file, and maps it to a
 * theme style.
 */
package com.landevik.wenjin.util;

import android.content.Context;

import com.landevik.qqhr.R;

/**
 * 皮肤管理: 0 日间(normalTheme), 1 夜间(nightTheme)
 */
public class SkinSettingManager {

	private static final String SKIN_TYPE = "skinType";
	private final Context context;

	public SkinSettingManager(Context context) {
		this.context = context;
	}

	public int getSkinType() {
		return (Integer) SharePreferences.get(context, SKIN_TYPE, 0);
	}

	/**
	 * 当前皮肤对应的主题
	 */
	public int getCurrentSkinRes() {
		// Only 1 selects nightTheme; 0, which is the default when nothing is stored, and any other
		// value give normalTheme.
		return getSkinType() == 1 ? R.style.nightTheme : R.style.normalTheme;
	}

	/**
	 * 切换皮肤并保存
	 *
	 * @return 新皮肤的主题
	 */
	public int toggleSkins(int skinType) {
		// Stores the given type rather than flipping the current one, so toggleSkins(1) saves
		// night and returns nightTheme.
		SharePreferences.set(context, SKIN_TYPE, skinType);
		return getCurrentSkinRes();
	}
}
