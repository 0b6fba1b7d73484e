/*
 * Last screen of the password reset flow: it titles the page and offers back and login actions.
 * The login action has AppManager finish its activity list before opening LoginActivity.
 */
package com.landevik.wenjin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.control.AppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_findpassword_four)
public class FindPasswordFourActivity extends BaseActivity {
	@ViewInject(R.id.tv_usual_activity_head)
	private TextView mTextHead;
	private List<Class<?>> clsList ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTextHead.setText("重置密码");
		addFinish();
	}
	
	private void addFinish(){
		clsList = new ArrayList<Class<?>>();
		clsList.add(FindPasswordFourActivity.class);
		clsList.add(FindPasswordThreeActivity.class);
		clsList.add(FindPasswordTwoActivity.class);
		clsList.add(FindPasswordOneActivity.class);
		clsList.add(LoginActivity.class);
	}
	
	@Override
	public void backClick(View view){
		onBackPressed();
	}
	
	/**
	 * Public with a single View parameter, which is the shape a layout-declared click handler
	 * needs.
	 */
	public void loginClick(View view){
		// Runs before jumpToActivity, so the list is finished first and LoginActivity is started
		// afterwards.
		AppManager.getAppManager().finishActivityList();
		jumpToActivity(this, LoginActivity.class, null);
	}
}
