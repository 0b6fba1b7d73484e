/*
 * Builds a swipeable channel screen: a horizontal strip of tab labels above a ViewPager with one
 * FragmentChannelContent page per channel, both taken from a channel list in XML. onCreateView
 * injects the views, shows a progress dialog and calls getBubdleData. When offline, that method
 * reads the cached happylife.xml. Otherwise it fetches lmt.txt and compares the result with the
 * stored timestamp, reusing the cache when they match and downloading channels.xml when they
 * don't. A usable list reaches workChannelData, which sizes the tabs and builds the strip and the
 * pages; channelSelectIndex keeps tab highlighting and the current page in step.
 */
package com.landevik.wenjin.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.FragmentTabChangeAdapter;
import com.landevik.wenjin.adapter.FragmentTabChangeAdapter.OnExtraPageChangeListener;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.ChannelShowBean;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.NetUtil;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.CustomHorizontalScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ---主页中的乐活Fragment
 */
public class FragmentMainActivityHappyLife extends BaseFragment implements CallBackResponseContent {
	/**
	 * Injected views stay null until ViewUtils.inject runs in onCreateView.
	 */
	@ViewInject(R.id.scroll_channl_show)
	private CustomHorizontalScrollView mScrollview;
	@ViewInject(R.id.liner_channel_content)
	private LinearLayout mLinearContent;
	@ViewInject(R.id.viewpager_channl_showdata)
	private ViewPager mViewPagerData;
	@ViewInject(R.id.image_shade_left)
	private ImageView image_left;
	@ViewInject(R.id.image_shade_right)
	private ImageView image_right;
	@ViewInject(R.id.relative_channl_layout)
	private RelativeLayout mRelativeScroll;
	/**
	 * Refilled for each channel list, so page i always matches the tab with child index i.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * mChannlWidth is set in workChannelData before the tabs are built; channelSelectIndex is the
	 * tab highlighted when the strip is rebuilt.
	 */
	private int mScreenWidth = 0, mChannlWidth = 0, channelSelectIndex = 0;
	/**
	 * refreshTiem holds the fetched timestamp and is saved only after channels.xml parses to a
	 * non-empty list.
	 */
	private String urlRequest, refreshTiem;// 栏目更新接口 -----地址--时间戳-
	private ProgressDialog mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_activity_happylife,
				container, false);
		// Injection must come before getBubdleData, because the cache path can reach
		// initTabChannel in the same call and use mLinearContent.
		ViewUtils.inject(this, view);
		// Sets mScreenWidth and the dialog before any data path divides the width or dismisses the
		// dialog.
		initView();
		getBubdleData();
		return view;
	}

	/**
	 * 创建加载进度对话框
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载。。。");
		mypDialog.setIndeterminate(false);
		// Cancelable, so the back key can hide it; the later dismiss calls check isShowing first.
		mypDialog.setCancelable(true);
		return mypDialog;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mProgressBar = getProgressBar();
		mProgressBar.show();
		mScreenWidth = Utils.getWindowsWidth(activity);
	}

	/**
	 * 获取Bubdle获取数据
	 */
	private void getBubdleData() {
		Bundle bundle = getArguments();
		// The fragment must be created with arguments holding "url", the base prefix for lmt.txt
		// and channels.xml; with no arguments, getArguments returns null and this line throws.
		urlRequest = bundle.getString("url");
		int state = NetUtil.getNetworkState(activity);
		// Offline, the cache is used with no timestamp check.
		if (state == NetUtil.NETWORN_NONE) {
			haveCacheData();
		} else {
			requestTime(urlRequest);
		}

	}

	/**
	 * 本地获取缓存数据
	 */
	private void haveCacheData() {
		// Same file that getResponseContent writes after a successful download.
		String strIn = FileUtilCache.readSpecifyFile(activity, "happylife.xml");
		if (strIn != null) {
			List<ChannelShowBean> channelList = new XmlParse().getXmlList(
					StringUtil.string2InputStream(strIn), ChannelShowBean.class,
					"c");
			if (channelList != null && channelList.size() > 0) {
				workChannelData(channelList);
			} else {
				// A missing file and an empty parse both end loading with the same toast.
				if (mProgressBar != null && mProgressBar.isShowing())
					mProgressBar.dismiss();
				ToastFactory.getToast(activity, "暂无缓存请联网").show();
			}
		} else {
			if (mProgressBar != null && mProgressBar.isShowing())
				mProgressBar.dismiss();
			ToastFactory.getToast(activity, "暂无缓存请联网").show();
		}
	}

	/**
	 * 请求时间戳
	 */
	private void requestTime(final String urlRequest) {
		// The response body is taken as the server's channel timestamp and passed to requsetData.
		XutilsRequestUtil.requestParamsData(urlRequest + "lmt.txt",
				new CallBackResponseContent() {
					@Override
					public void getResponseContent(String result) {
						if (result != null) {
							refreshTiem = result;
							requsetData(urlRequest, result);
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("获取乐活时间戳----", result);
						// If the timestamp request fails, loading falls back to the cache, just as
						// it does offline.
						haveCacheData();
					}
				});
	}

	/**
	 * 请求数据
	 */
	private void requsetData(String urlRequest, String time) {
		// Defaults to "0" when nothing is stored yet, so on first run the timestamps usually
		// differ and the list is downloaded.
		String oldTime = SharePreferences.getTimeLimit("happylife_limit",
				activity, "happylifeChannal", "0").toString();
		// Equal timestamps mean the cached XML is current, but it is used only if it parses to a
		// non-empty list; otherwise the list is downloaded again.
		if (time.equals(oldTime)) {
			String strIn = FileUtilCache.readSpecifyFile(activity,
					"happylife.xml");
			if (strIn != null) {
				List<ChannelShowBean> channelList = new XmlParse().getXmlList(
						StringUtil.string2InputStream(strIn),
						ChannelShowBean.class, "c");
				if (channelList != null && channelList.size() > 0) {
					workChannelData(channelList);
				} else {
					XutilsRequestUtil.requestParamsData(urlRequest
							+ "channels.xml", this);
				}
			} else {
				XutilsRequestUtil.requestParamsData(
						urlRequest + "channels.xml", this);
			}
		} else {
			XutilsRequestUtil.requestParamsData(urlRequest + "channels.xml",
					this);
		}
	}

	/**
	 * 操作 Channel 数据
	 */
	private void workChannelData(List<ChannelShowBean> list) {
		if (mProgressBar != null && mProgressBar.isShowing())
			mProgressBar.dismiss();
		int count = list.size();
		// Integer division: a 1080 px screen with 4 channels gives 1080/4 + 20 = 290, so each tab
		// gets 290/3 = 96 px margins on both sides. An empty list is never passed here, so count
		// is not zero.
		mChannlWidth = (mScreenWidth / count) + 20;
		initTabChannel(list);
		initFragment(list);
	}

	/**
	 * 动态添加栏目
	 */
	@SuppressWarnings("deprecation")
	private void initTabChannel(List<ChannelShowBean> list) {
		// Clearing first keeps a second load from adding duplicate tabs.
		mLinearContent.removeAllViews();
		LinearLayout.LayoutParams params;
		int count = list.size();
		mScrollview.setParam(activity, mScreenWidth, mLinearContent, image_left,
				image_right, mRelativeScroll);
		for (int i = 0; i < count; i++) {
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.leftMargin = mChannlWidth / 3;
			params.rightMargin = mChannlWidth / 3;
			TextView columnTextView = new TextView(activity);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(5, 5, 5, 5);
			columnTextView.setId(i);
			columnTextView.setText(list.get(i).getN());
			columnTextView.setTextSize(15);
			columnTextView.setTextColor(activity.getResources().getColor(
					R.color.lightgrey));
			// If channelSelectIndex is beyond the new list's size, no tab starts highlighted.
			if (channelSelectIndex == i) {
				columnTextView.setSelected(true);
				columnTextView.setTextSize(17);
				columnTextView.setTextColor(activity.getResources().getColor(
						R.color.wenjin_usual_head_bg));
			}
			columnTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The inner i shadows the outer one and is the clicked child's index, which is
					// used as the page index, so tab order must match mFragmentList order.
					for (int i = 0; i < mLinearContent.getChildCount(); i++) {
						TextView localView = (TextView) mLinearContent
								.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
							localView.setTextSize(15);
							localView.setTextColor(activity.getResources()
									.getColor(R.color.lightgrey));
						} else {
							localView.setSelected(true);
							localView.setTextSize(17);
							localView.setTextColor(activity.getResources()
									.getColor(R.color.wenjin_usual_head_bg));
							// Changing the page fires onExtraPageSelected, which runs selectTab to
							// update channelSelectIndex and center the strip.
							mViewPagerData.setCurrentItem(i);
						}
					}
				}
			});
			mLinearContent.addView(columnTextView, i, params);
		}
	}

	/**
	 * 对于滑动到相应位置
	 * 
	 * @param tab_postion
	 */
	@SuppressWarnings("deprecation")
	private void selectTab(int tab_postion) {
		channelSelectIndex = tab_postion;
		// 设置居中显示
		for (int i = 0; i < mLinearContent.getChildCount(); i++) {
			// Each pass scrolls to the same tab. For example, width 200, left 900 and screen 1080
			// give 100 + 900 - 540 = 460, which puts the tab's center in the middle of the screen.
			View checkView = mLinearContent.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int scrollX = width / 2 + checkView.getLeft() - mScreenWidth / 2;
			mScrollview.smoothScrollTo(scrollX, 0);
		}
		// Restyles every tab so only tab_postion keeps the selected size and color.
		for (int j = 0; j < mLinearContent.getChildCount(); j++) {
			TextView checkView = (TextView) mLinearContent.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				checkView.setTextSize(17);
				checkView.setTextColor(activity.getResources().getColor(
						R.color.wenjin_usual_head_bg));
			} else {
				ischeck = false;
				checkView.setTextSize(15);
				checkView.setTextColor(activity.getResources().getColor(
						R.color.lightgrey));
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment(List<ChannelShowBean> list) {
		mFragmentList.clear();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("url", list.get(i).getUrl());
			// Each page gets its own cache key built from its position, for example happlylife_0.
			data.putString("cache", "happlylife_" + i);
			FragmentChannelContent newFragment = new FragmentChannelContent();
			newFragment.setArguments(data);
			mFragmentList.add(newFragment);
		}
		// The adapter receives the child fragment manager, the pager and the page list, and it
		// delivers the page-selected callback registered below.
		FragmentTabChangeAdapter adapter = new FragmentTabChangeAdapter(
				getChildFragmentManager(), mViewPagerData, mFragmentList);
		adapter.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				mViewPagerData.setCurrentItem(position);
				selectTab(position);
			}
		});
	}

	/**
	 * 获取数据 返回
	 * 
	 * @param result
	 */
	@Override
	public void getResponseContent(String result) {
		// An empty or null body skips parsing and only closes the dialog.
		if (!TextUtils.isEmpty(result)) {
			List<ChannelShowBean> channelList = new XmlParse().getXmlList(
					StringUtil.string2InputStream(result),
					ChannelShowBean.class, "c");
			if (channelList != null && channelList.size() > 0) {
				// The timestamp and cache are saved only for a non-empty parse, so an unusable
				// download keeps the previous cache and timestamp.
				SharePreferences.setTimeLimit("happylife_limit", activity,
						"happylifeChannal", refreshTiem);
				FileUtilCache.writeSpecifyFile(activity, "happylife.xml",
						result);
				workChannelData(channelList);
			} else {
				if (mProgressBar != null && mProgressBar.isShowing())
					mProgressBar.dismiss();
			}

		} else if (mProgressBar != null && mProgressBar.isShowing()) {
			// 返回内容为空: 同样关闭加载框
			mProgressBar.dismiss();
		}
	}

	@Override
	public void getFailContent(String result) {
		// Unlike a failed timestamp request, a failed channel download does not fall back to the
		// cache; it only closes the dialog and logs the message.
		if (mProgressBar != null && mProgressBar.isShowing())
			mProgressBar.dismiss();
		Log.e("获取乐活数据----", result);
	}

}
