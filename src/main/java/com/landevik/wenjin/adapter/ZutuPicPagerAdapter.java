/*
 * Pages through a list of ZtpicBean, inflating one page per position. Each page shows the picture,
 * its title, a "current/total" number and its description. The page View is added to the container
 * and returned as its own key. destroyItem removes it, and isViewFromObject compares views by
 * identity.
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
import com.landevik.wenjin.entity.ZtpicBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;

import java.util.List;

/**
 * 图组详情翻页适配器: 每页一张图片及其标题、序号(第几张/共几张)和说明
 */
public class ZutuPicPagerAdapter extends PagerAdapter {

	private List<ZtpicBean> list;
	private Context context;
	private LayoutInflater inflater;

	public ZutuPicPagerAdapter(List<ZtpicBean> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields no pages.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_zutu_viewpager_item, container, false);
		ImageView ivPic = (ImageView) view.findViewById(R.id.pv_image);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_zutu_detail_title);
		TextView tvNumber = (TextView) view.findViewById(R.id.tv_zutu_detail_number);
		TextView tvDesc = (TextView) view.findViewById(R.id.tv_zutu_detail_desc);
		ZtpicBean bean = list.get(position);
		// Also passes the drawable resource image_moren_fang to the image loader along with the
		// picture address.
		UniversalImageLoadTool.disPlay(bean.getPicUrl(), ivPic, context, R.drawable.image_moren_fang);
		tvTitle.setText(bean.getPicTitle());
		// The number is one-based: position 2 in an eight-picture list shows "3/8".
		tvNumber.setText((position + 1) + "/" + list.size());
		tvDesc.setText(bean.getPicDesc());
		// The page must be added here and returned, since the View doubles as the page key.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
