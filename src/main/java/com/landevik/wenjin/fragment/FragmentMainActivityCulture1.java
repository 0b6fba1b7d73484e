/*
 * Shows one news channel as a pull-to-refresh list with a carousel header, fed by XML pages
 * fetched from the base URL passed in the fragment arguments and mirrored in local database tables
 * through NewsManage. After the view is built, getLoadingData chooses a source: the cache when
 * offline, otherwise a timestamp check against lmt.txt that either renders the cache or downloads
 * documents.xml. Downloaded pages reach getResponseContent, are appended to mIndexShowDataList,
 * cached, and rebuilt into mNewsAdDataList, the list the adapter holds, with an ad slot every
 * third row. countPage and isLoadMore are shared by all these steps and decide which URL and cache
 * table a response belongs to.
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
 * The fragment is its own callback for page downloads, so requsetData passes this; the timestamp
 * fetch and the ad report use separate anonymous callbacks.
 */
public class FragmentMainActivityCulture1 extends BaseFragment implements CallBackResponseContent, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	
    @ViewInject(R.id.xlist_channel_content)
    private XListView mListView;
    
	private IndexAdContentShowAdapter mAdapter;
	private HeadlinesView mheadView;
	/**
	 * Carousel items, rebuilt from the first news entries by getHeadImageData.
	 */
	private final List<LunBoViewBean> mHeadImageList = new ArrayList<LunBoViewBean>();
	/**
	 * Plain news items in display order; onItemClick indexes into it, and every rebuild of the
	 * adapter data starts from it.
	 */
	private List<NewsItemShowCommonBean> mIndexShowDataList = new ArrayList<NewsItemShowCommonBean>();
	/**
	 * Ads read from the "indexAd" table; an empty list makes addAdBeanShow show news only.
	 */
	private List<AdBean> newsAdlist = new ArrayList<AdBean>();
	/**
	 * The adapter keeps this reference, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<NewsItemIndexAdBean> mNewsAdDataList = new ArrayList<NewsItemIndexAdBean>();
	/**
	 * True while a load-more is in progress; it makes addCacheData write only the new page and
	 * stops getResponseContent from rebuilding the carousel.
	 */
	private boolean isLoadMore = false;
	/**
	 * Page index: 0 means documents.xml and the cacheType table, and N means documents_N.xml and
	 * the table cacheType + "myCountPage_N".
	 */
	private int countPage = 0;
	private NewsManage mNewsManage;
	/**
	 * File names such as "lmt.txt" and "documents.xml" are appended to this string directly.
	 */
	private String urlRequest;
	private String cacheType;
	private ProgressDialog mProgressBar;
	/**
	 * Holds the last lmt.txt content; it is stored as the channel timestamp only once a first page
	 * has been cached, and stays null until a timestamp arrives.
	 */
	private String refreshTime;
	private boolean firstFlag = false;
	/**
	 * Delays the pull-to-refresh and load-more work by two seconds.
	 */
	private Handler mControlHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_channel_content, container, false);
		// Injection has to run before initView, which uses the annotated mListView.
		ViewUtils.inject(this,root);
		firstFlag = true;
		// initView sets mNewsManage, urlRequest and cacheType, so it must run before
		// getLoadingData reads them.
		initView();
		getLoadingData();
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the ad view report is sent again each time the fragment
		// returns; the list is loaded once per created view and keeps its pages.
		getAdScanCount();//上报首页广告浏览
	}

	/**
	 * The dialog can be cancelled with back; otherwise it is dismissed by whichever display or
	 * failure path finishes first.
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setMessage("正在加载频道中。。。"); // 设置ProgressDialog 提示信息
		mypDialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(true);// 设置ProgressDialog 是否可以按退回按键取消
		return mypDialog;
	}
	
	// 获取加载数据
	private void getLoadingData() {
		int state = NetUtil.getNetworkState(activity);
		// Resetting paging here makes every response that follows count as a first-page load.
		countPage = 0;
		isLoadMore = false;
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		if (state == NetUtil.NETWORN_NONE) {// 如果没有网络，调用本地缓存
			haveNoCacheWork();
		} else {// 当前有网络，做网络判断用户刷新栏目频道时对比时间戳，判断是否刷新数据
			// firstFlag is set only in onCreateView, so the timestamp check runs on the first
			// load after the view is built; later loads render from cache.
			if (firstFlag) {
				firstFlag = false;
				requestTime();
			}else{
				haveNetCacheWork(adBeansCache); // 首次请求展示
				getHeadImageData();// 首屏轮播图
			}
		}
	}
	
	/**
	 * A null response leaves the dialog showing and nothing loaded, while a failed request falls
	 * back to the cache path, which fetches page 0 itself when the cache is empty.
	 */
	private void requestTime() {
		XutilsRequestUtil.requestParamsData(urlRequest + "lmt.txt",new CallBackResponseContent() {
			
			@Override
			public void getResponseContent(String result) {
				if(result!=null){
					refreshTime=result;
					isRefresh(refreshTime);
                 }
			}
			
			@Override
			public void getFailContent(String result) {
				Log.e("刷新首页栏目时间戳----", result);
				List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
				haveNetCacheWork(adBeansCache); // 首次请求展示
				getHeadImageData();// 首屏轮播图
			}
		});
		
	}

	private void isRefresh(String result) {
		   // With no stored value the default "0" is compared, so a channel that has never been
		   // cached is downloaded.
		   String oldTime = SharePreferences.getTimeLimit(cacheType, activity,
					cacheType, "0").toString();
			List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
				if (result.equals(oldTime)) {
					haveNetCacheWork(adBeansCache); // 首次请求展示
					getHeadImageData();// 首屏轮播图
				}else{
					if(mIndexShowDataList.size()>0){
					   mIndexShowDataList.clear();
					}
					newsAdlist.clear();
					if(adBeansCache!=null && adBeansCache.size()>0){
						newsAdlist.addAll(adBeansCache);
					}
					requsetData(urlRequest,0);
				}
	}

	//上拉加载更多
	private void upLoadMore(String myUrlRequest, int countPage) {
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		int state = NetUtil.getNetworkState(activity);
		newsAdlist.clear();
		if (state != NetUtil.NETWORN_NONE) {
			if (adBeansCache != null && adBeansCache.size() > 0) {
				newsAdlist.addAll(adBeansCache);
			}
			mNewsManage.deleteTableData(cacheType + "myCountPage_"+ countPage);
		}
		if(countPage>0){
			List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType + "myCountPage_"+ countPage);
			if (newsBean != null && newsBean.size() > 0) {
				// A cached page is appended only when earlier rows exist; otherwise nothing is
				// shown for it.
				if (mIndexShowDataList != null && mIndexShowDataList.size() > 0) {
					mIndexShowDataList.addAll(newsBean);
					 addAdBeanShow();
					 updateCacheData();
				}
			} else {
				requsetData(myUrlRequest, countPage);
			}
		}
	}

	/**
	 * Used offline: cached ads are cleared first, so addAdBeanShow takes its news-only branch.
	 */
	private void haveNoCacheWork() {
		List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType);
		if (newsBean != null && newsBean.size() > 0) {
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			getHeadImageData();// 首屏轮播图
			newsAdlist.clear();
			addAdBeanShow();
			updateCacheData();
		}else{
			if(mProgressBar!=null && mProgressBar.isShowing()){
				mProgressBar.dismiss();
			}
			ToastFactory.getToast(activity, "暂无缓存请联网").show();
		}
	}

	/**
	 * Used online when the timestamp matches or cannot be fetched; with no cached first page, the
	 * list is emptied and documents.xml is downloaded.
	 */
	private void haveNetCacheWork(List<AdBean> adBeansCache) {
		List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType);
	    newsAdlist.clear();
	    if(adBeansCache!=null && adBeansCache.size()>0){
	       newsAdlist.addAll(adBeansCache);
		}
		if (newsBean != null && newsBean.size() > 0) {
			if(mIndexShowDataList.size()>0){
			   mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			 addAdBeanShow();
			 updateCacheData();
		} else {
			if(mIndexShowDataList.size()>0){
			   mIndexShowDataList.clear();
			}
			requsetData(urlRequest,0);
		}
	}

	private void initView() {
		mProgressBar = getProgressBar();
		mProgressBar.show();// 进度条
		Bundle bundle = getArguments();
		// The arguments must hold "url" and "cache"; both are used to build every request and
		// cache key.
		urlRequest = bundle.getString("url");// 二级分页地址列表url
		cacheType = bundle.getString("cache");// 缓存名
		mNewsManage = NewsManage.getManage(activity.application.getSQLHelper());// 初始化管理类
		mheadView = new HeadlinesView(activity);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mheadView);// 首屏轮播图相关
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mAdapter = new IndexAdContentShowAdapter(mNewsAdDataList,activity);
		mListView.setAdapter(mAdapter);
	    mListView.setXListViewListener(this);
	    mListView.setOnItemClickListener(this);
	}
	
	private void requsetData(String urlLink,int count) {
		String  urlPath = "";
		// Example: count 0 requests documents.xml and count 3 requests documents_3.xml; the result
		// comes back to this fragment's callbacks.
		if (count == 0) {
			urlPath = "documents.xml";
		}else{
			urlPath = "documents_" + count + ".xml";
		}
		XutilsRequestUtil.requestParamsData(urlLink + urlPath, this);
  	}
	
	//在首页列表加广告
	private void upAdNewsdataShow(List<NewsItemBean> news) {
		List<NewsItemShowCommonBean> myUpLoadList = new ArrayList<NewsItemShowCommonBean>();
		if(myUpLoadList.size()>0){
			myUpLoadList.clear();
		}
		if (news.size() > 0) {
			for (int i = 0; i < news.size(); i++) {
				NewsItemBean newsItemBean = news.get(i);
				NewsItemShowCommonBean bean = new NewsItemShowCommonBean(newsItemBean.getId(),newsItemBean.getN(),newsItemBean.getAb(),newsItemBean.getAu(),newsItemBean.getRt(),newsItemBean.getIc(), newsItemBean.getUrl(), newsItemBean.getTop());
				mIndexShowDataList.add(bean);
				myUpLoadList.add(bean);
			}
		}
		addCacheData(mIndexShowDataList, myUpLoadList);
		addAdBeanShow();
		updateCacheData();
	}
	
	/**
	 * Each news item is wrapped exactly once, so the adapter list is as long as mIndexShowDataList
	 * and rows line up with news indices.
	 */
	private void addAdBeanShow() {
		if(mNewsAdDataList.size()>0){
		   mNewsAdDataList.clear();
		}
		if(mIndexShowDataList.size()>0 && newsAdlist.size()>0){
			for (int i = 0,startCount = 0; i < mIndexShowDataList.size(); i++) {
			  // Ad slots fall at indices 2, 5, 8 and so on. Example: with 7 news items and 1 ad,
			  // index 2 gets the ad, and at index 5 get throws, so the row is added without an ad.
			  if (i > 1 && ((i + 1) % 3 == 0)) {//新闻列表每隔三条加入广告
				NewsItemShowCommonBean commonBean = mIndexShowDataList.get(i);
				NewsItemIndexAdBean newsItemIndexAdBean = new NewsItemIndexAdBean();
				newsItemIndexAdBean.setNewsItemShowCommonBean(commonBean);
				try {
					AdBean adBean = newsAdlist.get(startCount);// 取下一条广告
					newsItemIndexAdBean.setIsShowAd(true);
					newsItemIndexAdBean.setAdBean(adBean);
					startCount++;
				} catch (IndexOutOfBoundsException e) {
					newsItemIndexAdBean.setIsShowAd(false);
				} finally {
					mNewsAdDataList.add(newsItemIndexAdBean);
				}
			 } else {
				NewsItemShowCommonBean commonBean = mIndexShowDataList.get(i);
				NewsItemIndexAdBean newsItemIndexAdBean = new NewsItemIndexAdBean();
				newsItemIndexAdBean.setNewsItemShowCommonBean(commonBean);
				newsItemIndexAdBean.setIsShowAd(false);
				mNewsAdDataList.add(newsItemIndexAdBean);
			}
		 }
	   }else if(mIndexShowDataList.size()>0){//无广告时只展示新闻
		   for (int i = 0; i < mIndexShowDataList.size(); i++) {
				NewsItemShowCommonBean commonBean = mIndexShowDataList.get(i);
				NewsItemIndexAdBean newsItemIndexAdBean = new NewsItemIndexAdBean();
				newsItemIndexAdBean.setNewsItemShowCommonBean(commonBean);
				newsItemIndexAdBean.setIsShowAd(false);
				mNewsAdDataList.add(newsItemIndexAdBean);
			}
	    } 
	}
	
	//加入缓存
	private void addCacheData(List<NewsItemShowCommonBean> list,List<NewsItemShowCommonBean> upLoadList) {
		List<NewsItemShowCommonBean> beanCaches = mNewsManage.getNewsFromDB(cacheType);
		List<NewsItemShowCommonBean> upBeanCaches = mNewsManage.getNewsFromDB(cacheType + "myCountPage_"+ countPage);
		if (!isLoadMore) {
			if (beanCaches != null) {
				boolean isDelScuess = mNewsManage.deleteTableData(cacheType);
				if (isDelScuess) {// 判断删除成功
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
			if(countPage>0){
				if (upBeanCaches != null) {
					boolean isDelScuess = mNewsManage.deleteTableData(cacheType + "myCountPage_"+ countPage);
					if (isDelScuess) {
						mNewsManage.saveNewsToDB(upLoadList,cacheType + "myCountPage_" + countPage);
					}
				} else {
					mNewsManage.saveNewsToDB(upLoadList,cacheType + "myCountPage_" + countPage);
				}
			}
		}
	}

	/**
	 * This is the last step after the adapter list is rebuilt: it hides the dialog and redraws the
	 * list.
	 */
	private void updateCacheData() {
		if(mProgressBar!=null && mProgressBar.isShowing()){
			mProgressBar.dismiss();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void getHeadImageData() {
		if(mProgressBar!=null && mProgressBar.isShowing()){
			mProgressBar.dismiss();
		}
		if (mHeadImageList != null && mHeadImageList.size() > 0) {
			mHeadImageList.clear();
		}
		// The carousel uses at most the first three news items: 5 items give 3 slides, and 2 items
		// give 2.
		if (mIndexShowDataList.size() > 3) {
			for (int i = 0; i < 3; i++) {
				NewsItemShowCommonBean bean = mIndexShowDataList.get(i);
				LunBoViewBean item = new LunBoViewBean(bean.getId(),bean.getN(),bean.getUrl(), bean.getIc(), bean.getAb());
				mHeadImageList.add(item);
			}
		} else {
			for (int i = 0; i < mIndexShowDataList.size(); i++) {
				NewsItemShowCommonBean bean = mIndexShowDataList.get(i);
				LunBoViewBean item = new LunBoViewBean(bean.getId(),bean.getN(),bean.getUrl(), bean.getIc(), bean.getAb());
				mHeadImageList.add(item);
			}
		}
		mheadView.initData(mHeadImageList);
		mheadView.startAutoScroll();
	}
	
	@Override
	public void getResponseContent(String result) {
		// Parses the XML elements named "d" into NewsItemBean objects.
		List<NewsItemBean> mIndexList = new XmlParse().getXmlList(StringUtil.string2InputStream(result),NewsItemBean.class, "d");
		upAdNewsdataShow(mIndexList);
		if (!isLoadMore) {
			getHeadImageData();// 首屏轮播图
		}
	}

	/**
	 * Stepping countPage back undoes the increment in onLoadMore, so the next load-more asks for
	 * the same page again.
	 */
	@Override
	public void getFailContent(String result) {
		if(mProgressBar!=null && mProgressBar.isShowing()){
			mProgressBar.dismiss();
		}
		if (countPage > 0) {
			countPage--;
		}
		// 首页请求失败时列表已清空：改显示缓存
		if (mIndexShowDataList.size() == 0) {
			haveNoCacheWork();
		}
	}

	
	@Override
	public void onRefresh() {
		mControlHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs after the delay, resets paging and starts the timestamp check; onLoad stops
				// the header animation right after the request is sent, not when it returns.
				if (isLoadMore) {
					isLoadMore = false;
				}
				countPage = 0;
				requestTime();
				onLoad();// 控件停止执行任务
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		mControlHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number advances before the load, and getFailContent steps it back if
				// the download fails.
				countPage++;
				isLoadMore = true;
				if (mIndexShowDataList.size() > 0) {
					upLoadMore(urlRequest, countPage);
				}
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The header shows the time the pull finished, such as 14:05:09.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date());
		mListView.setRefreshTime(time);
	}
	

	@OnItemClick(R.id.xlist_channel_content)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (mIndexShowDataList != null && mIndexShowDataList.size() > 0) {
			// Uses the row id rather than the position, because the position also counts the
			// carousel header.
			NewsItemShowCommonBean bean = mIndexShowDataList.get((int) id);
			String url = bean.getUrl();
			String newsId = bean.getId();
			String show = "";
			// Example: a URL ending in ".xml" opens NewsDetailActivity, one ending in "html" gives
			// "tml" and opens NewsOutShowActivity, and a URL of three characters or fewer does the
			// same.
			if (!TextUtils.isEmpty(url) && url.length() > 3) {
				show = url.substring(url.length() - 3, url.length());
			}
			Intent intent = null;
			if ("xml".equals(show)) {
				intent = new Intent(getActivity(), NewsDetailActivity.class);// 本地
			} else {
				intent = new Intent(getActivity(), NewsOutShowActivity.class);// 外部
			}
			intent.putExtra("url", url);
			intent.putExtra("id", newsId);
			activity.startActivity(intent);
		}
	}
	
	//上报首页广告浏览
	private void getAdScanCount() {
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		String aId = "";
		if(adBeansCache!=null && adBeansCache.size()>0){
			for (int i = 0; i < adBeansCache.size(); i++) {
				// Example: aids 12 and 15 build "12,15," and the substring drops the trailing
				// comma.
				aId += adBeansCache.get(i).getAid() + ",";
			}
			aId = aId.substring(0, aId.length() - 1);
			
		}else{
			// With no cached ads, no report is sent.
			return;
		}
		
		RequestParams reqs = new RequestParams();
		reqs.addBodyParameter("aids", aId);
		
		XutilsRequestUtil.requestParamsData(reqs, "http://appsource.news.example/TrsAppServerHJB/ad/showAd.action",new CallBackResponseContent() {
			
			@Override
			public void getResponseContent(String result) {
				if(!TextUtils.isEmpty(result)){
					String code=null;
					try {
						JSONObject  json = new  JSONObject(result);
						code = json.getString("code");
						// Only a "code" of "success" is logged; any other code is ignored.
						if("success".equals(code)){
							Log.i("首页广告浏览成功----","已浏览该广告");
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
