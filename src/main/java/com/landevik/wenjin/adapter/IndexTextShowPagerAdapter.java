/*
 * Pages a fixed list of prebuilt views, each showing one carousel bean's title as a tappable line.
 * Titles and click listeners are set only by bindViewData, which pairs view i with bean i, so the
 * bean list must be at least as long as the view list. Taps open the news detail screen for URLs
 * ending in "xml" and the external-page screen otherwise. Page positions are reduced modulo the
 * view count.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.entity.LunBoViewBean;
import com.landevik.wenjin.ui.NewsDetailActivity;
import com.landevik.wenjin.ui.NewsOutShowActivity;

import java.util.List;

public class IndexTextShowPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<LunBoViewBean> mNewsBean;
	private List<View> mViewList;

	public IndexTextShowPagerAdapter(Context context, List<LunBoViewBean> mNewsBean,
			List<View> views) {
		this.mContext = context;
		this.mNewsBean = mNewsBean;
		this.mViewList = views;
	}

	public void bindViewData(){
		for(int i=0;i<mViewList.size();i++){
			View v = mViewList.get(i);
			TextView tv = (TextView) v.findViewById(R.id.text_index_show_viewpager);
			// Indexed by the view position, so fewer beans than views throws here.
			final LunBoViewBean item = mNewsBean.get(i);
			tv.setText(item.getTitle());
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = item.getUrl();
					String newsId = item.getId();
					String sub = "";
					// Only URLs longer than three characters are inspected; null or short URLs
					// fall through to the external-page screen.
					if(!TextUtils.isEmpty(url) && url.length()>3){
						sub = url.substring(url.length()-3, url.length());
					}
					//判断是否是.xml结尾
					Intent intent;
					if("xml".equals(sub)){
						intent = new Intent(mContext, NewsDetailActivity.class);
					}else{
						intent = new Intent(mContext, NewsOutShowActivity.class);
					}

					intent.putExtra("url", url);
					intent.putExtra("id", newsId);
					mContext.startActivity(intent);
				}
			});
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, so identity comparison is enough.
		return view == object;
	}

	@Override
	public int getCount() {
		return mViewList == null ? 0 : mViewList.size();
	}

	/**
	 * 重写以下两个方法，按位置取模实现循环切换
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The position is reduced modulo the view count, e.g. position 4 with 3 views maps to view
		// 1.
		container.removeView(mViewList.get(position % mViewList.size()));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page view is inserted at index 0 and returned as its own key, matching
		// isViewFromObject.
		container.addView(mViewList.get(position % mViewList.size()), 0);
		return mViewList.get(position % mViewList.size());
	}
}
