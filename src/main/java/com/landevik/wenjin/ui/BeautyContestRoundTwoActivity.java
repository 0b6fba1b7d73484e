/*
 * Shows the second-round contestant grid for channel "3", 30 per page, with its own ad carousel
 * and no search action. The flow mirrors round one: onCreate shows a dialog and loads ads,
 * onResume loads or reloads page data and sets the pull listener, and responses append to the
 * shared list and reset the adapter. Unlike round one, a pull asks for another page only while the
 * server-reported page count is strictly greater than the last page requested. The progress dialog
 * is closed only by a success response or by a reload.
 */
package com.landevik.wenjin.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.GridView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.BeautyGridviewAdapter_2;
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
 * 第二轮
 * 
 */
@ContentView(R.layout.activity_beauty_cont_round_two)
public class BeautyContestRoundTwoActivity extends BaseActivity implements
		CallBackResponseContent {

	private ProgressDialog mProgressBar;
	private Gson gson;

	/**
	 * Null until the first successful response; goLoadingData reads that to choose between a first
	 * load and a reload of everything shown.
	 */
	List<Data> list;
	private String urid;
	// 频道页数
	private int page = 1;
	// 每页条数,第一次加载时
	private int row = 30;
	/**
	 * Sent as channelid to the same endpoint round one uses with "2".
	 */
	private String channelid = "3";
	/**
	 * Highest page count reported by the server so far, kept at the larger value by
	 * getResponseContent.
	 */
	private int index = 1;
	/**
	 * Static and public, shared across instances; while it is true and items are present, the next
	 * successful response replaces the list.
	 */
	public static boolean isVote= false;
	// 当前的下标
	private int currIndex = 1;
	// 当前是否在刷新
	private boolean isRefresh = false;

	@ViewInject(R.id.pull_refresh_grid_2)
	public PullToRefreshGridView refreshGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection first sets the annotated layout and fills refreshGrid, which the two setup
		// calls after it need.
		ViewUtils.inject(this);
		initView();
		initIndicaters();

	}

	private void initView() {
		mProgressBar = getProgressBar();
		mProgressBar.show();
		findViewById(R.id.rl_head_background).setBackgroundResource(
				R.drawable.xuanmei_banner);
		// Null text and listener, so this title bar gets no right-hand action.
		initTitle("第二轮", null, null);
		// Final so the anonymous ad callback can fill it.
		final HeadlinesView hv_ads_2 = (HeadlinesView) findViewById(R.id.hv_ads_2);
		// Ad load failures are ignored, because the failure callback below does nothing.
		XutilsRequestUtil.requestParamsData(
				"http://media.example/TrsAppServerHJB/ad/getAds.action",
				new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");

							if ("success".equals(code)) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								Gson gson = new Gson();
								List<AdBean> voteBeans = gson
										.fromJson(
												data.getString("voteapp"),
												new TypeToken<List<AdBean>>() {
												}.getType());

								List<LunBoViewBean> lbs = new ArrayList<LunBoViewBean>();

								// Each AdBean becomes a carousel item whose image path is prefixed
								// with the media host.
								for (int i = 0; i < voteBeans.size(); i++) {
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

								hv_ads_2.initData(lbs);
								hv_ads_2.setAutoScroll(true);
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads data and reinstalls the listener on every resume, replacing the previous
		// listener.
		goLoadingData();
		isRefresh();
	}

	// 获取进度条
	private ProgressDialog getProgressBar() {
		ProgressDialog mypDialog = new ProgressDialog(activity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在加载频道中。。。");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
		return mypDialog;
	}

	// 设置下拉/上拉的提示文字
	private void initIndicaters() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date());
		refreshGrid.getLoadingLayoutProxy().setLastUpdatedLabel(
				"上次刷新时间" + time);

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
			// 下拉获取更多
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if (isVote) {
					isVote = false;
				}
				// Strict comparison: if the server reports 3 pages, pulls fetch page 2, then page
				// 3, then stop; with a single page, pulls fetch nothing.
				if (index > currIndex) {
					currIndex++;
					// 与第一次加载相同, 每页30条
					row = 30;
					requsetData(currIndex);
				}
				// Called immediately, before the requested page returns.
				refreshView.onRefreshComplete();
				ToastFactory.getToast(activity, "刷新完成");
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if (isVote) {
					isVote = false;
				}
				if (index > currIndex) {
					currIndex++;
					row = 30;
					requsetData(currIndex);
				}
				refreshView.onRefreshComplete();
				ToastFactory.getToast(activity, "刷新完成");
			}
		});
	}

	// 获取数据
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
			// Requests page 1 sized to the current count so one reply restores every shown item;
			// for example, 45 items become rows=45, page=1.
			row = list.size();
			list.clear();
			requsetData(1);
		}

	}

	// 请求选手列表
	public void requsetData(int index) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("readerid", urid);
		params.addBodyParameter("channelid", channelid);
		params.addBodyParameter("rows", row + "");
		// The parameter index shadows the field; page 1 uses the field page, other pages use the
		// argument.
		if (index == 1) {
			params.addBodyParameter("page", page + "");
		} else {
			params.addBodyParameter("page", Integer.valueOf(index).toString());
		}
		XutilsRequestUtil.requestParamsData(params,
				"http://media.example/TrsAppServerHJB/vote/getVoteItems.action", this);
	}

	// 网络请求成功时
	@Override
	public void getResponseContent(String result) {
		BeautyContestRoundOneBean oneBean = gson.fromJson(result,
				BeautyContestRoundOneBean.class);
		// 服务器返回的页数; 返回本页时的重载按更大的每页条数计算, 所以只取较大的页数
		index = Math.max(index, oneBean.getPage());
		if ("success".equals(oneBean.getPcode())) {
			// Dismissal sits inside the success branch, so a non-success pcode leaves the dialog
			// showing.
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
			List<Data> getDatas = new ArrayList<Data>();
			List<Data> realDatas = oneBean.getData();
			if (list == null) {
				list = new ArrayList<Data>();
			}
			// Items are replaced only when the list already has some and isVote is set; otherwise
			// the new page is appended.
			if (!list.isEmpty()&&isVote) {
				list.clear();
				isVote = false;
			}

			for (int i = 0; i < realDatas.size(); i++) {
				list.add(realDatas.get(i));
			}

			// A new adapter over the full accumulated list is set on each successful reply.
			BeautyGridviewAdapter_2 adapter = new BeautyGridviewAdapter_2(list,
					this);
			refreshGrid.setAdapter(adapter);

		} else {
			ToastFactory.getToast(activity, "获取失败").show();
		}
	}

	// 网络请求失败时
	@Override
	public void getFailContent(String result) {
		ToastFactory.getToast(activity, "获取失败").show();
	}
}
