/*
 * Shows one news channel as a pull-to-refresh list with a headline carousel, backed by a local
 * database cache and XML fetched from the channel URL passed in the fragment arguments.
 * onCreateView sets up the views and starts getLoadingData, which reads the cache when offline.
 * When online, the first load checks the server's lmt.txt timestamp against the stored one and
 * either shows the cache or fetches documents.xml. Results come back through getResponseContent or
 * getFailContent, are converted, cached by addCacheData and shown by updateCacheData. Pull-down
 * restarts from page 0; pull-up fetches documents_N.xml pages, each cached under its own key.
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
import com.landevik.wenjin.adapter.ChannelContentAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.LunBoViewBean;
import com.landevik.wenjin.entity.NewsItemBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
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

/**
 * 栏目列表视图
 */
public class FragmentMainActivityCulture2 extends BaseFragment implements
		CallBackResponseContent, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.xlist_channel_content)
	private XListView mListView;
	/** 头条显示广告 */
	private HeadlinesView mheadView;

	/**
	 * Base URL that lmt.txt, documents.xml and documents_N.xml are appended to; read from the
	 * "url" argument in initView.
	 */
	private String urlRequest;
	/**
	 * Cache key from the "cache" argument: the first page's table, the prefix for page keys, and
	 * the key of the stored timestamp.
	 */
	private String cacheType;
	/**
	 * Last timestamp read from lmt.txt; addCacheData stores it once a first-page result is cached.
	 */
	private String refreshTime;
	private ProgressDialog mProgressBar;
	/**
	 * The first three list items (or fewer), rebuilt by updateCacheData for the carousel.
	 */
	private final List<LunBoViewBean> mHeadList = new ArrayList<LunBoViewBean>();

	// 列表显示内容集合
	private List<NewsItemShowCommonBean> mIndexShowDataList = new ArrayList<NewsItemShowCommonBean>();
	private ChannelContentAdapter mAdapter;
	private NewsManage mNewsManage;

	/** 是否加载更多 */
	private boolean isLoadMore = false;
	/** 加载页数 */
	private int countPage = 0;
	/** 第一次进此栏目为true，请求刷新时间前改为false */
	private boolean firstFlag = false;

	/**
	 * Runs the delayed refresh and load-more work on the thread that created the fragment.
	 */
	private Handler mControlHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_channel_content, container, false);
		// Injection must run before initView, because initView uses the injected mListView.
		ViewUtils.inject(this, view);
		// Set before getLoadingData so that the first online load goes through the timestamp
		// check.
		firstFlag = true;
		// Must precede getLoadingData: it reads urlRequest and cacheType and creates mNewsManage,
		// which the load uses.
		initView();
		getLoadingData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 第一次进此栏目时的loading
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载。。。");
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		mypDialog.setCancelable(true);
		return mypDialog;
	}

	/**
	 * Resets paging, so a load here always starts again from page 0.
	 */
	private void getLoadingData() {
		int state = NetUtil.getNetworkState(activity);
		countPage = 0;
		isLoadMore = false;
		// Offline: only the database copy of page 0 can be shown. If it is empty, the dialog from
		// initView is closed and a toast is shown instead.
		if (state == NetUtil.NETWORN_NONE) {
			// 如无网络，读取数据库，显示缓存文件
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
		} else {
			// Online: only the first load compares timestamps; later loads take the cache when it
			// exists and the network otherwise.
			if (firstFlag) {
				firstFlag = false;
				requestTime();
			}else{
				haveCacheWork();
			}
		}
	}
	
	/**
	 * 有网络，第一次刷新缓存栏目请求刷新时间
	 * 与本地存储的刷新时间进行比较判断是否刷新
	 */
	private void requestTime(){
		// The callback is anonymous, so the timestamp reply does not reach this fragment's
		// getResponseContent. A null reply does nothing, and a failure falls back to
		// haveCacheWork.
		XutilsRequestUtil.requestParamsData(urlRequest+ "lmt.txt",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						if (result != null) {
							refreshTime = result;
							isRefresh(refreshTime);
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
	 * 根据从服务器请求的刷新修改时间和本地存储的先比较，如果相同则从数据库获取缓存，否则向服务器请求刷新
	 * @param refreshTime
	 */
	private void isRefresh(String refreshTime){
		// Defaults to "0" when no timestamp was stored, so any other server value forces a network
		// fetch.
		String oldTime = SharePreferences.getTimeLimit(cacheType, activity, cacheType, "0").toString();
		if (refreshTime.equals(oldTime)) {
			// 如无更新，读取数据库，显示缓存
			haveCacheWork();
		} else {
			// Cleared before the fetch so that updataShow's appends make a fresh list instead of
			// adding to stale rows.
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			requsetData(urlRequest, 0);
		}
	}
	/**
	 * 加载更多时的处理
	 * 如果是有网络的状态，先删除该页的缓存；
	 * 如果sqlite里有该页缓存的数据则使用，没有则http请求。
	 * @param urlRequest
	 * @param index
	 */
	private void upLoadMore(String urlRequest,int index){
		int state = NetUtil.getNetworkState(activity);
		// Online, the page's cached rows are deleted first. The read below then finds nothing and
		// the page is always requested again; offline, the cached page is used.
		if (state != NetUtil.NETWORN_NONE) {
			// 先删除数据库中原有的数据
			mNewsManage.deleteTableData(cacheType+"myCountPage_"+index);
		}
		if(index>0){//拿下一页的数据
			// Page keys join the cache key, "myCountPage_" and the index: cache key "a", page 2
			// gives "amyCountPage_2".
			List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType+"myCountPage_"+index);
			if(newsBean!=null&&newsBean.size()>0){
				if(mIndexShowDataList!=null){
					mIndexShowDataList.addAll(newsBean);
				}
				updateCacheData();
				
			}else{
				requsetData(urlRequest, index);
			}
		}
	}
	
	
	/**
	 * 有缓存取缓存，无缓存请求网络
	 */
	private void haveCacheWork() {
			// Replaces the list with the cached page 0 when there is one; otherwise clears it and
			// requests page 0.
			List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType);
			if (newsBean != null && newsBean.size() > 0) {
				if(mIndexShowDataList.size()>0){
					mIndexShowDataList.clear();
				}
				mIndexShowDataList.addAll(newsBean);
				updateCacheData();
			}else{
				if(mIndexShowDataList.size()>0){
					mIndexShowDataList.clear();
				}
				requsetData(urlRequest, 0);
			}
	}

	/**
	 * 初始化listView控件
	 */
	private void initView() {
		mProgressBar = getProgressBar();
		mProgressBar.show();
		Bundle bundle = getArguments();
		urlRequest = bundle.getString("url");
		cacheType = bundle.getString("cache");
		mNewsManage = NewsManage.getManage(activity.application.getSQLHelper());
		mheadView = new HeadlinesView(activity);
		mListView.addHeaderView(mheadView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mAdapter = new ChannelContentAdapter(mIndexShowDataList, activity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 请求网络
	 */
	private void requsetData(String urlRequest, int index) {
		String urlPath;
		// Page 0 maps to documents.xml and page 2 to documents_2.xml. The reply goes to this
		// fragment's getResponseContent or getFailContent.
		if (index == 0) {
			urlPath = "documents.xml";
		} else {
			urlPath = "documents_" + index + ".xml";
		}
		XutilsRequestUtil.requestParamsData(urlRequest + urlPath, this);
	}

	/**
	 * 数据改变时更新界面
	 * 
	 * @param news
	 */
	private void updataShow(List<NewsItemBean> news) {
		List<NewsItemShowCommonBean> myUpLoadList = new ArrayList<NewsItemShowCommonBean>();
		if(myUpLoadList.size()>0){
			myUpLoadList.clear();
		}
		if (news.size() > 0) {
			// Each parsed item goes both to the shown list and to myUpLoadList, which holds only
			// this response's items for the per-page cache.
			for (int i = 0; i < news.size(); i++) {
				NewsItemBean newsItemBean = news.get(i);
				NewsItemShowCommonBean bean = new NewsItemShowCommonBean(
						newsItemBean.getId(), newsItemBean.getN(),
						newsItemBean.getAb(), newsItemBean.getAu(),
						newsItemBean.getRt(), newsItemBean.getIc(),
						newsItemBean.getUrl(),newsItemBean.getTop());
				mIndexShowDataList.add(bean);
				myUpLoadList.add(bean);
			}
		}
		addCacheData(mIndexShowDataList,myUpLoadList);
		updateCacheData();
	}
	
	/**
	 * 缓存最新的数据
	 */
	private void addCacheData(List<NewsItemShowCommonBean> mIndexShowDataList,List<NewsItemShowCommonBean> upLoadList){
		List<NewsItemShowCommonBean> beanCaches = mNewsManage.getNewsFromDB(cacheType);
		List<NewsItemShowCommonBean> upBeanCaches = mNewsManage.getNewsFromDB(cacheType+"myCountPage_"+countPage);
		// On a refresh, the whole shown list replaces the page-0 table and the timestamp is
		// recorded. That only happens after the old rows are deleted, or when there was no cache.
		if (!isLoadMore) {// 加载最新更新内容
			if (beanCaches != null) {// 已有缓存
				if(mNewsManage.deleteTableData(cacheType)){
					mNewsManage.saveNewsToDB(mIndexShowDataList, cacheType);
					SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);// 记录栏目时间戳
				}else{
					ToastFactory.getToast(activity, "更新缓存失败！").show();
				}
			} else {// 没有缓存，保存进数据库
				mNewsManage.saveNewsToDB(mIndexShowDataList, cacheType);
				SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);// 记录栏目时间戳
			}
		}else{//加载更多
			// On load more, only the new page's items are saved, under the key for countPage; that
			// key is used only when countPage is above 0.
			if(countPage>0){
			    if(upBeanCaches!=null){
			    	if(mNewsManage.deleteTableData(cacheType+"myCountPage_"+countPage)){
				      mNewsManage.saveNewsToDB(upLoadList, cacheType+"myCountPage_"+countPage);
				    }
			    }else{
			    	mNewsManage.saveNewsToDB(upLoadList, cacheType+"myCountPage_"+countPage);
			    }
			}
		}
	}

	/**
	 * 更新缓存数据(显示在adapte)
	 */
	private void updateCacheData(){
		// Every display path ends here, so this is where the loading dialog from initView gets
		// closed.
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		mAdapter.setListData(mIndexShowDataList);
		if (mHeadList.size() > 0){
			mHeadList.clear();
		}
		// Takes the first three items when there are more than three, or all of them when there
		// are fewer. With exactly three, the else branch also takes three.
		if(mIndexShowDataList.size()>3){
			for (int i = 0; i < 3; i++) {
				NewsItemShowCommonBean bean = mIndexShowDataList.get(i);
				LunBoViewBean item = new LunBoViewBean(bean.getId(),
						bean.getN(), bean.getUrl(), bean.getIc(), bean.getAb());
				mHeadList.add(item);
			}
		}else{
			for(int i=0;i<mIndexShowDataList.size();i++){
				NewsItemShowCommonBean bean = mIndexShowDataList.get(i);
				LunBoViewBean item = new LunBoViewBean(bean.getId(),
						bean.getN(), bean.getUrl(), bean.getIc(), bean.getAb());
				mHeadList.add(item);
			}			
		}
		mheadView.initData(mHeadList);
		mheadView.startAutoScroll();
	}

	@Override
	public void getResponseContent(String result) {
		// Each "d" element of the XML reply becomes a NewsItemBean and is appended through
		// updataShow.
		List<NewsItemBean> mIndexList = new XmlParse().getXmlList(
				StringUtil.string2InputStream(result), NewsItemBean.class, "d");
		updataShow(mIndexList);
	}

	@Override
	public void getFailContent(String result) {
		// Moves the page counter back, so the next pull-up asks for the same page again.
		if(countPage>0){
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

	/**
	 * 下拉刷新时
	 */
	@Override
	public void onRefresh() {
		// 延时处理数据
		mControlHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A refresh leaves load-more mode and goes back to page 0. requestTime always
				// compares timestamps here, whatever firstFlag holds.
				if (isLoadMore) {
					isLoadMore = false;
				}
					countPage = 0;
					requestTime();
				// Called right after the request is started, so the refresh indicator stops
				// without waiting for the reply.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// 延时处理数据
		mControlHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The counter goes up even when the list is empty and nothing is requested.
				countPage++;
				isLoadMore = true;
				if(mIndexShowDataList.size()>0){
					upLoadMore(urlRequest, countPage);
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 刷新和加载更多结束后刷新数据
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The header shows the time of day, as in 14:05:09, of the last refresh or load-more.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date());
		mListView.setRefreshTime(time);
	}

	/**
	 * listview 点击事件
	 */
	@Override
	@OnItemClick(R.id.xlist_channel_content)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mIndexShowDataList != null && mIndexShowDataList.size() > 0) {
			NewsItemShowCommonBean bean = null;
			// With more than three items the row id is offset by three to index the list; with
			// three or fewer the id is used as is.
			if(mIndexShowDataList.size()>3){
				bean = mIndexShowDataList.get((int) id+3);
			}else{
				bean = mIndexShowDataList.get((int) id);
			}
			String url = bean.getUrl();
			String newsId = bean.getId();
			String show = "";
			// Only the last three characters of the URL decide the screen. URLs of three
			// characters or fewer leave show empty.
			if (!TextUtils.isEmpty(url)) {
				if (url.length() > 3) {
					show = url.substring(url.length() - 3, url.length());
				}
			}
			Intent intent = null;
			// URLs ending in "xml" open the in-app detail screen; all other URLs, and an empty
			// one, open NewsOutShowActivity.
			if (("xml").equals(show)) {
				intent = new Intent(getActivity(), NewsDetailActivity.class);
			} else {
				intent = new Intent(getActivity(), NewsOutShowActivity.class);
			}
			intent.putExtra("url", url);
			intent.putExtra("id", newsId);
			activity.startActivity(intent);
		}
	}

}
