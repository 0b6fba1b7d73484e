/*
 * Logs a user in with a phone number or email and a password, and also opens registration or
 * password recovery. initView wires the three buttons. login checks both fields and posts them
 * through XutilsRequestUtil. On a success reply, saveUser writes the account fields to
 * SharePreferences, where other screens read them, and the activity is then finished through
 * AppManager.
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
import com.landevik.wenjin.control.AppManager;
import com.landevik.wenjin.entity.UserLoginBean;
import com.landevik.wenjin.entity.UserLoginDataBean;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.landevik.wenjin.widget.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.RequestParams;

/**
 * 登录界面: 手机号或邮箱加密码登录, 也可去注册或找回密码
 */
public class LoginActivity extends BaseActivity {
	private ClearEditText etUserName, etPsw;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
		// Built after initView, which works because gson is only used inside the login callback,
		// and that callback cannot run before a button click.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("登录");
		etUserName = (ClearEditText) findViewById(R.id.et_username);
		etPsw = (ClearEditText) findViewById(R.id.et_psw);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		findViewById(R.id.btn_find_psw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindPasswordOneActivity.class));
			}
		});
	}

	private void login() {
		// The name is trimmed but the password is not, so spaces at either end of a password are
		// kept as typed.
		String userName = etUserName.getText().toString().trim();
		String psw = etPsw.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			ToastFactory.getToast(this, "请输入手机号或邮箱").show();
			return;
		}
		if (TextUtils.isEmpty(psw)) {
			ToastFactory.getToast(this, "密码不能为空").show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginname", userName);
		// The server receives the output of Utils.md5 in place of the typed password.
		params.addBodyParameter("passwd", Utils.md5(psw));
		XutilsRequestUtil.requestParamsData(params,
				"http://appsource.news.example/TrsAppServerHJB/userLoginAndRegister/userLogin.action",
				new CallBackResponseContent() {
					@Override
					public void getResponseContent(String result) {
						UserLoginBean loginBean = gson.fromJson(result, UserLoginBean.class);
						// All three checks must pass. A null bean, a code other than "success" or
						// a missing data object goes to the else branch, which shows the server's
						// msg when a bean was parsed.
						if (loginBean != null && "success".equals(loginBean.getCode()) && loginBean.getData() != null) {
							// Saving happens before the activity closes, so screens resumed
							// afterwards already see the logged-in state.
							saveUser(loginBean.getData());
							ToastFactory.getToast(LoginActivity.this, "登录成功").show();
							AppManager.getAppManager().finishActivity(LoginActivity.this);
						} else {
							ToastFactory.getToast(LoginActivity.this,
									loginBean == null ? "登录失败" : loginBean.getMsg()).show();
						}
					}

					@Override
					public void getFailContent(String result) {
						Log.e("登录----", result);
						ToastFactory.getToast(LoginActivity.this, "登录失败").show();
					}
				});
	}

	/**
	 * 保存登录信息, 其余页面从这里读取
	 */
	private void saveUser(UserLoginDataBean user) {
		String headUrl = user.getHeadPortrait();
		// Relative paths are made absolute: a value like "img/a.jpg" gets the fixed image host
		// prefixed, a value containing "http" is kept, and null stays null.
		if (headUrl != null && !headUrl.contains("http")) {
			headUrl = "http://api.example/" + headUrl;
		}
		SharePreferences.setToken(this, "token", user.getToken());
		// Stored as the string "true", not a boolean, so readers must pass a String default to
		// SharePreferences.get, or SharedPreferences throws ClassCastException.
		SharePreferences.setIsLoginApp(this, "isLoginApp", "true");
		// expire is turned into a string first, so it is kept as a string entry whatever its
		// numeric type.
		SharePreferences.set(this, "expire", String.valueOf(user.getExpire()));
		SharePreferences.setUserName(this, "userName", user.getNickName());
		SharePreferences.setUserHeadUrl(this, "userHead", headUrl);
		SharePreferences.setMail(this, "mail", user.getContactsMail());
		SharePreferences.setPhone(this, "phone", user.getContactsPhone());
		// Only userId goes to the USER_INFO file, where SharePreferences.getUserId reads it; every
		// other field above lands in the default file.
		SharePreferences.set(this, SharePreferences.USER_INFO, "userId", user.getUid());
	}
}
