/*
 * Shows culture channel tabs above a ViewPager, built from channel XML. On creation it shows a
 * loading dialog, then either parses the cached culture.xml when offline, or fetches a timestamp
 * and reuses the cache only if it matches the stored one. Otherwise it downloads channels.xml,
 * which this class's callbacks parse, cache and hand to workChannelData. Unlike the city screen,
 * every channel gets a plain TextView tab and a FragmentChannelContent page, and the selected tab
 * is shown by a larger text size rather than an underline.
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
import com.landevik.wenjin.widget.CustomHorizontalScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FragmentMainActivityCulture extends BaseFragment implements
		CallBackResponseContent {

	@ViewInject(R.id.scroll_channl_show)
	private CustomHorizontalScrollView mScrollview;
	@ViewInject(R.id.image_shade_left)
	private ImageView image_left;
	@ViewInject(R.id.image_shade_right)
	private ImageView image_right;
	@ViewInject(R.id.relative_channl_layout)
	private RelativeLayout mRelativeScroll;
	@ViewInject(R.id.liner_channel_content)
	private LinearLayout mLinearContent;
	@ViewInject(R.id.viewpager_channl_showdata)
	private ViewPager mViewPagerData;
	private ProgressDialog mProgressBar;
	/**
	 * Rebuilt by initFragment with one page per channel, in tab order.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<>();
	private int mScreenWidth = 0;
	/**
	 * Derived in workChannelData; each tab's side margins are a third of it.
	 */
	private int mChannlWidth = 0;
	private String urlRequest;
	/**
	 * Timestamp from lmt.txt, stored under "culture_limit" only once the matching channels.xml
	 * parses to a non-empty list.
	 */
	private String refreshTiem;
	/**
	 * Highlighted tab index, starting at 0; set by selectTab and read when tabs are rebuilt.
	 */
	private int channelSelectIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_main_activity_culture, container, false);
		ViewUtils.inject(this, rootView);
		initView();
		getBubdleData();
		return rootView;
	}

	/**
	 * Cancelable spinner, closed by workChannelData or by the empty, failure and no-cache
	 * branches.
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载。。。");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
		return mypDialog;
	}

	private void initView() {
		mProgressBar = getProgressBar();
		mProgressBar.show();
		mScreenWidth = Utils.getWindowsWidth(activity);
	}

	private void getBubdleData() {
		Bundle bundle = getArguments();
		// Required base URL; "lmt.txt" and "channels.xml" are appended to it as they are.
		urlRequest = bundle.getString("url");
		int state = NetUtil.getNetworkState(activity);
		// 0 means no network: fall back to the cached channel list
		if (state == NetUtil.NETWORN_NONE) {
			haveCacheData();
		} else {
			requestTime(urlRequest);
		}
	}

	/**
	 * Offline or timestamp-failure path: a non-empty parse of culture.xml builds the UI, and
	 * otherwise the dialog closes and a no-cache toast appears.
	 */
	private void haveCacheData() {
		String strIn = FileUtilCache.readSpecifyFile(activity, "culture.xml");
		if (strIn != null) {
			List<ChannelShowBean> channelList = new XmlParse().getXmlList(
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

	/**
	 * Stores the returned timestamp before comparing it, so getResponseContent can save it after a
	 * download; a failed fetch falls back to the cache.
	 */
	private void requestTime(final String urlRequest) {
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
						Log.e("获取文化时间戳----", result);
						haveCacheData();
					}
				});
	}

	private void requsetData(String urlRequest, String time) {
		// With the default "0", a first run downloads the list unless the server text is exactly
		// "0".
		String oldTime = SharePreferences.getTimeLimit("culture_limit", activity,
				"cultureChannal", "0").toString();
		// A matching timestamp reuses culture.xml only if it parses to at least one channel. In
		// every other case channels.xml is requested, with this fragment as the callback.
		if (time.equals(oldTime)) {
			String strIn = FileUtilCache.readSpecifyFile(activity,
					"culture.xml");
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
				XutilsRequestUtil.requestParamsData(urlRequest
						+ "channels.xml", this);
			}
		} else {
			XutilsRequestUtil.requestParamsData(urlRequest
					+ "channels.xml", this);
		}

	}

	/**
	 * Callers pass only non-empty lists, so the division below never sees zero.
	 */
	private void workChannelData(List<ChannelShowBean> list) {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		// 获取频道名字信息
		int size = list.size();
		// Example: a 720-pixel screen with 8 channels gives 720 / 8 + 20 = 110, so each margin is
		// 36 pixels.
		mChannlWidth = mScreenWidth / size + 20;
		initTabChannel(list);
		initFragment(list);
	}

	private void initTabChannel(final List<ChannelShowBean> list) {
		mLinearContent.removeAllViews();
		int count = list.size();
		// 设置滚动条相关属性
		mScrollview.setParam(activity, mScreenWidth, mLinearContent, image_left,
				image_right, mRelativeScroll);
		// No cap here: every channel gets a tab, so long lists rely on the horizontal scroll view.
		for (int i = 0; i < count; i++) {
			String strText = list.get(i).getN();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = mChannlWidth / 3;
			params.rightMargin = mChannlWidth / 3;
			TextView columnTextView = new TextView(activity);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(5, 5, 5, 5);
			columnTextView.setId(i);
			columnTextView.setText(strText);
			columnTextView.setTextSize(15);
			columnTextView.setTextColor(activity.getResources().getColor(
					R.color.lightgrey));
			// The selected tab uses size 17 and the accent colour; the others use size 15 and
			// light grey.
			if (channelSelectIndex == i) {
				columnTextView.setSelected(true);
				columnTextView.setTextSize(17);
				columnTextView
						.setTextColor(activity.getResources().getColor(
								R.color.wenjin_usual_head_bg));
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each child is cast to TextView, which holds because only TextViews are added
					// above. The clicked child's index selects the pager page.
					for (int i = 0; i < mLinearContent.getChildCount(); i++) {
						TextView localView = (TextView) mLinearContent
								.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
							localView.setTextSize(15);
							localView.setTextColor(activity.getResources().getColor(
											R.color.lightgrey));
						} else {
							localView.setSelected(true);
							localView.setTextSize(17);
							localView.setTextColor(activity.getResources().getColor(
											R.color.wenjin_usual_head_bg));
							mViewPagerData.setCurrentItem(i);
						}
					}
				}
			});
			mLinearContent.addView(columnTextView, i, params);
		}
	}

	// 点击标签切换时候的处理// 改变标签的状态和相对位置
	private void selectTab(int tab_postion) {
		// Stores the index, scrolls the strip to centre the chosen tab, and restyles each tab to
		// the selected or unselected size and colour.
		channelSelectIndex = tab_postion;
		for (int i = 0; i < mLinearContent.getChildCount(); i++) {
			View checkView = mLinearContent.getChildAt(tab_postion);
			int measuredWidth = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Example: left 300 and width 120 on a 720-pixel screen give 300 + 60 - 360 = 0, so
			// the strip scrolls to its start.
			int scrollX = left + measuredWidth / 2 - mScreenWidth / 2;
			mScrollview.smoothScrollTo(scrollX, 0);
		}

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
	 * Creates one FragmentChannelContent per channel, each with its URL and the cache key
	 * "culture_" plus its index, so page i lines up with tab i.
	 */
	private void initFragment(List<ChannelShowBean> list) {
		mFragmentList.clear();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			FragmentChannelContent content = new FragmentChannelContent();
			data.putString("url", list.get(i).getUrl());
			data.putString("cache", "culture_" + i);
			content.setArguments(data);
			mFragmentList.add(content);
		}
		// The adapter gets the pager and pages; its page-selected listener calls selectTab so
		// swipes restyle and scroll the tabs.
		FragmentTabChangeAdapter changeAdapter = new FragmentTabChangeAdapter(
				getChildFragmentManager(), mViewPagerData, mFragmentList);
		changeAdapter
				.setOnExtraPageChangeListener(new FragmentTabChangeAdapter.OnExtraPageChangeListener() {

					@Override
					public void onExtraPageSelected(int position) {
						mViewPagerData.setCurrentItem(position);
						selectTab(position);
					}
				});
	}

	/**
	 * Handles the channels.xml download; an empty body or a parse with no channels only closes the
	 * dialog.
	 */
	@Override
	public void getResponseContent(String result) {
		if (!TextUtils.isEmpty(result)) {
			// 解析XML的数据
			List<ChannelShowBean> channelList = new XmlParse().getXmlList(
					StringUtil.string2InputStream(result),
					ChannelShowBean.class, "c");
			if (channelList != null && channelList.size() > 0) {
				// The timestamp and the XML are saved before the UI is built, so the next matching
				// timestamp finds this list in culture.xml.
				SharePreferences.setTimeLimit("culture_limit",
						activity, "cultureChannal", refreshTiem);
				FileUtilCache.writeSpecifyFile(activity,
						"culture.xml", result);
				workChannelData(channelList);
			} else {
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
			}
		} else if (mProgressBar != null && mProgressBar.isShowing()) {
			// 返回内容为空: 同样关闭加载框
			mProgressBar.dismiss();
		}
	}

	/**
	 * A failed list download closes the dialog and logs the message, without falling back to the
	 * cache.
	 */
	@Override
	public void getFailContent(String result) {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		Log.e("获取文化数据----", result);
	}
}
