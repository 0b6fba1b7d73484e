/*
 * Pages through an array of photo paths, inflating one page per element. Each page loads its image
 * from a fixed host prefix plus the stored path and shows a "current/total" counter. The page View
 * is its own key: isViewFromObject compares by identity and destroyItem removes it from the
 * container.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;

/**
 * 第二轮选手照片全屏浏览，每页一张照片和页码
 */
public class BeautySecondPlayerAdapter extends PagerAdapter {

	private String[] urls;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * @param urls 照片地址(相对路径)
	 * @param position 点击的照片(从1开始)，由调用方设置当前页
	 */
	public BeautySecondPlayerAdapter(String[] urls, int position, Context context) {
		this.urls = urls;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_viewpager_second_item, container, false);
		ImageView iv_img = (ImageView) view.findViewById(R.id.iv_item_viewpager_item_img);
		TextView tv_nums = (TextView) view.findViewById(R.id.tv_item_viewpager_item_nums);
		// The stored path is appended to a fixed prefix, so array entries must be relative paths.
		UniversalImageLoadTool.disPlay("http://appsource.news.example/" + urls[position], iv_img, context);
		// The counter is one-based: position 0 of a five-photo array reads "1/5".
		tv_nums.setText((position + 1) + "/" + urls.length);
		// The page must be added to the container here and returned, since the View itself serves
		// as the page key.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
