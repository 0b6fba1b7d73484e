/*
 * Second step of password recovery: it reads the account and its kind from step one, labels the
 * channel as phone or email, and immediately triggers a code request. onGetAuthonum posts
 * loginname to fPwdSendCoad and starts a 120-second countdown thread that drives the resend
 * button's label through handler. The send result comes back to this activity's
 * getResponseContent. submitClick posts the typed code with loginname to fPwdValiCoad through a
 * separate anonymous callback and, on "success", passes loginname to FindPasswordThreeActivity.
 */
package com.landevik.wenjin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_findpassword_two)
public class FindPasswordTwoActivity extends BaseActivity
				implements CallBackResponseContent,TextWatcher{
	@ViewInject(R.id.tv_usual_activity_head)
	private TextView mTextHead;
	@ViewInject(R.id.edit_input_authcode)
	private EditText mEditAuthCode;
	@ViewInject(R.id.btn_again_sendauthcode)
	private Button mBtnAgain;
	@ViewInject(R.id.btn_commit_adutor)
	private Button mBtnCommit;
	@ViewInject(R.id.text_get_authcode_to)
	private TextView mTextShow;
	@ViewInject(R.id.iv_auto_cancle_logo)
	private ImageButton cancle;
	/**
	 * Seconds left on the resend countdown; it is written by the countdown thread, and read and
	 * reset by handler, starting over at 120.
	 */
	private int time =120;
	private String inputData;	//输入的验证码
	private String strNumber;	//手机或邮箱号码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTextHead.setText("找回密码");
		inputData=mEditAuthCode.getText().toString().trim();
		if (TextUtils.isEmpty(inputData)) {
			cancle.setVisibility(View.GONE);
		}else {
			cancle.setVisibility(View.VISIBLE);
		}
		getIntentData();
	}
	
	private void getIntentData(){
		mEditAuthCode.addTextChangedListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// These keys match the Bundle built by FindPasswordOneActivity.
			strNumber = bundle.getString("inputData");
			String isShow =bundle.getString("isNumber");
			if ("phone".equals(isShow)) {
				mTextShow.setText("手机");
			} else if ("email".equals(isShow)){
				mTextShow.setText("邮箱");
			}
			// Simulates a tap on the resend button so its click handler runs as soon as the screen
			// opens, without a user tap.
			mBtnAgain.performClick();
		}
		
	}
	
	@Override
	public void backClick(View view){
		onBackPressed();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views. Message -9 redraws the count, and -8 ends the countdown.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -9) {
				mBtnAgain.setText("再次发送("+time+")");
			} else if (msg.what ==-8) {
				mBtnAgain.setText("发送验证码");
				mBtnAgain.setClickable(true);
				mBtnAgain.setBackgroundResource(R.drawable.shape_sendauthcode_unpress);
				// Resetting lets the next send count down from 120 again.
				time=120;
			}
		};
	};
	
	public void onGetAuthonum(View view) {
		//再次发送验证码
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginname", strNumber);
		XutilsRequestUtil.requestParamsData(params,
				"http://appserver.example/TrsAppServerHJB/userLoginAndRegister/fPwdSendCoad.action", this);
		
		//按钮进入倒计时
		mBtnAgain.setBackgroundResource(R.drawable.shape_sendauthcode_press);
		// The button stays disabled until the -8 message, so a second countdown thread cannot
		// start mid-count.
		mBtnAgain.setClickable(false);
		mBtnAgain.setText("再次发送("+time+")");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass posts -9, sleeps one second, then decrements. Starting from 120 that
				// gives 120 ticks, with labels from 120 down to 1, before -8 restores the button.
				while (time > 0) {
					handler.sendEmptyMessage(-9);
					if (time <= 0) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					time--;
				}
				handler.sendEmptyMessage(-8);
			}
		}).start();
	}
	
	public void submitClick(View view) {
		//1、向服务器发送通讯，验证输入验证码是否正确
		//2、进入下个Activity修改设密码
		workInputData();
	}
	
	private void workInputData(){
		String inputAuthCode=mEditAuthCode.getText().toString().trim();
		if (!TextUtils.isEmpty(inputAuthCode)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("loginname", strNumber);
			params.addBodyParameter("identify", inputAuthCode);
			// An anonymous callback keeps the verification reply apart from the send-code reply,
			// which this activity's own getResponseContent handles.
			XutilsRequestUtil.requestParamsData(params,
					"http://appserver.example/TrsAppServerHJB/userLoginAndRegister/fPwdValiCoad.action",
					new CallBackResponseContent() {
						@Override
						public void getResponseContent(String result) {
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									String code = jsonObject.getString("code");
									if ("success".equals(code)) {
										Bundle bundle = new Bundle();
										// Read back by FindPasswordThreeActivity under the same
										// key.
										bundle.putString("loginname",strNumber);
										jumpToActivity(FindPasswordTwoActivity.this, FindPasswordThreeActivity.class, bundle);
									} else {
										ToastFactory.getToast(FindPasswordTwoActivity.this, "验证码错误！").show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void getFailContent(String result) {
							Log.e("验证码----", result);
						}
					});
		} else {
			ToastFactory.getToast(this, "请输入验证码").show();
		}
	}
	
	public void clearEditClick(View view){
		mEditAuthCode.setText(null);
	}

	@Override
	public void getResponseContent(String result) {
		// Handles only the send-code reply; an empty reply shows nothing.
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject object = new JSONObject(result);
				String code =object.getString("code");
				if ("success".equals(code)) {
					ToastFactory.getToast(this, "验证码发送成功，请查看").show();
				}else {
					ToastFactory.getToast(this, "验证码发送失败，请再次发送").show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void getFailContent(String result) {
		Log.e("验证码----", result);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// onTextChanged re-enables the button right after this, so every edit leaves it clickable.
		mBtnCommit.setClickable(false);
		mBtnCommit.setBackgroundResource(R.drawable.shape_findpassword_unpress);
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mBtnCommit.setClickable(true);
		cancle.setVisibility(View.VISIBLE);
		mBtnCommit.setBackgroundResource(R.drawable.shape_findpassword_press);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing through clearEditClick also triggers this, hiding the icon for an empty field.
		inputData=mEditAuthCode.getText().toString().trim();
		if (TextUtils.isEmpty(inputData)) {
			cancle.setVisibility(View.GONE);
		}else {
			cancle.setVisibility(View.VISIBLE);
		}
	}
}
