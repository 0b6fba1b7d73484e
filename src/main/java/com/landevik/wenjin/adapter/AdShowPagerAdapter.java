/*
 * Shows a paged set of ad images and, if no ad is tapped, moves on to the main activity after a
 * delay. The caller builds the adapter with parallel lists of ad beans and page views, then calls
 * bindViewData, which loads each image, wires its tap handler and schedules the timed exit from
 * the last page. A tap opens the ad link in a viewer, stops auto-scroll, reports the click to the
 * server and sets static flags that the delayed handler reads.
 */
package com.landevik.wenjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.ui.WenJinMainActivity;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.auto_scroll_viewpager.AutoScrollViewPager;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdShowPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<AdBean> mAdBeanList;
	private List<View> mViewList;
	private AutoScrollViewPager mViewPager;
	private static final int GO_AdDetail=1;	
	/**
	 * These three flags are static, so every instance shares them and they outlive the adapter;
	 * the constructor resets only isListener.
	 */
	public static int adClickNum=0;
	public static boolean isGoAdDetail=false;
	public static boolean isListener=false;
	//未点击广告时进入主Activity
	private Handler handler=new  Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_AdDetail:
				// The flag is checked when the message fires, not when it is sent, so a tap during
				// the delay cancels the jump.
				if(!isGoAdDetail){
					mContext.startActivity(new Intent(mContext,WenJinMainActivity.class));
					 ((FragmentActivity) mContext).onBackPressed();									
				}
				break;
			}
		};	
	};	
   public  AdShowPagerAdapter(Context mContext,List<AdBean> mAdBeanList,List<View> mViewList,AutoScrollViewPager mViewPager) {
	this.mContext = mContext;
	this.mAdBeanList = mAdBeanList;
	this.mViewList = mViewList;
	this.mViewPager=mViewPager;
	isListener=false;//创建时重置为false
}
     /**
      * 判断是否为最后一页,如果是,time毫秒后跳转主Activity。
      */
		public void setViewGOActivity(int currentItem,int time){			
				// Example: with three views only currentItem 2 sends the message, and it is
				// handled time milliseconds later.
				if(currentItem==mViewList.size() - 1){
					Message msg=handler.obtainMessage(GO_AdDetail);							        
			    	    handler.sendMessageDelayed(msg, time);					
				}
			}
			
		public  void bindViewData(int time){
			// mAdBeanList is read with the same index, so it must hold at least as many entries as
			// mViewList, and each page view must contain a school_image ImageView.
			for (int i = 0; i < mViewList.size(); i++) {						
				ImageView imageView=(ImageView) mViewList.get(i).findViewById(R.id.school_image);							
				final String imgUrl="http://media.example/TrsAppServerHJB/"+mAdBeanList.get(i).getPictureurl();
				final String url=mAdBeanList.get(i).getUrl();
				final String clickId=mAdBeanList.get(i).getAid();
				if(!TextUtils.isEmpty(imgUrl)){      
			        UniversalImageLoadTool.disPlay(imgUrl, imageView,
			        		mContext,R.drawable.activity_star);						
				}	
				// Final copy of the loop index, so the listener can record which page was tapped.
				final int index=i;
					imageView.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {	
							Intent intent=new Intent();	
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url;
							//有些链接是从服务器获取的不完整url，为了用户点击后能正确跳转，就要进行字符串拼接
							if(url.contains("http")){
								content_url=Uri.parse(url);	
							}else{								
								content_url=Uri.parse("http://media.example/TrsAppServerHJB/"+url);						
							}					
							intent.setData(content_url);
							mContext.startActivity(intent);
							// Setting isGoAdDetail here is what makes a pending timed jump do
							// nothing.
							adClickNum=index;
							isGoAdDetail=true;
							isListener=true;
							mViewPager.stopAutoScroll(); 
							getAdClickCount(clickId);							

						}
					});	

				  // Called for every page, but only the last index sends a message, so each bind
				  // schedules at most one jump.
				  setViewGOActivity(i,time);	
			}
		}
		//广告点击次数统计
		private void getAdClickCount(String adId){
			// Sends the ad id as the aid form field; a reply is only logged when its code is
			// "success", and bad JSON is printed, not rethrown.
			RequestParams  params=new RequestParams();
			params.addBodyParameter("aid", adId);
			XutilsRequestUtil.requestParamsData(params,"http://media.example/TrsAppServerHJB/ad/clickAd.action" , new CallBackResponseContent()   {
				@Override
				public void getResponseContent(String result) {						
					if(!TextUtils.isEmpty(result)){
						try {
							String code=new JSONObject(result).getString("code");
							if("success".equals(code)){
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
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	    	
		@Override
		public int getCount() {
			// A null view list gives zero pages.
			return mViewList == null ? 0 : mViewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position % mViewList.size()));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {	
					// Index 0 inserts the page at the front of the container; the same view is
					// returned as the key that isViewFromObject compares by identity.
					container.addView(mViewList.get(position % mViewList.size()),0);			
					return mViewList.get(position % mViewList.size());
		}
		
}
