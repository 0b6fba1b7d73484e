/*
 * Shows a news channel as a pull-to-refresh list whose first few items also feed a header
 * carousel, loading rows either from the network or from a local cache kept through NewsManage. On
 * creation it reads the channel's base URL and cache key from the fragment arguments. With no
 * network it shows cached rows. Otherwise it first fetches a timestamp file and compares it with a
 * stored value to decide between reusing the cache and downloading documents.xml. Downloaded XML
 * is parsed, appended to the shared mIndexShowDataList, written back to the cache and rendered by
 * updateCacheData, while countPage and isLoadMore steer paging and which cache table is written.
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
 * 频道内容
 */
public class FragmentChannelContent extends BaseFragment implements CallBackResponseContent,XListView.IXListViewListener,AdapterView.OnItemClickListener{

	/**
	 * Carousel entries, cleared and rebuilt from the first items of the list on every
	 * updateCacheData call so they never accumulate.
	 */
	private final List<LunBoViewBean>mHeadList =new ArrayList<LunBoViewBean>();
	@ViewInject(R.id.xlist_channel_content)
	private XListView mListView;
	/**
	 * Single list handed to the adapter in initView and written by every load path: cache hits and
	 * first-page loads replace its contents, while load-more pages append to it.
	 */
	private List<NewsItemShowCommonBean>mIndexShowDataList=new ArrayList<NewsItemShowCommonBean>();
	private ChannelContentAdapter mAdapter;
	private HeadlinesView mheadView;
	private ProgressDialog mProgressBar;
	private NewsManage mNewsManage;
	/**
	 * cacheType also names the cache tables; load-more page n is stored under cacheType +
	 * "myCountPage_" + n, e.g. "newsmyCountPage_2" for cacheType "news" and page 2.
	 */
	private String cacheType,urlRequest;
	private String refreshTime;
	private boolean isLoadMore=false;
	/**
	 * Page index: 0 requests documents.xml and n > 0 requests documents_n.xml; it is raised before
	 * a load-more request and lowered again in getFailContent.
	 */
	private int countPage = 0;
	/**
	 * Set in onCreateView so the first online load checks the timestamp file; getLoadingData
	 * clears it, so later calls go straight to the cache.
	 */
	private boolean firstFlag=false;
	private Handler mControlHandler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_channel_content, container,false);
		// Injection must run before initView because it assigns mListView through the @ViewInject
		// field.
		ViewUtils.inject(this, v);
		firstFlag=true;
		// initView sets urlRequest, cacheType and mNewsManage, which getLoadingData reads, so the
		// order of these two calls matters.
		initView();
		getLoadingData();
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载。。。");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
		return mypDialog;
	}
	/**
	 * Resets paging to the first page, then chooses the data source from the network state and
	 * firstFlag.
	 */
	private void getLoadingData(){
		int state = NetUtil.getNetworkState(activity);
		countPage = 0;
		if (state == NetUtil.NETWORN_NONE) {
			List<NewsItemShowCommonBean> newsBean = mNewsManage
					.getNewsFromDB(cacheType);
			if (newsBean != null&&newsBean.size()>0) {
				if (mIndexShowDataList.size() > 0) {
					mIndexShowDataList.clear();
				}
				mIndexShowDataList.addAll(newsBean);
				updateCacheData();
			} else {
				// With no cache offline, updateCacheData never runs, so the spinner shown in
				// initView has to be dismissed here.
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}

				ToastFactory.getToast(activity, "暂无缓存请联网").show();
			}

		} else {  
			
			if(firstFlag){
				firstFlag=false;
				requestTime();
			}else{
				haveCacheWork();
			}
		}
	}

	/**
	 * Fetches urlRequest + "lmt.txt"; on success isRefresh decides what to load, and on failure
	 * haveCacheWork uses the cache, which itself downloads page 0 when the cache is empty.
	 */
	private void requestTime(){
		XutilsRequestUtil.requestParamsData(urlRequest+"lmt.txt", new CallBackResponseContent() {
			
			@Override
			public void getResponseContent(String result) {
				if(result!=null){
					refreshTime=result;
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
	private void isRefresh(String time){
		// The stored value defaults to "0" when none exists, so a fresh install never matches and
		// always downloads.
		String oldTime=SharePreferences.getTimeLimit(cacheType, activity, cacheType, "0").toString();
		if(time.equals(oldTime)){
			haveCacheWork();
		}else{
			if(mIndexShowDataList.size()>0){
				mIndexShowDataList.clear();
			}
			// Clearing first means the downloaded page replaces the old rows instead of appending
			// to them.
			requsetData(urlRequest,0);
		}
	}
	/**
	 * When online, the cached copy of page index is deleted first, so the read below finds nothing
	 * and the page is downloaded again; offline, a cached page is appended if one exists.
	 */
	private void upLoadMore(String urlRequest, int index) {
		int state = NetUtil.getNetworkState(activity);
		if (state != NetUtil.NETWORN_NONE) {
			mNewsManage.deleteTableData(cacheType + "myCountPage_" + index);
		}
		if (index > 0) {
			List<NewsItemShowCommonBean> newsBean = mNewsManage
					.getNewsFromDB(cacheType + "myCountPage_" + index);
			if (newsBean != null && newsBean.size() > 0) {
				if (mIndexShowDataList != null) {
					mIndexShowDataList.addAll(newsBean);
				}
				updateCacheData();
			} else {
				requsetData(urlRequest, index);
			}
		}
	}
	
	/**
	 * Prefers cached rows for cacheType; an empty or missing cache clears the list and downloads
	 * page 0.
	 */
	private void haveCacheWork(){
		List<NewsItemShowCommonBean> newsBean = mNewsManage
				.getNewsFromDB(cacheType);
		if (newsBean != null&&newsBean.size()>0) {
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			updateCacheData();
		} else {
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			requsetData(urlRequest, 0);
		}
	} 
	
	private void initView(){
		mProgressBar = getProgressBar();
		// This spinner stays up until updateCacheData or one of the failure paths dismisses it.
		mProgressBar.show();
		Bundle bundle=getArguments();
		// The arguments must carry "url" and "cache"; the URL is concatenated directly with file
		// names such as lmt.txt.
		urlRequest=bundle.getString("url");
		cacheType=bundle.getString("cache");
		mNewsManage=NewsManage.getManage(activity.application.getSQLHelper());
		mheadView=new HeadlinesView(activity);
		mListView.addHeaderView(mheadView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mAdapter=new ChannelContentAdapter(mIndexShowDataList,activity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}
	/**
	 * Builds the page file name, e.g. index 2 gives documents_2.xml, and routes the reply back to
	 * this fragment's getResponseContent or getFailContent.
	 */
	private void requsetData(String urlRequest,int index){
		String urlPath;
		if(index==0){
			urlPath="documents.xml";
		}else
			urlPath="documents_"+index+".xml";
		XutilsRequestUtil.requestParamsData(urlRequest+urlPath, this);
	}
	/**
	 * Each parsed item is added both to the shared list and to myUpLoadList, which holds only this
	 * page, so addCacheData can store either the whole list or just the new page.
	 */
	private void updataShow(List<NewsItemBean>news){
		 
		List<NewsItemShowCommonBean> myUpLoadList=new ArrayList<NewsItemShowCommonBean>();
		if(myUpLoadList.size()>0)
			myUpLoadList.clear();
		
		if(news.size()>0){
			for(int i=0;i<news.size();i++){
				NewsItemBean newsItemBean=news.get(i);
				NewsItemShowCommonBean bean=new NewsItemShowCommonBean(
						newsItemBean.getId(),
						newsItemBean.getN(),
						newsItemBean.getAb(),
						newsItemBean.getAu(), 
						newsItemBean.getRt(),
						newsItemBean.getIc(),
						newsItemBean.getUrl(),
						newsItemBean.getTop());
				mIndexShowDataList.add(bean);
				myUpLoadList.add(bean);
				
			}
		}
		addCacheData(mIndexShowDataList, myUpLoadList);
		updateCacheData();
		 
		
	}
	/**
	 * When isLoadMore is false the main cacheType table is replaced with the full list; during
	 * load-more only the table for the current countPage is replaced with the new page's items.
	 */
	private void addCacheData(List<NewsItemShowCommonBean> list,
			List<NewsItemShowCommonBean> upLoadList) {
		List<NewsItemShowCommonBean> beanCaches = mNewsManage
				.getNewsFromDB(cacheType);
		List<NewsItemShowCommonBean> upBeanCaches = mNewsManage
				.getNewsFromDB(cacheType + "myCountPage_" + countPage);
		if (!isLoadMore) {
			if (beanCaches != null) {
				if (mNewsManage.deleteTableData(cacheType)) {
					mNewsManage.saveNewsToDB(list, cacheType);
				} else
					ToastFactory.getToast(activity, "更新缓存失败！").show();
			} else {
				mNewsManage.saveNewsToDB(list, cacheType);
			}
		} else {
			if (countPage > 0) {
				if (upBeanCaches != null) {
					if (mNewsManage.deleteTableData(cacheType + "myCountPage_"
							+ countPage)) {
						mNewsManage.saveNewsToDB(upLoadList, cacheType
								+ "myCountPage_" + countPage);
					}
				} else {
					mNewsManage.saveNewsToDB(upLoadList, cacheType
							+ "myCountPage_" + countPage);
				}

			}
		}
	}
	/**
	 * Pushes the list to the adapter and rebuilds the carousel from the first min(3, size) items:
	 * 10 items give indices 0 to 2, 2 items give both.
	 */
	private void updateCacheData() {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		mAdapter.setListData(mIndexShowDataList);
		if (mHeadList.size() > 0) {
			mHeadList.clear();
		}
		if (mIndexShowDataList.size() > 3) {
			for (int i = 0; i < 3; i++) {
				NewsItemShowCommonBean bean = mIndexShowDataList.get(i);
				LunBoViewBean item = new LunBoViewBean(bean.getId(),bean.getN(), bean.getUrl(),
						bean.getIc(), bean.getAb());
				mHeadList.add(item);
			}
		}else{
			for (int i = 0; i < mIndexShowDataList.size(); i++) {
				NewsItemShowCommonBean bean = mIndexShowDataList.get(i);
				LunBoViewBean item = new LunBoViewBean(bean.getId(),bean.getN(), bean.getUrl(),
						bean.getIc(), bean.getAb());
				mHeadList.add(item);
			}
		}
		mheadView.initData(mHeadList);
		mheadView.startAutoScroll();
		
	}
	@Override
	public void getResponseContent(String result) {
		// Each "d" element of the XML reply becomes one NewsItemBean.
		List<NewsItemBean>mIndexList=new XmlParse().getXmlList(
				StringUtil.string2InputStream(result), NewsItemBean.class, "d");
		updataShow(mIndexList);
	}
	@Override
	public void getFailContent(String result) {
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		// 第一页请求失败: 已清空的列表取回缓存
		if (countPage == 0 && mIndexShowDataList.size() == 0) {
			List<NewsItemShowCommonBean> newsBean = mNewsManage
					.getNewsFromDB(cacheType);
			if (newsBean != null) {
				mIndexShowDataList.addAll(newsBean);
				updateCacheData();
			}
		}
		// Rolling back lets the next load-more request the same page again: a failure at page 2
		// leaves countPage at 1, and the retry raises it back to 2.
		if(countPage>0)
			countPage--;
		
	}
	@Override
	public void onRefresh() {

		mControlHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Leaving load-more mode makes addCacheData rewrite the main cache table rather
				// than a page table.
				if (isLoadMore) {
					isLoadMore = false;
				}
				countPage=0;
				requestTime();
				// onLoad runs right after the request is started, so the pull header stops before
				// the data arrives.
				onLoad();
			}
		}, 2000);

	
	
	}
	@Override
	public void onLoadMore() {
		mControlHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The counter is raised before the request so addCacheData stores the new page
				// under its own key.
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
		// Only the time of day is shown as the last refresh time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String curTime = dateFormat.format(new Date());
		mListView.setRefreshTime(curTime);
		
	}
	@OnItemClick(R.id.xlist_channel_content)    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 轮播头部和底部的 id 为 -1, 不是新闻条目
		if(id>=0&&mIndexShowDataList!=null&&mIndexShowDataList.size()>0){
			NewsItemShowCommonBean bean =null;
			// the first three items are shown in the header carousel
			if(mIndexShowDataList.size()>3){
				// Shifts the row id past the carousel items, e.g. with 10 items id 0 maps to index
				// 3.
				bean=mIndexShowDataList.get((int) id+3);
			}else{
				bean=mIndexShowDataList.get((int) id);
			}
			String url=bean.getUrl();
			String newsId=bean.getId();
			String show="";
			// Takes the last three characters, so "a/b.xml" gives "xml"; an empty URL or one of
			// three characters or fewer leaves show empty.
			if(!TextUtils.isEmpty(url)&&url.length()>3){
				show=url.substring(url.length()-3, url.length());
			}
			Intent intent=null;
			// URLs ending in "xml" open NewsDetailActivity; every other URL, including an empty
			// one, opens NewsOutShowActivity.
			if("xml".equals(show)){
				intent=new Intent(getActivity(),NewsDetailActivity.class);
			}else{
				intent=new Intent(getActivity(),NewsOutShowActivity.class);
			}
			intent.putExtra("url", url);
			intent.putExtra("id", newsId);
			activity.startActivity(intent);
		}
		
	}

}
