/*
 * Lets a logged-in user manage subscribed columns across two grids, one for subscribed columns and
 * one for the remaining available columns. onCreate runs initView, initData and initEvent in that
 * order; initData loads every channel from cache and, only if the cache exists, posts the token to
 * fetch subscriptions. The reply is checked against the full list: matching ids leave the
 * available grid, and ids with no match are sent to the delete endpoint and dropped locally once
 * it succeeds. Tapping an item posts an add or a delete and, on success, moves it between the
 * lists; subscribed ids are saved after each redraw, and pausing starts MyColumnsService.
 */
package com.landevik.wenjin.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.me.error.MsgError;
import com.android.volley.me.request.Json2EntityPostRequest;
import com.android.volley.me.request.StringPostRequest;
import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.MyColumnsAllAdapter;
import com.landevik.wenjin.adapter.MyColumnsEditAdapter;
import com.landevik.wenjin.control.ChannelManager;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.entity.ChannelShowBean;
import com.landevik.wenjin.entity.MyColumn;
import com.landevik.wenjin.service.MyColumnsService;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义栏目编辑控制器
 * 
 * 
 */
public class MyColumnsEditActivity extends BaseActivity  {
	/** 我的订阅栏目展示 与 全部的栏目展示 **/
	private GridView gvMyColumns, gvAllColumns;

	/** 我的栏目与全部栏目数据 **/
	private List<MyColumn> myColumns;
	/**
	 * Cached channel list; entries are removed from it when subscribed and added back when a
	 * subscription is cancelled.
	 */
	private List<ChannelShowBean> allColumns;
	/** 加载框 **/
	private ProgressDialog dialog;
	/** 网络请求接口地址 **/
	private String urlGetOwnColumns = "http://appsource.news.example/TrsAppServerHJB/ownColumn/getOwnColumns.action";
	private String urlAddOwnColumns = "http://appsource.news.example/TrsAppServerHJB/ownColumn/addOwnColumns.action";
	private String urlDelOwnColumns = "http://appsource.news.example/TrsAppServerHJB/ownColumn/delOwnColumns.action";
	/** 栏目适配器 **/
	private BaseAdapter myColumnsAdapter, allColumnsAdapter;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_columns_edit);
		initView();
		initData();
		initEvent();
	}

	/** 初始化视图的各个控件 **/
	private void initView() {
		initTitle("订阅管理", null, null);
		gvMyColumns = (GridView) findViewById(R.id.gv_my_columns);
		gvAllColumns = (GridView) findViewById(R.id.gv_my_columns_edit_all);
	}

	/** 初始化数据内容 **/
	private void initData() {
		token = SharePreferences.getToken(this, "token", "0").toString();
		initAllColumns();
	}

	/**
	 * Without a cached channel list, neither grid is filled and no request is made.
	 */
	private void initAllColumns() {
		allColumns = ChannelManager.getAllChannelsInCache(this);
		if (allColumns != null) {
			initMyColumns();
		}
	}

	private void initMyColumns() {
		showDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		Json2EntityPostRequest<List<MyColumn>> request = new Json2EntityPostRequest<List<MyColumn>>(urlGetOwnColumns,
				params, new TypeToken<List<MyColumn>>() {
				}.getType(), new Response.Listener<List<MyColumn>>() {

					@Override
					public void onResponse(List<MyColumn> response) {
						// The first reply keeps the response list itself; later replies copy into
						// the existing list, which the adapter already references.
						if (myColumns == null) {
							myColumns = response;
						} else {
							myColumns.clear();
							myColumns.addAll(response);
						}
						removeOverlappingAndInvalidItem();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 我的栏目加载失败时从空列表开始，之后添加的栏目才有处可放
						myColumns = new ArrayList<MyColumn>();
						// Only the available grid is drawn here; the subscribed grid gets its
						// adapter later, when an add succeeds.
						dismissDialog();
						allColumns2View();
					}
				});
		MeApplication.vQueue.add(request);
	}

	/** 从全部栏目中移除已订阅的栏目，并通知服务器删除已失效的订阅栏目 **/
	private void removeOverlappingAndInvalidItem() {
		// removeIds collects ids missing from the cache, each followed by a comma, e.g. missing
		// ids 7 and 9 give "7,9,"; positionList holds their indexes in ascending order.
		String removeIds = null;
		ArrayList<Integer> positionList = null;
		for (int i = 0; i < myColumns.size(); i++) {
			boolean has = false;
			int hasPosition = -1;
			int id = myColumns.get(i).getColumnId();

			// If an id appears more than once, the last matching index is the one removed.
			for (int j = 0; j < allColumns.size(); j++) {
				if (allColumns.get(j).getId().equalsIgnoreCase(String.valueOf(id))) {
					has = true;
					hasPosition = j;
				}
			}

			if (has) {
				// Removes the subscribed column from the available list so it is not offered
				// twice.
				allColumns.remove(hasPosition);
			} else {
				if (removeIds == null)
					removeIds = "";
				if (positionList == null)
					positionList = new ArrayList<Integer>();
				// 将无效的数据收集并通知服务器端将数据删除
				removeIds = removeIds + id + ",";
				positionList.add(i);
			}
		}

		if (removeIds != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("columnId", removeIds);
			final ArrayList<Integer> finalPositionList = positionList;
			StringPostRequest request = new StringPostRequest(urlDelOwnColumns, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// Local removal waits for the server to accept the deletion; on error,
							// the unmatched items stay on screen.
							removeInvalidItemInMemory(finalPositionList);
							myColumns2View();
							dismissDialog();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							myColumns2View();
							dismissDialog();
							ToastFactory.getToast(MyColumnsEditActivity.this, "服务器出错").show();
						}
					});
			MeApplication.vQueue.add(request);
		} else {
			myColumns2View();
			dismissDialog();
		}
		// The available grid is drawn at once, without waiting for the delete reply.
		allColumns2View();
	}

	private void removeInvalidItemInMemory(ArrayList<Integer> positions) {
		if (myColumns != null && myColumns.size() > 0) {
			// 从后往前删除，避免下标错位
			for (int k = positions.size() - 1; k >= 0; k--) {
				int i = positions.get(k);
				// i is a primitive int, so this is remove-by-index rather than remove-by-value.
				myColumns.remove(i);
			}
		}
	}

	private void myColumns2View() {
		// The adapter is built once over myColumns and later calls only notify, so myColumns must
		// remain the same list object after the adapter exists.
		if (myColumnsAdapter == null) {
			myColumnsAdapter = new MyColumnsEditAdapter(myColumns, this);
			gvMyColumns.setAdapter(myColumnsAdapter);
		} else {
			myColumnsAdapter.notifyDataSetChanged();
		}
		saveMyColumn2Sp();
	}

	private void allColumns2View() {
		if (allColumnsAdapter == null) {
			allColumnsAdapter = new MyColumnsAllAdapter(allColumns, this);
			gvAllColumns.setAdapter(allColumnsAdapter);
		} else {
			allColumnsAdapter.notifyDataSetChanged();
		}
	}

	/** 绑定相应事件 **/
	private void initEvent() {
		gvMyColumns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cancelColumn(position);
			}
		});
		gvAllColumns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addColumn(position);
			}
		});
	}

	private void addColumn(final int position) {
		try {
			showDialog();
			// Exceptions here, such as an out-of-range position, are swallowed by the surrounding
			// catch.
			final String id = allColumns.get(position).getId();
			if (!TextUtils.isEmpty(id)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				// The column value joins id and name with a comma, e.g. id 12 named Sports gives
				// "12,Sports".
				params.put("column", id + "," + allColumns.get(position).getN());
				StringPostRequest request = new StringPostRequest(urlAddOwnColumns, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// Removes the entry at the position captured at tap time and
								// converts it into a MyColumn for the subscribed list.
								ChannelShowBean bean = allColumns.remove(position);
								myColumns.add(bean.toMyColunm());
								myColumns2View();
								allColumns2View();
								dismissDialog();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dismissDialog();
								// Only MsgError messages are shown to the user; other failures
								// just close the dialog.
								if (error instanceof MsgError) {
									ToastFactory.getToast(MyColumnsEditActivity.this, error.getMessage()).show();
								}
							}
						});
				MeApplication.vQueue.add(request);
			}
		} catch (Exception e) {
		}
	}

	/** 删除某一个添加的栏目(自己的栏目) **/
	private void cancelColumn(final int position) {
		try {
			String id = String.valueOf(myColumns.get(position).getColumnId());
			if (!TextUtils.isEmpty(id)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("columnId", id);
				StringPostRequest request = new StringPostRequest(urlDelOwnColumns, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// The cancelled column is converted back and appended to the end
								// of the available list.
								MyColumn myColumn = myColumns.remove(position);
								allColumns.add(myColumn.toChannelShowBean());
								myColumns2View();
								allColumns2View();
								dismissDialog();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dismissDialog();
								ToastFactory.getToast(MyColumnsEditActivity.this, "连接服务器出错").show();
							}
						});
				MeApplication.vQueue.add(request);
			}
		} catch (Exception e) {
		}
	}

	private void saveMyColumn2Sp() {
		// Saved as ids each followed by a comma, e.g. 3 and 8 give "3,8,"; an empty list stores an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (MyColumn myColumn : myColumns) {
			sb.append(myColumn.getColumnId());
			sb.append(",");
		}
		SharePreferences.set(this, "myColumns", sb.toString());
	}

	private void showDialog() {
		// The dialog is created once and reused; being cancelable lets the back key dismiss it.
		if (dialog == null) {
			dialog = ProgressDialog.show(this, null, "正在加载");
			dialog.setCancelable(true);
		} else if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		// The service is started on every pause, after the subscribed ids have been written to
		// preferences during edits.
		startService(new Intent(this, MyColumnsService.class));
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the dialog reference so it is not held after the activity is destroyed.
		dialog = null;
	}
}
