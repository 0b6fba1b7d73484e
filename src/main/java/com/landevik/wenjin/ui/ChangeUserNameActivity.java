/*
 * Edits the user's nickname. A text watcher keeps the field at most ten characters as the user
 * types. The finish click posts the token and the new name to the nickname endpoint. On a
 * "success" code the name is saved to shared preferences and put under "name" in the launching
 * Intent, which is handed back with RESULT_OK; otherwise an empty name is returned. The token and
 * Gson are created in onResume.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

/**
 * 修改用户昵称
 *
 */
public class ChangeUserNameActivity extends BaseActivity {
	private ClearEditText userName;
	private Gson gson;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_username);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("修改昵称");
		userName = (ClearEditText) findViewById(R.id.et_username);
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the text passes 10 characters, one character is removed. If the cursor is a
				// single point inside the text and not at its start, the character just before the
				// cursor goes. Otherwise the last character goes. For example, "abcdefghijk" with
				// the cursor at 3 becomes "abdefghijk".
				if (userName.length() > 10) {
					String content = s.toString();
					int cursorStart = userName.getSelectionStart();
					int cursorEnd = userName.getSelectionEnd();
					if (cursorStart == cursorEnd && cursorStart < content.length()
							&& cursorStart >= 1) {
						content = content.substring(0, cursorStart - 1)
								+ content.substring(cursorStart);
					} else {
						content = content.substring(0, s.length() - 1);
					}
					// setText calls this watcher again, so a paste of 14 characters is trimmed one
					// character per pass until 10 remain. The cursor then moves to the end.
					userName.setText(content);
					userName.setSelection(userName.getText().length());
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		token = SharePreferences.getToken(this, "token", "0").toString();
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	}

	/**
	 * 完成修改
	 * 
	 * @param v
	 */
	public void onchangeNameFinishClick(View v) {
		// The launching Intent is reused as the result payload.
		final Intent intent = getIntent();
		// An empty name gets a toast and no request; a name made only of spaces still passes this
		// check.
		if (!TextUtils.isEmpty(userName.getText().toString())) {
			RequestParams paramsNickName = new RequestParams();
			paramsNickName.addBodyParameter("token", token);
			paramsNickName.addBodyParameter("nickName", userName.getText()
					.toString());
			XutilsRequestUtil.requestParamsData(paramsNickName,
					"http://app-server.example/TrsAppServerHJB/ownInformation/upOwnNickName.action",
					new CallBackResponseContent() {

						@Override
						public void getResponseContent(String result) {
							CheckPhoneMailBean nickNameBean = gson.fromJson(
									result, CheckPhoneMailBean.class);
							if (nickNameBean.getCode() != null
									&& nickNameBean.getCode().equals(
											"success")) {
								ToastFactory.getToast(
										ChangeUserNameActivity.this, "昵称修改成功")
										.show();
								SharePreferences.setUserName(
										ChangeUserNameActivity.this,
										"userName", userName.getText()
												.toString());
								intent.putExtra("name", userName.getText()
										.toString());
							} else {
								intent.putExtra("name", "");
								ToastFactory.getToast(
										ChangeUserNameActivity.this, "昵称修改不成功")
										.show();
							}
							// RESULT_OK is sent on both outcomes, so the caller tells them apart
							// by whether "name" is empty.
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void getFailContent(String result) {
							// A failed request is only logged. No result is set, and the page
							// stays open.
							Log.e("修改昵称----", result);
						}
					});
		} else {
			ToastFactory.getToast(this, "昵称不能为空").show();
		}
	}
}
