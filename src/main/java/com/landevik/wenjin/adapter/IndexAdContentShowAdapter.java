/*
 * Binds index-feed rows. Each row comes from a NewsItemIndexAdBean that wraps a common news item
 * and may carry an ad. Both branches fill the thumbnail, headline and abstract from the common
 * bean. When isShowAd is true, an ad banner is also shown, and tapping it reports the click
 * through getAdClickCount and opens the ad's URL with a system VIEW intent. The holder's views are
 * filled by xUtils annotation injection.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.NewsItemIndexAdBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexAdContentShowAdapter extends BaseAdapter {

	public List<NewsItemIndexAdBean> list;
	public List<NewsItemShowCommonBean> itemlist = new ArrayList<NewsItemShowCommonBean>();
	public Context context;
	public LayoutInflater inflater;

	public IndexAdContentShowAdapter(List<NewsItemIndexAdBean> list, Context c) {
		super();
		this.context = c;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows instead of failing.
		return (list == null || list.isEmpty()) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			// Inflation and injection run only for new rows; ViewUtils.inject fills the holder's
			// annotated fields from this row view.
			convertView = inflater.inflate(
					R.layout.item_listview_index_ad_item, parent, false);
			viewholder = new ViewHolder();
			ViewUtils.inject(viewholder, convertView);
			convertView.setTag(viewholder);
		} else {

			viewholder = (ViewHolder) convertView.getTag();

		}
		final NewsItemIndexAdBean newsItem = list.get(position);
		if (newsItem != null) {
			boolean isShow=	newsItem.isShowAd();
			NewsItemShowCommonBean itemShowCommonBean=newsItem.getNewsItemShowCommonBean();
			if(isShow){
			  // Final so the banner's click listener keeps this row's ad.
			  final AdBean adBean=newsItem.getAdBean();
			  // Visibility is set on every bind because a recycled row may have been hidden by a
			  // non-ad item.
			  viewholder.image_adv.setVisibility(View.VISIBLE);
			  UniversalImageLoadTool.disPlay(itemShowCommonBean.getIc(),
						viewholder.image, context);
			  viewholder.textHeadContent.setText(itemShowCommonBean.getN());
			  viewholder.textContent.setText(itemShowCommonBean.getAb());
			  // The ad picture path is always prefixed with the server root, with no "http" check.
			  UniversalImageLoadTool.disPlay(
						"http://appsource.news.example/" + adBean.getPictureurl(),
						viewholder.image_adv,context,'c');
			   viewholder.image_adv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The click report runs asynchronously and does not block navigation;
							// its outcome is only logged.
							getAdClickCount(adBean.getAid());
							Intent intent=new Intent();
							intent.setAction("android.intent.action.VIEW");    
					        String myUrl=adBean.getUrl();
					        // Click URLs without "http" are treated as relative and prefixed with
					        // the server base.
					        if(myUrl.contains("http")){
					        	
					        }else{
					        	myUrl="http://appsource.news.example/TrsAppServerHJB/"+myUrl;
					        }
					        // A VIEW intent with this URI lets the system choose the app that
					        // opens it, such as a browser.
					        Uri content_url = Uri.parse(myUrl);   
					        intent.setData(content_url);
					        context.startActivity(intent);
						}
			   });
			}else{
				// GONE removes the banner's space, so plain news rows collapse to the text and
				// thumbnail.
				viewholder.image_adv.setVisibility(View.GONE);
				UniversalImageLoadTool.disPlay(itemShowCommonBean.getIc(),
						viewholder.image, context);
				viewholder.textHeadContent
						.setText(itemShowCommonBean.getN());
				viewholder.textContent.setText(itemShowCommonBean.getAb());
			}
		
		}
		return convertView;
	}

	/**
	 * Posts the ad id to the click-count endpoint. A "success" code is logged, other codes are
	 * ignored, malformed JSON prints a stack trace, and a request failure logs the failure text.
	 */
	private void getAdClickCount(String adId) {

		RequestParams params = new RequestParams();

		params.addBodyParameter("aid", adId);
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.news.example/TrsAppServerHJB/ad/clickAd.action",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						// An empty body is skipped so the JSON parser never sees it.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String status = jsonObject.getString("code");
								if ("success".equals(status)) {
									Log.i("广告点击成功----", "已点击该广告");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("广告点击失败----", result);
					}

				});
	}

	private static class ViewHolder {
		@ViewInject(R.id.text_layout_item_index_content_ad_commons)
		private TextView textCommonNum;
		@ViewInject(R.id.text_layout_item_index_content_ad)
		private TextView textHeadContent;
		@ViewInject(R.id.text_layout_item_index_content_ad_detail)
		private TextView textContent;
		@ViewInject(R.id.image_item_index_content_ad)
		private ImageView image;
		@ViewInject(R.id.image_index_ad_show)
		private ImageView image_adv;

	}
	
}
