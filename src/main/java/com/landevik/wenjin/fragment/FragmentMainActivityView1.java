/*
 * Shows one news channel as a list with ads mixed in and a headline carousel, using the network or
 * an SQLite cache through NewsManage. onCreateView calls initView, which reads the channel
 * arguments and builds the adapter, and then getLoadingData. When online on first entry it fetches
 * the channel's lmt.txt timestamp and compares it with the one stored in SharePreferences: if they
 * match it shows the cache, otherwise it requests documents.xml. Parsed XML goes into
 * mIndexShowDataList, is written to cache by addCacheData, and is merged with cached ads by
 * addAdBeanShow into mNewsAdDataList, which the adapter displays. Pull-to-refresh and load-more
 * share countPage and isLoadMore, which pick the cache key, the requested file and whether the
 * carousel is rebuilt.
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
import com.landevik.wenjin.adapter.IndexAdContentShowAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.LunBoViewBean;
import com.landevik.wenjin.entity.NewsItemBean;
import com.landevik.wenjin.entity.NewsItemIndexAdBean;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页新闻详细内容展示
 */
public class FragmentMainActivityView1 extends BaseFragment implements CallBackResponseContent,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	/**顶部新闻图片轮播数据元素集合*/
	private final List<LunBoViewBean> mHeadImageList=new ArrayList<LunBoViewBean>();
	/**
	 * Created in initView and filled by getHeadImageData from the first three news items at most.
	 */
	private HeadlinesView mheadView;
	/**新闻数据集合(原始list集合)**/
	private List<NewsItemShowCommonBean> mIndexShowDataList = new ArrayList<NewsItemShowCommonBean>();
	/**新闻内容的list广告集合*/
	private List<AdBean> newsAdlist = new ArrayList<AdBean>();
	/**新闻数据集合(含广告在内的list集合)**/
	private List<NewsItemIndexAdBean> mNewsAdDataList = new ArrayList<NewsItemIndexAdBean>();
	/**
	 * Base URL from the "url" argument; file names such as lmt.txt and documents_N.xml are
	 * appended to it directly, with no separator added.
	 */
	private String urlRequest;
	private ProgressDialog mProgressBar;
	/**listview控件*/
	@ViewInject(R.id.xlist_channel_content)
	private XListView mListView;
	
	/**
	 * Holds mNewsAdDataList by reference, so that list is only ever cleared and refilled in place,
	 * never reassigned; otherwise notifyDataSetChanged would show stale rows.
	 */
	private IndexAdContentShowAdapter mAdapter;
	
	/**是否是上拉加载*/
	private boolean isLoadMore=false;
	/**上拉加载次数*/
	private int countPage=0;
	/**
	 * Posts the refresh and load-more work after a 2000 ms delay.
	 */
	private Handler mControlHandler=new Handler();
	/**新闻菜单缓存**/
	private String cacheType;
	/**刷新时间值(缓存)*/
	private String refreshTime;
	/**缓存管理类*/
	private NewsManage mNewsManage;
	/**
	 * Set in onCreateView and cleared by getLoadingData when it takes the timestamp-check path.
	 */
	private boolean firstFlag=false;//第一次进入的标识位
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_content, container,false);
		ViewUtils.inject(this,view); // 注入view和事件
		firstFlag=true;
		
		// Must run before getLoadingData, because it sets mNewsManage, urlRequest and cacheType,
		// which every loading step reads.
		initView();
		getLoadingData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Ad views are counted on every resume; data is loaded once per created view.
		//广告浏览量统计接口
		getAdScanCount();
	}
	
	//初始化加载进度条方法
	private ProgressDialog getProgressBar(){
		ProgressDialog mypDialog = new ProgressDialog(activity); 
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的样式
		mypDialog.setMessage("正在加载频道中。。。"); 
		mypDialog.setIndeterminate(false);//设置ProgressDialog 的进度条是否不明确 
		mypDialog.setCancelable(true);//设置ProgressDialog 是否可以按退回按键取消  
		return mypDialog;	
	}
	
	/**
	 * 加载页面数据的操作
	 */
	private void getLoadingData() {
		//网络状态监测
		int state=NetUtil.getNetworkState(activity);
		// Each full load starts again from page 0, so later load-more calls ask for
		// documents_1.xml, documents_2.xml and so on.
		countPage=0;
		isLoadMore=false;
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		
		// Offline, only the cached news is shown, and it is shown without ads.
		if(state==NetUtil.NETWORN_NONE){
			//设备未联网，检测有无缓存
			//无网络缓存则提示请联网，结束方法
			//有网络缓存则去除广告数据操作
			//取缓存中所有的新闻数据
			haveNoCacheWork();
			
		}else{
			//设备已联网
			if(firstFlag){
				//刚进入首页去读取比较时间戳
				firstFlag=false;		
				requestTime();
			}else{
				//设备已联网后，直接去比较本地的缓存
				//显示缓存数据
				haveNetCacheWork(adBeansCache);
				getHeadImageData();
				
			}
		}
	}
	
	/**
	 * 请求栏目刷新时间戳
	 */
	private void requestTime() {
		// On success the timestamp is kept and compared by isRefresh; on failure the cached page
		// is shown, as on a later entry.
		XutilsRequestUtil.requestParamsData(urlRequest+"lmt.txt",new CallBackResponseContent() {
			
			@Override
			public void getResponseContent(String result) {
				if(result!=null){
					// Kept so that addCacheData records it only after the fresh list has been
					// saved.
					refreshTime = result;
					isRefresh(result);
				}
			}
			
			@Override
			public void getFailContent(String result) {
				Log.e("刷新首页栏目时间戳----", result);
				List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
				//显示缓存数据
				haveNetCacheWork(adBeansCache);
				getHeadImageData();
			}
		});
		
	}

	/**
	 * 根据时间戳的相同判断是否刷新
	 * time:服务器返回的最新时间戳
	 */
	private void isRefresh(String time) {
		//取本地时间戳
		String oldTime = SharePreferences.getTimeLimit(cacheType,activity,cacheType, "0").toString();
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		
		// The stored value defaults to "0", so on a first run any other server timestamp triggers
		// a network reload.
		if(time.equals(oldTime)){
			//时间戳相等说明不需要及时刷新，取完全缓存数据
			//显示缓存数据
			haveNetCacheWork(adBeansCache);
			getHeadImageData();
		}else{
			//时间戳不等说明需要及时刷新
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			//新闻的广告数据，广告数据是基本上每次都刷新，取完全缓存数据
			newsAdlist.clear();
			// The ads are taken from the cache on every path; only the news items come from the
			// network.
			if(adBeansCache!=null && adBeansCache.size()>0){
				newsAdlist.addAll(adBeansCache);
			}
			
			//新闻的头部轮播图片在数据返回后生成
			requsetData(urlRequest, 0);
		}
	}
	
	/**
	 * 上拉加载更多数据时
	 */
	private void upLoadMore(String url,int myCountPage) {
		// Page N is cached under cacheType+"myCountPage_"+N. When online, that page's table is
		// deleted first, so the lookup below finds nothing and documents_N.xml is requested. When
		// offline, the cached page is appended instead; for example, countPage 2 reads
		// cacheType+"myCountPage_2".
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		//网络状态监测
		int state=NetUtil.getNetworkState(activity);
		newsAdlist.clear();
		if(state!=NetUtil.NETWORN_NONE){
			//网络已连接，广告直接取完全缓存
			if(adBeansCache!=null && adBeansCache.size()>0){
				newsAdlist.addAll(adBeansCache);
			}
			
			mNewsManage.deleteTableData(cacheType+"myCountPage_"+myCountPage);
			
		}
		
		if(myCountPage>0){
			List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType+"myCountPage_"+myCountPage);
			if(newsBean!=null && newsBean.size()>0){
				// A cached page is only appended when a first page is already showing.
				if(mIndexShowDataList!=null && mIndexShowDataList.size()>0){
					mIndexShowDataList.addAll(newsBean);
					//显示加入广告数据之后的数据
					addAdBeanShow();
					//取缓存更新数据显示
					updateCacheData();
				}
			}else{
				// The response returns to getResponseContent with isLoadMore still true, so the
				// items are appended and only this page is cached.
				requsetData(url, myCountPage);
			}
		}

		
	}
	
	/**
	 * 网络断开时的缓存处理
	 */
	private void haveNoCacheWork(){
		// Used both when offline and after a failed request that left the list empty; without a
		// cache, only the spinner is closed and a toast is shown.
		List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType);
		if(newsBean!=null && newsBean.size()>0){
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			// The carousel is built from the cached items; this also closes the progress dialog.
			getHeadImageData();
			//新闻显示广告的数据处理,由于是无网络缓存，直接清空
			newsAdlist.clear();
			//加载广告数据
			addAdBeanShow();
			//取缓存更新数据显示
			updateCacheData();
		}else{
			if(mProgressBar!=null && mProgressBar.isShowing()){
				mProgressBar.dismiss();
			}
			ToastFactory.getToast(activity, "暂无缓存请联网").show();
		}
	}
	
	/**
	 * 当有网络缓存时
	 */
	private void haveNetCacheWork(List<AdBean> adBeans){
		//获取页面缓存
		List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType);
		//新闻的广告数据，广告数据是基本上每次都刷新，取完全缓存数据
		newsAdlist.clear();
		if(adBeans!=null && adBeans.size()>0){
			newsAdlist.addAll(adBeans);
		}
		
		// If there is a cache, it is shown without any request; the network is used only when the
		// cache is empty.
		if(newsBean!=null && newsBean.size()>0){
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			//显示加入广告数据之后的数据
			addAdBeanShow();
			//数据已经够了则直接刷新adapter
			updateCacheData();

		}else{
			//由于无缓存，开始请求数据
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			// Page 0 is requested, and addCacheData stores the result under cacheType.
			requsetData(urlRequest,0);
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		//加载启动提示进度条
		mProgressBar=getProgressBar();
		mProgressBar.show();
		
		Bundle bundle = getArguments(); 
		// The fragment must be created with arguments holding "url" and "cache"; without them,
		// every later step has no URL or cache key.
		urlRequest=bundle.getString("url");
		cacheType=bundle.getString("cache");
		mNewsManage=NewsManage.getManage(activity.application.getSQLHelper());
		
		mheadView=new HeadlinesView(activity);

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mAdapter = new IndexAdContentShowAdapter(mNewsAdDataList, activity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}
	

	/**
	 * 请求数据的操作
	 */
	private void requsetData(String urlRequest,int count) {
		String urlPath = "";
		
		// Page 0 maps to documents.xml; for example, count 3 maps to documents_3.xml.
		if (count == 0) {
			urlPath = "documents.xml";
		} else {
			urlPath = "documents_"+count+".xml";
		}
		
		// Passing this routes the result to this fragment's getResponseContent or getFailContent.
		XutilsRequestUtil.requestParamsData(urlRequest+urlPath,this);
	
	}
	
	/**
	 * 为适配adapter中的数据源进行的数据封装
	 */
	private void upAdNewsdataShow(List<NewsItemBean> news) {

		// 上拉刷新或者下拉更多时使用缓存
		List<NewsItemShowCommonBean> myUpLoadList = new ArrayList<NewsItemShowCommonBean>();

		if (myUpLoadList.size() > 0) {
			myUpLoadList.clear();
		}
		if (news.size() > 0) {
			for (int i = 0; i < news.size(); i++) {
				NewsItemBean mNewsItemBean = news.get(i);
				NewsItemShowCommonBean mNewsDataItem = new NewsItemShowCommonBean(
						mNewsItemBean.getId(), mNewsItemBean.getN(),
						mNewsItemBean.getAb(), mNewsItemBean.getAu(),
						mNewsItemBean.getRt(), mNewsItemBean.getIc(),
						mNewsItemBean.getUrl(),mNewsItemBean.getTop());

				// Each item goes into the full list that is displayed and also into myUpLoadList,
				// which holds only this page for the per-page cache.
				mIndexShowDataList.add(mNewsDataItem);
				myUpLoadList.add(mNewsDataItem);
			}
		}
		//处理新闻数据的缓存问题
		addCacheData(mIndexShowDataList,myUpLoadList);
		
		//显示加入广告数据之后的数据
		addAdBeanShow();
		//取缓存更新数据显示
		updateCacheData();
		
	}

	/**
	 * 主题逻辑操作：1.将实体显示数据即新闻的广告数据加入到显示数据中以便显示,2.无广告存放时仍将实体显示数据进行显示
	 */
	private void addAdBeanShow() {
		// Rebuilds the display list from scratch each time, so there is one row for each news
		// item.
		if(mNewsAdDataList.size()>0){
			mNewsAdDataList.clear();
		}
		
		int count=0;
		if(mIndexShowDataList.size()>0 && newsAdlist.size()>0){
			for (int i = 0; i < mIndexShowDataList.size(); i++) {
				
				// The item at index i gets the next ad when (i+1) is a multiple of 3, so indices
				// 2, 5 and 8 do. For example, with 7 items and 2 ads, index 2 shows ad 0 and index
				// 5 shows ad 1.
				if(i>1 && ((i+1)%3)==0){
					//主题显示信息存储
					NewsItemShowCommonBean mNewsItemData = mIndexShowDataList.get(i);
					
					NewsItemIndexAdBean mAdNewsItemData = new NewsItemIndexAdBean();
					mAdNewsItemData.setNewsItemShowCommonBean(mNewsItemData);
					
					try {
						// Ads are used in order. Once count runs past the end of newsAdlist, get
						// throws, and the row is kept as news only; finally adds the row either
						// way.
						AdBean mAdBean = newsAdlist.get(count);
						mAdNewsItemData.setIsShowAd(true);
						mAdNewsItemData.setAdBean(mAdBean);
						count++;
					} catch(IndexOutOfBoundsException e) {
						//只显示新闻数据
						mAdNewsItemData.setIsShowAd(false);
					} finally {
						//最终结果
						mNewsAdDataList.add(mAdNewsItemData);
					}
				}else{
					//主题显示信息存储
					NewsItemShowCommonBean mNewsItemData = mIndexShowDataList.get(i);
					NewsItemIndexAdBean mAdNewsItemData = new NewsItemIndexAdBean();
					mAdNewsItemData.setNewsItemShowCommonBean(mNewsItemData);
					mAdNewsItemData.setIsShowAd(false);
					
					//最终结果
					mNewsAdDataList.add(mAdNewsItemData);
				}
			}
			// Stops here so the plain loop below does not add every item a second time.
			return;
		}
		
		// Reached when there are no ads or no news; every item then becomes a row without an ad.
		if(mIndexShowDataList.size()>0){
			for (int i = 0; i < mIndexShowDataList.size(); i++) {
				NewsItemShowCommonBean mNewsItemData = mIndexShowDataList.get(i);
				NewsItemIndexAdBean mAdNewsItemData = new NewsItemIndexAdBean();
				mAdNewsItemData.setNewsItemShowCommonBean(mNewsItemData);
				mAdNewsItemData.setIsShowAd(false);
				
				//最终结果
				mNewsAdDataList.add(mAdNewsItemData);
			}
		}
		
		
	}

	/**
	 * 缓存处理新闻数据
	 * list:原缓存集合数据即网络请求数据转换后的数据
	 * upLoadList：上拉加载更多的数据集合
	 */
	private void addCacheData(List<NewsItemShowCommonBean> list,List<NewsItemShowCommonBean> upLoadList) {
		// On a refresh, the whole cacheType table is replaced and the timestamp is recorded. On
		// load-more, only the table for page countPage is rewritten.
		List<NewsItemShowCommonBean> beanCaches = mNewsManage.getNewsFromDB(cacheType);
		List<NewsItemShowCommonBean> upBeanCaches = mNewsManage.getNewsFromDB(cacheType+"myCountPage_"+countPage);
		
		//表示这是主页刷新操作
		if(!isLoadMore){
			//非上拉加载更多数据
			if(beanCaches != null){
				//1先删除缓存原有数据
				if(mNewsManage.deleteTableData(cacheType)){
					//2添加新的网络请求数据
					mNewsManage.saveNewsToDB(list, cacheType);
					// The timestamp is saved only when the old cache was deleted. If deletion
					// fails, the old timestamp stays, so the next entry still sees a mismatch and
					// fetches again.
					SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);//记录栏目时间戳
				}else{
					ToastFactory.getToast(activity, "更新缓存失败！").show();
				}
			}else{
				//添加网络数据
				mNewsManage.saveNewsToDB(list, cacheType);
				SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);//记录栏目时间戳
			}
		}else{
			//当前为上拉加载操作
			if(countPage>0){
				//先删除那个上拉加载的对应的i值的缓存数据
				if(upBeanCaches != null){
					// The page's rows are saved only when deleting the old ones succeeds; a failed
					// delete leaves the cached page unchanged.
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
	 * 更新适配器数据
	 */
	private void updateCacheData(){
		if(mProgressBar!=null && mProgressBar.isShowing()){
			mProgressBar.dismiss();
		}
		// The adapter reads mNewsAdDataList, so addAdBeanShow must have run before this call.
		mAdapter.notifyDataSetChanged();
	}
	
	//刷新轮播图片数据的处理操作
	private void getHeadImageData() {
		
		if(mProgressBar!=null && mProgressBar.isShowing()){
			mProgressBar.dismiss();
		}
		
		if (mHeadImageList.size() > 0) {
			mHeadImageList.clear();
		}
		// The carousel takes the first three items at most; with 2 items the else branch makes 2
		// slides, and with exactly 3 it makes all 3.
		if(mIndexShowDataList.size()>3){
			for (int i = 0; i < 3; i++) {
				NewsItemShowCommonBean mNewsItemData = mIndexShowDataList.get(i);
				LunBoViewBean mLunBoViewBean = new LunBoViewBean(
						mNewsItemData.getId(), mNewsItemData.getN(), 
						mNewsItemData.getUrl(), mNewsItemData.getIc(), 
						mNewsItemData.getAb());
				mHeadImageList.add(mLunBoViewBean);
			}
		}else{
			for (int i = 0; i < mIndexShowDataList.size(); i++) {
				NewsItemShowCommonBean mNewsItemData = mIndexShowDataList.get(i);
				LunBoViewBean mLunBoViewBean = new LunBoViewBean(
						mNewsItemData.getId(), mNewsItemData.getN(), 
						mNewsItemData.getUrl(), mNewsItemData.getIc(), 
						mNewsItemData.getAb());
				mHeadImageList.add(mLunBoViewBean);
			}
		}
		
		// The slides are handed over and auto-scroll is restarted on every rebuild, including one
		// with an empty list.
		mheadView.initData(mHeadImageList);
		mheadView.startAutoScroll();
	}
	

	@Override
	public void getResponseContent(String result) {
		// The response is treated as XML, and each "d" element becomes one NewsItemBean.
		List<NewsItemBean> mIndexList = new XmlParse().getXmlList(StringUtil.string2InputStream(result),
				NewsItemBean.class, "d");

		upAdNewsdataShow(mIndexList);
		// Load-more pages are appended below the list, so only a page-0 load rebuilds the
		// carousel.
		if(!isLoadMore){
			//刷新轮播图片
			getHeadImageData();
		}
	}


	@Override
	public void getFailContent(String result) {
		
		if(mProgressBar!=null && mProgressBar.isShowing()){
			mProgressBar.dismiss();
		}
		
		// Undoes the increment from onLoadMore, so the next load-more tries the same page again;
		// for example, a failed page 2 sets countPage back to 1, and the next pull asks for page
		// 2.
		if(countPage>0){
			countPage--;
		}
		//首页请求失败时列表已清空：改显示缓存
		if(mIndexShowDataList.size()==0){
			haveNoCacheWork();
		}
	}
	
	@Override
	public void onRefresh() {

		// After the delay, paging is reset and the server timestamp is checked again; the list
		// reloads only if the timestamp has changed.
		mControlHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				if(isLoadMore){
					isLoadMore=false;
				}
				countPage=0;
				//刷新之后，刷新数据
				requestTime();
				// The refresh indicators stop as soon as the request is sent, not when its
				// response arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// 上拉加载
		mControlHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Incremented before upLoadMore, because addCacheData later reads countPage to
				// build the page's cache key.
				countPage++;
				isLoadMore=true;
				
				
				// Load-more does nothing until a first page is showing.
				if(mIndexShowDataList.size()>0){
					upLoadMore(urlRequest,countPage);
				}
				
				onLoad();
			}
		}, 2000);
	}
	
	//停止刷新以及获取刷新时间的处理
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();

		// The time of day, for example 14:05:09, is shown as the last refresh time.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(new Date());
		mListView.setRefreshTime(time);
	}
	
	@Override
	@OnItemClick(R.id.xlist_channel_content)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(mIndexShowDataList != null && mIndexShowDataList.size()>0){
			// The news list is indexed by the row id cast to int, so the adapter's item ids must
			// match positions in mIndexShowDataList.
			NewsItemShowCommonBean mNewsDataItem=mIndexShowDataList.get((int)id);
			String url=mNewsDataItem.getUrl();
			String newsId=mNewsDataItem.getId();
			String show="";
			// The last three characters of the URL choose the screen: "a.xml" opens
			// NewsDetailActivity, while "a.html" gives "tml" and, like an empty or short URL,
			// opens NewsOutShowActivity.
			if (!TextUtils.isEmpty(url) && url.length() > 3) {
				show = url.substring(url.length() - 3, url.length());
			}
			Intent mNewsDetailIntent = null;
			if ("xml".equals(show)) {
				mNewsDetailIntent = new Intent(getActivity(),NewsDetailActivity.class);
			}else {
				mNewsDetailIntent =new Intent(getActivity(),NewsOutShowActivity.class);
			}
			
			mNewsDetailIntent.putExtra("url",url);
			mNewsDetailIntent.putExtra("id",newsId);
			activity.startActivity(mNewsDetailIntent);
		}
		
	}
	
	/**
	 * 广告浏览数统计接口
	 */
	private void getAdScanCount(){
		// The cached ad ids are joined with commas and the trailing comma is removed; for example,
		// ids 4 and 7 give "4,7". With no cached ads, nothing is sent.
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		String aId = "";
		if(adBeansCache!=null && adBeansCache.size()>0){
			for (int i = 0; i < adBeansCache.size(); i++) {
				AdBean adBean = adBeansCache.get(i);
				aId=aId+adBean.getAid()+",";
			}
			int index =aId.length()-1;
			aId = aId.substring(0, index);
		}else{
			return;
		}
		//广告浏览数统计
		RequestParams mRequestParams=new RequestParams();
		mRequestParams.addBodyParameter("aids", aId);
		// The ids are posted as "aids"; a JSON reply whose "code" is "success" is only logged, and
		// any other reply is ignored.
		XutilsRequestUtil.requestParamsData(mRequestParams, "http://news-app.example/TrsAppServerHJB/ad/showAd.action", new CallBackResponseContent() {
			
			@Override
			public void getResponseContent(String result) {
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject json_result=new JSONObject(result);
						String code=json_result.getString("code");
						if("success".equals(code)){
							Log.i("首页广告浏览成功----", "已浏览该广告");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void getFailContent(String result) {
		       Log.e("首页广告浏览失败----", result);
			}
		});
	}
}
