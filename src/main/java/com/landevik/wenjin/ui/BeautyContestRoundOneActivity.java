/*
 * Loads the round-one vote items from the server each time the screen resumes and shows them three
 * per row in an XListView. onResume calls goLoadingData, which reads the user id, builds the Gson
 * instance and requests the first page. The activity itself receives the reply through
 * CallBackResponseContent. getResponseContent regroups the flat item list into rows of at most
 * three and replaces the adapter. Pull-to-refresh and load-more just stop their indicators and
 * stamp the time after a delay.
 */
package com.landevik.wenjin.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.BeautyListViewAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.beaucont.BeautyContestRoundOneBean;
import com.landevik.wenjin.entity.beaucont.Data;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BeautyContestRoundOneActivity extends BaseActivity implements
		XListView.IXListViewListener, CallBackResponseContent {
	@ViewInject(R.id.xlist_round_one)
	private XListView mListView;
	// 页码
	private String page = "1";
	// 每页总条数
	private String row = "30";
	// ChannelId
	private String channelid = "2";
	// 下拉刷新
	private Handler mControlHandler = new Handler();
	// 判读是否点击加载更多
	private boolean isLoadMore = false;
	// Gson解析
	private Gson gson;
	// 需要的参数
	private String urid;
	/**
	 * Rows for the adapter, each holding up to three items; it is cleared and rebuilt on each
	 * successful reply.
	 */
	List<List<Data>> mDatas = new ArrayList<List<Data>>();
	/**
	 * Scratch list for the row being built; each group gets a new instance before it is added to
	 * mDatas.
	 */
	List<Data> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_contest_round_one);
		ViewUtils.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here refreshes the list each time the user returns to this screen.
		goLoadingData();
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
	 * An index of 0 sends the default page "1"; any other index is sent as the page number, so
	 * requsetData(2) asks for page "2". The rows field requests 30 items per page.
	 */
	private void requsetData(int index) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("urid", urid);
		params.addBodyParameter("channelid", channelid);
		params.addBodyParameter("rows", row);
		if (index == 0) {
			params.addBodyParameter("page", page);
		} else {
			params.addBodyParameter("page", new Integer(index).toString());
		}
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.news.example/TrsAppServerHJB/vote/getVoteItems.action", this);
	}

	private void goLoadingData() {
		// 获取用户ID
		urid = (String) SharePreferences.getUserId(activity, "0");
		// 通用GsonBuilder
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		requsetData(0);
	}

	@Override
	public void getResponseContent(String result) {
		BeautyContestRoundOneBean oneBean = gson.fromJson(result,
				BeautyContestRoundOneBean.class);
		// Replies whose pcode is not success leave the current list and adapter untouched.
		if (oneBean.getPcode().equals("success")) {
			Log.e("hhhh", oneBean.toString());
			// 每次都重新加载第一页，先清空旧数据
			mDatas.clear();
			List<Data> realDatas = new ArrayList<Data>();
			realDatas = oneBean.getData();
			// Groups of three are cut from the front. For example, 7 items give count 3, the loop
			// builds [0,1,2] and [3,4,5], and the single leftover item 6 forms the last row. An
			// empty list yields no rows and an empty adapter.
			if (realDatas.size() % 3 == 0) {
				Integer count = realDatas.size() / 3;
				for (int i = 0; i < count; i++) {
					datas = new ArrayList<Data>();
					for (int j = i * 3; j < i * 3 + 3; j++) {
						datas.add(realDatas.get(j));
					}
					mDatas.add(datas);
				}
			} else {
				Integer count = realDatas.size() / 3 + 1;
				for (int i = 0; i < count - 1; i++) {
					datas = new ArrayList<Data>();
					for (int j = i * 3; j < i * 3 + 3; j++) {
						datas.add(realDatas.get(j));
					}
					mDatas.add(datas);
				}
				if (realDatas.size() % 3 == 1) {
					datas = new ArrayList<Data>();
					datas.add(realDatas.get(realDatas.size() - 1));
				} else if (realDatas.size() % 3 == 2) {
					datas = new ArrayList<Data>();
					datas.add(realDatas.get(realDatas.size() - 1));
					datas.add(realDatas.get(realDatas.size() - 2));
				}
				mDatas.add(datas);
			}
			BeautyListViewAdapter adapter = new BeautyListViewAdapter(mDatas,
					activity);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void getFailContent(String result) {

	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms on the main thread, clears the load-more flag, then stops the indicators
		// through onLoad.
		mControlHandler.postDelayed(new Runnable() {
			public void run() {
				if (isLoadMore == true) {
					isLoadMore = false;
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mControlHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * FUNCTION :停止XListView Function
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// HH gives a 24-hour time such as 14:05:09 for the list's refresh label.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		String time = format.format(new Date());
		mListView.setRefreshTime(time);
	}
}
