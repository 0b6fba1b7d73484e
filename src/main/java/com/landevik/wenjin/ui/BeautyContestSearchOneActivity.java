/*
 * Searches first-round contestants by name and opens a results screen. Searching starts from the
 * search button handler or from any soft-keyboard editor action. Both run the same request:
 * trimmed input, reader id and channel "2" are posted to the vote-items endpoint. A reply that
 * parses and has pcode "success" is passed whole as the "data" extra; anything else shows a
 * failure toast. A touch-down that reaches the activity closes the screen.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.beaucont.BeautyContestRoundOneBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.SlidButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 美女搜索
 * 
 */
@ContentView(R.layout.activity_search_news)
public class BeautyContestSearchOneActivity extends BaseActivity implements
		TextView.OnEditorActionListener {

	@ViewInject(R.id.edit_input_search)
	private EditText mEditContent;
	@ViewInject(R.id.slid_btn)
	private SlidButton slidBtn;
	boolean isTitle = true;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// Same date format as the contest lists, so the same response bean parses identically
		// here.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		mEditContent.setHint("请输入选手姓名");
		mEditContent.setOnEditorActionListener(this);
		// The slide toggle in the shared search layout is hidden on this screen.
		slidBtn.setVisibility(View.GONE);
	}

	// 搜索的点击事件
	public void searchClick(View view) {
		intentData();
	}

	// 请求数据
	private void intentData() {
		String strContent = mEditContent.getText().toString().trim();
		// The input is trimmed first, so whitespace-only input counts as empty and gets the prompt
		// toast instead of a request.
		if (!TextUtils.isEmpty(strContent)) {
			RequestParams params = new RequestParams();
			String readerid = (String) SharePreferences.getUserId(activity, "0");
			params.addBodyParameter("nickName", strContent);
			params.addBodyParameter("readerid", readerid);
			params.addBodyParameter("channelid", "2");
			XutilsRequestUtil.requestParamsData(params,
					"http://media.example/TrsAppServerHJB/vote/getVoteItems.action",
					new CallBackResponseContent() {

						@Override
						public void getResponseContent(String result) {
							BeautyContestRoundOneBean bean = null;
							try {
								// Malformed JSON is caught and leaves bean null, which the check
								// below turns into a failure toast.
								bean = gson.fromJson(result, BeautyContestRoundOneBean.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							// 无法解析或失败的回复不进入结果页
							if (bean == null || !"success".equals(bean.getPcode())) {
								getFailContent(result);
								return;
							}

							Intent intent = new Intent(
									BeautyContestSearchOneActivity.this,
									BeautySearchOneResultActivity.class);
							// The whole parsed response travels in the intent, so the bean type
							// must be Serializable or Parcelable.
							intent.putExtra("data", bean);
							startActivity(intent);
						}

						@Override
						public void getFailContent(String result) {
							ToastFactory.getToast(activity, "获取选手信息失败").show();
						}
					});
		} else {
			ToastFactory.getToast(this, "请输入搜索内容").show();
		}
	}

	// 软件盘搜索
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action id triggers a search; returning false leaves the event for default
		// handling too.
		intentData();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here, so tapping an empty area closes the
		// screen.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

}
