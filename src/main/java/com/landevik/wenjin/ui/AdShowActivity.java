/*
 * Shows the ads passed in the launch intent as an auto-scrolling, looping pager, reports their ids
 * to the server as viewed, and then moves on to WenJinMainActivity. onCreate reads the ads,
 * inflates one page per ad, wraps them in an AdShowPagerAdapter and starts scrolling. The static
 * AdShowPagerAdapter.isGoAdDetail flag is shared state: the skip button sets it, onResume clears
 * it and restarts scrolling, and the delayed handler message opens the main screen only while it
 * is clear. The back key is swallowed, so this screen ends through the skip button or the handler.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.AdShowPagerAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.AdBeanArray;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.auto_scroll_viewpager.AutoScrollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页面,启动首页
 */
@ContentView(R.layout.activity_start)
public class AdShowActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener{
	@ViewInject(R.id.start_preview)
	private AutoScrollViewPager startPreview;
	private AdShowPagerAdapter mAdapter;
	private List<View> viewList;
	/**
	 * Number of ads and pages, set in wordAdData.
	 */
	private int listSize;
	/**
	 * Ad count, set only when the list is non-empty; it stays 0 otherwise, so onResume never
	 * schedules the handler message.
	 */
	private int size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 获取后台广告数据,并绑定
		getAdBuddleData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {// 内存释放系统销毁时,调用;不保存状态
	}

	@Override
	protected void onResume() {
		// On return with isGoAdDetail set, the flag is cleared and scrolling resumes; with exactly
		// one ad, message 1 is posted to open the main screen after 3000 ms.
		if (AdShowPagerAdapter.isGoAdDetail) {
			if (startPreview!=null&&mAdapter!=null) {
				AdShowPagerAdapter.isGoAdDetail=false;
				startPreview.startAutoScroll();
				if (size > 0) {
					if (size == 1) {
						handler.sendEmptyMessageDelayed(1, 3000);
					}
				}
			}
		}
		super.onResume();
	}
	

	
/**
 * 展示广告数据后，统计广告浏览量
 */
	private void getAdScanCount(List<AdBean> adBeanList) {
		// Joins the ids with commas: aids 7 and 9 give "7,9,", and the substring drops the
		// trailing comma to send "7,9". The list must be non-empty, which getAdBuddleData checks
		// before calling.
		String aId="";
		for (int i = 0; i < adBeanList.size(); i++) {
			aId+=adBeanList.get(i).getAid()+",";
		}
		aId=aId.substring(0, aId.length()-1);
		RequestParams params=new RequestParams();
		params.addBodyParameter("aids",aId);
		XutilsRequestUtil.requestParamsData(params, "http://appserver.example/TrsAppServerHJB/ad/showAd.action", new CallBackResponseContent() {
					@Override
					public void getResponseContent(String result) {
						if(!TextUtils.isEmpty(result)){
							JSONObject json;
							try {
								json = new JSONObject(result);
								String code=json.getString("code");
								// Only a "success" code is logged; other codes and JSON errors end
								// quietly.
								if("success".equals(code)){
									Log.i("广告浏览成功----", "已浏览该广告");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void getFailContent(String result) {
						Log.e("广告浏览失败----", result);
					}
				});
	}

	private void getAdBuddleData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching side must put an AdBeanArray under "adbeans" in the extras, because the
		// bundle and the array are both dereferenced directly.
		AdBeanArray beanArray = (AdBeanArray) bundle.getSerializable("adbeans");
		List<AdBean> adBeanList = beanArray.getAdBeans();
		/* 获取广告 绑定广告 */
		if (adBeanList != null) {
			if (adBeanList.size() > 0) {
				size = adBeanList.size();
				wordAdData(adBeanList);
				// 展示广告数据后，统计广告浏览量
				getAdScanCount(adBeanList);
			}
		}
	}

	/**
	 * 顶部广告实例化,填充数据
	 */
	private void wordAdData(List<AdBean> list) {
		listSize = list.size();
		viewList = new ArrayList<View>();
		// Spreads a 5000 ms budget over the ads with integer division, so three ads give a 1666 ms
		// interval.
		int time=(int) Math.ceil(5000/listSize);
		// 滚动启动
		startPreview.setCurrentItem(0);
		startPreview.startAutoScroll();// 启动滚动
		startPreview.setInterval(time);// 设置间隔时间
		startPreview.setStopScrollWhenTouch(true);// 设置触摸时停止滚动，如果为false滑动触摸不停止
		startPreview.setCycle(true);// 图片实现无限循环
		startPreview.setSlideBorderMode(2);
		/* 广告控件 */
		for (int i = 0; i < listSize; i++) {
			View mView = LayoutInflater.from(this).inflate(
					R.layout.activity_start_image, null);
			viewList.add(mView);
		}
		// 设置adapter
		mAdapter = new AdShowPagerAdapter(this, list, viewList, startPreview);
		mAdapter.bindViewData(3000);
		startPreview.setAdapter(mAdapter);
		startPreview.setOnPageChangeListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so back cannot leave the ad screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@OnClick(R.id.start_skip)
	public void onClick(View v) {
		startActivity(new Intent(this,WenJinMainActivity.class));
		// Setting the flag makes a still-pending message 1 do nothing, so the main screen is not
		// opened a second time.
		AdShowPagerAdapter.isGoAdDetail=true;
		finish();
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 opens the main screen and closes this one, unless isGoAdDetail is
				// already set.
				if (AdShowPagerAdapter.isGoAdDetail) {
				} else{
					startActivity(new Intent(AdShowActivity.this,WenJinMainActivity.class));
					onBackPressed();
				}
				break;

			default:
				break;
			}	
		};		
	};
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Acts once on the last page: the static isListener flag is cleared after the position and
		// 3000 are handed to the adapter, so reaching the last page again does nothing until the
		// flag is set again.
		if(position==viewList.size()-1){
			if(AdShowPagerAdapter.isListener){
				mAdapter.setViewGOActivity(position, 3000);
				AdShowPagerAdapter.isListener=false;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onBackPressed() {
		// Only finishes, so the handler's onBackPressed call closes this screen without the
		// default back handling.
		finish();
	}
}
