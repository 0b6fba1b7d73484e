package com.landevik.wenjin.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 主页
 */
public class WenJinMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("问津新闻");
		setContentView(title);
	}
}
