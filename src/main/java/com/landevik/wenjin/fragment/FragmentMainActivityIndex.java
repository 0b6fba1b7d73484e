/*
 * Fills the home list with three two-item news sections and a three-item carousel, taken from the
 * local news cache under key "1" or from the network. On each resume the fragment checks
 * connectivity: offline it shows the cache, and online it fetches a timestamp file and compares it
 * with the one kept in shared preferences. A matching timestamp reuses the cache, while a new one
 * starts a chain of three XML feed requests followed by a comment-count request. The fetched items
 * and counts are written back to the cache, and both the cache and the network routes hand their
 * list to updateAddType, which rebuilds the sections and the carousel.
 */
package com.landevik.wenjin.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.IndexFragmentAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.dao.NewsManage;
import com.landevik.wenjin.entity.CommonNumBean;
import com.landevik.wenjin.entity.IndexDataBean;
import com.landevik.wenjin.entity.LunBoViewBean;
import com.landevik.wenjin.entity.NewsItemBean;
import com.landevik.wenjin.entity.NewsItemShowCommonBean;
import com.landevik.wenjin.util.NetUtil;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.HeadlinesView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainActivityIndex extends BaseFragment implements CallBackResponseContent {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null until the view is inflated.
	 */
	@ViewInject(R.id.list_frag_index)
	private ListView mListView;

	private IndexFragmentAdapter mAdapter;

	private HeadlinesView mheadView;

	private List<LunBoViewBean> mHeadList = new ArrayList<LunBoViewBean>();

	/**
	 * Raw items from the three feeds in request order, two per feed, so positions 0-1, 2-3 and 4-5
	 * match the three sections built in updateAddType.
	 */
	private List<NewsItemBean> mIndexList = new ArrayList<NewsItemBean>();

	/**
	 * Display and cache form of mIndexList built in updataShow; it is cleared in requsetData
	 * before each timestamp check.
	 */
	private List<NewsItemShowCommonBean> mIndexShowDataList = new ArrayList<NewsItemShowCommonBean>();

	private Handler mControlHandler;

	private String urlRequest;

	/**
	 * Section rows given to the adapter; getBubdleData clears them on each resume so updateAddType
	 * does not append a second set of three sections.
	 */
	private List<IndexDataBean> mList = new ArrayList<IndexDataBean>();
	
	//数据库日报管理
	private NewsManage mNewsManage;

	/**
	 * Comma-joined ids sent with the comment-count request; it is reset at the start of every feed
	 * fetch.
	 */
	private String strId="";
	
	// 展示进度条
	private ProgressDialog mProgressBar;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_main_activity_index,
				container, false);
		// Injection must run before initView, which uses mListView.
		ViewUtils.inject(this, view);
		initView();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here means every return to the fragment re-checks the network and the
		// timestamp.
		getBubdleData();
	}
	
	/**
	 * Builds a cancelable spinner dialog, so the back key can dismiss it; the caller shows it, and
	 * the load paths hide it when they finish.
	 */
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载。。。");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
		return mypDialog;
	}
	
	private void getBubdleData(){
		// The "url" argument is the base address that the timestamp file name is appended to.
		urlRequest=getArguments().getString("url");
		if(mList!=null){
			mList.clear();
		}
		int state=NetUtil.getNetworkState(activity);
		// 0 表示无网络
		if(state==NetUtil.NETWORN_NONE){
			// Key "1" is the cache slot used by every read, delete, save and count update in this
			// fragment.
			List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB("1");
			if(newsBean!=null){
				mProgressBar.hide();
				updateAddType(newsBean);
			}else{
				mProgressBar.hide();
				ToastFactory.getToast(activity, "暂无缓存请联网").show();
			}

		}else{
			requestTime(urlRequest);
		}
		
	}

	/**
	 * Must run before onResume, because getBubdleData uses both the dialog and mNewsManage; the
	 * header is added before setAdapter, which older ListView versions require.
	 */
	private void initView() {
		
		mProgressBar=getProgressBar();
		mProgressBar.show();
		
		mNewsManage=NewsManage.getManage(activity.application.getSQLHelper());

		mControlHandler = new Handler();
		
		mheadView = new HeadlinesView(activity);
		mListView.addHeaderView(mheadView);
		mAdapter = new IndexFragmentAdapter(mList,activity);
		mListView.setAdapter(mAdapter);
	}

	private void requestTime(String urls) {
		// The body of this file is passed on as the timestamp string; only a non-null body reaches
		// requsetData.
		XutilsRequestUtil.requestParamsData(urls + "lmt.txt",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {

						if (result != null) {
					
							requsetData(result);
						}

					}

					@Override
					public void getFailContent(String result) {
						Log.e("首页时间戳----", result);
						List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB("1");
						if(newsBean!=null){
							mProgressBar.hide();
							updateAddType(newsBean);	
						}
					}
				});
	}

	/**
	 * On first run the stored value defaults to "0", so any fetched timestamp differs, is saved,
	 * and the feeds are loaded from the network; a later identical timestamp reads the cache
	 * instead.
	 */
	private void requsetData(String time) {
		String oldTime = SharePreferences.getTimeLimit("index_limit", activity, "indexChannal",
				"0").toString();
		if(mIndexShowDataList!=null){
			mIndexShowDataList.clear();
		}
		if (time.equals(oldTime)) {		
			
			List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB("1");

				if(newsBean!=null){
					mProgressBar.hide();
					updateAddType(newsBean);
				}else{
					
					// An unchanged timestamp with an empty cache still needs a network load.
					getRequestData();
					
				}

		} else {
			// The new timestamp is stored before the feeds are fetched.
			SharePreferences.setTimeLimit("index_limit", activity, "indexChannal", time);			
			getRequestData();
		}
	}

	/**
	 * Each request is nested in the previous one's success callback, so the three feeds load in a
	 * fixed order and the comment request runs only after all six items are collected.
	 */
	private void getRequestData() {
		mIndexList.clear();
		strId="";
		XutilsRequestUtil.requestParamsData("http://appsource.news.example/appnews/sy/documents.xml",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
				
						List<NewsItemBean> lists=new XmlParse().getXmlList
								(StringUtil.string2InputStream(result),NewsItemBean.class, "d");
						// Takes exactly two items; a feed with fewer takes the failure path.
						if(lists!=null && lists.size()>1){
							for(int i=0;i<2;i++){
								mIndexList.add(lists.get(i));
							}
							// Second feed; its two items land at positions 2-3 of mIndexList.
							XutilsRequestUtil.requestParamsData("http://appsource.news.example/appnews/lh/ch/documents.xml",
									new CallBackResponseContent() {

										@Override
										public void getResponseContent(String result) {
								
											List<NewsItemBean> lists=new XmlParse().getXmlList
													(StringUtil.string2InputStream(result),NewsItemBean.class, "d");
											if(lists!=null && lists.size()>1){
												for(int i=0;i<2;i++){
													mIndexList.add(lists.get(i));
												}
												//文化
												XutilsRequestUtil.requestParamsData("http://appsource.news.example/appnews/wh/xt/documents.xml",
														new CallBackResponseContent() {

															@Override
															public void getResponseContent(String result) {
													
																// Third feed; after it mIndexList holds six items.
																List<NewsItemBean> lists=new XmlParse().getXmlList
																		(StringUtil.string2InputStream(result),NewsItemBean.class, "d");
																if(lists!=null && lists.size()>1){
																	for(int i=0;i<2;i++){
																		mIndexList.add(lists.get(i));
																	}
																	// Empty ids are skipped, so ids "a", "" and "c" give
																	// "a,c," before the trailing comma is cut.
																	for(int j=0;j<mIndexList.size();j++){
																		String indexid=mIndexList.get(j).getId();
																		if(TextUtils.isEmpty(indexid)){
																			continue;
																		}else{
																			strId=strId+indexid+",";
																		}
																	}
																	// Cuts the final comma, turning "a,c," into "a,c".
																	strId=strId.substring(0, strId.length()-1);
																	//请求评论
																	RequestParams params=new RequestParams();
																	params.addBodyParameter("wcmnid", strId);
																	XutilsRequestUtil.requestParamsData(params,
																"http://appsource.news.example/TrsAppServerHJB/news/getNewsComment.action",
																new CallBackResponseContent() {

																	@Override
																	public void getResponseContent(
																			String result) {
																		
																		mProgressBar.hide();
																		if(!TextUtils.isEmpty(result)){
																			try {
																			JSONObject json=new JSONObject(result);
																			String code=json.getString("code");
																			// Only a "success" code goes on; "data" is read as a
																			// JSON array of CommonNumBean.
																			if("success".equals(code)){
																				List<CommonNumBean> commonNums;
																				Gson gson=new Gson();
																				//获取评论数
																				commonNums=gson.fromJson(json.getString("data"),
																						new TypeToken<List<CommonNumBean>>(){
																							
																						}.getType());
																				updataShow(mIndexList,commonNums);
																				
																			}		
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																			
																		}	
																	}

															@Override
															public void getFailContent(
																	String result) {
																Log.e("首页评论数----", result);
																// 评论数获取失败同样用缓存
																List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB("1");
																mProgressBar.hide();
																if(newsBean!=null){
																	updateAddType(newsBean);
																}
															}
																						});																
																}else{
																	// Calls this callback's own getFailContent, so a
																	// feed with fewer than two items falls back to the
																	// cache in the same way a failed request does.
																	getFailContent(result);
																}
															}

															@Override
															public void getFailContent(String result) {
																List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB("1");
																if(newsBean!=null){
																	mProgressBar.hide();
																	updateAddType(newsBean);
																}else{
																	mProgressBar.hide();
																}
																
															}
														});												
												
											}else{
												// Same cache fallback as a failed second-feed
												// request.
												getFailContent(result);
											}
										}

										@Override
										public void getFailContent(String result) {
											List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB("1");
											if(newsBean!=null){
												mProgressBar.hide();
												updateAddType(newsBean);
											}else{
												mProgressBar.hide();
												
											}
											
										}
									});
							
							
						}else{
							// Same cache fallback as a failed first-feed request.
							getFailContent(result);
						}
						
					}

					@Override
					public void getFailContent(String result) {
						List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB("1");
						if(newsBean!=null){
							mProgressBar.hide();
							updateAddType(newsBean);
						}else{
							mProgressBar.hide();
							
						}
						
					}
				});

	}
	
	/**
	 * Pairs each news item with its comment count, converts the items to display beans, replaces
	 * the cache, stores the counts and shows the result.
	 */
	private void updataShow(List<NewsItemBean> mIndexList,
			List<CommonNumBean> commonNums) {
		List<CommonNumBean> commonBeans=new ArrayList<CommonNumBean>();
		for(int i=0;i<mIndexList.size();i++){
			String newsId=mIndexList.get(i).getId();
			boolean isFlag=true;
			if(commonNums!=null && commonNums.size()>0){
				for(int j=0;j<commonNums.size();j++){
					String wcmnId=commonNums.get(j).getWcmnid();
					if(newsId.equals(wcmnId)){
						// Exactly one bean is added per outer pass, so add(i) appends and
						// commonBeans stays index-aligned with mIndexList.
						commonBeans.add(i, commonNums.get(j));
						isFlag=true;
						break;
					}else{
						isFlag=false;
					}
									
				}
			
			}else{
				isFlag=false;
			}
			// isFlag is false only when no id matched; for ids [x, y] and data holding only y with
			// "5", commonBeans becomes ["0", "5"].
			if (!isFlag) {
				CommonNumBean bean = new CommonNumBean();
				bean.setCommentnum("0");
				commonBeans.add(i, bean);
			}
		
		}
		
		
		if (mIndexList.size()>0) {		
			for (int i = 0; i < mIndexList.size(); i++) {
				NewsItemBean newsBean=mIndexList.get(i);
				NewsItemShowCommonBean itemBean = new NewsItemShowCommonBean(newsBean.getId(), 
						newsBean.getN(), newsBean.getAb(), newsBean.getAu(),
						newsBean.getRt(), newsBean.getIc(), newsBean.getUrl(),
						newsBean.getTop());
				mIndexShowDataList.add(itemBean);
			}

		}
		
		// An existing cache is deleted before saving; if the delete fails, the new list is not
		// saved and a toast reports it.
		List<NewsItemShowCommonBean> newsBean=mNewsManage.getNewsFromDB("1");
		if(newsBean!=null){
			if(mNewsManage.deleteTableData("1")){
				mNewsManage.saveNewsToDB(mIndexShowDataList,"1");
			}else{
				ToastFactory.getToast(activity, "更新缓存失败！").show();
			}
		}else{
			mNewsManage.saveNewsToDB(mIndexShowDataList,"1");	
		}
		// 评论数存入各条目的缓存, 首页列表按条目显示
		for (int i = 0; i < commonBeans.size(); i++) {
			// Uses index i in both lists, relying on the alignment kept when commonBeans was
			// built.
			mNewsManage.updateCommonNum(commonBeans.get(i).getCommentnum(), mIndexList.get(i).getId());
		}
		//数据均展示在界面上
		updateAddType(mIndexShowDataList);
	}

	// 更新标题头条的
	private void updateAddType(List<NewsItemShowCommonBean> list) {
	// Expects at least six items in feed order: 0-1 for 城事, 2-3 for 乐活 and 4-5 for 文化; the flag
	// values 0-2 mark each section.
	if(list.size()>0){
	
		IndexDataBean indexDataBean1 = new IndexDataBean();
		indexDataBean1.setTitle("城事");
		indexDataBean1.setLogo(R.drawable.main_foot_citything);
		indexDataBean1.setFlag(0);
		List<NewsItemShowCommonBean> list1 = new ArrayList<NewsItemShowCommonBean>();
		for (int i = 0; i < 2; i++) {
			list1.add(list.get(i));
		}
		indexDataBean1.setNewsItemShowCommonBeans(list1);

		IndexDataBean indexDataBean2 = new IndexDataBean();
		indexDataBean2.setTitle("乐活");
		indexDataBean2.setLogo(R.drawable.main_foot_happylift);
		indexDataBean2.setFlag(1);
		List<NewsItemShowCommonBean> list2 = new ArrayList<NewsItemShowCommonBean>();
		for (int i = 2; i < 4; i++) {
			list2.add(list.get(i));
		}
		indexDataBean2.setNewsItemShowCommonBeans(list2);

		IndexDataBean indexDataBean3 = new IndexDataBean();
		indexDataBean3.setTitle("文化");
		indexDataBean3.setLogo(R.drawable.main_foot_culture);
		indexDataBean3.setFlag(2);
		List<NewsItemShowCommonBean> list3 = new ArrayList<NewsItemShowCommonBean>();
		for (int i = 4; i < 6; i++) {
			list3.add(list.get(i));
		}
		indexDataBean3.setNewsItemShowCommonBeans(list3);

		mList.add(indexDataBean1);
		mList.add(indexDataBean2);
		mList.add(indexDataBean3);

		// Adding rows to mList alone does not redraw the list, so the adapter is notified.
		mAdapter.notifyDataSetChanged();
		}
		// 展示轮播图
		mHeadList.clear();
		// The carousel shows the first three items, which are both 城事 items and the first 乐活 item.
		for (int k = 0; k < 3; k++) {
			NewsItemShowCommonBean bean = list.get(k);
			LunBoViewBean item = new LunBoViewBean(bean.getId(), bean.getN(), bean.getUrl(),
					bean.getIc(), bean.getAb());
			mHeadList.add(item);
		}
		// Auto-scrolling starts only after the header has been given its data.
		mheadView.initData(mHeadList);
		// 启动轮播图
		mheadView.startAutoScroll();
	}

	/**
	 * 获取服务器首页数据返回内容
	 */
	@Override
	public void getResponseContent(String result) {

		new XmlParse().getXmlList
				(StringUtil.string2InputStream(result),NewsItemBean.class, "d");
	}

	@Override
	public void getFailContent(String result) {
		
	}
}
