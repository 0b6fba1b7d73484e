/*
 * Supports theme switching in two steps. The getter methods scan a view's XML AttributeSet for
 * background, textAppearance, src or divider. They return the referenced theme attribute id when
 * the value starts with "?", and -1 otherwise. The apply methods resolve such an id against a
 * given Theme through obtainStyledAttributes and set the result on the view. So ids are read once
 * at inflation and reapplied after each theme change, and an id of -1 makes every apply method do
 * nothing.
 */
package com.landevik.wenjin.changetheme.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 换肤属性工具: 从 XML 中取出 ?attr/ 引用的主题属性 id, 换肤时在新主题中重新取值
 */
public class ViewAttributeUtil {

	/**
	 * @return XML 中该属性引用的主题属性 id(形如 ?2130771987), 不是主题引用时为 -1
	 */
	private static int getAttributeValue(AttributeSet attr, int attrNameRes) {
		if (attr == null) {
			return -1;
		}
		// A linear scan; the first attribute with a matching name resource decides the result.
		for (int i = 0; i < attr.getAttributeCount(); i++) {
			if (attr.getAttributeNameResource(i) == attrNameRes) {
				String value = attr.getAttributeValue(i);
				// A theme reference is "?" followed by a decimal id; literal values and "@"
				// resource references give -1.
				if (value != null && value.startsWith("?")) {
					try {
						return Integer.parseInt(value.substring(1));
					} catch (NumberFormatException e) {
						// A "?" value that does not parse as a decimal integer is treated as no
						// reference.
						return -1;
					}
				}
				// The attribute was found but is not a theme reference, so the scan stops here.
				return -1;
			}
		}
		return -1;
	}

	public static int getBackgroundAttibute(AttributeSet attr) {
		return getAttributeValue(attr, android.R.attr.background);
	}

	public static int getTextApperanceAttribute(AttributeSet attr) {
		return getAttributeValue(attr, android.R.attr.textAppearance);
	}

	public static int getSrcAttribute(AttributeSet attr) {
		return getAttributeValue(attr, android.R.attr.src);
	}

	public static int getDividerAttribute(AttributeSet attr) {
		return getAttributeValue(attr, android.R.attr.divider);
	}

	@SuppressWarnings("deprecation")
	public static void applyBackgroundDrawable(View view, Resources.Theme theme, int attrId) {
		if (attrId == -1) {
			return;
		}
		// Resolves the attribute in the given theme, so the same id can yield a different drawable
		// after a theme change.
		TypedArray ta = theme.obtainStyledAttributes(new int[]{attrId});
		view.setBackgroundDrawable(ta.getDrawable(0));
		// The TypedArray is recycled after use; the drawable already set on the view is
		// unaffected.
		ta.recycle();
	}

	public static void applyImageDrawable(ImageView imageView, Resources.Theme theme, int attrId) {
		if (attrId == -1) {
			return;
		}
		TypedArray ta = theme.obtainStyledAttributes(new int[]{attrId});
		imageView.setImageDrawable(ta.getDrawable(0));
		ta.recycle();
	}

	/**
	 * 主题属性指向一个文字样式(style), 按其设置文字外观
	 */
	@SuppressWarnings("deprecation")
	public static void applyTextAppearance(TextView textView, Resources.Theme theme, int attrId) {
		if (attrId == -1) {
			return;
		}
		TypedArray ta = theme.obtainStyledAttributes(new int[]{attrId});
		// A result of 0 means the theme attribute does not point to a resource, and the text is
		// then left unchanged.
		int resourceId = ta.getResourceId(0, 0);
		ta.recycle();
		if (resourceId != 0) {
			// Uses the overload that takes a Context, which is deprecated on newer API levels,
			// hence the suppression.
			textView.setTextAppearance(textView.getContext(), resourceId);
		}
	}
}
