/*
 * A ListView that measures tall enough to show all its rows at once, for use inside a scrolling
 * parent.
 */
package com.landevik.wenjin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开显示全部条目的 ListView(嵌在 ScrollView 或其他列表中)
 */
public class CustomDisplayListView extends ListView {

	public CustomDisplayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge bound makes ListView add up every row; the shift keeps the size
		// below the two mode bits of a MeasureSpec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
