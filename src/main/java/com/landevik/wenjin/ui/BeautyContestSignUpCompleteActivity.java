/*
 * Shows a sign-up confirmation screen, filling three text views and an image from the Intent
 * extras name, phone, desc and imageuri. onCreate inflates the layout, then initView looks up the
 * views before initData writes into them, so that order must hold or the fields are still null.
 */
package com.landevik.wenjin.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;

/**
 * 报名成功
 */
public class BeautyContestSignUpCompleteActivity extends BaseActivity {

	private ImageView iv_beauty_contest_sign_image;
	
	private TextView tv_beauty_contest_sign_up_complete_name,tv_beauty_contest_sign_up_complete_phone,
		tv_beauty_contest_sign_up_complete_desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_contest_sign_up_complete);
		initView();
		initData();
	}
	
	private void initView(){
		// Sets the header title through the base class, passing null for both other arguments.
		initTitle("报名成功",null,null);
		iv_beauty_contest_sign_image = (ImageView) findViewById(R.id.iv_beauty_contest_sign_up_complete_img);
		tv_beauty_contest_sign_up_complete_name = (TextView) findViewById(R.id.tv_beauty_contest_sign_up_complete_name);
		tv_beauty_contest_sign_up_complete_phone = (TextView) findViewById(R.id.tv_beauty_contest_sign_up_complete_phone);
		tv_beauty_contest_sign_up_complete_desc = (TextView) findViewById(R.id.tv_beauty_contest_sign_up_complete_desc);
	}
	
	private void initData(){
		// Missing extras come back as null from getStringExtra, so the matching text view shows
		// nothing.
		tv_beauty_contest_sign_up_complete_name.setText(getIntent().getStringExtra("name"));
		tv_beauty_contest_sign_up_complete_phone.setText(getIntent().getStringExtra("phone"));
		tv_beauty_contest_sign_up_complete_desc.setText(getIntent().getStringExtra("desc"));
		// The image location arrives as a string and is parsed into a Uri here, so the sender must
		// put it under the imageuri key.
		iv_beauty_contest_sign_image.setImageURI(Uri.parse(getIntent().getStringExtra("imageuri")));
	}
}
