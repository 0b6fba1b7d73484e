/*
 * Shows the user's avatar, nickname, phone and email, and opens a separate edit screen for each of
 * these and for the password. onResume refills every field from SharePreferences each time the
 * screen comes back. onActivityResult also applies any non-empty value that an edit screen
 * returns.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.imageloader.UniversalImageLoadTool;
import com.landevik.wenjin.util.SharePreferences;

/**
 * 个人设置: 头像, 昵称, 手机, 邮箱, 密码; 各行进入对应的修改页面
 */
public class PersonSettingActivity extends BaseActivity {
	/**
	 * Request codes for the edit screens. onActivityResult never compares them, so every returning
	 * screen is handled the same way.
	 */
	private static final int NAME_RESULT = 1;
	private static final int PHONE_RESULT = 2;
	private static final int MAIL_RESULT = 3;
	private static final int PSW_RESULT = 4;

	private ImageView ivHead;
	private TextView tvNickName, tvPhoneNum, tvMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting);
		((TextView) findViewById(R.id.tv_usual_activity_head)).setText("个人设置");
		ivHead = (ImageView) findViewById(R.id.icon_head);
		tvNickName = (TextView) findViewById(R.id.tv_nick_name);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		tvMail = (TextView) findViewById(R.id.tv_mail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改页面都把新值存入了配置, 手机号经验证码页面修改时结果不回到这里, 所以每次回来都从配置读取
		tvNickName.setText(SharePreferences.getUserName(this, "userName", "").toString());
		tvPhoneNum.setText(SharePreferences.get(this, "phone", "").toString());
		tvMail.setText(SharePreferences.get(this, "mail", "").toString());
		// Read each time, so an avatar changed elsewhere shows up here; an empty stored URL is
		// still passed on, together with the minehead drawable.
		String headUrl = SharePreferences.getUserHeadUrl(this, "userHead", "").toString();
		UniversalImageLoadTool.disCirclePlay(headUrl, ivHead, R.drawable.minehead, this);
	}

	public void onNickNameClick(View v) {
		startActivityForResult(new Intent(this, ChangeUserNameActivity.class), NAME_RESULT);
	}

	public void onPhoneClick(View v) {
		startActivityForResult(new Intent(this, ChangeUserPhoneActivity.class), PHONE_RESULT);
	}

	public void onMailClick(View v) {
		startActivityForResult(new Intent(this, ChangeUserMailActivity.class), MAIL_RESULT);
	}

	public void onPswClick(View v) {
		startActivityForResult(new Intent(this, PswChangeActivity.class), PSW_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or a result without an Intent leaves the fields as onResume set them.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// 修改失败时返回空串
		String name = data.getStringExtra("name");
		String phone = data.getStringExtra("phone");
		String mail = data.getStringExtra("mail");
		// Each extra is applied on its own. A missing extra comes back from getStringExtra as
		// null, and an empty one as "", and either leaves its field unchanged.
		if (!TextUtils.isEmpty(name)) {
			tvNickName.setText(name);
		}
		if (!TextUtils.isEmpty(phone)) {
			tvPhoneNum.setText(phone);
		}
		if (!TextUtils.isEmpty(mail)) {
			tvMail.setText(mail);
		}
	}
}
