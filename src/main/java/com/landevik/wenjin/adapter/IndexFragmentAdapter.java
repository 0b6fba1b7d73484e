/*
 * Each row holds a CustomIndexItemView inside the inflated layout. All per-row binding is handed
 * to that view's setViewData with the row's IndexDataBean.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.IndexDataBean;
import com.landevik.wenjin.widget.CustomIndexItemView;

import java.util.List;

/**
 * 首页列表: 每行一个栏目(城事/乐活/文化)
 */
public class IndexFragmentAdapter extends AppBaseAdapter<IndexDataBean> {

	public IndexFragmentAdapter(List<IndexDataBean> list, Context context) {
		super(list, context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_index_fragment_item, parent, false);
		}
		// No holder is kept, so the custom view is looked up on every bind, whether the row is new
		// or recycled.
		CustomIndexItemView itemView = (CustomIndexItemView) convertView.findViewById(R.id.custom_item_data_show);
		itemView.setViewData(list.get(position));
		return convertView;
	}
}
