/*
 * Completed beauty contest detail screen: xUtils injection applies the layout named in
 * ContentView, and the detail image view is then looked up.
 */
package com.landevik.wenjin.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.landevik.qqhr.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_beauty_contest_complete_detail)
public class BeautyContestCompleteActivity extends BaseActivity {

	private ImageView iv_beauty_contest_complete_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initview();
		initData();	
		
	}


	private void initview() {
		
		iv_beauty_contest_complete_detail = (ImageView) findViewById(R.id.iv_beauty_contest_complete_detail);
		
	}


	private void initData() {
		getIntent();
		
	}

}
