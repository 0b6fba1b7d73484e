/*
 * Changes the signed-in user's password. Three fields are checked locally, then the old and new
 * passwords are posted as MD5 digests together with the stored token. The token and Gson are set
 * in onResume, so they are ready before onBtnSubmint can run. The server reply is parsed into
 * CheckPhoneMailBean: code "success" finishes the screen with RESULT_OK, "fail" reports a wrong
 * old password, and anything else gives a general failure toast.
 */
package com.landevik.wenjin.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

public class PswChangeActivity extends BaseActivity {
	private String token;
	private Gson gson;
	private EditText etPswBefore;
	private EditText etPswNew1;
	private EditText etPswNew2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw_change);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		// The token is reread on each resume, with "0" as the default when none is stored.
		token = SharePreferences.getToken(this, "token", "0").toString();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("修改密码");
		etPswBefore = (EditText) findViewById(R.id.change_password_before_editText);
		etPswNew1 = (EditText) findViewById(R.id.change_password_new_first_editText);
		etPswNew2 = (EditText) findViewById(R.id.change_password_new_second_editText);
	}

	public void onBtnSubmint(View v) {
		// RESULT_OK is set on every tap before validation and is never reset, so the caller
		// receives it even if this tap is rejected.
		PswChangeActivity.this.setResult(RESULT_OK);
		/** 原密码 */
		String passwordBefore = etPswBefore.getText().toString();
		/** 第一次输入的新密码 */
		String passwordNewFirst = etPswNew1.getText().toString();
		/** 第二次输入的新密码 */
		String passwordNEwSecond = etPswNew2.getText().toString();
		// The checks run in order, and the first that fails shows its toast and stops. The new
		// password must be 6 to 10 characters inclusive, so "abc12" is rejected and "abcdef"
		// passes. The literal text "null" counts as empty.
		if (TextUtils.isEmpty(passwordBefore)) {
			ToastFactory.getToast(this, "原密码不能为空").show();
			return;
		} else if (passwordNewFirst.equals("null")) {
			ToastFactory.getToast(this, "新密码不能为空").show();
			return;
		} else if (TextUtils.isEmpty(passwordNewFirst)) {
			ToastFactory.getToast(this, "新密码不能为空").show();
			return;
		} else if (passwordNewFirst.length() < 6) {
			ToastFactory.getToast(this, "输入的密码必须是6到10位").show();
			return;
		} else if (passwordNewFirst.length() > 10) {
			ToastFactory.getToast(this, "输入的密码必须是6到10位").show();
			return;
		} else if (!passwordNewFirst.equals(passwordNEwSecond)) {
			ToastFactory.getToast(this, "两次输入密码不一致").show();
			return;
		} else if (passwordBefore.equals(passwordNewFirst)) {
			ToastFactory.getToast(this, "原密码和新密码应该不同").show();
			return;
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("passwd", Utils.md5(passwordBefore));
			// The second entry is sent, which by this point equals the first.
			params.addBodyParameter("newPasswd", Utils.md5(passwordNEwSecond));
			XutilsRequestUtil.requestParamsData(params, "http://app.news.example/TrsAppServerHJB/ownInformation/upOwnPassword.action",
					new CallBackResponseContent() {

						@Override
						public void getResponseContent(String result) {
							// Gson is created in onResume, which always runs before the user can
							// press submit.
							CheckPhoneMailBean pswChangeBean = gson.fromJson(result,
									CheckPhoneMailBean.class);
							// A missing code or any value other than "success" or "fail" falls
							// through to the general failure toast.
							if (pswChangeBean.getCode() != null
									&& pswChangeBean.getCode().equals("success")) {
								ToastFactory.getToast(PswChangeActivity.this, "密码修改成功").show();
								PswChangeActivity.this.setResult(RESULT_OK);
								PswChangeActivity.this.finish();
							}else if (pswChangeBean.getCode() != null
									&& pswChangeBean.getCode().equals("fail")) {
								ToastFactory.getToast(PswChangeActivity.this, "旧密码输入失败").show();
							} else {
								ToastFactory.getToast(PswChangeActivity.this, "密码修改不成功").show();
							}
						}

						@Override
						public void getFailContent(String result) {
							// Transport failures are only logged under this tag; the user sees no
							// toast.
							Log.e("修改密码----", result);
						}

					});

		}
	}

}
