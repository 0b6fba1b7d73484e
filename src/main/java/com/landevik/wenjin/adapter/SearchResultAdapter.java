/*
 * Binds each search result's title (getN) and time (getRt) into two text views, reusing rows
 * through a ViewHolder stored in the view tag.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.SearchResultBean;

import java.util.List;

/**
 * 搜索结果列表适配器
 */
public class SearchResultAdapter extends AppBaseAdapter<SearchResultBean> {

	public SearchResultAdapter(List<SearchResultBean> list, Context context) {
		super(list, context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is built only for freshly inflated rows; recycled rows get theirs back from the
		// tag, so the view lookups run once per view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_search_result, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.text_search_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.text_search_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResultBean bean = list.get(position);
		holder.tvTitle.setText(bean.getN());
		// The time string is shown as received, with no formatting.
		holder.tvTime.setText(bean.getRt());
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
	}
}
