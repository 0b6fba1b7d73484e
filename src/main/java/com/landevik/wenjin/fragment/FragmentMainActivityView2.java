/*
 * Builds a channel screen: a horizontally scrolling tab strip above a ViewPager, with one
 * FragmentViewChannelContent page per channel. The base address comes from the "url" argument.
 * Offline, the channels come straight from the cached "shitu.xml". Online, "lmt.txt" is fetched
 * first as a timestamp and compared with the one stored in preferences; a match reuses the cache,
 * otherwise "channels.xml" is downloaded. Each path ends either in workChannelData, which sizes
 * and builds the tabs and pages, or in dismissing the shared progress dialog. A download is cached
 * and its timestamp saved only after it parses into at least one channel.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.FragmentTabChangeAdapter;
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
import com.landevik.wenjin.widget.ChannelItemSelectView;
import com.landevik.wenjin.widget.CustomHorizontalScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "channels.xml" download reports back through this class's own getResponseContent and
 * getFailContent; the timestamp request uses a separate anonymous callback.
 */
public class FragmentMainActivityView2 extends BaseFragment implements
		CallBackResponseContent {
	@ViewInject(R.id.relative_channl_layout)
	private RelativeLayout mRelativeScroll;
	@ViewInject(R.id.scroll_channl_show)
	private CustomHorizontalScrollView mScrollview;
	@ViewInject(R.id.viewpager_channl_showdata)
	private ViewPager mViewPagerData;
	@ViewInject(R.id.liner_channel_content)
	private LinearLayout mLinearContent;
	/**
	 * Base address read from the arguments; file names are appended to it directly, so it must
	 * already end where a file name can follow.
	 */
	private String urlRequest;
	@ViewInject(R.id.image_shade_left)
	private ImageView image_left;
	@ViewInject(R.id.image_shade_right)
	private ImageView image_right;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private int mScreenWidth = 0;
	/**
	 * Per-tab width estimate set by workChannelData; a third of it becomes each side margin of
	 * every tab.
	 */
	private int mChannlWidth = 0;
	/**
	 * Index of the highlighted tab; initTabChannel highlights it when tabs are rebuilt, and
	 * selectTab updates it as pages change.
	 */
	private int channelSelectIndex = 0;
	private ProgressDialog mProgressBar;
	/**
	 * Timestamp from the last "lmt.txt" response, stored as the cache's timestamp once a download
	 * parses.
	 */
	private String refreshTiem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_activity_view2,
				container, false);
		// xUtils fills the @ViewInject fields here, so it must run before initView and before
		// anything touches those views.
		ViewUtils.inject(this, view);
		initView();
		// Runs after initView because every load path dismisses the dialog that initView shows.
		getBubdleData();
		return view;
	}

	/**
	 * 加载进度对话框
	 * 
	 * @return
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setMessage("正在加载。。。");
		// 设置ProgressDialog 提示信息
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(true);
		// 设置ProgressDialog 是否可以按退回按键取消
		return mypDialog;
	}

	private void initView() {
		mProgressBar = getProgressBar();
		// Shown before any request starts; each result and failure path dismisses it.
		mProgressBar.show();
		mScreenWidth = Utils.getWindowsWidth(activity);

	}

	private void getBubdleData() {
		Bundle bundle = getArguments();
		// The fragment must be created with arguments holding the "url" key, or this line fails.
		urlRequest = bundle.getString("url");
		int state = NetUtil.getNetworkState(activity);
		// With no network the cache is the only source; online, the timestamp check decides
		// between cache and download.
		if (state == NetUtil.NETWORN_NONE) {// 没联网
			haveCacheData();
		} else {
			requestTime(urlRequest);
		}
	}

	// 缓存数据
	private void haveCacheData() {
		// Null means there is no cache; the channel list is built from the "c" elements of the
		// stored XML.
		String strIn = FileUtilCache.readSpecifyFile(activity, "shitu.xml");
		if (strIn != null) {
			XmlParse parser = new XmlParse();
			List<ChannelShowBean> channelList = parser.getXmlList(
					StringUtil.string2InputStream(strIn),
					ChannelShowBean.class, "c");
			if (channelList != null && channelList.size() > 0) {
				workChannelData(channelList);
			} else {
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				ToastFactory.getToast(activity, "暂无缓存请联网").show();
			}
		} else {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
			ToastFactory.getToast(activity, "暂无缓存请联网").show();
		}

	}

	// 新获取数据业务逻辑，现在先获取时间戳
	private void requestTime(final String urlRequest) {
		XutilsRequestUtil.requestParamsData(urlRequest + "lmt.txt",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						// A null result ends the chain here without falling back to the cache.
						if (result != null) {
							// Kept so getResponseContent can store it once the new channel list
							// parses.
							refreshTiem = result;
							requsetData(urlRequest, result);// 参数一数据请求地址，参数2时间戳
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("获取文化时间戳----", result);
						// A failed timestamp request falls back to the cache, just as being
						// offline does.
						haveCacheData();

					}
				});

	}

	/**
	 * 数据逻辑判断
	 * 
	 * @param urlRequest
	 * @param time
	 */
	private void requsetData(String urlRequest, String time) {
		// "0" is the default when nothing was stored yet, so on a first run the server timestamp
		// is compared against "0".
		String oldTime = SharePreferences.getTimeLimit("city_limit", activity,
				"viewChannel", "0").toString();
		// Matching timestamps mean the cached channels are current; an unreadable or empty cache
		// still forces a download.
		if (time.equals(oldTime)) {
			String strIn = FileUtilCache
					.readSpecifyFile(activity, "shitu.xml");
			if (strIn != null) {
				XmlParse parser = new XmlParse();
				List<ChannelShowBean> channelList = parser.getXmlList(
						StringUtil.string2InputStream(strIn),
						ChannelShowBean.class, "c");
				if (channelList != null && channelList.size() > 0) {
					workChannelData(channelList);
				} else {
					XutilsRequestUtil.requestParamsData(
							urlRequest + "channels.xml",
							FragmentMainActivityView2.this);
				}
			} else {
				XutilsRequestUtil.requestParamsData(
						urlRequest + "channels.xml",
						FragmentMainActivityView2.this);
			}

		} else {
			XutilsRequestUtil.requestParamsData(urlRequest + "channels.xml",
					FragmentMainActivityView2.this);
		}

	}

	private void workChannelData(List<ChannelShowBean> list) {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		int size = list.size();
		// Division binds before the addition: a 1080-pixel screen with 6 channels gives 1080 / 6 +
		// 20 = 200, and so margins of 66 on each side of a tab. A size of zero never reaches here,
		// because every caller checks for at least one channel.
		mChannlWidth = mScreenWidth / size+20;
		// Tabs are built before pages, and both follow list order, so tab i matches page i.
		initTabChannel(list);
		initFragment(list);

	}

	private void initTabChannel(List<ChannelShowBean> list) {
		// Clears tabs from any earlier load so each child index stays equal to its list index,
		// which the click handler and selectTab rely on.
		mLinearContent.removeAllViews();
		int count = list.size();
		mScrollview.setParam(activity, mScreenWidth, mLinearContent,
				image_left, image_right, mRelativeScroll);
		for (int i = 0; i < count; i++) {
			String strText = list.get(i).getN();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = mChannlWidth / 3;
			params.rightMargin = mChannlWidth / 3;
			ChannelItemSelectView selectView = new ChannelItemSelectView(
					activity);
			TextView columnTextView = selectView.getTextView();
			ImageView lineSelect = selectView.getImageView();

			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setSingleLine(true);
			// 设置间距
			columnTextView.setPadding(5, 5, 5, 5);
			columnTextView.setId(i);

			columnTextView.setText(strText);
			columnTextView.setTextSize(15);
			columnTextView.setTextColor(activity.getResources().getColor(
					R.color.black));
			lineSelect.setVisibility(View.GONE);

			// Only the tab at channelSelectIndex starts highlighted, with the accent color and a
			// visible underline.
			if (channelSelectIndex == i) {
				columnTextView.setSelected(true);
				columnTextView.setTextSize(15);
				columnTextView
						.setTextColor(activity.getResources().getColor(
								R.color.wenjin_usual_head_bg));
				lineSelect.setVisibility(View.VISIBLE);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Walks every tab. The clicked text view gets the highlight and moves the
					// pager to that child's index, and every other tab is reset. This loop's i is
					// the child index and shadows the outer loop's i.
					for (int i = 0; i < mLinearContent.getChildCount(); i++) {
						ChannelItemSelectView tabView = (ChannelItemSelectView) mLinearContent
								.getChildAt(i);
						TextView localView = tabView.getTextView();
						ImageView newLineSelect = tabView.getImageView();
						if (localView != v) {
							localView.setSelected(false);
							localView.setTextSize(15);
							localView.setTextColor(activity.getResources()
									.getColor(R.color.black));
							newLineSelect.setVisibility(View.GONE);
						} else {
							localView.setSelected(true);
							localView.setTextSize(15);
							localView.setTextColor(activity.getResources()
									.getColor(R.color.wenjin_usual_head_bg));
							newLineSelect.setVisibility(View.VISIBLE);
							mViewPagerData.setCurrentItem(i);
						}
					}
				}
			});

			// Inserted at position i with the computed margins.
			mLinearContent.addView(selectView, i, params);

		}

	}

	/**
	 * Called from the adapter's page-selected listener; it centers the chosen tab in the scroll
	 * strip and restyles every tab to match.
	 */
	private void selectTab(int tab_postion) {
		channelSelectIndex = tab_postion;

		for (int i = 0; i < mLinearContent.getChildCount(); i++) {
			View checkView = mLinearContent.getChildAt(tab_postion);
			int measuredWidth = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Scrolls so the tab's middle meets the screen's middle: a tab at left 600 with width
			// 120 on a 1080 screen gives 600 + 60 - 540 = 120.
			int scrollX = left + measuredWidth / 2 - mScreenWidth / 2;
			mScrollview.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mLinearContent.getChildCount(); j++) {
			ChannelItemSelectView select = (ChannelItemSelectView) mLinearContent
					.getChildAt(j);
			TextView checkView = select.getTextView();
			ImageView checkLine = select.getImageView();
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				checkView.setTextSize(15);
				checkView.setTextColor(activity.getResources().getColor(
						R.color.wenjin_usual_head_bg));
				checkLine.setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.setTextSize(15);
				checkView.setTextColor(activity.getResources().getColor(
						R.color.black));
				checkLine.setVisibility(View.GONE);
			}
			checkView.setSelected(ischeck);
		}

	}

	private void initFragment(List<ChannelShowBean> list) {
		// Drops pages from any earlier load so the page count matches the new list.
		mFragmentList.clear();
		int count = list.size();
		Bundle data = null;
		for (int i = 0; i < count; i++) {
			data = new Bundle();
			data.putString("url", list.get(i).getUrl());
			// Each page gets its channel's address and a cache key by position, such as "view_0"
			// for the first.
			data.putString("cache", "view_" + i);
			FragmentViewChannelContent channelContent = new FragmentViewChannelContent();
			channelContent.setArguments(data);
			mFragmentList.add(channelContent);
		}
		FragmentTabChangeAdapter changeAdapter = new FragmentTabChangeAdapter(
				getChildFragmentManager(), mViewPagerData, mFragmentList);
		// Page changes reported by the adapter go to selectTab, keeping the tab highlight and
		// scroll in step with swipes.
		changeAdapter
				.setOnExtraPageChangeListener(new FragmentTabChangeAdapter.OnExtraPageChangeListener() {

					@Override
					public void onExtraPageSelected(int position) {
						mViewPagerData.setCurrentItem(position);
						selectTab(position);

					}
				});
	}

	@Override
	public void getResponseContent(String result) {
		// Receives the "channels.xml" body; empty or unparseable content only dismisses the
		// dialog.
		if (!TextUtils.isEmpty(result)) {
			XmlParse parser = new XmlParse();
			List<ChannelShowBean> channelList = parser.getXmlList(
					StringUtil.string2InputStream(result),
					ChannelShowBean.class, "c");
			if (channelList != null && channelList.size() > 0) {
				// Timestamp and cache are written together, and only after a non-empty parse, so a
				// later timestamp match finds a matching cache.
				SharePreferences.setTimeLimit("city_limit", activity,
						"viewChannel", refreshTiem);
				FileUtilCache.writeSpecifyFile(activity, "shitu.xml", result);
				workChannelData(channelList);
			} else {
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
			}
		} else if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}

	}

	@Override
	public void getFailContent(String result) {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		// Unlike a failed timestamp request, this failure does not fall back to the cache.
		Log.e("获取视图数据----", result);

	}

}
