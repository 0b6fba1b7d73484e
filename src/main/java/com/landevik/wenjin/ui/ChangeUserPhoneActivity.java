/*
 * Starts a phone-number change. The number must be non-empty and pass Utils.isMobileNO before it
 * is sent to the check endpoint. A "success" code opens the verification-code page with the number
 * and two integer flags, and this page closes. An already-registered number gives a toast, and an
 * empty field does nothing.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

public class ChangeUserPhoneActivity extends BaseActivity {
	private ClearEditText userPhone;
	private String token;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("修改手机号");
		userPhone = (ClearEditText) findViewById(R.id.et_username);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		token = SharePreferences.getToken(this, "token", "0").toString();
		// Built on every resume, so it exists before any click.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	}

	/**
	 * 完成修改
	 * 
	 * @param v
	 */
	public void onChangePhoneFinishClick(View v) {
		getIntent();
		final String phone = userPhone.getText().toString();
		// An empty field returns silently, with no toast.
		if (!TextUtils.isEmpty(userPhone.getText().toString())) {
			if (Utils.isMobileNO(userPhone.getText().toString())) {
				RequestParams paramsNickName = new RequestParams();
				paramsNickName.addBodyParameter("phone", phone);
				XutilsRequestUtil.requestParamsData(paramsNickName,
						"http://app-server.example/TrsAppServerHJB/userLoginAndRegister/checkPhoneMail.action",
						new CallBackResponseContent() {

							@Override
							public void getResponseContent(String result) {
								CheckPhoneMailBean nickNameBean = gson
										.fromJson(result,
												CheckPhoneMailBean.class);
								// Here "success" means the number is not yet registered.
								if (nickNameBean.getCode() != null
										&& nickNameBean.getCode().equals(
												"success")) {
									Intent intent = new Intent(activity,
											GetIdentifyNumActivity.class);
									// GetIdentifyNumActivity receives regOrChange 1, changeType 0
									// and the number under "registerNum"; how these are read is
									// decided there.
									intent.putExtra("regOrChange", 1);
									intent.putExtra("changeType", 0);
									intent.putExtra("registerNum", phone);
									startActivity(intent);
									// Finishing here means back from the verification page does
									// not return to this form.
									finish();
								} else {
									ToastFactory.getToast(activity, "该手机号已经注册过")
											.show();
								}
							}

							@Override
							public void getFailContent(String result) {
								// A failed check request is only logged, and the user sees no
								// message.
								Log.e("用户信息----", result);
							}
						});

			} else {
				ToastFactory.getToast(this, "手机号格式不正确").show();
			}
		}
	}
}
