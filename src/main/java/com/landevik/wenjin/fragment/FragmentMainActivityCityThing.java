/*
 * Shows a strip of channel tabs above a ViewPager and builds both from a channel list in XML. On
 * creation it shows a loading dialog. With no network it parses the cached city.xml; otherwise it
 * fetches a timestamp file and compares it with the stored one, reusing the cache on a match and
 * downloading channels.xml otherwise. The download is handled by this class's own callbacks, which
 * save the XML and the timestamp. Each non-empty list ends in workChannelData, which sizes and
 * builds up to four tabs and pages, and page changes restyle the tabs through selectTab.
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

public class FragmentMainActivityCityThing extends BaseFragment implements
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
	 * Pages given to the pager adapter; cleared and refilled by initFragment so they follow the
	 * latest channel list.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<>();
	private int mScreenWidth = 0;
	/**
	 * Set per list in workChannelData; a third of it becomes each tab's left and right margin.
	 */
	private int mChannlWidth = 0;
	private String urlRequest;
	/**
	 * Timestamp text from lmt.txt, saved to preferences only after the matching channels.xml
	 * parses to a non-empty list, so the stored timestamp and the cached file stay in step.
	 */
	private String refreshTiem;
	/**
	 * Index of the highlighted tab: starts at 0, is set by selectTab, and is read when
	 * initTabChannel styles a new row.
	 */
	private int channelSelectIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_activity_citything,
				container, false);
		ViewUtils.inject(this, view);
		initView();
		getBubdleData();
		return view;
	}

	/**
	 * Cancelable spinner, shown once in initView and closed by workChannelData or by the empty,
	 * failure and no-cache branches.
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
		// Base URL to which "lmt.txt" and "channels.xml" are appended directly, so it must carry
		// its trailing separator; the fragment needs arguments for this line to succeed.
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
	 * Offline path: parses city.xml on the "c" tag, and only a non-empty list builds the tabs. A
	 * missing file or an empty parse closes the dialog and shows the no-cache toast instead.
	 */
	private void haveCacheData() {
		String strIn = FileUtilCache.readSpecifyFile(activity, "city.xml");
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
	 * Fetches the server timestamp first and keeps it in refreshTiem for the comparison in
	 * requsetData; a failed fetch falls back to the cached list as if offline.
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
		// The stored timestamp defaults to "0", so on a first run the cache is skipped unless the
		// server text is exactly "0".
		String oldTime = SharePreferences.getTimeLimit("city_limit", activity,
				"cityChannal", "0").toString();
		// Example: server "1001" against stored "1001" reuses city.xml if it parses to at least
		// one channel. Server "1002", or an unreadable cache, downloads channels.xml, and this
		// fragment's getResponseContent or getFailContent answers.
		if (time.equals(oldTime)) {
			String strIn = FileUtilCache.readSpecifyFile(activity, "city.xml");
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
	 * Shared end point of the offline, cache and download paths. Each caller has already checked
	 * that the list is non-empty, which keeps the division below away from zero.
	 */
	private void workChannelData(List<ChannelShowBean> list) {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		// 获取频道名字信息
		int size = list.size();
		// Example: a 1080-pixel screen with 4 channels gives 1080 / 4 + 20 = 290, so each tab gets
		// 96-pixel margins.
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
		// At most four tabs are built, matching initFragment, which creates pages only for indexes
		// below 4.
		for (int i = 0; i < count && i < 4; i++) {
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
			columnTextView.setPadding(5, 5, 5, 5);
			columnTextView.setId(i);
			columnTextView.setText(strText);
			columnTextView.setTextSize(15);
			columnTextView.setTextColor(activity.getResources().getColor(
					R.color.black));
			lineSelect.setVisibility(View.GONE);
			// Only the tab at channelSelectIndex starts with the accent colour and a visible
			// underline.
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
					// This loop index shadows the outer one. The child holding the clicked text
					// view gives the page index for the pager, and every other tab is reset to
					// black with its line hidden.
					for (int i = 0; i < mLinearContent.getChildCount(); i++) {
						ChannelItemSelectView tabView = (ChannelItemSelectView) mLinearContent
								.getChildAt(i);
						TextView localView = tabView.getTextView();
						ImageView newLineSelect = tabView.getImageView();
						if (localView != v) {
							localView.setSelected(false);
							localView.setTextSize(15);
							localView.setTextColor(activity.getResources().getColor(
									R.color.black));
							newLineSelect.setVisibility(View.GONE);
						} else {
							localView.setSelected(true);
							localView.setTextSize(15);
							localView.setTextColor(activity.getResources().getColor(
									R.color.wenjin_usual_head_bg));
							newLineSelect.setVisibility(View.VISIBLE);
							mViewPagerData.setCurrentItem(i);
						}
					}
				}
			});
			mLinearContent.addView(selectView, i, params);
		}
	}

	// 点击标签切换时候的处理// 改变标签的状态和相对位置
	private void selectTab(int tab_postion) {
		// Called from the adapter's page-selected callback: stores the index, scrolls the strip to
		// centre the chosen tab, then restyles every tab.
		channelSelectIndex = tab_postion;
		for (int i = 0; i < mLinearContent.getChildCount(); i++) {
			View checkView = mLinearContent.getChildAt(tab_postion);
			int measuredWidth = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Example: a tab at left 600 that is 200 wide, on a 1080-pixel screen, gives 600 + 100
			// - 540 = 160.
			int scrollX = left + measuredWidth / 2 - mScreenWidth / 2;
			mScrollview.smoothScrollTo(scrollX, 0);
		}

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

	/**
	 * Page 0 is a FragmentIndexContent and pages 1 to 3 are FragmentChannelContent. Each page gets
	 * its channel's URL and the cache key "city_" plus its index, and channels past the fourth get
	 * no page.
	 */
	private void initFragment(List<ChannelShowBean> list) {
		mFragmentList.clear();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				Bundle data = new Bundle();
				FragmentIndexContent mIndexChannl = new FragmentIndexContent();
				data.putString("url", list.get(i).getUrl());
				data.putString("cache", "city_" + i);
				mIndexChannl.setArguments(data);
				mFragmentList.add(mIndexChannl);
			} else if (i < 4) {
				FragmentChannelContent content = new FragmentChannelContent();
				Bundle data = new Bundle();
				data.putString("url", list.get(i).getUrl());
				data.putString("cache", "city_" + i);
				content.setArguments(data);
				mFragmentList.add(content);
			}
		}
		// The adapter receives the child fragment manager, the pager and the pages; its
		// page-selected listener calls selectTab so the tabs follow swipes.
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
	 * Answers the channels.xml download. A non-empty parse records refreshTiem and city.xml before
	 * building the UI; an empty body or an empty parse only closes the dialog.
	 */
	@Override
	public void getResponseContent(String result) {
		if (!TextUtils.isEmpty(result)) {
			// 解析XML的数据
			List<ChannelShowBean> channelList = new XmlParse().getXmlList(
					StringUtil.string2InputStream(result),
					ChannelShowBean.class, "c");
			if (channelList != null && channelList.size() > 0) {
				SharePreferences.setTimeLimit("city_limit",
						activity, "cityChannal", refreshTiem);
				FileUtilCache.writeSpecifyFile(activity,
						"city.xml", result);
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
	 * A failed download closes the dialog and logs the message, with no fallback to the cache.
	 */
	@Override
	public void getFailContent(String result) {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		Log.e("获取城事数据----", result);
	}
}
