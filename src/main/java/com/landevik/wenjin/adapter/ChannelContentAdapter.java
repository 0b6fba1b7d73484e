/*
 * Shows news items in a ListView, one row per NewsItemShowCommonBean with its image, headline and
 * summary. The adapter keeps its own list: the constructor copies every given item, while
 * setListData replaces the contents and refreshes the view. For a longer list, setListData first
 * drops the leading three items.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ChannelContentAdapter
 * @Description 栏目详情内容listview的适配器
 */
public class ChannelContentAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	/**
	 * Private copy that getView reads, changed only by the constructor and setListData, never by
	 * edits to the caller's list.
	 */
	private List<NewsItemShowCommonBean> mList = new ArrayList<NewsItemShowCommonBean>();
	public Context context;
	public List<NewsItemShowCommonBean> list;
	
	public ChannelContentAdapter(List<NewsItemShowCommonBean> list,Context context) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		mList.addAll(list);
	}
	
	public int getCount() {
		return mList == null || mList.isEmpty() ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setListData(List<NewsItemShowCommonBean> list){
		// Emptying first makes setListData a replacement, not an append.
		if (mList != null && mList.size()>0) {
			mList.clear();
		}
		//添加指定位置的数据
		if (list != null &&list.size()>3) {
			// Starting at index 3 skips the first three items: a list of 5 leaves items 3 and 4,
			// giving two rows. A list of 3 or fewer is copied whole.
			for (int i = 3; i < list.size(); i++) {
				mList.add(list.get(i));
			}
		}else {
			mList.addAll(list);
		}
		this.notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder=null;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_listview_index_item, parent, false);	
			viewholder=new ViewHolder();
			ViewUtils.inject(viewholder,convertView);
			convertView.setTag(viewholder);
		}else {
			viewholder=(ViewHolder)convertView.getTag();
		}	
		NewsItemShowCommonBean nis = mList.get(position);
		// A null item is skipped, leaving the row's views as they were.
		if (nis !=null) {
			UniversalImageLoadTool.disPlay(nis.getIc(),viewholder.image,context);
			viewholder.textHeadContent.setText(nis.getN());
			viewholder.textContent.setText(nis.getAb());
		}
		return convertView;
	}
	
	private static class ViewHolder{
		@ViewInject(R.id.image_item_index_content)
		private ImageView image;
		@ViewInject(R.id.text_layout_item_index_content)
		private TextView textHeadContent;
		@ViewInject(R.id.text_layout_item_index_content_detail)
		private TextView textContent;
		@ViewInject(R.id.text_layout_item_index_content_commons)
		private TextView textCommonNum;
	}
}
