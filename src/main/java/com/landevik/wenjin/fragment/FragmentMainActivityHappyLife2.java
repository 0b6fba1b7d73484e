/*
 * Shows one news column as a pull-to-refresh list topped by a headline carousel, caching pages in
 * a local database. On creation it reads its url and cache key from the arguments, then loads:
 * offline from the cached column, online by comparing the server's lmt.txt timestamp with the
 * stored one to pick between cache and a fresh documents.xml request. The fragment is itself the
 * callback for its own page requests, so parsed items are appended to the shared list, written
 * back by addCacheData and redrawn by updateCacheData. isLoadMore and countPage, set by the list
 * listeners, decide whether a response replaces the column cache or a numbered page cache.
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

public class FragmentMainActivityHappyLife2 extends BaseFragment implements CallBackResponseContent, XListView.IXListViewListener , AdapterView.OnItemClickListener {
	@ViewInject(R.id.xlist_channel_content)
	private XListView mListView;
	private ChannelContentAdapter mAdapter;
	private HeadlinesView mheadView;
	private ProgressDialog mProgressBar;
	/**
	 * Carousel items, rebuilt from the front of the shown list on every redraw.
	 */
	private final List<LunBoViewBean> mHeadList = new ArrayList<LunBoViewBean>();
	private String urlRequest; //请求数据的url;
	private String cacheType; //请求数据的缓存类型;
	private List<NewsItemShowCommonBean> mIndexShowDataList = new ArrayList<NewsItemShowCommonBean>();
	private NewsManage mNewsManage; //建立数据连接;
	private boolean isLoadMore=false; //用于判断是加载更多还是下拉刷新;
	/**
	 * Index of the last requested extra page; 0 means only the first page is loaded.
	 * getFailContent lowers it again so a failed page is retried.
	 */
	private int countPage=0; //上拉加载的次数;
	private Handler mControlHandler = new Handler();
	/**
	 * Set only in onCreateView, so only the first automatic load asks for the timestamp;
	 * pull-to-refresh calls requestTime directly instead.
	 */
	private boolean firstFlag=false;
	private String refreshTime;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_channel_content, container,
				false);
		ViewUtils.inject(this, v);
		
		//这里第一次启动后请求时间后就不再请求了，以后都是走else;
		firstFlag =true;
		// Must run before getLoadingData, which needs urlRequest, cacheType and mNewsManage set
		// here.
		initView();
		getLoadingData();
		return v;
	}
  
	@Override
	public void onResume() {
		
		
		super.onResume();
	}
	
	private ProgressDialog getProgressBar(){
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载。。。");
		mypDialog.setIndeterminate(false);// 设置进度条是否为不明确
		mypDialog.setCancelable(true);// 设置进度条是否可按回退键取消
		return mypDialog;
	}

    /**
     * Resets paging to the first page, then chooses the source: offline uses the column cache or,
     * if it is empty, dismisses the dialog and shows a toast; online goes through the timestamp
     * check once, later straight to the cache-or-network path.
     */
    private void getLoadingData(){
    	
    	int state=NetUtil.getNetworkState(activity);
    	countPage =0;
    	isLoadMore=false;
    	if(state==NetUtil.NETWORN_NONE){
    		List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB(cacheType);
        	if(newsBean!=null&&newsBean.size()>0){
        		if(mIndexShowDataList.size()>0){
        			mIndexShowDataList.clear();
        		}
        		mIndexShowDataList.addAll(newsBean);
        		updateCacheData();
        	}else{
        		if(mProgressBar!=null&&mProgressBar.isShowing()){
        			mProgressBar.dismiss();
        		}
        		ToastFactory.getToast(activity, "暂无缓存请联网").show();
        	}	
    	}else{
    		if(firstFlag){
        		firstFlag=false;
    			requestTime();
    		}else{
    			haveCacheWork();
    		}
    	}
    	
    }
    
  /**请求时间判断是否刷新;
   * 
   */
   private void requestTime(){
	   
	
	   
	   // The column's lmt.txt holds its update stamp; it is kept in refreshTime and only written
	   // to preferences once new data is cached in addCacheData.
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
			// A failed timestamp request still shows cached data, or fetches page 0 if none is
			// cached.
			haveCacheWork();
		}
	   });
   }
   
   /**是否载入数据;
    * 
    * @param time
    */
   private void isRefresh(String time){
		// The stored stamp defaults to "0" when none was saved for this column.
		String oldTime=SharePreferences.getTimeLimit(cacheType, activity, cacheType, "0").toString();
	   if(time.equals(oldTime)){
		   haveCacheWork();
	   }else{
		   // Clearing here makes the fresh page 0 replace the list instead of being appended to it
		   // by updataShow.
		   if(mIndexShowDataList.size()>0){
			   mIndexShowDataList.clear();
		   }
		   requsetData(urlRequest,0);
	   }
   }
   
    
   /**  加载更多
    * 
    * @param urlRequest 首页请求的url
    * @param index 第几次上拉
    */
   private void upLoadMore(String urlRequest,int index){
	   // Online, the page's cache table is deleted before the read below; offline it is kept so a
	   // stored page can be shown without the network.
	   int state=NetUtil.getNetworkState(activity);
	   if(state!=NetUtil.NETWORN_NONE){
		   mNewsManage.deleteTableData(cacheType+"myCountPage_"+ index);
	   }
	   if(index>0){
		   List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB(cacheType+"myCountPage_"+ index);
		   if(newsBean!=null&&newsBean.size()>0){
			   if(mIndexShowDataList!=null){
				   mIndexShowDataList.addAll(newsBean);
			   }
			   updateCacheData();
		   }else{
			   requsetData(urlRequest,index);
		   }
		   
	   }

   }

	/**
	 * Prefers the cached column; with no cache the list is emptied and page 0 is requested, whose
	 * response rebuilds the list.
	 */
	private void haveCacheWork() {
		List<NewsItemShowCommonBean> newsBean = mNewsManage.getNewsFromDB(cacheType);
		if (newsBean != null && newsBean.size() > 0) {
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
		mProgressBar.show();
		// The arguments must carry "url" (a base path the file names are appended to) and "cache"
		// (the table key).
		Bundle bundle = getArguments();
		urlRequest = bundle.getString("url");
		cacheType=bundle.getString("cache");
		mNewsManage=NewsManage.getManage(activity.application.getSQLHelper());
		mheadView = new HeadlinesView(activity);
		mListView.addHeaderView(mheadView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mAdapter = new ChannelContentAdapter(mIndexShowDataList,activity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
	}
	
	/**
	 * Builds the page file name: index 0 gives documents.xml, index 2 gives documents_2.xml.
	 */
	private void requsetData(String urlRequest,int index) {
		String urlPath;
		if(index==0){
			urlPath="documents.xml";
		}else{
			urlPath="documents_"+index+".xml";
		}
		XutilsRequestUtil.requestParamsData(urlRequest+urlPath, this);
	}
	
	/**
	 * Each parsed item is added both to the shown list and to a list holding only this response,
	 * so addCacheData can store the whole column and the single page separately.
	 */
	private void updataShow(List<NewsItemBean> news){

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
						newsItemBean.getUrl(), newsItemBean.getTop());

				mIndexShowDataList.add(bean);

				myUpLoadList.add(bean);
			}
			

		}

		addCacheData(mIndexShowDataList, myUpLoadList);
		updateCacheData();

	}
	
	
	/**增加缓存数据;
	 * 
	 * @param list 栏目缓存;
	 * @param upLoadList 分页缓存;
	 */
	private void addCacheData(List<NewsItemShowCommonBean> list,List<NewsItemShowCommonBean> upLoadList){
		
		// upBeanCaches is read for the page number current when the response arrives.
		List<NewsItemShowCommonBean> beanCaches=mNewsManage.getNewsFromDB(cacheType);
		List<NewsItemShowCommonBean> upBeanCaches=mNewsManage.getNewsFromDB(cacheType+"myCountPage_"+countPage);
		// A refresh replaces the whole column cache and records the new stamp; if deleting the old
		// cache fails, nothing is saved and a toast is shown.
		if(!isLoadMore){
			if(beanCaches!=null){
        		if(mNewsManage.deleteTableData(cacheType)){
        			mNewsManage.saveNewsToDB(list, cacheType);	
        			SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);//记录栏目时间戳
        		}else{
        			ToastFactory.getToast(activity, "更新缓存失败！").show();
        		}
        	}else{
        		mNewsManage.saveNewsToDB(list, cacheType);
        		SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);//记录栏目时间戳
        	}
			
		}else{
				// A load-more response is cached only under its page key, e.g.
				// cacheType+"myCountPage_2" for the second extra page, and only for pages above 0.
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
	 * Also closes the loading dialog, so every successful path ends here.
	 */
	private void updateCacheData(){
		
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		mAdapter.setListData(mIndexShowDataList);
		if (mHeadList.size() > 0) {
			mHeadList.clear();
		}
		// The carousel takes the first min(3, size) items: 10 items give 3 slides, 2 items give 2.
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
		/*
		 * 解析返回的数据 获取生活url对应的所有数据;
		 */

		List<NewsItemBean> mIndexList = new XmlParse().getXmlList(
				StringUtil.string2InputStream(result), NewsItemBean.class, "d");
		// The XML is split on "d" elements; each becomes a NewsItemBean before being appended and
		// cached.
		updataShow(mIndexList);
		
	}

	@Override
	public void getFailContent(String result) {
		// Stepping back means the next pull-up asks for the same page again.
		if(countPage>0){
			 countPage=countPage-1;
		 }
		// 首页请求失败时列表已清空：恢复缓存并关闭进度框
		if(mIndexShowDataList.size()==0){
			List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB(cacheType);
			if(newsBean!=null){
				mIndexShowDataList.addAll(newsBean);
			}
			// Also called when the cache is empty, so the dialog is still dismissed.
			updateCacheData();
		}
	}
	
	
	

	@Override
	public void onRefresh() {
		// The request starts after a 2-second delay, and onLoad stops the pull header in the same
		// run, before any response arrives.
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

	@Override
	public void onLoadMore() {
		 mControlHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	// The page number rises before the request; getFailContent undoes it if the
	            	// request fails.
	            	countPage=countPage+1;
	            	isLoadMore=true;
	            	// With an empty list no page is fetched, but countPage has still been raised.
	            	if(mIndexShowDataList.size()>0){
	            		upLoadMore(urlRequest, countPage);
	            	}
	                onLoad();
	            }
	        }, 2000);
	}
	
	/**
	 * Ends both the refresh and load-more animations and shows the current clock time as HH:mm:ss.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date());
		mListView.setRefreshTime(time);
	}

	@OnItemClick(R.id.xlist_channel_content)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mIndexShowDataList!=null&&mIndexShowDataList.size()>0){
			NewsItemShowCommonBean bean;
			// With more than three items, the row id is shifted by three into the list, e.g. id 0
			// of ten items opens element 3; with three or fewer it is used directly.
			if(mIndexShowDataList.size()>3){
				bean = mIndexShowDataList.get((int)id+3);
			}else{
				bean = mIndexShowDataList.get((int)id);
			}
			
			String url=bean.getUrl();
			String newsId=bean.getId();
			Intent intent;
			 String show="";
			 // The last three characters of the url pick the screen: "xml" opens the built-in
			 // detail view, anything else (including an empty or three-character url) the external
			 // viewer.
			 if(!TextUtils.isEmpty(url)&&url.length()>3){
				 show=url.substring(url.length() - 3, url.length());
			 }
			 if("xml".equals(show)){
				 intent = new Intent(getActivity(), NewsDetailActivity.class);
			 }else{
				 intent = new Intent(getActivity(),NewsOutShowActivity.class);
			 }
				intent.putExtra("url", url);
				intent.putExtra("id", newsId);
				activity.startActivity(intent);
		}

	}

}
