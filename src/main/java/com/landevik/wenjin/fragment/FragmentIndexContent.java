/*
 * Shows one news channel as a pull-to-refresh list, with an image and text carousel header, built
 * from remote XML pages, a local database cache and cached ads. onCreateView sets up the view and
 * starts getLoadingData, which picks the offline cache, a timestamp check (first load only) or
 * cache-then-network. Every content path appends to mIndexShowDataList, calls addAdBeanShow to
 * rebuild the adapter's list mNewsAdDataList, then calls updateCacheData to dismiss the spinner
 * and refresh the adapter. The fragment itself receives content page responses, so countPage and
 * isLoadMore must describe the page in flight when getResponseContent or getFailContent runs.
 * Carousel data follows its own request-then-cache path into HeadlinesView, and onResume reports
 * cached ad ids to a server.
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
 * 频道内容分类
 */
public class FragmentIndexContent extends BaseFragment implements CallBackResponseContent,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	/**
	 * 图片缓存标识
	 */
	public static final  String HEAD_IMAG_CACHE="headImage";
	/**
	 * 文字缓存标识
	 */
	public static final String HEAD_TEXT_CACHE="headText";
	/**
	 * Injected by ViewUtils.inject in onCreateView, so it is null until that call; initView relies
	 * on it.
	 */
	@ViewInject(R.id.xlist_channel_content)
	private XListView mListView;//频道内容listview
	/**
	 * Rebuilt by workHead with type 0; callers clear it first, because workHead only appends.
	 */
	private final List<LunBoViewBean> mHeadImageList=new ArrayList<LunBoViewBean>();//头部图片集合
	/**
	 * Same as the image list, but filled by workHead with type 1 for the text carousel.
	 */
	private final List<LunBoViewBean> mHeadTextList=new ArrayList<LunBoViewBean>();//头部文字轮播集合
	private HeadlinesView mheadView;
	/**
	 * Source list of news rows in display order; indexes here match positions in mNewsAdDataList,
	 * which onItemClick relies on.
	 */
	private List<NewsItemShowCommonBean> mIndexShowDataList=new ArrayList<NewsItemShowCommonBean>();//首页展示内容集合
	private String urlRequest;
	private String refreshTime;
	private ProgressDialog mProgressBar;//加载提示框
	private IndexAdContentShowAdapter mAdapter;//adapter
	private NewsManage mNewsManage;//管理类
	private String cacheType;//缓存类型
	/**
	 * Ads loaded from the "indexAd" table; addAdBeanShow takes them in order, one per ad slot.
	 */
	private List<AdBean> newsAdlist=new ArrayList<AdBean>();
	/**
	 * List the adapter shows: one wrapper per news item, rebuilt only by addAdBeanShow.
	 */
	private List<NewsItemIndexAdBean> mNewsAdDataList=new ArrayList<NewsItemIndexAdBean>();
	/**
	 * True after a pull-up load until the next pull-down refresh; addCacheData uses it to choose
	 * between the channel cache and a per-page cache.
	 */
	private boolean isLoadMore=false;
	/**
	 * 0 means documents.xml; n>0 means documents_n.xml and the cache table
	 * cacheType+"myCountPage_"+n.
	 */
	private int countPage=0;//分页
	/**
	 * Set only in onCreateView, so the first getLoadingData checks the server timestamp and later
	 * calls go straight to cache.
	 */
	private boolean firstFlag=false;
	private Handler mControlHandler=new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_channel_content, container,false);
		ViewUtils.inject(this, view);
		firstFlag=true;
		// initView must run before getLoadingData: it reads the "url" and "cache" arguments and
		// creates mNewsManage, which every load path uses.
		initView();
		getLoadingData();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports the cached ad ids each time the fragment resumes, including the first show.
		getAdScanCount();
	}
	/**
	 * Returns a new cancelable spinner dialog; initView shows it and updateCacheData or the
	 * failure paths dismiss it.
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog=new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条风格，风格为环形   
		mypDialog.setMessage("正在加载频道中。。。");
		mypDialog.setIndeterminate(false);//设置ProgressDialog 的进度条是否不明确   
		mypDialog.setCancelable(true);//设置ProgressDialog 是否可以按退回按键取消 
		return mypDialog;
	}
	/**
	 * 加载数据：无网络用缓存，首次加载先请求最后更新时间
	 */
	private void getLoadingData() {
		int netState=NetUtil.getNetworkState(activity);
		// Reset to page 0 because every branch below loads the first page.
		countPage=0;
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		if(netState==NetUtil.NETWORN_NONE){//无网络情况
			haveNoCacheWork();
		}else{
			// First call after onCreateView requests lmt.txt; later calls reuse cached carousels
			// and content and fetch only what is missing.
			if(firstFlag){
				firstFlag=false;
				requestTime();
			}else{
				workHeadCache();
				haveNetCacheWork(adBeansCache);
			}
		}
	}
	/**
	 * 请求最后更新时间
	 * 
	 */
	private void requestTime() {
		// File names are appended directly, so urlRequest is expected to end with a separator.
		String url=urlRequest+"lmt.txt";
		XutilsRequestUtil.requestParamsData(url, new CallBackResponseContent(){
			@Override
			public void getResponseContent(String result) {
				if(result!=null){
					refreshTime = result;
					isRefresh(result);
				}
				
			}
			@Override
			public void getFailContent(String result) {
				// On failure, fall back to cached ads and content; haveNetCacheWork still requests
				// page 0 if the content cache is empty.
				Log.e("刷新首页栏目时间戳----",result);
				List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
				haveNetCacheWork(adBeansCache);
				workHeadCache();
			}
		});
	}
	/**
	 * 最后更新时间对比
	 */
	private void isRefresh(String time) {
		// The stored timestamp defaults to "0", so an empty store differs from any server value
		// other than "0" and forces a reload.
		String oldTime = SharePreferences.getTimeLimit(cacheType, activity, cacheType,"0").toString();
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		// Unchanged timestamp: carousels are still fetched over the network, but the news list
		// comes from cache, or from page 0 if the cache is empty.
		if(time.equals(oldTime)){
			getHeadImageData();
			getHeadTextData();
			haveNetCacheWork(adBeansCache);
		}else{
			// Changed timestamp: the list is cleared first so the append in upAdNewsdataShow
			// starts from empty, then ads are reloaded from the DB and page 0 is fetched.
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			newsAdlist.clear();
			if(adBeansCache!=null&&adBeansCache.size()>0){
				newsAdlist.addAll(adBeansCache);
			}
			getHeadImageData();
			getHeadTextData();
			requsetData(urlRequest,0);
		}
	}
	/**上拉加载更多时的缓存数据处理
	 * @param urlRequest 
	 * @param countPage 分页
	 * 
	 */
	private void upLoadMore(String urlRequest, int countPage) {
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		int netState=NetUtil.getNetworkState(activity);
		newsAdlist.clear();
		// With network, the page's cached table is cleared before the read below, so a stored copy
		// is not reused; offline, the page is read from cache as stored.
		if(netState!=NetUtil.NETWORN_NONE){
			if(adBeansCache!=null&&adBeansCache.size()>0){
				newsAdlist.addAll(adBeansCache);
			}
			mNewsManage.deleteTableData(cacheType+"myCountPage_"+countPage);
		}
		// Page 0 is not handled here; onLoadMore increments countPage before calling, so it is at
		// least 1 on that path.
		if(countPage>0){
			List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB(cacheType+"myCountPage_"+countPage);
			if(newsBean!=null&&newsBean.size()>0){
				if(mIndexShowDataList!=null&&mIndexShowDataList.size()>0){
					mIndexShowDataList.addAll(newsBean);
					addAdBeanShow();
					updateCacheData();
				}
			}else{
				requsetData(urlRequest,countPage);
			}
		}
	}
	
	/**
	 * 没有网情况下：缓存处理
	 */
	private void haveNoCacheWork(){
		// Offline path reads only the page 0 channel cache; workHeadCache may still request a
		// carousel whose cache is empty, and that request falls back to cache on failure.
		List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB(cacheType);
		if(newsBean!=null&&newsBean.size()>0){//获取轮播图/文字缓存
			//image
			workHeadCache();
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			// Offline, newsAdlist is emptied, so no ads are attached to items.
			newsAdlist.clear();
			addAdBeanShow();
			updateCacheData();
		}else{
			// Nothing to show: the spinner is closed and a toast asks the user to connect.
			if(mProgressBar!=null&&mProgressBar.isShowing()){
				mProgressBar.dismiss();
			}
			ToastFactory.getToast(activity, "暂无缓存请联网").show();
		}
	}
	/**
	 * 有网络的情况下获取缓存
	 */
	private void haveNetCacheWork(List<AdBean> adBeans){
		List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB(cacheType);
		//判断广告管理缓存
		newsAdlist.clear();
		if(adBeans!=null&&adBeans.size()>0){
			newsAdlist.addAll(adBeans);
		}
		if(newsBean!=null&&newsBean.size()>0){//获取内容缓存
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			addAdBeanShow();
			updateCacheData();
		}else{
			// Empty cache: clear the list and request page 0; getResponseContent then appends into
			// the empty list.
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			requsetData(urlRequest,0);
		}
	}
	/**
	 * 头部缓存处理
	 */
	private void workHeadCache(){
		// Each carousel falls back on its own: cached items are shown, otherwise that carousel
		// alone is requested from the network.
		List<NewsItemShowCommonBean> headNewsImag=mNewsManage.getNewsFromDB(HEAD_IMAG_CACHE);
		List<NewsItemShowCommonBean> headNewsText=mNewsManage.getNewsFromDB(HEAD_TEXT_CACHE);
		if(headNewsImag!=null&&headNewsImag.size()>0){
			if(mHeadImageList.size()>0){
				mHeadImageList.clear();
			}
			workHead(headNewsImag,0);
		}else{
			getHeadImageData();
		}
		if(headNewsText!=null&&headNewsText.size()>0){
			if(mHeadTextList.size()>0){
				mHeadTextList.clear();
			}
			workHead(headNewsText,1);
		}else{
			getHeadTextData();
		}
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		// Shown before any data is requested; each successful path through updateCacheData
		// dismisses it.
		mProgressBar=getProgressBar();
		mProgressBar.show();//显示progressBar
		// Requires a Bundle with "url" and "cache"; a null Bundle would throw on the next line.
		Bundle bundle=getArguments();
		urlRequest=bundle.getString("url");
		cacheType=bundle.getString("cache");
		mNewsManage=NewsManage.getManage(activity.application.getSQLHelper());
		mheadView=new HeadlinesView(activity);
		// The header is added before setAdapter, the order ListView requires on older platform
		// versions.
		mListView.addHeaderView(mheadView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		// The adapter is bound to mNewsAdDataList itself, so rebuilding that list shows up after
		// notifyDataSetChanged.
		mAdapter=new IndexAdContentShowAdapter(mNewsAdDataList, activity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 内容请求
	 */
	private void requsetData(String urlRequest,int countPage){
		String urlPath;
		// Page 0 gives urlRequest+"documents.xml", page 2 gives urlRequest+"documents_2.xml"; the
		// response returns to this fragment's own callbacks.
		if(countPage==0){
			urlPath="documents.xml";
		}else{
			urlPath="documents_"+countPage+".xml";
		}
		XutilsRequestUtil.requestParamsData(urlRequest+urlPath,this);
	}
	/**
	 * 头部内容数据处理
	 * @param news
	 */
	private List<NewsItemShowCommonBean> updataHeadShow(List<NewsItemBean> news){
		// Maps each parsed item to a display bean with the same fields; an empty input gives an
		// empty list.
		List<NewsItemShowCommonBean> myUpLoadList=new ArrayList<NewsItemShowCommonBean>();
		if(myUpLoadList.size()>0){
			myUpLoadList.clear();
		}
		if(news.size()>0){
			for(int i=0;i<news.size();i++){
				NewsItemBean newsItemBean = news.get(i);
				NewsItemShowCommonBean bean=new NewsItemShowCommonBean(newsItemBean.getId(),newsItemBean.getN(),
						newsItemBean.getAb(), newsItemBean.getAu(),newsItemBean.getRt(),
						newsItemBean.getIc(),newsItemBean.getUrl(),newsItemBean.getTop());
				myUpLoadList.add(bean);
			}
			return myUpLoadList;
		}
		return myUpLoadList;
	}
	/**
	 * 内容数据处理
	 * 
	 * @param news
	 */
	private void upAdNewsdataShow(List<NewsItemBean> news) {
		// Appends every parsed item to the shown list and also collects just this page, so
		// addCacheData can store either the full list or the single page.
		List<NewsItemShowCommonBean> myUpLoadList=new ArrayList<NewsItemShowCommonBean>();
		if(myUpLoadList.size()>0){
			myUpLoadList.clear();
		}
		if(news.size()>0){
			for(int i=0;i<news.size();i++){
				NewsItemBean newsItemBean = news.get(i);
				NewsItemShowCommonBean bean=new NewsItemShowCommonBean(newsItemBean.getId(),newsItemBean.getN(),
						newsItemBean.getAb(), newsItemBean.getAu(),newsItemBean.getRt(),
						newsItemBean.getIc(),newsItemBean.getUrl(),newsItemBean.getTop());
				mIndexShowDataList.add(bean);
				myUpLoadList.add(bean);
			}
		}
		// Caching runs before the adapter list is rebuilt and redrawn.
		addCacheData(mIndexShowDataList,myUpLoadList);
		addAdBeanShow();
		updateCacheData();
	}
	
	/**
	 * 
	 * 加载广告到最新资讯中：每间隔两条左右添加
	 * 
	 */
	private void addAdBeanShow(){
		// Rebuilds mNewsAdDataList from scratch with exactly one wrapper per news item; ads attach
		// to existing items instead of adding rows.
		if(mNewsAdDataList.size()>0){
			mNewsAdDataList.clear();
		}
		if(mIndexShowDataList.size()>0&&newsAdlist.size()>0){
			int adCount=0;
			boolean haveAdGo=true;
			for(int i=0;i<mIndexShowDataList.size();i++){
				// Ad slots are i = 2, 5, 8, and so on. Example: 7 items and 1 cached ad: i=2 gets
				// ad 0; at i=5, get(1) throws, that item is added without an ad, and haveAdGo
				// stops further attempts.
				if(i>1&&(i+1)%3==0){
					NewsItemShowCommonBean commonBean = mIndexShowDataList.get(i);
					NewsItemIndexAdBean newsItemIndexAdBean=new NewsItemIndexAdBean();
					newsItemIndexAdBean.setNewsItemShowCommonBean(commonBean);
					if(haveAdGo){
						try{
							AdBean adBean=newsAdlist.get(adCount);
							newsItemIndexAdBean.setIsShowAd(true);
							newsItemIndexAdBean.setAdBean(adBean);
							adCount++;
						}catch (IndexOutOfBoundsException e) {
							newsItemIndexAdBean.setIsShowAd(false);
							haveAdGo=false;
						}finally{
							// finally adds the wrapper whether or not an ad was found, so the list
							// stays the same length as mIndexShowDataList.
							mNewsAdDataList.add(newsItemIndexAdBean);
						}
					}else{
						mNewsAdDataList.add(newsItemIndexAdBean);
					}
				}else{
					NewsItemShowCommonBean commonBean = mIndexShowDataList.get(i);
					NewsItemIndexAdBean newsItemIndexAdBean=new NewsItemIndexAdBean();
					newsItemIndexAdBean.setNewsItemShowCommonBean(commonBean);
					newsItemIndexAdBean.setIsShowAd(false);
					mNewsAdDataList.add(newsItemIndexAdBean);
				}
			}
		}else{
			// No ads or no items: every item is wrapped without an ad.
			if(mIndexShowDataList.size()>0){
				for(int i=0;i<mIndexShowDataList.size();i++){
					NewsItemShowCommonBean commonBean = mIndexShowDataList.get(i);
					NewsItemIndexAdBean newsItemIndexAdBean=new NewsItemIndexAdBean();
					newsItemIndexAdBean.setNewsItemShowCommonBean(commonBean);
					newsItemIndexAdBean.setIsShowAd(false);
					mNewsAdDataList.add(newsItemIndexAdBean);
				}
			}
		}
	}
	
	/**
	 * 内容缓存处理
	 */
	private void addCacheData(List<NewsItemShowCommonBean> list,List<NewsItemShowCommonBean> upLoadList){
		// Both tables are read only to decide whether to delete before saving; a null result means
		// the list is saved without deleting first.
		List<NewsItemShowCommonBean> beanCaches=mNewsManage.getNewsFromDB(cacheType);
		List<NewsItemShowCommonBean> upBeanCaches=mNewsManage.getNewsFromDB(cacheType+"myCountPage_"+countPage);
		// Refresh or first load replaces the channel table with the whole shown list; load more
		// stores only that page's items in its own table, which upLoadMore reads back.
		if(!isLoadMore){
			if(beanCaches!=null){
				if(mNewsManage.deleteTableData(cacheType)){
					mNewsManage.saveNewsToDB(list, cacheType);
				}else{
					ToastFactory.getToast(activity, "更新缓存失败！").show();
				}
			}else{
				mNewsManage.saveNewsToDB(list, cacheType);
			}
		}else{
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
	 * 
	 * 更新缓存及UI图
	 * 
	 */
	private void updateCacheData(){
		// Final step of each successful content path: closes the first-load spinner and redraws
		// the list from mNewsAdDataList.
		if(mProgressBar!=null&&mProgressBar.isShowing()){
			mProgressBar.dismiss();
		}
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 头部图片内容获取
	 */
	private void getHeadImageData() {
		// Drops the last three characters of urlRequest and appends the carousel path, so
		// urlRequest must have at least three characters.
		XutilsRequestUtil.requestParamsData(urlRequest.substring(0, urlRequest.length()-3)+"sylbt/documents.xml", new CallBackResponseContent() {
			
			@Override
			public void getResponseContent(String result) {
				if(!TextUtils.isEmpty(result)){
					// Parses each "d" element of the XML into a NewsItemBean; the results are
					// cached under HEAD_IMAG_CACHE and then shown.
					List<NewsItemBean> mIndexImageList=new XmlParse().getXmlList(StringUtil.string2InputStream(result), NewsItemBean.class, "d");
					if(mIndexImageList!=null&&mIndexImageList.size()>0){
						List<NewsItemShowCommonBean> list=updataHeadShow(mIndexImageList);
						if(list!=null&&list.size()>0){
							addHeadCacheData(list,HEAD_IMAG_CACHE);
							if(mHeadImageList.size()>0){
								mHeadImageList.clear();
							}
							workHead(list,0);
						}
					}					
				}
			}
			// 失败时只取缓存的轮播图, 缓存为空也不再请求
			@Override
			public void getFailContent(String result) {
				List<NewsItemShowCommonBean> headNewsImag=mNewsManage.getNewsFromDB(HEAD_IMAG_CACHE);
				if(headNewsImag!=null&&headNewsImag.size()>0){
					mHeadImageList.clear();
					workHead(headNewsImag,0);
				}
			}
		});
	}
	
	/**
	 * 头部文字轮播内容获取
	 */
	private void getHeadTextData() {
		XutilsRequestUtil.requestParamsData(urlRequest.substring(0, urlRequest.length()-3)+"sywzlb/documents.xml", new CallBackResponseContent() {
			
			@Override
			public void getResponseContent(String result) {
				if(!TextUtils.isEmpty(result)){
					// Same flow as the image carousel, cached under HEAD_TEXT_CACHE and shown
					// through workHead type 1.
					List<NewsItemBean> mIndexTextList=new XmlParse().getXmlList(StringUtil.string2InputStream(result), NewsItemBean.class, "d");
					List<NewsItemShowCommonBean> list=updataHeadShow(mIndexTextList);
					if(list!=null&&list.size()>0){
						addHeadCacheData(list,HEAD_TEXT_CACHE);
						if(mHeadTextList.size()>0){
							mHeadTextList.clear();
						}
						workHead(list,1);
					}
				}					
			}
			// 失败时只取缓存的文字轮播, 缓存为空也不再请求
			@Override
			public void getFailContent(String result) {
				List<NewsItemShowCommonBean> headNewsText=mNewsManage.getNewsFromDB(HEAD_TEXT_CACHE);
				if(headNewsText!=null&&headNewsText.size()>0){
					mHeadTextList.clear();
					workHead(headNewsText,1);
				}
			}
		});
	}
	
	/**
	 * 头部缓存方法
	 */
	private void addHeadCacheData(List<NewsItemShowCommonBean> list,String cacheType){
		// Same replace-or-save rule as addCacheData, keyed by the carousel cache name passed in,
		// which hides the field of the same name.
		List<NewsItemShowCommonBean> beanCaches=mNewsManage.getNewsFromDB(cacheType);
		if(beanCaches!=null){
			if(mNewsManage.deleteTableData(cacheType)){
				mNewsManage.saveNewsToDB(list, cacheType);
			}else{
				ToastFactory.getToast(activity, "更新头部缓存失败！").show();
			}
		}else{
			mNewsManage.saveNewsToDB(list, cacheType);
		}
	}
	
	/**
	 * 头部轮播处理
	 * @param list
	 * @param type
	 */
	private void workHead(List<NewsItemShowCommonBean> list,int type){
		// Appends to the list chosen by type (0 image, 1 text, any other value adds nothing), then
		// pushes that whole list to the header and restarts auto-scroll on every call.
		for(int i=0;i<list.size();i++){
			NewsItemShowCommonBean bean = list.get(i);
			LunBoViewBean item=new LunBoViewBean(bean.getId(),bean.getN(), bean.getUrl(), bean.getIc(), bean.getAb());
			if(type==0){
				mHeadImageList.add(item);
			}else if(type==1){
				mHeadTextList.add(item);
			}
		}
		if(type==0){
			mheadView.initData(mHeadImageList);
		}else if(type==1){
			mheadView.initTextLunBoData(mHeadTextList);
		}
		mheadView.startAutoScroll();
	}
	
	@Override
	public void getResponseContent(String result) {
		//result数据的处理
		List<NewsItemBean> mIndexList=new XmlParse().getXmlList(StringUtil.string2InputStream(result), NewsItemBean.class, "d");
		upAdNewsdataShow(mIndexList);
	}
	@Override
	public void getFailContent(String result) {
		if(mProgressBar!=null&&mProgressBar.isShowing()){
			mProgressBar.dismiss();
		}
		// 第一页请求失败: 已清空的列表取回缓存
		if(countPage==0&&mIndexShowDataList.size()==0){
			List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB(cacheType);
			if(newsBean!=null){
				mIndexShowDataList.addAll(newsBean);
				addAdBeanShow();
				updateCacheData();
			}
		}
		// Steps the page back so the next pull-up asks for the same page. Example: a failing page
		// 3 leaves countPage at 2, and the next load-more requests page 3 again.
		if(countPage>0){
			countPage--;
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// After 2 seconds: leave load-more mode, return to page 0 and recheck the timestamp;
		// onLoad stops the indicator without waiting for the response.
		mControlHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isLoadMore){
					isLoadMore=false;
				}
				countPage=0;
				requestTime();
				onLoad();
			}
		}, 2000);
		
	}
	
	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		mControlHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The page number advances even when the list is empty and upLoadMore is skipped.
				countPage++;
				isLoadMore=true;
				if(mIndexShowDataList.size()>0){
					upLoadMore(urlRequest,countPage);
				}
				onLoad();
			}
		}, 2000);
		
	}
	
	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Stops both indicators, whichever one is active, and stamps the header with the current
		// time as HH:mm:ss.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time=dateFormat.format(new Date());
		mListView.setRefreshTime(time);
	}

	@OnItemClick(R.id.xlist_channel_content)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 轮播头部和底部的 id 为 -1, 不是新闻条目
		if(id>=0&&mIndexShowDataList!=null&&mIndexShowDataList.size()>0){
			// id is used as an index into mIndexShowDataList, which lines up because
			// mNewsAdDataList holds one wrapper per news item in the same order.
			NewsItemShowCommonBean bean = mIndexShowDataList.get((int)id);
			String url=bean.getUrl();
			String newsId=bean.getId();
			String show="";
			// A url ending in "xml" opens NewsDetailActivity; any other ending, or a url of three
			// characters or fewer, opens NewsOutShowActivity.
			if(!TextUtils.isEmpty(url)&&url.length()>3){
				show = url.substring(url.length()-3, url.length());
			}
			Intent intent;
			if("xml".equals(show)){
				intent=new Intent(getActivity(),NewsDetailActivity.class);
			}else{
				intent=new Intent(getActivity(),NewsOutShowActivity.class);
			}
			// Both screens receive the same "url" and "id" extras.
			intent.putExtra("url",url);
			intent.putExtra("id", newsId);
			activity.startActivity(intent);
		}
		
	}
	
	/**
	 * 获取广告id串
	 */
	private void getAdScanCount(){
		
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		// Example: cached ads with aids 4 and 9 give "4,9,", trimmed to "4,9"; nothing is sent
		// when the ad cache is empty.
		String aId="";
		if(adBeansCache!=null&&adBeansCache.size()>0){
			for(int i=0;i<adBeansCache.size();i++){
				aId=aId+adBeansCache.get(i).getAid()+",";
			}
			aId = aId.substring(0,aId.length()-1);
			//异步提交
			RequestParams params=new RequestParams();
			params.addBodyParameter("aids", aId);
			XutilsRequestUtil.requestParamsData(params,"http://appsource.news.example/TrsAppServerHJB/ad/showAd.action",new CallBackResponseContent() {
				
				@Override
				public void getResponseContent(String result) {
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject json=new JSONObject(result);
							String code = json.getString("code");
							// Only a "code" of "success" is logged; other codes and bad JSON are
							// not retried.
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
}
