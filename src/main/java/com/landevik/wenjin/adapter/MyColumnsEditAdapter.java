/*
 * Shows each MyColumn's column name in the same row layout that MyColumnsAllAdapter uses. The name
 * view is looked up on every bind because no holder is kept.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.MyColumn;

import java.util.List;

/**
 * 我的订阅栏目适配器(点击取消订阅)
 */
public class MyColumnsEditAdapter extends AppBaseAdapter<MyColumn> {

	public MyColumnsEditAdapter(List<MyColumn> list, Context context) {
		super(list, context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_columns_edit, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_item_column_name);
		// The name comes from getColumnName; no click listener is set in this adapter.
		tvName.setText(list.get(position).getColumnName());
		return convertView;
	}
}
