/*
 * First step of password recovery: the user types a phone number or email, and nextClick checks
 * its format with Utils before posting it to the checkPhoneMail endpoint. The reply arrives in
 * getResponseContent, where code "fail" means the account exists. In that case the trimmed input
 * and its kind ("phone" or "email") go to FindPasswordTwoActivity in a Bundle. The TextWatcher
 * callbacks keep the clear icon visible only while there is text and re-enable the next button on
 * every edit.
 */
package com.landevik.wenjin.ui;

import android.os.Bundle;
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
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *找回密码界面 
 */
@ContentView(R.layout.activity_findpassword_one)
public class FindPasswordOneActivity extends BaseActivity 
				implements CallBackResponseContent,TextWatcher{
	@ViewInject(R.id.tv_usual_activity_head)
	private TextView mTextHead;
	@ViewInject(R.id.btn_phone_mail)
	private Button mButton;
	@ViewInject(R.id.iv_auto_cancle_logo)
	private ImageButton cancle;
	@ViewInject(R.id.edit_findpassword_one)
	private EditText mEditNumber;
	private boolean isPhone = false;	//手机
	private boolean isEmail = false; 	//邮箱
	private String inputData;
	/**
	 * Kind tag sent to step two under "isNumber"; it is only assigned when a format check passes.
	 */
	private String isNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTextHead.setText("找回密码");
		mEditNumber.addTextChangedListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs the clear icon with the field when returning to this screen.
		inputData=mEditNumber.getText().toString().trim();
		if (TextUtils.isEmpty(inputData)) {
			cancle.setVisibility(View.GONE);
		}else {
			cancle.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void backClick(View view){
		onBackPressed();
	}
	
	public void nextClick(View view){
		initData();
	}
	
	public void clearEditClick(View view){
		mEditNumber.setText(null);
	}
	
	private void initData(){
		inputData=mEditNumber.getText().toString().trim();
		if (!TextUtils.isEmpty(inputData)) {
			cancle.setVisibility(View.VISIBLE);
			isPhone = Utils.isMobileNO(inputData);
			isEmail = Utils.isEmail(inputData);
			
			//验证手机号码或邮箱是否已注册
			RequestParams params = new RequestParams();
			if (isPhone) {
				params.addBodyParameter("phone", inputData);
				isNumber="phone";
			} 
			// If the text matches both checks, both parameters are sent and this second assignment
			// wins, so isNumber ends up "email".
			if (isEmail){
				params.addBodyParameter("mail", inputData);
				isNumber="email";
			}
			if (!isPhone && !isEmail) {
				ToastFactory.getToast(this, "输入号码格式不正确").show();
			} else {
				XutilsRequestUtil.requestParamsData(params,
						"http://appserver.example/TrsAppServerHJB/userLoginAndRegister/checkPhoneMail.action",
						this);
			}
		}else {
			cancle.setVisibility(View.GONE);
			ToastFactory.getToast(this, "请输入注册号码").show();
		}
	}
	
	@Override
	public void getResponseContent(String result) {
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject object = new JSONObject(result);
				String code =object.getString("code");
				if (code !=null) {
					// The check is inverted: "success" means the number is not registered, while
					// "fail" means it is registered and recovery can continue.
					if ("success".equals(code)) {
						ToastFactory.getToast(this, "该账号未注册").show();
					} else if ("fail".equals(code)) {
						//用户输入的信息
						Bundle bundle = new Bundle();
						bundle.putString("inputData", inputData);
						bundle.putString("isNumber", isNumber);
						jumpToActivity(this, FindPasswordTwoActivity.class, bundle);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// An empty reply is treated as a network failure.
			ToastFactory.getToast(this, "网络请求失败").show();
		}
	}

	@Override
	public void getFailContent(String result) {
		Log.e("找回密码----", result);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Edits first disable the button here, then onTextChanged re-enables it, so after any edit
		// the button is clickable, even one that empties the field.
		mButton.setClickable(false);
		mButton.setBackgroundResource(R.drawable.shape_findpassword_unpress);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		cancle.setVisibility(View.VISIBLE);
		mButton.setClickable(true);
		mButton.setBackgroundResource(R.drawable.shape_findpassword_press);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the whole field rather than s, so the icon follows the trimmed text; input made
		// only of spaces hides it.
		inputData=mEditNumber.getText().toString().trim();
		if (TextUtils.isEmpty(inputData)) {
			cancle.setVisibility(View.GONE);
		}else {
			cancle.setVisibility(View.VISIBLE);
		}
	}

}
