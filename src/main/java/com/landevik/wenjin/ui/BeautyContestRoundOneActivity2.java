/*
 * Shows the first-round contestant grid for channel "2", with an ad carousel above it, and loads
 * contestants page by page from the vote-items endpoint. onCreate injects the views, shows a
 * progress dialog and requests the ads. onResume then loads contestant data and installs the pull
 * listener. Both pull directions ask for the next page, and each successful response appends its
 * Data to the shared list and sets a fresh adapter over the whole list. When the static isVote
 * flag is true and the list already holds items, the next successful response replaces the list
 * instead of appending.
 */
package com.landevik.wenjin.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.BeautyGridviewAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.AdBean;
import com.landevik.wenjin.entity.LunBoViewBean;
import com.landevik.wenjin.entity.beaucont.BeautyContestRoundOneBean;
import com.landevik.wenjin.entity.beaucont.Data;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.HeadlinesView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一轮
 * 
 */
@ContentView(R.layout.activity_beauty_contest_round_one2)
public class BeautyContestRoundOneActivity2 extends BaseActivity implements
		CallBackResponseContent {

	/**
	 * Shown from onCreate and dismissed by the first response, or by goLoadingData when the screen
	 * is resumed with data already loaded.
	 */
	private ProgressDialog mProgressBar;
	/**
	 * Built in goLoadingData before any contestant request is sent, so getResponseContent always
	 * has it to parse with.
	 */
	private Gson gson;

	/**
	 * Holds every contestant loaded so far. It stays null until the first successful response, and
	 * goLoadingData uses that to tell a first load from a return to the screen.
	 */
	List<Data> list;
	/**
	 * Reader id read from shared preferences with "0" as default, sent as readerid on every
	 * contestant request.
	 */
	private String urid;
	// 频道页数
	private int page = 1;
	// 每页条数,第一次加载时
	private int row = 3;
	/**
	 * Sent as channelid; the search screen queries the same channel "2".
	 */
	private String channelid = "2";
	/**
	 * Starts at 1, so a pull is accepted even before any response has arrived (1 >= 1).
	 */
	private int index = 1;
	/**
	 * Static, so its value is shared by every instance of this screen; pulls and list-replacing
	 * responses set it back to false.
	 */
	public static boolean isVote= false;
	// 当前的下标
	private int currIndex = 1;
	// 当前是否在刷新
	private boolean isRefresh = false;

	@ViewInject(R.id.pull_refresh_grid)
	public PullToRefreshGridView refreshGrid;

	/**
	 * ViewUtils.inject must run first: it applies the ContentView layout and fills refreshGrid,
	 * which initView's findViewById calls and initIndicaters depend on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initIndicaters();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the screen reloads the list and replaces the
		// previous refresh listener.
		goLoadingData();
		isRefresh();
	}

	// 获取进度条
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载频道中。。。");
		mypDialog.setIndeterminate(false);
		// Cancelable, so the user can close the spinner with back even if no response ever
		// arrives.
		mypDialog.setCancelable(true);
		return mypDialog;
	}

	private void initView() {
		mProgressBar = getProgressBar();
		mProgressBar.show();
		findViewById(R.id.rl_head_background).setBackgroundResource(
				R.drawable.xuanmei_banner);
		// The "搜索" action opens the search screen, which queries the same channel.
		initTitle("第一轮", "搜索", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BeautyContestRoundOneActivity2.this,
						BeautyContestSearchOneActivity.class);
				startActivity(intent);
			}
		});

		// Final so the anonymous ad callback below can reach it.
		final HeadlinesView  hv_ads = (HeadlinesView) findViewById(R.id.hv_ads);
		// The ad request is independent of contestant paging; a failed ad request is ignored
		// because its failure callback is empty.
		XutilsRequestUtil.requestParamsData(
				"http://media.example/TrsAppServerHJB/ad/getAds.action",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// A missing "code" key throws JSONException, caught below, so the
							// carousel then stays empty.
							String code = jsonObject.getString("code");
							
							if ("success".equals(code)) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								Gson gson = new Gson();
								// "voteapp" holds a JSON array as a string, parsed here into
								// AdBean objects through a TypeToken for the generic list type.
								List<AdBean> voteBeans = gson
										.fromJson(
												data.getString("voteapp"),
												new TypeToken<List<AdBean>>() {
												}.getType());

								List<LunBoViewBean> lbs = new ArrayList<LunBoViewBean>();

								for (int i = 0; i < voteBeans.size(); i++) {
									// Each ad becomes a carousel item whose picture path is
									// prefixed with the media host; the last field is left empty.
									LunBoViewBean lbv = new LunBoViewBean(
											voteBeans.get(i).getAid(),
											voteBeans.get(i).getAdname(),
											voteBeans.get(i).getUrl(),
											"http://media.example/"
													+ voteBeans.get(i)
															.getPictureurl(),
											"");
									lbs.add(lbv);
								}

								hv_ads.initData(lbs);
								hv_ads.setAutoScroll(true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void getFailContent(String result) {

					}

				});

	}

	// 设置下拉/上拉的提示文字
	private void initIndicaters() {
		// The last-updated label is set once at setup and is not changed by later refreshes.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date());
		refreshGrid.getLoadingLayoutProxy().setLastUpdatedLabel(
				"上次刷新时间" + time);

		// (true, false) selects the pull-down header labels; (false, true) below selects the
		// pull-up footer labels.
		ILoadingLayout startLabels = refreshGrid.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在加载...");// 刷新时
		startLabels.setReleaseLabel("松开刷新数据");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = refreshGrid.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开载入更多");// 上拉达到一定距离时，显示的提示
	}

	// 滑动的时候触发的刷新事件
	private void isRefresh() {
		refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			// 下拉时加载下一页
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Clearing the flag makes the page fetched by this pull append to the list rather
				// than replace it.
				if (isVote) {
					isVote = false;
				}
				// index is the largest page count the server reported and currIndex is the last
				// page requested. With both at 1, a pull requests page 2 and moves currIndex to 2.
				if (index >= currIndex) {
					currIndex++;
					// Page size goes back to 3 because goLoadingData may have enlarged row to the
					// whole list size for a reload.
					row = 3;
					requsetData(currIndex);
				}
				Log.e("当前的row和page", row + "----------" + currIndex + "======"+index+isVote);

				// Completion is signalled at once, without waiting for the asynchronous response,
				// so the indicator closes before new items appear.
				refreshView.onRefreshComplete();
				ToastFactory.getToast(activity, "刷新完成");
			}

			// 上拉时加载下一页
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if (isVote) {
					isVote = false;
				}
				if (index >= currIndex) {
					currIndex++;
					row = 3;
					requsetData(currIndex);
				}
				refreshView.onRefreshComplete();
				ToastFactory.getToast(activity, "加载完成");
			}
		});
	}

	// 获取到数据
	public void goLoadingData() {
		urid = (String) SharePreferences.getUserId(activity, "0");
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		if (list == null) {
			// 第一次进行加载数据时
			requsetData(1);
		} else {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
			// One page-1 request with rows equal to the current count fetches everything already
			// shown. For example, 6 items loaded over pages 1 and 2 are refetched as rows=6,
			// page=1. The list is cleared first so the refill does not duplicate items.
			row = list.size();
			list.clear();
			requsetData(1);
		}

	}

	// 请求选手列表
	public void requsetData(int index) {
		// The parameter index shadows the field of the same name. For page 1 the field page (1) is
		// sent; any other value is sent as given.
		RequestParams params = new RequestParams();
		params.addBodyParameter("readerid", urid);
		params.addBodyParameter("channelid", channelid);
		params.addBodyParameter("rows", row + "");

		if (index == 1) {
			params.addBodyParameter("page", page + "");
		} else {
			params.addBodyParameter("page", Integer.valueOf(index).toString());
		}

		// Passing this routes the reply to getResponseContent or getFailContent below.
		XutilsRequestUtil.requestParamsData(params,
				"http://media.example/TrsAppServerHJB/vote/getVoteItems.action", this);
	}

	// 网络请求成功时
	@Override
	public void getResponseContent(String result) {
		// The dialog is dismissed before the pcode check, so it closes whether or not the server
		// reports success.
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		BeautyContestRoundOneBean oneBean = gson.fromJson(result,
				BeautyContestRoundOneBean.class);
		// 服务器返回的页数; 返回本页时的重载按更大的每页条数计算, 所以只取较大的页数
		index = Math.max(index, oneBean.getPage());
		if ("success".equals(oneBean.getPcode())) {
			List<Data> getDatas = new ArrayList<Data>();
			List<Data> realDatas = oneBean.getData();
			if (list == null) {
				list = new ArrayList<Data>();
			}
			// Replacement applies only when items are already present and isVote is set; otherwise
			// the new page is appended after the existing items.
			if (!list.isEmpty()&&isVote) {
				list.clear();
				isVote = false;
				Log.e("走没走这啊", isVote+"");
			}
			for (int i = 0; i < realDatas.size(); i++) {
				list.add(realDatas.get(i));
			}
			// A new adapter over the full list is set on each response, so the grid redraws every
			// item, not just the new page.
			BeautyGridviewAdapter adapter = new BeautyGridviewAdapter(list, this);
			refreshGrid.setAdapter(adapter);
		} else {
			ToastFactory.getToast(activity, "获取失败").show();
			Log.e("taoge", "获取失败");
		}
	}

	// 网络请求失败时
	@Override
	public void getFailContent(String result) {
		// Only a toast is shown; the progress dialog is left as it is.
		ToastFactory.getToast(activity, "获取失败").show();
	}

}
