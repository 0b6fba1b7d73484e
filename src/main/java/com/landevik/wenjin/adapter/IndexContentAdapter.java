/*
 * Renders news rows with an image, title, digest and comment count. The count is not read from the
 * bean. For each row it is looked up by the bean's id in the local NewsDao cache under the
 * home-page cache type and shown as that number followed by "评论". Rows reuse their views through a
 * ViewHolder kept in the view tag.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.dao.NewsDao;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;

import java.util.List;
import java.util.Map;

/**
 * 首页栏目内的新闻条目, 带评论数
 */
public class IndexContentAdapter extends AppBaseAdapter<NewsItemShowCommonBean> {

	// 首页缓存类型(FragmentMainActivityIndex), 其 news_common 列存评论数
	private static final String INDEX_CACHE = "1";

	/**
	 * A single DAO per adapter, queried once for every row bound.
	 */
	private final NewsDao mNewsDao;

	public IndexContentAdapter(List<NewsItemShowCommonBean> list, Context context) {
		super(list, context);
		mNewsDao = new NewsDao(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_index_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_item_index_content);
			holder.title = (TextView) convertView.findViewById(R.id.text_layout_item_index_content);
			holder.digest = (TextView) convertView.findViewById(R.id.text_layout_item_index_content_detail);
			holder.commonNum = (TextView) convertView.findViewById(R.id.text_layout_item_index_content_commons);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsItemShowCommonBean bean = list.get(position);
		UniversalImageLoadTool.disPlay(bean.getIc(), holder.image, context);
		holder.title.setText(bean.getN());
		holder.digest.setText(bean.getAb());
		// A cached value "12" shows as "12评论"; with no cached value the row shows "0评论".
		holder.commonNum.setText(getCommonNum(bean.getId()) + "评论");
		return convertView;
	}

	/**
	 * 缓存中该新闻的评论数, 没有时为 0
	 */
	private String getCommonNum(String id) {
		// Selects by cache type and news id; only the news_common column of the returned map is
		// read.
		Map<String, String> row = mNewsDao.viewCache("save_type= ? and id= ?", new String[] { INDEX_CACHE, id });
		String num = row.get("news_common");
		// A null or empty column value falls back to "0".
		return TextUtils.isEmpty(num) ? "0" : num;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView digest;
		TextView commonNum;
	}
}
