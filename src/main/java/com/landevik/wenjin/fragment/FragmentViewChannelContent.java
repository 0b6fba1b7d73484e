/*
 * Shows one news channel as a pull-to-refresh, paged list, filled from the server or from a SQLite
 * cache through NewsManage. onCreateView runs initView, which reads the "url" and "cache"
 * arguments and builds the adapter, and then getLoadingData. On first load with a network, the
 * channel timestamp (lmt.txt) is compared with the stored one to choose between a full reload and
 * the cache. Every path fills the shared mIndexShowDataList and ends in updateCacheData. Load-more
 * fetches numbered pages and caches each page under its own key. Item clicks open a detail screen
 * chosen by the item URL.
 */
package com.landevik.wenjin.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.ViewChannelContentAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.LunBoViewBean;
import com.landevik.wenjin.entity.NewsItemBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.entity.StViewBean;
import com.landevik.wenjin.ui.NewsDetailActivity;
import com.landevik.wenjin.ui.NewsOutShowActivity;
import com.landevik.wenjin.ui.ZutuDetailActivity;
import com.landevik.wenjin.util.NetUtil;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.HeadlinesView;
import com.landevik.wenjin.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentViewChannelContent extends BaseFragment implements
		CallBackResponseContent, XListView.IXListViewListener, AdapterView.OnItemClickListener{
	@ViewInject(R.id.xlist_channel_content)
	private XListView mListView;
	private HeadlinesView mheadView;
	private ViewChannelContentAdapter mAdapter;
	private List<StViewBean> stBeans;
	private final List<LunBoViewBean> mHeadList = new ArrayList<LunBoViewBean>();
	/**
	 * The same instance the adapter is built with in initView; every load path clears or appends
	 * to it, and pages from load-more are appended after the front page.
	 */
	private List<NewsItemShowCommonBean> mIndexShowDataList = new ArrayList<NewsItemShowCommonBean>();
	/**
	 * Last text received from lmt.txt; stays null until a timestamp response arrives. Saved as the
	 * channel's stored time after a full reload and passed to the adapter.
	 */
	private String refreshTime;
	/**
	 * Base URL that "lmt.txt", "documents.xml" and "documents_N.xml" are appended to directly.
	 */
	private String urlRequest;
	/**
	 * Cache key of the front page; page N of load-more is cached under cacheType + "myCountPage_"
	 * + N, e.g. "myCountPage_2".
	 */
	private String cacheType;
	private ProgressDialog mProgressBar;
	private NewsManage mNewsManage;
	/**
	 * Chooses which cache addCacheData writes: the whole channel when false, only the current page
	 * when true.
	 */
	private boolean isLoadMore = false;
	private int countPage = 0;// 记录上次加载时页号
	private boolean firstFlag = false;//判定网络可用后，第一次加载标志。
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_channel_content, container,false);
		// Must run before initView, because mListView is only set by this injection.
		ViewUtils.inject(this, view);
		firstFlag = true;
		// initView has to come first: it sets urlRequest, cacheType and mNewsManage, which
		// getLoadingData uses.
		initView();
		getLoadingData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Used only to delay refresh and load-more work by 2000 ms.
	 */
	private Handler mControlHandler = new Handler();
	

	/**
	 * 新闻列表正在加载动画的设置
	 * 
	 * @return
	 */
	private ProgressDialog getProgressBar() {
		// The dialog can be cancelled with Back, so every dismiss below checks isShowing first.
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

	/**
	 * 请求入口，判定流程，请求数据开始。
	 */
	private void getLoadingData() {
		int state = NetUtil.getNetworkState(activity);
		// A fresh load always restarts paging at the front page.
		countPage = 0;
		isLoadMore = false;
		if (state == NetUtil.NETWORN_NONE) {// 无网络状态下,如果有缓存则加载缓存，否则提示请联网。
			List<NewsItemShowCommonBean> mBeans = mNewsManage
					.getNewsFromDB(cacheType);
			if (mBeans != null && mBeans.size() > 0) {
				if (mIndexShowDataList.size() > 0) {
					mIndexShowDataList.clear();
				}
				mIndexShowDataList.addAll(mBeans);
				updateCacheData();
			} else {
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				ToastFactory.getToast(activity, "暂无缓存请联网").show();
			}
		} else {// 有网络可访问状态下
			// The flag is cleared here, so only the first networked load checks the timestamp;
			// later calls read the cache directly.
			if (firstFlag) {// 第一次进入，开启网络请求
				firstFlag = false;// 改变起始标志，让其直接进入有缓存工作流程。
				requestTime();
			} else {
				haveCacheWork();// 网络可用，且非第一次加载
			}
		}
	}

	/**
	 * 请求栏目时间戳文件，目的是判定是否刷新。
	 */
	private void requestTime() {
		String url = urlRequest + "lmt.txt";
		XutilsRequestUtil.requestParamsData(url, new CallBackResponseContent() {

			@Override
			public void getResponseContent(String result) {
				if (result != null) {
					refreshTime = result;
					isRefresh(result);
				}
			}

			@Override
			public void getFailContent(String result) {
				Log.e("刷新栏目时间戳----", result);
				// Falls back to the cache; if that is empty, haveCacheWork still requests
				// documents.xml.
				haveCacheWork();
			}
		});

	}

	/**
	 * 判定是否请求数据库缓存数据还是请求服务器数据库。
	 * 
	 * @param time
	 */
	private void isRefresh(String time) {
		// "0" is the default when nothing is stored, so the first timestamp received never matches
		// and forces a full reload.
		String oldTime = SharePreferences.getTimeLimit(cacheType, activity,
				cacheType, "0").toString();
		if (time.equals(oldTime)) {// 两次版本号相同走缓存数据加载
			haveCacheWork();
		} else {// 版本号不同，清空当前列表并重新请求首页数据。
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			// The list is cleared first because updataShow appends the server items rather than
			// replacing them.
			requsetData(urlRequest, 0);
		}
	}
	/**
	 * 当上拉加载更多时，此方法执行
	 * @param urlRequest
	 * @param index
	 */
	private void upLoadMore(String urlRequest, int index) {
		int state = NetUtil.getNetworkState(activity);
		// Online, the page's cache is deleted, so the lookup below finds nothing and the page is
		// fetched again; offline, a cached page is reused.
		if (state != NetUtil.NETWORN_NONE) {// 有网络环境下，删除该页缓存，重新从服务器获取
			mNewsManage
					.deleteTableData(cacheType +"myCountPage_"+ index);
		}
		// Index 0 is skipped; callers pass countPage after incrementing it, so it is at least 1.
		if (index > 0) {
			List<NewsItemShowCommonBean> mBeans = mNewsManage
					.getNewsFromDB(cacheType +"myCountPage_"+ index);
			if (mBeans != null && mBeans.size() > 0) {
				if(mIndexShowDataList!=null){
					mIndexShowDataList.addAll(mBeans);
				}
				updateCacheData();
			} else {
				requsetData(urlRequest, index);
			}
		}
	}

	/**
	 * 版本没更新，在缓存中请求到数据的加载流程
	 */
	private void haveCacheWork() {
		List<NewsItemShowCommonBean> mBeans = mNewsManage
				.getNewsFromDB(cacheType);
		if (mBeans != null && mBeans.size() > 0) {
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(mBeans);
			updateCacheData();
		} else {
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			requsetData(urlRequest, 0);
		}
	}

	/**
	 * 当第一次加载时，此方法执行
	 */
	private void initView() {
		mProgressBar = getProgressBar();
		mProgressBar.show();
		Bundle mBundle = getArguments();
		// getArguments() must hold both "url" and "cache"; a missing bundle throws here.
		urlRequest = mBundle.getString("url");// 必须传入
		cacheType = mBundle.getString("cache");// 必须传入
		mNewsManage = NewsManage.getManage(activity.application.getSQLHelper());

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mAdapter = new ViewChannelContentAdapter(mIndexShowDataList, activity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 无缓存，或者上拉加载，都要从服务器获取数据
	 * 
	 * @param urlRequest
	 *            访问地址
	 * @param index
	 *            页号标志，0为documents.xml
	 */
	private void requsetData(String urlRequest, int index) {
		String urlPath;
		// Page 0 maps to documents.xml, page 3 to documents_3.xml.
		if (index == 0) {
			urlPath = "documents.xml";
		} else {
			urlPath = "documents_" + index + ".xml";
		}
		// This fragment is the callback, so the reply reaches getResponseContent or
		// getFailContent.
		XutilsRequestUtil.requestParamsData(urlRequest + urlPath, this);
	}

	/**
	 * 加载数据，显示以及写入缓存的方法
	 * 
	 * @param mIndexList
	 */
	private void updataShow(List<NewsItemBean> mIndexList) {
		List<NewsItemShowCommonBean> mUpListTemp = new ArrayList<NewsItemShowCommonBean>();
		if (mUpListTemp.size() > 0) {
			mUpListTemp.clear();
		}
		if (mIndexList.size() > 0) {
			for (int i = 0; i < mIndexList.size(); i++) {
				NewsItemBean mNItemBean = mIndexList.get(i);
				NewsItemShowCommonBean mNewsItemShowCommonBean = new NewsItemShowCommonBean(
						mNItemBean.getId(),
						mNItemBean.getN(),
						mNItemBean.getAb(),
						mNItemBean.getAu(),
						mNItemBean.getRt(),
						mNItemBean.getIc(),
						mNItemBean.getUrl(),
						mNItemBean.getTop());
				// Each item goes to the shown list and to mUpListTemp, which holds only this page
				// for the per-page cache.
				mIndexShowDataList.add(mNewsItemShowCommonBean);
				mUpListTemp.add(mNewsItemShowCommonBean);
			}
		}
		addCacheData(mIndexShowDataList, mUpListTemp);
		updateCacheData();
	}

	private void addCacheData(List<NewsItemShowCommonBean> mIndexShowDataList,
			List<NewsItemShowCommonBean> mUpListTemp) {
		/**
		 * 以isLoadMore区分加载方式：非加载更多时，用整个列表替换栏目缓存；
		 * 加载更多时，用当前页数据替换该页缓存。
		 */
		List<NewsItemShowCommonBean> mBeans = mNewsManage
				.getNewsFromDB(cacheType);
		List<NewsItemShowCommonBean> mUpBeans = mNewsManage
				.getNewsFromDB(cacheType +"myCountPage_"+ countPage);
		// Full load: the whole shown list replaces the channel cache, and the timestamp is stored
		// with it.
		if (isLoadMore == false) {
			if (mBeans != null) {
				boolean isDeleted = mNewsManage.deleteTableData(cacheType);
				if (isDeleted) {
					mNewsManage.saveNewsToDB(mIndexShowDataList, cacheType);
					SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);// 记录栏目时间戳
				} else {
					ToastFactory.getToast(activity, "更新缓存失败！").show();
				}
			} else {
				mNewsManage.saveNewsToDB(mIndexShowDataList, cacheType);
				SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);// 记录栏目时间戳
			}
		} else {// 如果是上拉加载更多，则执行以下代码区域，
			// Page 0 is never written to a page key; it lives under cacheType.
			if (countPage > 0) {//只有在非第一页情况下存储
				if (mUpBeans != null) {
						boolean isDeleted = mNewsManage
								.deleteTableData(cacheType +"myCountPage_"+ countPage);
						if (isDeleted) {
							mNewsManage.saveNewsToDB(mUpListTemp,
									cacheType +"myCountPage_"+ countPage);// 将当前页新闻存入数据库
						}
				} else {
					mNewsManage.saveNewsToDB(mUpListTemp, cacheType +"myCountPage_"+ countPage);
				}
			}
		}
	}

	/**
	 * 加载数据在下拉刷新，上拉加载都会调用， 初次加载，重新加载使用的方法，主要负责新闻的展现。
	 */
	private void updateCacheData() {
		if (mProgressBar != null && mProgressBar.isShowing()) {// 数据更新了，关闭加载标志
			mProgressBar.dismiss();
		}
		mAdapter.setListData(mIndexShowDataList, refreshTime);// 适配器更新
	}

	/**
	 * 服务器返回列表数据后执行的方法，在此对xml解析并且封装入bean类中保存。
	 */
	@Override
	public void getResponseContent(String result) {
		// Parses the XML elements named "d" into NewsItemBean objects.
		List<NewsItemBean> mIndexList = new XmlParse().getXmlList(
				StringUtil.string2InputStream(result), NewsItemBean.class, "d");
		updataShow(mIndexList);
	}

	/**
	 * 请求失败时回退页号
	 */
	@Override
	public void getFailContent(String result) {
		// Rolls the page back so the next load-more asks for the same page: a failed page 3 leaves
		// countPage at 2, and the next onLoadMore increments it to 3 again.
		if (countPage > 0) {
			countPage--;
		}
		// 首页请求失败时列表已清空：恢复缓存并关闭进度框
		if (mIndexShowDataList.size() == 0) {
			List<NewsItemShowCommonBean> mBeans = mNewsManage.getNewsFromDB(cacheType);
			if (mBeans != null) {
				mIndexShowDataList.addAll(mBeans);
			}
			updateCacheData();
		}
	}

	/**
	 * 下拉刷新，相当于重新进入栏目，从首页重新加载。
	 */
	@Override
	public void onRefresh() {
		// 延迟两秒再执行刷新并停止下拉状态
		mControlHandler.postDelayed(new Runnable() {
			public void run() {
				if (isLoadMore) {
					isLoadMore = false;
				}
				countPage = 0;
				// onLoad below runs right after the request is sent and does not wait for its
				// result.
				requestTime();// 保持pageIndex=0，表示刷新栏目主页
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 上拉加载，重点是页号变化
	 */
	@Override
	public void onLoadMore() {
		mControlHandler.postDelayed(new Runnable() {
			public void run() {
				// countPage rises even when the list is empty and no request is made; with an
				// empty list, two pulls leave countPage at 2.
				countPage++;
				isLoadMore = true;
				if (mIndexShowDataList.size() > 0) {
					// Static flag on the adapter, cleared once any load-more runs.
					ViewChannelContentAdapter.isFirst = false;
					upLoadMore(urlRequest, countPage);
				}
				onLoad();
			}

		}, 2000);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Stops both indicators and shows the current time as HH:mm:ss.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date());
		mListView.setRefreshTime(time);
	}

	@Override
	@OnItemClick(R.id.xlist_channel_content)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mIndexShowDataList != null && mIndexShowDataList.size() > 0) {
			// id is used as the index into mIndexShowDataList, not position.
			int i = (int) id;// 使用id而非position定位数据
			NewsItemShowCommonBean mBean = mIndexShowDataList.get(i);
			String url = mBean.getUrl();
			String nid = mBean.getId();
			String show = "";//用于判定是网页还是新闻读本
			if(!TextUtils.isEmpty(url)&&url.length()>3){
				// Takes the last three characters: ".../a.xml" gives "xml", which selects
				// NewsDetailActivity below.
				show = url.substring(url.length()-3, url.length());
			}
			// "zutu" is checked first, so a zutu URL ending in xml still opens ZutuDetailActivity.
			if (url != null && url.contains("zutu")) {//组图
				Intent intent = new Intent(getActivity(),
						ZutuDetailActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("id", nid);
				activity.startActivity(intent);
			} else {
				Intent intent = null;
				if("xml".equals(show)){//新闻展示
					intent = new Intent(getActivity(), NewsDetailActivity.class);
				}else{//网页展示
					intent = new Intent(getActivity(),
							NewsOutShowActivity.class);
				}	
				intent.putExtra("url", url);
				intent.putExtra("id", nid);
				activity.startActivity(intent);
			}
		}
	}
}
