/*
 * Shows the signed-in user's own comments in a list, reusing the collect screen's layout and list
 * view, and fetches them again each time the screen resumes. initData posts the stored token,
 * parses the reply into dataCommentList and builds a new adapter. Tapping an item opens
 * NewsDetailActivity when its URL ends in "xml" and NewsOutShowActivity otherwise. Deleting sends
 * the comment's nid and newsId, then removes that entry locally after server success.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.adapter.MineCommentAdapter;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.MineCommentBean;
import com.landevik.wenjin.entity.MineCommentDataBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论
 */
public class MineCommentActivity extends BaseActivity {
	private ListView lvComment;
	private MineCommentAdapter mineCommentAdapter;
	private List<MineCommentDataBean> dataCommentList = new ArrayList<MineCommentDataBean>();
	private String token;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the collect screen's layout, so the list is found under the lv_mine_collect id;
		// the clear button stays in its layout default state because nothing here touches it.
		setContentView(R.layout.activity_mine_collect);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads comments whenever the activity returns to the foreground.
		initData();
	}

	private void initView() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
				.create();

		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("我的评论");
		lvComment = (ListView) findViewById(R.id.lv_mine_collect);
	}

	@Override
	public void backClick(View v) {
		super.onBackPressed();
	}

	private void initData() {
		// Falls back to "0" when no token is stored.
		token = SharePreferences.getToken(this,"token", "0").toString();
		// 请求数据
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.host.example/TrsAppServerHJB/ownNewsCol/getOwnComments.action", new CallBackResponseContent() {

					@Override
					public void getResponseContent(String result) {
						MineCommentBean mineCommentBean = gson.fromJson(result,
								MineCommentBean.class);

						// A null parse or a code other than "success" leaves the screen unchanged
						// and shows no message.
						if (mineCommentBean != null && mineCommentBean.getCode().equals("success")) {
							dataCommentList = mineCommentBean.getData();
							if (dataCommentList.size() != 0) {
								// A fresh adapter and listeners are built on each successful
								// non-empty load.
								mineCommentAdapter = new MineCommentAdapter(dataCommentList, MineCommentActivity.this);
								mineCommentAdapter.setOnClickListener(new MineCommentAdapter.OnClickListener() {

									@Override
									public void onClick(int position) {
										Intent intent;
										String url = dataCommentList.get(position).getUrl();
										String wId = dataCommentList.get(position).getWcmnid();

										String show = "";
										// Last three characters of the URL; an empty URL or one of
										// three characters or fewer yields "" and opens the
										// outside viewer.
										if (!TextUtils.isEmpty(url) && url.length() > 3) {
											show = url.substring(url.length() - 3, url.length());
										}

										if("xml".equals(show)){
											intent = new Intent(MineCommentActivity.this, NewsDetailActivity.class);
										} else {
											intent = new Intent(MineCommentActivity.this, NewsOutShowActivity.class);
										}
										intent.putExtra("url", url);
										intent.putExtra("id", wId);
										startActivity(intent);
									}


								});

								mineCommentAdapter.setOnDeleteListener(new MineCommentAdapter.OnDeleteListener() {
									@Override
									public void onDelete(final int position) {
										// Capturing the bean lets the async callback remove this
										// exact entry even if positions shift before the reply.
										final MineCommentDataBean comment = dataCommentList.get(position);
										String localId = comment.getNid();
										String newsId = comment.getNewsId();
										RequestParams params = new RequestParams();
										params.addBodyParameter("token", token);
										params.addBodyParameter("nid", localId);
										// The server receives both the comment id and its news id.
										params.addBodyParameter("newsId", newsId);
										XutilsRequestUtil.requestParamsData(params, "http://appsource.host.example/TrsAppServerHJB/ownNewsCol/delOwnComment.action", new CallBackResponseContent() {
											@Override
											public void getResponseContent(String result) {
												CheckPhoneMailBean deleteCollect = gson.fromJson(result, CheckPhoneMailBean.class);
												if (deleteCollect != null && deleteCollect.getCode().equals("success")) {
													ToastFactory.getToast(MineCommentActivity.this,
															"删除评论成功").show();
													dataCommentList.remove(comment);
													mineCommentAdapter.notifyDataSetChanged();
												} else {
													ToastFactory.getToast(MineCommentActivity.this,
															"删除失败").show();
												}
											}

											@Override
											public void getFailContent(String result) {
												Log.e("评论----", result);
											}
										});
									}

								});
								lvComment.setAdapter(mineCommentAdapter);
							} else {
								// Clears an adapter left from an earlier load when no comments
								// come back.
								lvComment.setAdapter(null);
								ToastFactory.getToast(MineCommentActivity.this,
										"暂无评论").show();
							}
						}
					}

					@Override
					public void getFailContent(String result) {
						// A failed request is only logged; the list stays as it was.
						Log.e("评论----", result);
					}

				});
	}
}
