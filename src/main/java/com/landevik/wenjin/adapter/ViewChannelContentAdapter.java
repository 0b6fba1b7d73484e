/*
 * Shows view-channel rows with a large image, a title, the author and a time. Items whose url
 * contains "zutu" are marked as photo sets with an icon. The adapter works on its own copy of the
 * caller's list, and setListData replaces that copy's contents in place before redrawing.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图频道列表: 大图、标题、作者、时间, 组图条目带组图标记
 */
public class ViewChannelContentAdapter extends AppBaseAdapter<NewsItemShowCommonBean> {

	/**
	 * 首次加载标志: 列表页加载过更多页后置为 false
	 */
	public static boolean isFirst = true;

	public ViewChannelContentAdapter(List<NewsItemShowCommonBean> list, Context context) {
		// The incoming list is copied, so later changes to the caller's list show only through
		// setListData; a null list makes the ArrayList constructor throw.
		super(new ArrayList<NewsItemShowCommonBean>(list), context);
	}

	/**
	 * @param data 列表全部条目
	 * @param refreshTime 频道最后更新时间(lmt.txt)
	 */
	public void setListData(List<NewsItemShowCommonBean> data, String refreshTime) {
		// Clearing and refilling the same list object keeps the base class's reference valid
		// before notifyDataSetChanged redraws.
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_view_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_item_view_content);
			holder.movieIcon = (ImageView) convertView.findViewById(R.id.iv_movieicon);
			holder.name = (TextView) convertView.findViewById(R.id.text_layout_item_view_name);
			holder.author = (TextView) convertView.findViewById(R.id.text_layout_item_view_author);
			holder.time = (TextView) convertView.findViewById(R.id.text_layout_item_view_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsItemShowCommonBean bean = list.get(position);
		UniversalImageLoadTool.disPlay(bean.getIc(), holder.image, context);
		String url = bean.getUrl();
		// A url containing "zutu" shows the marker; a null or any other url hides it, which also
		// resets recycled rows.
		holder.movieIcon.setVisibility(url != null && url.contains("zutu") ? View.VISIBLE : View.GONE);
		holder.name.setText(bean.getN());
		holder.author.setText(bean.getAu());
		holder.time.setText(bean.getRt());
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		ImageView movieIcon;
		TextView name;
		TextView author;
		TextView time;
	}
}
