/*
 * Shows the logged-in user's subscribed news in a pull-to-refresh list, with the app's default
 * channels placed ahead of the subscriptions. Each resume or new intent re-reads the stored token
 * and posts it to the server; a success reply replaces the list contents, and the default channels
 * are prepended again. Those defaults come from the cached channel list or, when that cache is
 * empty, from an XML feed whose address is kept in preferences. The adapter reports taps and
 * delete requests back here: a tap opens an in-app or external detail screen depending on the URL
 * suffix, and a delete asks the server before removing the item locally.
 */
package com.landevik.wenjin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.MineColumensShowNewsAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.control.AppManager;
import com.landevik.wenjin.control.ChannelManager;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.NewsItemBean;
import com.landevik.wenjin.entity.NewsItemBeanNReturn;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的专栏显示控制器
 * 
 */
public class MyColumnsActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView lvCollect;
	private Button btnClear;

	private Gson gson;
	private MineColumensShowNewsAdapter mAdapter;
	/**
	 * Backing list handed to the adapter by reference, so edits appear only after
	 * notifyDataSetChanged; it holds default channels first, then the server-returned
	 * subscriptions.
	 */
	private List<NewsItemBeanNReturn> newsList = new ArrayList<NewsItemBeanNReturn>();
	/**
	 * The default-channel entries last prepended to newsList, kept so a later XML load can remove
	 * exactly those before adding fresh ones.
	 */
	private List<NewsItemBeanNReturn> defaultNews = new ArrayList<NewsItemBeanNReturn>();

	/**
	 * Created on the main thread with the activity, so the delayed refresh runnables touch the
	 * views on that thread.
	 */
	private Handler mControlHandler = new Handler();

	// 登录的token值
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_columns);
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		// Shared Gson used both for the subscription list and for the delete replies.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("我的订阅");
		lvCollect = (XListView) findViewById(R.id.lv_mine_columns);
		btnClear = (Button) findViewById(R.id.btn_clear);
		btnClear.setText("编辑");
		btnClear.setVisibility(View.VISIBLE);
		lvCollect.setPullRefreshEnable(true);
		// Load-more is disabled in the view, so in practice only pull-to-refresh reaches the
		// reload code below.
		lvCollect.setPullLoadEnable(false);
		lvCollect.setXListViewListener(this);
		mAdapter = new MineColumensShowNewsAdapter(newsList, this);
		lvCollect.setAdapter(mAdapter);
		addAdapterListner();
		// Fills the list with default channels at once, before the first server reply triggered
		// from onResume arrives.
		workDefaultData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The token falls back to "0" when none is stored; the edit button treats "0" or empty as
		// not logged in.
		token = SharePreferences.getToken(this, "token", "0").toString();
		RequestParams rParams = new RequestParams();
		rParams.addBodyParameter("token", token);
		XutilsRequestUtil.requestParamsData(rParams,
				"http://appsource.news.example/TrsAppServerHJB/ownColumn/getOwnTakeNews.action",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// Only a success code touches the list; other codes leave both the
							// list and the refresh header as they were.
							if ("success".equalsIgnoreCase(jsonObject.getString("code"))) {
								Type type = new TypeToken<List<NewsItemBeanNReturn>>() {
								}.getType();
								List<NewsItemBeanNReturn> list = gson.fromJson(jsonObject.getString("data"), type);
								// Both branches clear the list and re-add the defaults, so an
								// empty reply leaves only default channels, while 3 returned items
								// give the defaults followed by those 3.
								if (list != null && list.size() > 0) {
									newsList.clear();
									newsList.addAll(list);
									// 将默认栏目添加
									workDefaultData();
								} else {
									newsList.clear();
									workDefaultData();
								}
								onLoad();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("新闻操作----", result);
						onLoad();
					}
				});

		// Attached on every initData call; each attach replaces the previous listener, and the
		// click reads the token field current at click time.
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login, the base-class dialog is shown instead of opening the editor.
				if (TextUtils.isEmpty(token) || "0".equals(token)) { // 用户还未登录
					activity.showStartDialog();
					return;
				}
				startActivity(new Intent(MyColumnsActivity.this, MyColumnsEditActivity.class));
			}
		});
	}

	/**
	 * 顶部导航返回按钮触发事件
	 * 
	 * @param v
	 */
	public void backClick(View v) {

		back();

	}

	@Override
	public void onBackPressed() {
		back();

	}

	@SuppressWarnings("deprecation")
	private void back() {
		Stack<Activity> acts = AppManager.getAppManager().getStack();
		if (acts.size() == 1) {
			startActivity(new Intent(this, WenJinMainActivity.class));
		} else if (acts.size() > 1) {
			AppManager.getAppManager().finishActivity();

		} else {
			AppManager.getAppManager().finishActivity();
		}
	}

	/**
	 * 清除
	 */
	private void allClear() {
		// Joins the uids with commas, e.g. uids a, b, c give "a,b,c"; a single item goes through
		// the first branch only and yields "a,".
		String localId = null;
		for (int i = 0; i < newsList.size(); i++) {
			if (i == 0) {
				localId = newsList.get(i).getUid() + ",";
			} else if (i == newsList.size() - 1) {
				localId += newsList.get(i).getUid();
			} else {
				localId += (newsList.get(i).getUid() + ",");
			}
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", localId);
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.news.example/TrsAppServerHJB/ownColumn/delOwnTakeNew.action",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						CheckPhoneMailBean deleteCollect = gson.fromJson(result, CheckPhoneMailBean.class);
						// The reply must parse and carry code "success" before the local list is
						// emptied.
						if (null != deleteCollect && deleteCollect.getCode().equals("success")) {
							ToastFactory.getToast(MyColumnsActivity.this, "清除成功").show();
							newsList.clear();
							mAdapter.notifyDataSetChanged();
						} else {
							ToastFactory.getToast(MyColumnsActivity.this, "操作无效").show();
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("清除----", result);
					}
				});

	}

	@Override
	public void onRefresh() {
		// The reload runs 2 seconds later; onLoad is called right after the request is queued, and
		// initData calls it again when the reply comes back.
		mControlHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mControlHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 刷新上拉事件状态的回归
	 */
	private void onLoad() {
		// Stops both the header and footer animations and stamps the header with the current
		// 24-hour time, e.g. 14:05:09.
		lvCollect.stopRefresh();
		lvCollect.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(new Date());
		lvCollect.setRefreshTime(time);
	}

	/**
	 * 适配器处理时间回调监听(页面跳转跟删除处理)
	 */
	private void addAdapterListner() {

		mAdapter.setOnClickListener(new MineColumensShowNewsAdapter.OnClickListener() { 

			// 页面跳转处理
			public void onClick(int position) {
				String url = newsList.get(position).getUrl();
				String nId = newsList.get(position).getWcmnid();
				String show = "";
				// url以"xml"结尾的文章就调用APP内自己的解析页面，否则用外部页面显示
				if (!TextUtils.isEmpty(url) && url.length() > 3) {
					show = url.substring(url.length() - 3, url.length());
				}
				Intent intent;
				if ("xml".equals(show)) {
					intent = new Intent(MyColumnsActivity.this, NewsDetailActivity.class);
				} else {
					intent = new Intent(MyColumnsActivity.this, NewsOutShowActivity.class);
				}
				intent.putExtra("url", url);
				intent.putExtra("id", nId);
				startActivity(intent);

			}
		});

		mAdapter.setOnDeleteListener(new MineColumensShowNewsAdapter.OnDeleteListener() { 

			@Override
			public void onDelete(final int position) { // 删除事件
				// The item object is captured before the request, so the reply removes that entry
				// even if positions have shifted in the meantime.
				final NewsItemBeanNReturn item = newsList.get(position);
				String localId = item.getUid();
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", localId);
				XutilsRequestUtil.requestParamsData(params,
						"http://appsource.news.example/TrsAppServerHJB/ownColumn/delOwnTakeNew.action",
						new CallBackResponseContent() {

							@Override
							public void getResponseContent(String result) {
								CheckPhoneMailBean deleteCollect = gson.fromJson(result, CheckPhoneMailBean.class);
								if (null != deleteCollect && deleteCollect.getCode().equals("success")) {
									ToastFactory.getToast(MyColumnsActivity.this, "删除成功").show();
									newsList.remove(item);
									mAdapter.notifyDataSetChanged();
								} else {
									// Every non-success reply is reported with this same
									// default-item message.
									ToastFactory.getToast(MyColumnsActivity.this, "默认数据无法删除").show();
								}
							}

							@Override
							public void getFailContent(String result) {
								Log.e("删除订阅----", result);
							}
						});
			}
		});
	}

	/**
	 * 将默认栏目数据加入列表中，缓存中没有时从网络获取
	 */
	private void workDefaultData() {
		// Cached default channels are mapped field by field into list entries and inserted at
		// index 0, keeping them ahead of the subscriptions.
		List<NewsItemBean> myDefaultNew = ChannelManager.getDefaultChannelsInCache(this);
		if (myDefaultNew != null && myDefaultNew.size() > 0) {
			// Earlier default entries are not removed from newsList here; both callers reach this
			// point with newsList freshly cleared or still empty.
			defaultNews.clear();
			for (int i = 0; i < myDefaultNew.size(); i++) {
				NewsItemBean bean = myDefaultNew.get(i);
				NewsItemBeanNReturn mineCollectDataBean = new NewsItemBeanNReturn();
				mineCollectDataBean.setWcmnid(bean.getId());
				mineCollectDataBean.setUrl(bean.getUrl());
				mineCollectDataBean.setTitle(bean.getN());
				mineCollectDataBean.setDigest(bean.getAb());
				mineCollectDataBean.setPicture(bean.getIc());
				defaultNews.add(mineCollectDataBean);
			}
			newsList.addAll(0, defaultNews);
			mAdapter.notifyDataSetChanged();
		} else {
			getDefaultPushData();
		}
	}

	/**
	 * 获取默认栏目的数据，制作为订阅数据显示出来（自己将栏目添加进去，当然要默认栏目的参数）
	 */
	private void getDefaultPushData() {

		// 先从时间标记表中读取,<defaultWcmUrl,>数据
		String url = SharePreferences.getTimeLimit("defaultWcmUrl", this, "defaultWcmUrl", "")
				.toString();
		// With no stored feed address, no request is made and the list shows only subscriptions.
		if (!TextUtils.isEmpty(url)) {
			XutilsRequestUtil.requestParamsData(url, new CallBackResponseContent() {

				@Override
				public void getResponseContent(String result) {
					if (!TextUtils.isEmpty(result)) {
						List<NewsItemBean> myDefaultNew = new XmlParse().getXmlList(
								StringUtil.string2InputStream(result), NewsItemBean.class, "d");
						if (myDefaultNew != null && myDefaultNew.size() > 0) {
							// 先移除上次加入列表的默认栏目，免得重复显示
							newsList.removeAll(defaultNews);
							defaultNews.clear();
							// The raw XML is written to a cache file before its entries are mapped
							// into the list.
							FileUtilCache.writeSpecifyFile(MyColumnsActivity.this, "wcm_default_data.xml", result);
							for (int i = 0; i < myDefaultNew.size(); i++) {
								NewsItemBean bean = myDefaultNew.get(i);
								NewsItemBeanNReturn mineCollectDataBean = new NewsItemBeanNReturn();
								mineCollectDataBean.setWcmnid(bean.getId());
								mineCollectDataBean.setUrl(bean.getUrl());
								mineCollectDataBean.setTitle(bean.getN());
								mineCollectDataBean.setDigest(bean.getAb());
								mineCollectDataBean.setPicture(bean.getIc());
								defaultNews.add(mineCollectDataBean);
							}
							newsList.addAll(0, defaultNews);
							mAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void getFailContent(String result) {
					Log.e("获取默认栏目数据----", result);
				}
			});
		}
	}
}
