/*
 * Binds related-news rows to a title and a time text, reusing views through a ViewHolder kept in
 * the view tag.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.RelatedNewsBean;

import java.util.List;

/**
 * 新闻详情页相关新闻适配器
 */
public class RelatedNewsAdapter extends AppBaseAdapter<RelatedNewsBean> {

	public RelatedNewsAdapter(List<RelatedNewsBean> list, Context context) {
		super(list, context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_related_news, parent, false);
			holder = new ViewHolder();
			// This layout uses the ids text_search_title and text_search_time for its title and
			// time fields.
			holder.tvTitle = (TextView) convertView.findViewById(R.id.text_search_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.text_search_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RelatedNewsBean bean = list.get(position);
		holder.tvTitle.setText(bean.getTitle());
		// The time string is shown exactly as the bean holds it, with no formatting.
		holder.tvTime.setText(bean.getTime());
		return convertView;
	}

	private static class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
	}
}
