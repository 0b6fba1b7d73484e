/*
 * Feeds a ListView where each row holds up to three contest entries, so the data arrives already
 * grouped as one inner list of Data per row. getView inflates or reuses a row and shows each
 * entry's first attachment picture in one of three ImageViews. Tapping an image opens
 * BeautyContestPlayerDetailActivity with that entry under the extra "data". The row size decides
 * which image views are shown.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.beaucont.Data;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.ui.BeautyContestPlayerDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName BeautyListViewAdapter
 * @Description 美女大赛ListView的Adapter，每行最多显示三张图片
 */
public class BeautyListViewAdapter extends BaseAdapter {
	
	private static final String IMAGEURLIMG = "http://appsource.news.example/appnews/";
	
	Context context;
	LayoutInflater inflater;
	private static class ViewHolder {
		@ViewInject(R.id.iv_img1)
		private ImageView iv_img1;
		@ViewInject(R.id.iv_img2)
		private ImageView iv_img2;
		@ViewInject(R.id.iv_img3)
		private ImageView iv_img3;
	}
	
	/**
	 * One inner list per ListView row, kept by reference. getView only binds rows of 1 to 3
	 * entries.
	 */
	List<List<Data>> mDatas;
	List<Data> datas;
	
	public BeautyListViewAdapter(List<List<Data>> datas, Context context) {
		super();
		this.mDatas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts rows, not entries: 7 entries grouped as 3, 3 and 1 give a count of 3. A null list
		// gives 0, so the ListView shows no rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole row as a List<Data>, not a single entry.
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder stored as the tag. Otherwise the stored holder is reused without repeating the
		// view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_beauty_item, parent, false);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
	    datas = new ArrayList<Data>();
		// The field datas is overwritten by every later getView call, so the click listeners read
		// the local reference instead. Without it, a click would open an entry from whichever row
		// was bound last.
		datas = mDatas.get(position);
		// row data captured for the click listeners of this row
		final List<Data> rowDatas = datas;
		// 复用的行先清掉上一行的图片和点击, 没有附件的条目不显示图片
		for (ImageView iv : new ImageView[] { viewHolder.iv_img1, viewHolder.iv_img2, viewHolder.iv_img3 }) {
			UniversalImageLoadTool.disPlay(null, iv, context);
			iv.setOnClickListener(null);
		}
		Log.e("hhhhhhhhhhhhhhhhhh",datas.size()+"");
		// Only row sizes 3, 2 and 1 are handled. Any other size leaves all three images cleared
		// with no click handlers and keeps their previous visibility.
		if (datas.size()==3) {
			viewHolder.iv_img2.setVisibility(View.VISIBLE);
			viewHolder.iv_img3.setVisibility(View.VISIBLE);
			if (!datas.get(0).getFirstAttachList().isEmpty()) {

				UniversalImageLoadTool.disPlay(IMAGEURLIMG.substring(0,
						IMAGEURLIMG.length() - 8)
						+ datas.get(0).getFirstAttachList().get(0).getPicurl(),
						viewHolder.iv_img1, context);

				// The listener reads rowDatas when tapped, so index 0 is the first entry of the
				// row as it was bound.
				viewHolder.iv_img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,BeautyContestPlayerDetailActivity.class);
		        		intent.putExtra("data", rowDatas.get(0));
		        		context.startActivity(intent);
					}
				});
			}
			if (!datas.get(1).getFirstAttachList().isEmpty()) {

				UniversalImageLoadTool.disPlay(IMAGEURLIMG.substring(0,
						IMAGEURLIMG.length() - 8)
						+ datas.get(1).getFirstAttachList().get(0).getPicurl(),
						viewHolder.iv_img2, context);

				viewHolder.iv_img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,BeautyContestPlayerDetailActivity.class);
		        		intent.putExtra("data", rowDatas.get(1));
		        		context.startActivity(intent);
					}
				});
			}
			if (!datas.get(2).getFirstAttachList().isEmpty()) {

				UniversalImageLoadTool.disPlay(IMAGEURLIMG.substring(0,
						IMAGEURLIMG.length() - 8)
						+ datas.get(2).getFirstAttachList().get(0).getPicurl(),
						viewHolder.iv_img3, context);

				viewHolder.iv_img3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,BeautyContestPlayerDetailActivity.class);
		        		intent.putExtra("data", rowDatas.get(2));
		        		context.startActivity(intent);
					}
				});
			}
		} else if (datas.size()==2) {
				// A two-entry row shows the second view and hides the third below, taking it out
				// of the layout.
				viewHolder.iv_img2.setVisibility(View.VISIBLE);
				if (!datas.get(0).getFirstAttachList().isEmpty()) {

				UniversalImageLoadTool.disPlay(IMAGEURLIMG.substring(0,
						IMAGEURLIMG.length() - 8)
						+ datas.get(0).getFirstAttachList().get(0).getPicurl(),
						viewHolder.iv_img1, context);

				viewHolder.iv_img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,BeautyContestPlayerDetailActivity.class);
		        		intent.putExtra("data", rowDatas.get(0));
		        		context.startActivity(intent);
					}
				});
			}
			if (!datas.get(1).getFirstAttachList().isEmpty()) {

				UniversalImageLoadTool.disPlay(IMAGEURLIMG.substring(0,
						IMAGEURLIMG.length() - 8)
						+ datas.get(1).getFirstAttachList().get(0).getPicurl(),
						viewHolder.iv_img2, context);

				viewHolder.iv_img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,BeautyContestPlayerDetailActivity.class);
		        		intent.putExtra("data", rowDatas.get(1));
		        		context.startActivity(intent);
					}
				});
			}
				viewHolder.iv_img3.setVisibility(View.GONE);
		} else if (datas.size()==1) {
				// A single-entry row hides the second and third views. No branch ever changes the
				// first view's visibility.
				if (!datas.get(0).getFirstAttachList().isEmpty()) {

				UniversalImageLoadTool.disPlay(IMAGEURLIMG.substring(0,
						IMAGEURLIMG.length() - 8)
						+ datas.get(0).getFirstAttachList().get(0).getPicurl(),
						viewHolder.iv_img1, context);

				viewHolder.iv_img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,BeautyContestPlayerDetailActivity.class);
		        		intent.putExtra("data", rowDatas.get(0));
		        		context.startActivity(intent);
					}
				});
			}
				viewHolder.iv_img2.setVisibility(View.GONE);
				viewHolder.iv_img3.setVisibility(View.GONE);
		}
		return convertView;
	}

}
