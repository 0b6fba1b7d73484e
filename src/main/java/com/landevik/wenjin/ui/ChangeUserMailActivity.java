/*
 * Changes the user's email address through two chained requests. The address is first checked
 * locally with Utils.isEmail, then sent to the check endpoint. Only when that returns "success",
 * meaning the address is not yet taken, is it posted with the stored token to the update endpoint.
 * When the update succeeds, the new address is saved to shared preferences and returned under
 * "mail"; when the update is rejected, an empty string is returned. In both cases the page sets
 * RESULT_OK and finishes.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * 编辑用户邮箱
 *
 */
public class ChangeUserMailActivity extends BaseActivity {
	private ClearEditText userMail;
	private String token;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mail);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The token and Gson are rebuilt on every resume, so they exist before any click and pick
		// up a token saved while this page was hidden.
		initData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("修改邮箱");
		userMail = (ClearEditText) findViewById(R.id.et_username);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// "0" is returned when no token has been stored.
		token = SharePreferences.getToken(this, "token", "0").toString();
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	}

	/**
	 * 修改邮箱
	 * 
	 * @param v
	 */
	public void onChangeMailFinishClick(View v) {
		final String mail = userMail.getText().toString();
		// An address that fails the format check gets a toast, and no request is sent.
		if (Utils.isEmail(mail)) {
			RequestParams paramsNickName = new RequestParams();
			paramsNickName.addBodyParameter("mail", mail);
			XutilsRequestUtil.requestParamsData(paramsNickName,
					"http://app-server.example/TrsAppServerHJB/userLoginAndRegister/checkPhoneMail.action",
					new CallBackResponseContent() {
						@Override
						public void getResponseContent(String result) {
							CheckPhoneMailBean nickNameBean = gson.fromJson(
									result, CheckPhoneMailBean.class);
							// The code is null-checked before equals, so a body without a code
							// counts as failure. Here "success" means the address is still free;
							// any other value means it is already registered.
							if (nickNameBean.getCode() != null
									&& nickNameBean.getCode()
											.equals("success")) {
								RequestParams changeMailParams = new RequestParams();
								changeMailParams.addBodyParameter("token",
										token);
								changeMailParams.addBodyParameter("mail", mail);
								XutilsRequestUtil
										.requestParamsData(
												changeMailParams,
												"http://app-server.example/TrsAppServerHJB/ownInformation/upOwnEmail.action",
												new CallBackResponseContent() {

													@Override
													public void getResponseContent(
															String result) {
														// This intent is never started. It only carries the
														// result back to the caller through setResult.
														Intent intent = new Intent(
																activity,
																PersonSettingActivity.class);
														CheckPhoneMailBean nickNameBean = gson
																.fromJson(
																		result,
																		CheckPhoneMailBean.class);
														if (nickNameBean
																.getCode() != null
																&& nickNameBean
																		.getCode()
																		.equals("success")) {
															ToastFactory
																	.getToast(
																			activity,
																			"邮箱修改成功")
																	.show();
															SharePreferences
																	.setMail(
																			activity,
																			"mail",
																			mail);
															intent.putExtra(
																	"mail",
																	mail);
														} else {
															ToastFactory
																	.getToast(
																			activity,
																			"邮箱修改不成功")
																	.show();
															intent.putExtra(
																	"mail", "");
														}
														// RESULT_OK is sent on both outcomes, so the caller
														// tells them apart by whether "mail" is empty.
														setResult(RESULT_OK,
																intent);
														finish();
													}

													@Override
													public void getFailContent(
															String result) {
														// A failed update request only toasts. No result is
														// set, and the page stays open so the user can
														// retry.
														ToastFactory
																.getToast(
																		activity,
																		"邮箱修改不成功")
																.show();
													}
												});
							} else {
								ToastFactory.getToast(activity, "该邮箱已经注册过")
										.show();
							}
						}

						@Override
						public void getFailContent(String result) {
							// A failed check request is only logged, and the user sees no message.
							Log.e("用户信息----", result);
						}
					});
		} else {
			ToastFactory.getToast(this, "邮箱格式不正确").show();
		}
	}
}
