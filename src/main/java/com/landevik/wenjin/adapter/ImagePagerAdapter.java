/*
 * Supplies a recycling image pager with one center-cropped image page per carousel bean and routes
 * taps by the bean's URL. The ImageView itself is the page and keeps its holder as a tag, so a
 * recycled page only gets a new image and click listener. Taps choose a destination activity from
 * the URL's last three characters or from one fixed special-page URL.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.entity.LunBoViewBean;
import com.landevik.wenjin.imageadapter.RecyclingPagerAdapter;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.ui.BeautyMainActivity;
import com.landevik.wenjin.ui.NewsDetailActivity;
import com.landevik.wenjin.ui.NewsOutShowActivity;
import com.landevik.wenjin.ui.ZutuDetailActivity;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {
	private MeApplication application;
	private Context context;
	private List<LunBoViewBean> list;

	public ImagePagerAdapter(Context context, List<LunBoViewBean> list) {
		this.context = context;
		this.list = list;
		application = MeApplication.getMeApplication();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// A new page is just an ImageView, so the view and the holder's image point to the same
		// object.
		if (view == null) {
			holder = new ViewHolder();
			holder.imageView = new ImageView(context);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view = holder.imageView;
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

		}
		final LunBoViewBean item = list.get(position);
		if (item != null) {
			UniversalImageLoadTool.disPlay(item.getImgUrl(), holder.imageView, context,"s");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			

					// Sub holds the URL's last three characters, e.g. "a/b.xml" gives "xml"; a
					// null, empty or short URL leaves it "".
					String url = item.getUrl();
					String newsId = item.getId();
					String sub = "";
					if (!TextUtils.isEmpty(url) && url.length() > 3) {
						sub = url.substring(url.length() - 3, url.length());
					}

					Intent intent;
					// URLs ending in "xml" open the photo-set screen when they contain "zutu", and
					// the news detail screen otherwise.
					if ("xml".equals(sub)) {
						if(url.contains("zutu")){
							intent = new Intent(context, ZutuDetailActivity.class);
						}else{
							intent = new Intent(context, NewsDetailActivity.class);
						}
					} else if("http://www.paper.example/special/2016hero/".equals(url)){
						// This one special-page URL gets title, content, image and URL extras, and
						// the early return skips the shared extras below.
						Intent intent2 = new Intent(context, BeautyMainActivity.class);
						intent2.putExtra("title", item.getTitle());
						intent2.putExtra("content", item.getContent());
						intent2.putExtra("imageurl", item.getImgUrl());
						intent2.putExtra("url", url);

						context.startActivity(intent2);
						return;						
						
					}else {						
						// Every other URL, including an empty one, opens the external-page screen.
						intent = new Intent(context, NewsOutShowActivity.class);
					}

					intent.putExtra("url", url);
					intent.putExtra("id", newsId);
					context.startActivity(intent);
				}
			});

		}
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

}
