/*
 * Shows one news channel as a pull-to-refresh, load-more list, and keeps a local database copy of
 * its items for each channel. When the view is built and the device is online, it fetches a
 * timestamp file. If that stamp differs from the one saved for the channel, it requests the first
 * page; otherwise it shows the cached items, and requests the page only when the cache is empty.
 * Network replies come back through getResponseContent, which parses the XML, appends to the
 * shared display list, writes the cache and refreshes the adapter. Paging state lives in countPage
 * and isLoadMore, which the delayed refresh and load-more runnables set before each request.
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

public class FragmentZutuChannelContent extends BaseFragment implements CallBackResponseContent, XListView.IXListViewListener, AdapterView.OnItemClickListener  {
	
	@ViewInject(R.id.xlist_channel_content)
	private XListView mListView;
	/**
	 * 头条轮播控件
	 */
	private HeadlinesView mheadView;
	private List<StViewBean> stBeans;
	private final List<LunBoViewBean> mHeadList = new ArrayList<LunBoViewBean>();
	/**
	 * The single list behind the adapter, the cache writes and the click lookup. It is cleared
	 * before a first-page reload because updataShow only appends to it.
	 */
	private List<NewsItemShowCommonBean> mIndexShowDataList = new ArrayList<NewsItemShowCommonBean>();
	private ViewChannelContentAdapter mAdapter;
	/**
	 * Base URL from the arguments. "lmt.txt", "documents.xml" or "documents_N.xml" is appended to
	 * it.
	 */
	private String urlRequest;
	/**
	 * Key of the first-page cache table and of the saved stamp, and the prefix for page tables
	 * named cacheType + "myCountPage_" + N.
	 */
	private String cacheType;
	private NewsManage mNewsManage;
	private ProgressDialog mProgressBar;
	private boolean isLoadMore = false;
	/**
	 * Page currently loaded. 0 means the first page; load-more pages start at 1.
	 */
	private int countPage = 0;
	/**
	 * Last stamp read from lmt.txt. It is saved with the first-page cache and handed to the
	 * adapter, and stays null until a stamp request succeeds.
	 */
	private String refreshTime;
	/**
	 * 是否是第一次进来刷新
	 */
	private boolean firstFlag = false;
	private Handler mControlHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_channel_content, container, false);
		ViewUtils.inject(this, view);
		// Set before getLoadingData so that this first load checks the server stamp instead of
		// going straight to the cache.
		firstFlag = true;
		// initView must run first, because it reads the arguments and creates mNewsManage, which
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
	 * 加载框
	 * 
	 * @return
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载。。。");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
		return mypDialog;
	}
	/**
	 * 加载数据
	 */
	private void getLoadingData() {
		int state = NetUtil.getNetworkState(activity);
		// A full load always restarts paging at the first page.
		countPage = 0;
		isLoadMore = false;
		if (state == NetUtil.NETWORN_NONE) { // 无网络请求

			List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType); 
			if (newsBean != null && newsBean.size() > 0) {
				if (mIndexShowDataList.size() > 0) {
					mIndexShowDataList.clear();
				}

				mIndexShowDataList.addAll(newsBean);
				updateCacheData();
			} else {
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				ToastFactory.getToast(activity, "暂无缓存请联网").show();
			}
		} else {// 有网络，先判断是否第一次进来，是的话，请求修改时间
			// firstFlag is set only in onCreateView, so the update stamp is checked on the first
			// load after the view is built. Later loads go straight to the cache logic.
			if(this.firstFlag) {
				this.firstFlag = false;
				requestTime();
			} else { // 不是第一次进来，走判断缓存逻辑方法
				haveCacheWork();
			}
		}
	}
	
	/**
	 * 请求网络数据，查看是否有更新
	 */
	private void requestTime(){
		// On success the stamp decides between cache and network; a null result leaves the list as
		// it is. On failure the cache logic runs instead.
		XutilsRequestUtil.requestParamsData(urlRequest + "lmt.txt", new CallBackResponseContent() {
			
			@Override
			public void getResponseContent(String result) {
				if(null != result) {
					refreshTime = result;
					isRefresh(result);
				}
			}
			
			@Override
			public void getFailContent(String result) {
				Log.e("刷新栏目时间戳----", result);
				haveCacheWork();
			}
		});
	}
	
	/**
	 * 跟缓存到time比较，是否需要更新
	 * 
	 * @param time
	 */
	private void isRefresh(String time){
		// With no saved stamp this returns "0", so a server stamp such as "123" differs and forces
		// a first-page request.
		String oldTime = SharePreferences.getTimeLimit(cacheType, activity, cacheType, "0").toString();
		if(time.equals(oldTime)) { // 等于就走判断缓存逻辑
			haveCacheWork();
		}else{ // 不等于就更新	
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			requsetData(urlRequest, 0);
		}
	}
	
	/**
	 * 上拉加载更多
	 * 
	 *  @param urlRequest
	 *  请求路径
	 *  @param index
	 *  分页下标
	 */
	private void upLoadMore(String urlRequest,int index){
		int state = NetUtil.getNetworkState(activity);
		if (state != NetUtil.NETWORN_NONE) { // 有网的时候，就生成新的数据，所以先删除以前的数据
			// Online, the page table is dropped first, so the read below finds nothing and the
			// page is fetched again. Offline, the cached page is shown. For example, index 2 uses
			// the table cacheType + "myCountPage_2".
			mNewsManage.deleteTableData(cacheType + "myCountPage_" + index);
		}
		// onLoadMore increments countPage before calling this, so index is at least 1 here.
		if (index > 0) {
			List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType + "myCountPage_" + index); //获取缓存数据
			if (newsBean != null && newsBean.size() > 0) { // 判断缓存中是否有数据
				if (mIndexShowDataList != null) {
					mIndexShowDataList.addAll(newsBean); // 有就加载
				}
				updateCacheData();
			} else { // 缓存中没有数据，请求网络
				requsetData(urlRequest, index);
			}
		}
	} 
	
	/**
	 * 已存在的判断缓存逻辑（没有更新）
	 */
	private void haveCacheWork(){
		List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType);// 获取缓存数据
		if (newsBean != null && newsBean.size() > 0) {// 判断缓存中是否有数据
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			updateCacheData();
		} else { // 缓存中没有数据，请求网络数据
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			requsetData(urlRequest, 0);
		}
	}

	private void initView() {
		mProgressBar = getProgressBar();
		mProgressBar.show();

		Bundle bundle = this.getArguments();
		urlRequest = bundle.getString("url");
		cacheType = bundle.getString("cache");

		mNewsManage = NewsManage.getManage(activity.application.getSQLHelper());

		mListView.setPullRefreshEnable(true); // 下拉刷新
		mListView.setPullLoadEnable(true); // 上拉加载

		mAdapter = new ViewChannelContentAdapter(mIndexShowDataList, activity);
		mListView.setAdapter(mAdapter);

		// 设置上拉下拉监听和条目点击监听
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 网络请求
	 * 
	 * @param urlRequest
	 *            请求地址
	 * @param index
	 *            下标
	 */
	private void requsetData(String urlRequest, int index) {
		String urlPath;
		// Page 0 is "documents.xml"; page 3, for example, becomes urlRequest + "documents_3.xml".
		if (index == 0) {
			urlPath = "documents.xml";
		} else {
			urlPath = "documents_" + index + ".xml";
		}
		XutilsRequestUtil.requestParamsData(urlRequest + urlPath, this);
	}

	/***
	 * 修改列表中的 数据
	 */
	private void updataShow(List<NewsItemBean> news) {
		List<NewsItemShowCommonBean> myUpLoadList = new ArrayList<NewsItemShowCommonBean>();
		if (myUpLoadList.size() > 0) {
			myUpLoadList.clear();
		}
		if (news.size() > 0) {
			for (int i = 0; i < news.size(); i++) {
				NewsItemBean newsItemBean = news.get(i);
				NewsItemShowCommonBean bean = new NewsItemShowCommonBean(
						newsItemBean.getId(), newsItemBean.getN(),
						newsItemBean.getAb(), newsItemBean.getAu(),
						newsItemBean.getRt(), newsItemBean.getIc(),
						newsItemBean.getUrl(),newsItemBean.getTop());
				// Each item goes into both lists: the full list for the first-page cache, and the
				// new-only list for a page table.
				mIndexShowDataList.add(bean);
				myUpLoadList.add(bean);
			}
		}
		addCacheData(mIndexShowDataList, myUpLoadList);
		updateCacheData();
	}

	/**
	 * 根据是否上拉加载判断是否缓存数据
	 * 
	 * @param list
	 */
	private void addCacheData(List<NewsItemShowCommonBean> list,
			List<NewsItemShowCommonBean> upLoadList) {
		List<NewsItemShowCommonBean> beanCaches = mNewsManage.getNewsFromDB(cacheType); 
		// Both tables are read only to see whether they exist (non-null), which decides whether a
		// delete must come before the save.
		List<NewsItemShowCommonBean> upBeanCaches = mNewsManage.getNewsFromDB(cacheType + "myCountPage_" + countPage);
		// A first-page load replaces the channel table with the whole list and records the stamp.
		// If the delete fails, a toast is shown and the stamp is not updated, so the next load
		// fetches again. A load-more saves only the new items under the current page's table.
		if (!isLoadMore) { 
			if (beanCaches != null) {
				if (mNewsManage.deleteTableData(cacheType)) {
					mNewsManage.saveNewsToDB(list, cacheType);
					SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);// 记录栏目时间戳
				} else {
					ToastFactory.getToast(activity, "更新缓存失败！").show();
				}
			} else {
				mNewsManage.saveNewsToDB(list, cacheType);
				SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);// 记录栏目时间戳
			}
		} else {
			if (countPage > 0) {
				if (upBeanCaches != null) {
					if (mNewsManage.deleteTableData(cacheType + "myCountPage_" + countPage)) {
						mNewsManage.saveNewsToDB(upLoadList, cacheType	+ "myCountPage_" + countPage);
					}
				}else {
					mNewsManage.saveNewsToDB(upLoadList, cacheType + "myCountPage_" + countPage);
				}
			}
		}
	}

	/**
	 * 更新UI
	 */
	private void updateCacheData() {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		// Always dismisses the progress dialog first, so every path that ends here also clears the
		// loading state.
		mAdapter.setListData(mIndexShowDataList, refreshTime);
	}

	@Override
	public void getResponseContent(String result) {
		// Each "d" element of the reply becomes one NewsItemBean.
		List<NewsItemBean> mIndexList = new XmlParse().getXmlList(
				StringUtil.string2InputStream(result), NewsItemBean.class, "d");
		updataShow(mIndexList);

	}

	@Override
	public void getFailContent(String result) {
		// Rolls the page back so the next load-more asks for the same page again. For example, a
		// failure at page 2 leaves countPage at 1, and the next onLoadMore requests 2 again.
		if (countPage > 0) {
			countPage--;
		}
		// 首页请求失败时列表已清空：恢复缓存并关闭进度框
		if (mIndexShowDataList.size() == 0) {
			List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType);
			if (newsBean != null) {
				mIndexShowDataList.addAll(newsBean);
			}
			updateCacheData();
		}
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, resets paging and re-checks the stamp. onLoad stops the header indicator
		// right away, without waiting for the request to return.
		mControlHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isLoadMore) {
					isLoadMore = false;
				}

				countPage = 0;
				
				requestTime();
	
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mControlHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page advances even when the list is empty and nothing is requested.
				countPage++;
				isLoadMore = true;
				if (mIndexShowDataList.size() > 0) {
					upLoadMore(urlRequest, countPage); 
				}
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * 刷新时间
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The header shows the local time of the last pull, for example "14:05:09".
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date());
		mListView.setRefreshTime(time);
	}

	@OnItemClick(value = { R.id.xlist_channel_content })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mIndexShowDataList != null && mIndexShowDataList.size() > 0) {
			// 列表显示全部条目(无轮播头)，id即为下标
			NewsItemShowCommonBean bean = mIndexShowDataList.get((int) id);
			String url = bean.getUrl();
			String newsId = bean.getId();
			String show = "";
			// show holds the last three characters of the URL. A URL ending in "xml" opens
			// NewsDetailActivity; any other URL, including one of three characters or fewer (which
			// leaves show empty), opens NewsOutShowActivity.
			if(!(TextUtils.isEmpty(url))) {
				if(url.length() > 3) {
					show = url.substring(url.length() - 3, url.length());
				}
			}
			Intent intent;
			if ("xml".equals(show)) {
				intent = new Intent(getActivity(),NewsDetailActivity.class);
			} else {
				intent = new Intent(getActivity(), NewsOutShowActivity.class);
			}
			intent.putExtra("url", url);
			intent.putExtra("id", newsId);
			activity.startActivity(intent);
		}

	}
}
