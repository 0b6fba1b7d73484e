/*
 * Shows the signed-in user's collected news items in a list that is fetched again from the server
 * each time the screen resumes. onCreate binds the views and builds the Gson parser once, then
 * onResume calls initData, which posts the stored token, parses the reply into dataCollectList and
 * builds a fresh adapter. The adapter's click handler opens a detail screen chosen by the URL
 * suffix, and its delete handler removes one item on the server and then locally. The clear button
 * opens a confirmation dialog whose positive button calls clearRequest, which joins every item's
 * nid into one id string and empties the list once the server reports success.
 */
package com.landevik.wenjin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.MineCollectAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.MineCollectBean;
import com.landevik.wenjin.entity.MineCollectDataBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MineCollectActivity extends BaseActivity {
	private ListView lvCollect;
	private MineCollectAdapter mineCollectAdapter;
	/**
	 * Starts empty, so clearDialog and clearRequest see no items before the first successful load;
	 * each load replaces this reference with the parsed list, and the adapter and all callbacks
	 * then work on that object.
	 */
	private List<MineCollectDataBean> dataCollectList = new ArrayList<MineCollectDataBean>();
	/**
	 * Read in initData and reused by the single-delete and clear requests.
	 */
	private String token;
	private Gson gson;
	private Button btnClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collect);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching here rather than in onCreate reloads the list whenever the activity returns to
		// the foreground; each call also reattaches the clear-button listener.
		initData();
	}

	private void initView() {
		// Built in onCreate, so it exists before the first response callback uses it in initData.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
				.create();

		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("我的收藏");
		lvCollect = (ListView) findViewById(R.id.lv_mine_collect);
		btnClear = (Button) findViewById(R.id.btn_clear);
		// Only made visible here; its click listener is attached in initData.
		btnClear.setVisibility(View.VISIBLE);
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	private void initData() {
		// Falls back to "0" when no token is stored, and that value is sent unchanged.
		token = SharePreferences.getToken(this,"token", "0").toString();
		// 请求数据
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.host.example/TrsAppServerHJB/ownNewsCol/getOwnCollectNews.action", new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						MineCollectBean mineCollectBean = gson.fromJson(result,
								MineCollectBean.class);

						// Any reply that parses to null or whose code is not "success" leaves the
						// current list and adapter as they are, with no message.
						if (mineCollectBean != null && mineCollectBean.getCode().equals("success")) {
							dataCollectList = mineCollectBean.getData();
							if (dataCollectList.size() != 0) {
								// A new adapter with new listeners is built on every successful
								// non-empty load.
								mineCollectAdapter = new MineCollectAdapter(
										dataCollectList, MineCollectActivity.this);
								mineCollectAdapter.setOnClickListener(new MineCollectAdapter.OnClickListener() {

									@Override
									public void onClick(int position) {
										Intent intent;
										String url = dataCollectList.get(position).getUrl();
										String wId = dataCollectList.get(position).getWcmnid();

										String show = "";
										// Takes the last three characters, e.g. ".../a/123.xml"
										// gives "xml"; an empty URL or one of three characters or
										// fewer leaves show as "" and goes to the outside viewer.
										if (!TextUtils.isEmpty(url) && url.length() > 3) {
											show = url.substring(url.length() - 3, url.length());
										}

										// XML URLs containing "zutu" open ZutuDetailActivity,
										// other XML URLs NewsDetailActivity, everything else
										// NewsOutShowActivity; all three receive the URL and
										// wcmnid as "url" and "id".
										if("xml".equals(show)){
											if (url.contains("zutu")) {
												intent = new Intent(MineCollectActivity.this, ZutuDetailActivity.class);
											}else {
												intent = new Intent(MineCollectActivity.this, NewsDetailActivity.class);
											}
										} else {
											intent = new Intent(MineCollectActivity.this, NewsOutShowActivity.class);
										}
										intent.putExtra("url", url);
										intent.putExtra("id", wId);
										startActivity(intent);
									}


								});
								mineCollectAdapter
										.setOnDeleteListener(new MineCollectAdapter.OnDeleteListener() {

											@Override
											public void onDelete(final int position) {
												// The bean is captured rather than the position, so
												// the removal in the async callback targets this
												// item even if the list changed in between.
												final MineCollectDataBean collect = dataCollectList.get(position);
												String localId = collect.getNid();
												RequestParams params = new RequestParams();
												params.addBodyParameter("token", token);
												// A single nid goes to the same endpoint that
												// clearRequest calls with a comma-joined list.
												params.addBodyParameter("id", localId);
												XutilsRequestUtil.requestParamsData(params,
														"http://appsource.host.example/TrsAppServerHJB/ownNewsCol/delOwnCollectNews.action", new CallBackResponseContent() {

															@Override
															public void getResponseContent(String result) {
																CheckPhoneMailBean deleteCollect = gson.fromJson(result,
																		CheckPhoneMailBean.class);
																if (deleteCollect != null && deleteCollect.getCode().equals("success")) {
																	ToastFactory.getToast(MineCollectActivity.this, "取消收藏成功").show();
																	dataCollectList.remove(collect);
																	mineCollectAdapter.notifyDataSetChanged();
																} else {
																	ToastFactory.getToast(MineCollectActivity.this, "删除失败").show();
																}
															}

															@Override
															public void getFailContent(String result) {
																Log.e("收藏----", result);
															}

														});
											}

										});
								lvCollect.setAdapter(mineCollectAdapter);
							} else {
								// Drops any adapter left from an earlier load when the server now
								// returns no items.
								lvCollect.setAdapter(null);
								ToastFactory.getToast(MineCollectActivity.this,
										"暂无收藏").show();
							}
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("收藏----", result);
					}

				});
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearDialog();
			}
		});
	}

	/**
	 * Builds the id string in list order, e.g. nids A, B, C give "A," then "A,B," then "A,B,C";
	 * with one item only the first branch runs, so the result is "A,".
	 */
	private void clearRequest() {
		String localId = null;
		if (dataCollectList.size() != 0) {
			for (int i = 0; i < dataCollectList.size(); i++) {
				if (i == 0) {
					localId= dataCollectList.get(i).getNid()+",";
				} else if (i==dataCollectList.size()-1) {
					localId = localId+dataCollectList.get(i).getNid();
				} else {
					localId = (localId+dataCollectList.get(i).getNid())+",";
				}
			}
			if (TextUtils.isEmpty(localId)) {
				ToastFactory.getToast(MineCollectActivity.this, "已全部清空").show();
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("id", localId);
			XutilsRequestUtil.requestParamsData(params, "http://appsource.host.example/TrsAppServerHJB/ownNewsCol/delOwnCollectNews.action",
					new CallBackResponseContent() {
						public void getResponseContent(String result) {
							CheckPhoneMailBean deleteCollect = gson.fromJson(
									result, CheckPhoneMailBean.class);
							if (deleteCollect!=null && deleteCollect.getCode().equals(
									"success")) {
								ToastFactory.getToast(MineCollectActivity.this,
										"取消收藏成功").show();
								// The whole local list is emptied on success, then the adapter is
								// asked to redraw.
								dataCollectList.clear();
								mineCollectAdapter.notifyDataSetChanged();
							} else {
								ToastFactory.getToast(MineCollectActivity.this,
										"清空失败").show();
							};
						};

						public void getFailContent(String result) {
							Log.e("清空收藏----", result);
						};
					});

		} else {
			// With no items loaded, no request is sent.
			ToastFactory.getToast(MineCollectActivity.this,
					"已全部清空").show();
			return;
		}
	}


    /**
     * 清空对话框
     */
    private void clearDialog() {
        // Nothing is shown when the list is empty.
        if(dataCollectList !=null && dataCollectList.size()>0){
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("清空").setMessage("您确定要清空所有的新闻收藏？清空后以往的收藏记录将不可查看。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The request is only started here; its result arrives later through the
                    // callback in clearRequest.
                    clearRequest();
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CustomDialog dialog = builder.create();
            // Touches outside the dialog do not close it, so only the buttons or a key event can.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Any key event, including back, closes the dialog, and returning true
                    // consumes it so it goes no further.
                    dialog.dismiss();
                    return true;
                }
            });
            dialog.show();
        }
    }
}
