/*
 * Shows the user agreement screen and returns RESULT_OK to the caller, with a boolean "isAgree"
 * extra that is false for refuse and true for agree.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landevik.qqhr.R;

public class UserHttpDealActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_httpdeal);
		initView();
		initData();
	}
	
	private void initView()
	{
		TextView tv_head = (TextView) findViewById(R.id.tv_usual_activity_head);
		tv_head.setText("用户协议");
	}
	
	private void initData()
	{
	}
	
	/**
	 * Both buttons return RESULT_OK, so callers must read "isAgree" to tell a refusal from
	 * agreement. The public View-argument signature fits a layout onClick attribute.
	 */
	public void onRefuseClick(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("isAgree", false);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void onAgreeClick(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("isAgree", true);
		setResult(RESULT_OK, intent);
		finish();
	}
}
