/*
 * Shows one news channel as a pull-to-refresh list topped by a rotating headline strip, mixing
 * news from the database cache or the network with cached ads. The fragment arguments give a base
 * URL and a cache key. On creation it shows the cache when offline; otherwise it fetches a
 * timestamp file and compares it with the stored one to choose between the cache and a fresh
 * download. Downloaded XML pages are parsed, appended to mIndexShowDataList, saved per page, then
 * merged with ads into mNewsAdDataList, which the adapter reads. Pull gestures reset or advance
 * countPage and isLoadMore, which later steps read to decide where results are cached.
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

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新闻界面快乐生活---1
 * 
 */
public class FragmentMainActivityHappyLife1 extends BaseFragment implements
		CallBackResponseContent, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Headline strip items, rebuilt from at most the first three shown news items.
	 */
	private final List<LunBoViewBean> mHeadImageList = new ArrayList<LunBoViewBean>();
	/**
	 * Bound to mNewsAdDataList, so every change to that list must be followed by updateCacheData
	 * to repaint.
	 */
	private IndexAdContentShowAdapter mAdapter;
	/**
	 * Table key for the first page, prefix of the per-page tables (cacheType + "myCountPage_" + n)
	 * and the preferences key for the stored timestamp.
	 */
	private String cacheType;
	/**
	 * Every news item shown so far, in order; item clicks index into this list.
	 */
	private List<NewsItemShowCommonBean> mIndexShowDataList = new ArrayList<NewsItemShowCommonBean>();
	/**
	 * Ads used by the next merge; cleared and refilled from the "indexAd" table before each merge.
	 */
	private List<AdBean> newsAdlist = new ArrayList<AdBean>();
	/**
	 * Rows the adapter shows, rebuilt completely by addAdBeanShow; it is mutated in place because
	 * the adapter holds this same list.
	 */
	private List<NewsItemIndexAdBean> mNewsAdDataList = new ArrayList<NewsItemIndexAdBean>();
	private ProgressDialog mProgressBar;
	private NewsManage mNewsManage;
	@ViewInject(R.id.xlist_channel_content)
	private XListView mListView;
	private HeadlinesView mheadView;
	/**
	 * Base URL to which "lmt.txt", "documents.xml" or "documents_N.xml" is appended.
	 */
	private String urlRequest;// 请求地址

	/**
	 * True from a load-more until the next refresh; addCacheData uses it to pick the page table
	 * over the main table, and getResponseContent to skip redrawing headlines.
	 */
	private boolean isLoadMore = false;// 是否是加载更多
	/** 记录页码 */
	private int countPage = 0;
	/**
	 * Last fetched timestamp text, written to preferences when the first page is cached.
	 */
	private String refreshTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Injection must run before initView, which uses mListView; firstFlag is set so the first
		// load takes the timestamp path.
		View view = inflater.inflate(R.layout.fragment_channel_content, container, false);
		// 注入框架
		ViewUtils.inject(this, view);
		firstFlag = true;
		initView();
		getLoadingData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reports the cached ad ids to the server.
		getAdScanCount();
	}

	/**
	 * 加载进度对话框
	 * 
	 * @return
	 */
	private ProgressDialog getProgressBar() {
		// A new dialog per call; initView shows it before any data arrives.
		ProgressDialog mypDialog = new ProgressDialog(activity);
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		mypDialog.setMessage("正在加载频道中。。。");
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		mypDialog.setCancelable(true);
		return mypDialog;
	}

	/**
	 * Set in onCreateView and cleared by the first networked load, so later loads skip the
	 * timestamp request.
	 */
	private boolean firstFlag = false;

	/**
	 * 获取网络或者本地缓存数据
	 */
	private void getLoadingData() {
		// Offline shows the cache only; the first networked load checks the timestamp; later loads
		// use the cache path, which downloads when the cache is empty.
		int state = NetUtil.getNetworkState(activity);
		countPage = 0;
		isLoadMore = false;
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		if (state == NetUtil.NETWORN_NONE) {
			// 没有网络,判断是否有缓存
			haveNoCacheWork();
		} else if (firstFlag) {// 只在第一次请求网络，其余的都检测时间戳
			firstFlag = false;
			requestTime();
		} else {
			haveNetCacheWork(adBeansCache);
			getHeadImageData();
		}
	}

	/**
	 * 请求时间刷新时间
	 */
	private void requestTime() {
		// Success goes on to isRefresh; failure falls back to the cache path as if the timestamp
		// were unchanged. A null success result leaves the list as it is.
		XutilsRequestUtil.requestParamsData(urlRequest + "lmt.txt",
				new CallBackResponseContent() {
					@Override
					public void getResponseContent(String result) {
						if (result != null) {
							refreshTime = result;
							isRefresh(result);
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("刷新首页栏目时间戳----", result);
						// 获取失败按照普通刷新数据
						List<AdBean> adBeansCache = mNewsManage
								.getAdFromDB("indexAd");
						haveNetCacheWork(adBeansCache);
						getHeadImageData();
					}

				});

	}

	/**
	 * 是否刷新列表
	 * 
	 * @param time
	 */
	private void isRefresh(String time) {
		// With nothing stored yet the default "0" is compared, so any other fetched text forces a
		// download.
		String oldTime = SharePreferences.getTimeLimit(cacheType, activity,
				cacheType, "0").toString();
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		// An equal timestamp means the server data is unchanged, so the cache is shown.
		if (time.equals(oldTime)) {
			// 时间戳未变，使用缓存
			haveNetCacheWork(adBeansCache);
			getHeadImageData();
		} else {
			// 刷新列表
			if (mIndexShowDataList.size() > 0) {
				// Cleared before downloading so the new first page replaces the shown items
				// instead of being appended.
				mIndexShowDataList.clear();
			}
			newsAdlist.clear();
			if (adBeansCache != null && adBeansCache.size() > 0) {
				newsAdlist.addAll(adBeansCache);
			}
			requsetData(urlRequest, 0);
		}
	}

	/**
	 * 负责上拉加载时页数的切换
	 * 
	 * @param urlRequest
	 * @param index
	 */
	private void upLoadMore(String urlRequest, int index) {
		// countPage is at least 1 here because onLoadMore increments it first. With network the
		// page table is deleted, so the lookup below finds nothing and the page is requested;
		// offline, a cached page (for example cacheType + "myCountPage_2") is appended to the
		// list.
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		int state = NetUtil.getNetworkState(activity);
		// 每次刷新广告都会删除老的数据，添加新的数据
		newsAdlist.clear();
		if (state != NetUtil.NETWORN_NONE) {
			if (adBeansCache != null && adBeansCache.size() > 0) {
				newsAdlist.addAll(adBeansCache);
			}
			// 有网络时先删除该页的缓存
			mNewsManage.deleteTableData(cacheType + "myCountPage_" + index);
		}
		if (index > 0) {
			List<NewsItemShowCommonBean> newsBean = mNewsManage
					.getNewsFromDB(cacheType + "myCountPage_" + index);
			if (newsBean != null && newsBean.size() > 0) {
				if (mIndexShowDataList != null && mIndexShowDataList.size() > 0) {
					mIndexShowDataList.addAll(newsBean);
					addAdBeanShow();
					updateCacheData();
				}
			} else {
				requsetData(urlRequest, index);
			}
		}
	}

	/**
	 * 无网络的时候加载缓存
	 */
	private void haveNoCacheWork() {
		// Replaces the list with the first-page cache and shows no ads, since newsAdlist is
		// cleared; with no cache it dismisses the dialog and shows a toast.
		List<NewsItemShowCommonBean> newsBean = mNewsManage
				.getNewsFromDB(cacheType);
		if (newsBean != null && newsBean.size() > 0) {
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			getHeadImageData();
			newsAdlist.clear();
			addAdBeanShow();
			updateCacheData();
		} else {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
			ToastFactory.getToast(activity, "暂无缓存请联网").show();
		}
	}

	/**
	 * 有网络缓存数据的时候工作
	 * 
	 * @param adBeans
	 */
	private void haveNetCacheWork(List<AdBean> adBeans) {
		// Shows the cached first page merged with the given ads; with an empty cache it requests
		// page 0, which continues in getResponseContent.
		List<NewsItemShowCommonBean> newsBean = mNewsManage
				.getNewsFromDB(cacheType);
		newsAdlist.clear();
		if (adBeans != null && adBeans.size() > 0) {
			newsAdlist.addAll(adBeans);
		}
		if (newsBean != null && newsBean.size() > 0) {
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			mIndexShowDataList.addAll(newsBean);
			addAdBeanShow();
			updateCacheData();
		} else {
			// 请求数据
			if (mIndexShowDataList.size() > 0) {
				mIndexShowDataList.clear();
			}
			requsetData(urlRequest, 0);
		}

	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		// The dialog stays up until updateCacheData, getHeadImageData, getFailContent or the empty
		// offline path dismisses it.
		mProgressBar = getProgressBar();
		mProgressBar.show();
		Bundle bundle = getArguments();// 获取传递过来的对象
		// Requires arguments carrying "url" and "cache".
		urlRequest = bundle.getString("url");
		cacheType = bundle.getString("cache");
		// 初始化数据库管理类
		mNewsManage = NewsManage.getManage(activity.application.getSQLHelper());
		mheadView = new HeadlinesView(activity);
		// The header is added before setAdapter, the order older ListView versions require.
		mListView.addHeaderView(mheadView);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mAdapter = new IndexAdContentShowAdapter(mNewsAdDataList, activity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

	}

	/**
	 * Index 0 asks for "documents.xml", index 3 for "documents_3.xml"; the reply reaches this
	 * fragment's getResponseContent or getFailContent.
	 */
	private void requsetData(String urlRequest, int index) {
		// 首次加载
		String urlPath;
		if (index == 0) {
			urlPath = "documents.xml";
		} else {
			urlPath = "documents_" + index + ".xml";
		}
		XutilsRequestUtil.requestParamsData(urlRequest + urlPath, this);
	}

	/**
	 * 将解析后的新闻加入列表并显示
	 */
	private void upAdNewsdataShow(List<NewsItemBean> news) {
		// Each parsed item is appended both to the shown list and to a list holding only this
		// page; addCacheData picks between them by isLoadMore.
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
		// 保存数据到本地缓存 排除广告缓存
		addCacheData(mIndexShowDataList, myUpLoadList);
		addAdBeanShow();
		// 更新加载数据
		updateCacheData();

	}

	/**
	 * Each news item yields exactly one row; rows at indexes 2, 5, 8 and so on also carry the next
	 * ad. With ten items and two ads, index 2 gets ad 0, index 5 gets ad 1, and index 8 hits
	 * IndexOutOfBoundsException and shows no ad.
	 */
	private void addAdBeanShow() {
		// 组合新闻和广告数据
		if (mNewsAdDataList.size() > 0) {
			mNewsAdDataList.clear();
		}
		if (mIndexShowDataList.size() > 0 && newsAdlist.size() > 0) {
			int count = 0;
			for (int i = 0; i < mIndexShowDataList.size(); i++) {
				// 每第三条新闻后插入一条广告
				if (i > 1 && (i + 1) % 3 == 0) {
					NewsItemShowCommonBean commonBean = mIndexShowDataList
							.get(i);
					NewsItemIndexAdBean newsItemIndexAdBean = new NewsItemIndexAdBean();
					newsItemIndexAdBean
							.setNewsItemShowCommonBean(commonBean);
					try {
						AdBean adBean = newsAdlist.get(count);
						// 广告数据还存在
						newsItemIndexAdBean.setIsShowAd(true);
						newsItemIndexAdBean.setAdBean(adBean);
						count++;
					} catch (IndexOutOfBoundsException e) {
						// 广告数据没有了，直接显示后面的新闻
						newsItemIndexAdBean.setIsShowAd(false);
					} finally {
						// Runs whether or not an ad remained, so the news row is never dropped.
						mNewsAdDataList.add(newsItemIndexAdBean);
					}

				} else {
					NewsItemShowCommonBean commonBean = mIndexShowDataList
							.get(i);
					NewsItemIndexAdBean newsItemIndexAdBean = new NewsItemIndexAdBean();
					newsItemIndexAdBean
							.setNewsItemShowCommonBean(commonBean);
					newsItemIndexAdBean.setIsShowAd(false);
					mNewsAdDataList.add(newsItemIndexAdBean);
				}
			}
			// Returning keeps the loop below from adding every item a second time.
			return;
		}
		// Without ads every item becomes a plain row.
		if (mIndexShowDataList.size() > 0 ) {
			for (int i = 0; i < mIndexShowDataList.size(); i++) {
				NewsItemShowCommonBean commonBean = mIndexShowDataList
						.get(i);
				NewsItemIndexAdBean newsItemIndexAdBean = new NewsItemIndexAdBean();
				newsItemIndexAdBean
						.setNewsItemShowCommonBean(commonBean);
				newsItemIndexAdBean.setIsShowAd(false);
				mNewsAdDataList.add(newsItemIndexAdBean);
			}
		}
	}

	/**
	 * 保存数据到本地缓存
	 * 
	 * @param newsList
	 * @param upLoadList
	 */
	private void addCacheData(List<NewsItemShowCommonBean> newsList,
			List<NewsItemShowCommonBean> upLoadList) {
		// A refresh replaces the first-page table with the whole shown list and stores
		// refreshTime, so the next isRefresh sees a match; a failed delete only shows a toast and
		// leaves the timestamp unchanged. A load-more saves only this page's items under the page
		// table.
		List<NewsItemShowCommonBean> beanCaches = mNewsManage
				.getNewsFromDB(cacheType);
		List<NewsItemShowCommonBean> upBeanCaches = mNewsManage
				.getNewsFromDB(cacheType + "myCountPage_" + countPage);
		if (isLoadMore == false) {// 更新缓存
			// A non-null but empty cache is still deleted before saving.
			if (beanCaches != null) {
				boolean isDeleted = mNewsManage.deleteTableData(cacheType);
				if (isDeleted) {
					mNewsManage.saveNewsToDB(newsList, cacheType);
					SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);// 记录栏目时间戳
				} else {
					ToastFactory.getToast(activity, "更新缓存失败！").show();
				}

			} else {
				mNewsManage.saveNewsToDB(newsList, cacheType);
				SharePreferences.setTimeLimit(cacheType, activity, cacheType, refreshTime);// 记录栏目时间戳
			}
		} else {// 加载更多的新闻请求，这时该页缓存可能还没建立
			// Page 0 is never saved from a load-more.
			if (countPage > 0) {
				if (upBeanCaches != null) {
					boolean isDeleted = mNewsManage.deleteTableData(cacheType
							+ "myCountPage_" + countPage);
					if (isDeleted) {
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
	 * 更新列表
	 */
	private void updateCacheData() {
		// Dismisses the dialog and repaints the adapter from mNewsAdDataList.
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 获取headImg数据
	 */
	private void getHeadImageData() {
		// Takes the first min(3, size) items: five items give three slides, two give two, none
		// gives an empty strip.
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}

		if (mHeadImageList.size() > 0) {
			mHeadImageList.clear();
		}
		if (mIndexShowDataList.size() > 3) {
			for (int i = 0; i < 3; i++) {
				NewsItemShowCommonBean bean = mIndexShowDataList.get(i);
				LunBoViewBean item = new LunBoViewBean(bean.getId(), bean.getN(),
						bean.getUrl(), bean.getIc(), bean.getAb());
				mHeadImageList.add(item);
			}
		} else {
			for (int i = 0; i < mIndexShowDataList.size(); i++) {
				NewsItemShowCommonBean bean = mIndexShowDataList.get(i);
				LunBoViewBean item = new LunBoViewBean(bean.getId(), bean.getN(),
						bean.getUrl(), bean.getIc(), bean.getAb());
				mHeadImageList.add(item);
			}
		}
		mheadView.initData(mHeadImageList);
		mheadView.startAutoScroll();

	}

	@Override
	public void getResponseContent(String result) {
		// Parses elements named "d" from the XML reply into NewsItemBean objects; headlines are
		// redrawn only for the first page.
		XmlParse parse = new XmlParse();
		InputStream in = StringUtil.string2InputStream(result);
		List<NewsItemBean> mIndexList = parse.getXmlList(in, NewsItemBean.class,
				"d");
		upAdNewsdataShow(mIndexList);
		if (!isLoadMore) {
			getHeadImageData();
		}
	}

	@Override
	public void getFailContent(String result) {
		// Shared by first-page and later-page requests.
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		// Rolls the page back so the next load-more asks for the same page again: if page 2 fails,
		// countPage drops to 1 and the next load-more requests 2.
		if (countPage > 0) {
			countPage--;
		}
		// 首页请求失败时列表已清空：改显示缓存
		if (mIndexShowDataList.size() == 0) {
			haveNoCacheWork();
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; it runs the delayed pull work.
	 */
	private Handler mControlHandler = new Handler();

	@Override
	public void onRefresh() {
		// After a 2000 ms delay the refresh restarts paging and calls onLoad right after sending
		// the request, so the pull header closes before the reply arrives.
		mControlHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isLoadMore) {
					isLoadMore = false;
				}
				// Reset so the next load-more asks for page 1.
				countPage = 0;
				// 从网络加载更新数据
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
				// Load-more only runs when some news is already shown.
				countPage++;// 自动加一页
				isLoadMore = true;// 自动加载更多
				// 加载更多按上次缓存数据处理
				if (mIndexShowDataList.size() > 0) {
					upLoadMore(urlRequest, countPage);
				}
				onLoad();
			}
		}, 2000);

	}

	/**
	 * Closes both pull states and stamps the header with the current time as HH:mm:ss.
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
		if (mIndexShowDataList != null && mIndexShowDataList.size() > 0) {
			// Expects the id from the adapter to be a valid index into mIndexShowDataList.
			NewsItemShowCommonBean newsBean = mIndexShowDataList.get((int) id);
			String url = newsBean.getUrl();
			String newsId = newsBean.getId();
			String show = "";
			// A URL ending in "xml" opens NewsDetailActivity; "a.html" gives "tml", and a URL of
			// three characters or fewer leaves show empty, so both open NewsOutShowActivity.
			if (!TextUtils.isEmpty(url) && url.length() > 3) {
				show = url.substring(url.length() - 3, url.length());
			}
			Intent intent = null;
			if ("xml".equals(show)) {// 进入xml网页
				intent = new Intent(getActivity(), NewsDetailActivity.class);

			} else {// 直接显示连接网页
				intent = new Intent(getActivity(), NewsOutShowActivity.class);
			}
			intent.putExtra("url", url);
			intent.putExtra("id", newsId);
			activity.startActivity(intent);
		}
	}
	/**
	 * 广告浏览量
	 */
	private void getAdScanCount() {
		// Joins the cached ad ids with commas and drops the trailing comma: ids 4 and 7 give
		// "4,7," and then "4,7". With no cached ads nothing is sent.
		List<AdBean> adBeansCache = mNewsManage.getAdFromDB("indexAd");
		String aId="";
		if (adBeansCache != null && adBeansCache.size() > 0) {
			for (int i = 0; i < adBeansCache.size(); i++) {
				aId=aId+adBeansCache.get(i).getAid()+",";
			}
			//去除列表最后一个逗号
			aId = aId.substring(0, aId.length()-1);
			RequestParams params=new RequestParams();
			params.addBodyParameter("aids",aId);
			XutilsRequestUtil.requestParamsData(
					params,"http://appsource.newsportal.example/TrsAppServerHJB/ad/showAd.action", new CallBackResponseContent() {
						@Override
						public void getResponseContent(String result) {
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									String code = jsonObject.getString("code");
									// Only a "code" of "success" is logged; JSON errors are
									// printed and otherwise ignored.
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
}
