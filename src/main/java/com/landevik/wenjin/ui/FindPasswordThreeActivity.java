/*
 * Third step of password recovery: it receives the account under "loginname" from step two and
 * asks for a new password twice. submitClick validates both fields, hashes the password with
 * Utils.md5 and posts loginname and passwd to the fPwdUpPassword endpoint. Code "success" opens
 * FindPasswordFourActivity, and anything else shows a failure toast. One TextWatcher serves both
 * fields, so each callback re-reads both and updates the two clear icons together.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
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

@ContentView(R.layout.activity_findpassword_three)
public class FindPasswordThreeActivity extends BaseActivity 
			implements CallBackResponseContent,TextWatcher{
	@ViewInject(R.id.tv_usual_activity_head)
	private TextView mTextHead;
	@ViewInject(R.id.edit_input_password)
	private EditText mEditPsd;
	@ViewInject(R.id.edit_input_psdconfirm)
	private EditText mEditConfirmPsd;
	@ViewInject(R.id.btn_commit_password)
	private Button mBtnCommit;
	@ViewInject(R.id.iv_auto_cancle_logo_1)
	private ImageButton cancle1;
	@ViewInject(R.id.iv_auto_cancle_logo_2)
	private ImageButton cancle2;
	
	private String strNumber;	//手机或邮箱号码
	private String inputPsd;	//用户输入密码
	private String inputConfirmPsd; //输入确定密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTextHead.setText("找回密码");
		getIntentData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		inputPsd=mEditPsd.getText().toString().trim();
		inputConfirmPsd=mEditConfirmPsd.getText().toString().trim();
		// Restores icon visibility from the fields' current text when the screen returns.
		if (TextUtils.isEmpty(inputPsd)) {
			cancle1.setVisibility(View.GONE);
		}else {
			cancle1.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(inputConfirmPsd)) {
			cancle2.setVisibility(View.GONE);
		}else {
			cancle2.setVisibility(View.VISIBLE);
		}
	}
	
	private void getIntentData(){
		// Listeners are attached here, after ViewUtils.inject in onCreate, because the injected
		// fields are not set before it runs.
		mEditPsd.addTextChangedListener(this);
		mEditConfirmPsd.addTextChangedListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Key written by FindPasswordTwoActivity after the code is verified.
			strNumber = bundle.getString("loginname");
		}
	}
	
	@Override
	public void backClick(View view){
		onBackPressed();
	}
	
	public void submitClick(View view) {
		workInputData();
	}

	private void workInputData(){
		inputPsd=mEditPsd.getText().toString().trim();
		inputConfirmPsd=mEditConfirmPsd.getText().toString().trim();
		// Checks run in order: both present, first length, second length, then equality. The first
		// failure shows its toast and nothing is sent.
		if (!TextUtils.isEmpty(inputPsd)&&!TextUtils.isEmpty(inputConfirmPsd)) {
			// Length uses the raw field while emptiness and equality use trimmed text. For
			// example, "12345 " has length 6 and passes, although its trimmed value has five
			// characters.
			if (mEditPsd.length() >=6 && mEditPsd.length() <=10) {
				if (mEditConfirmPsd.length() >=6 && mEditConfirmPsd.length() <=10) {
					if (inputPsd.equals(inputConfirmPsd)) {
						//把用户输入密码变为md5
						String psd = Utils.md5(inputPsd);
						RequestParams params = new RequestParams();
						params.addBodyParameter("loginname", strNumber);
						params.addBodyParameter("passwd", psd);
						
						XutilsRequestUtil.requestParamsData(params,
								"http://appserver.example/TrsAppServerHJB/userLoginAndRegister/fPwdUpPassword.action",
								this);
					} else {
						ToastFactory.getToast(this, "输入密码不一致，请重输").show();
					}
				} else {
					// Both length branches show the same message, so the user is not told which
					// field failed.
					ToastFactory.getToast(this, "输入的密码必须是6到10位").show();
				}
			}else {
				ToastFactory.getToast(this, "输入的密码必须是6到10位").show();
			}
		} else {
			ToastFactory.getToast(this, "请输入密码信息").show();
		}
	}
	
	@Override
	public void getResponseContent(String result) {
		// An empty reply shows nothing here.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String code =object.getString("code");
				if ("success".equals(code)) {
					jumpToActivity(this, FindPasswordFourActivity.class, null);
				}else {
					ToastFactory.getToast(this, "密码修改失败！").show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void getFailContent(String result) {
		Log.e("找回密码----", result);
	}

	/**
	 * Shared by both clear icons; the view id picks which field to empty, and other ids do
	 * nothing.
	 */
	public void clearEditClick(View view){
		switch (view.getId()) {
		case R.id.iv_auto_cancle_logo_1:
			mEditPsd.setText(null);
			break;
		case R.id.iv_auto_cancle_logo_2:
			mEditConfirmPsd.setText(null);
			break;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// onTextChanged re-enables the button straight after this, so every edit leaves it
		// clickable.
		mBtnCommit.setClickable(false);
		mBtnCommit.setBackgroundResource(R.drawable.shape_findpassword_unpress);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mBtnCommit.setClickable(true);
		inputPsd=mEditPsd.getText().toString().trim();
		inputConfirmPsd=mEditConfirmPsd.getText().toString().trim();
		if (TextUtils.isEmpty(inputPsd)) {
			cancle1.setVisibility(View.GONE);
		}else {
			cancle1.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(inputConfirmPsd)) {
			cancle2.setVisibility(View.GONE);
		}else {
			cancle2.setVisibility(View.VISIBLE);
		}
		mBtnCommit.setBackgroundResource(R.drawable.shape_findpassword_press);
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Text emptied by clearEditClick also lands here, so clearing a field hides its icon.
		inputPsd=mEditPsd.getText().toString().trim();
		inputConfirmPsd=mEditConfirmPsd.getText().toString().trim();
		if (TextUtils.isEmpty(inputPsd)) {
			cancle1.setVisibility(View.GONE);
		}else {
			cancle1.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(inputConfirmPsd)) {
			cancle2.setVisibility(View.GONE);
		}else {
			cancle2.setVisibility(View.VISIBLE);
		}
	}
}
