/*
 * Activity introduction screen for the beauty contest. xUtils injection applies the layout, and
 * the shared title is set to "活动介绍" with no right button. The header then gets the contest banner
 * as its background, and the detail image view is looked up.
 */
package com.landevik.wenjin.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landevik.qqhr.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_beauty_contest_detail)
public class BeautyContestDetailActivity extends BaseActivity {
  /*
    对应的View是ImageView
    */
    private ImageView iv_beauty_contest_detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        
        // 初始化标题
        initTitle("活动介绍",null , null);
        initView();
        // 初始化数据
        initData();
        
        
	}
		
	private void initData() {
		
		getIntent();
		
	}
	private void initView() {
		RelativeLayout rl_head_background = (RelativeLayout) findViewById(R.id.rl_head_background);
		rl_head_background.setBackgroundResource(R.drawable.xuanmei_banner);
		
		iv_beauty_contest_detail = (ImageView) findViewById(R.id.iv_beauty_contest_detail);
	}
	

	
	
}
