/*
 * Base activity that applies the saved skin theme, registers each activity with AppManager, and
 * offers helpers for navigation, the shared title bar and a "please log in" dialog that is created
 * on first use. Subclasses must call super.onCreate before setting their content, so the theme and
 * the registration are already in place. Back and backClick both remove the activity through
 * AppManager.
 */
package com.landevik.wenjin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.control.AppManager;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.util.SkinSettingManager;

/***********************************
 * 功能描述：基类
 **********************************
 */
public class BaseActivity extends FragmentActivity{

	public MeApplication application;
	private int mThemes; 
	private AlertDialog toLoginDialog;
	/**
	 * Self reference used where inner listeners need this activity as a Context.
	 */
	public BaseActivity activity;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, because views created afterwards take their
        // styling from it.
        mThemes= new SkinSettingManager(this).getCurrentSkinRes();
		setTheme(mThemes);
		super.onCreate(savedInstanceState);
        activity = this;
		application = MeApplication.getMeApplication();
		AppManager.getAppManager().addActivity(this);
	}

	public void jumpToActivity(Context activity, Class<?> c, Bundle data) {

		Intent intent = new Intent(activity, c);
		// Null data starts the target with no extras.
		if (data != null)
			intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Fills the shared header only if the layout contains it. A null name or label keeps the
	 * layout's text, and a null listener leaves the right view without a click handler.
	 */
	public void initTitle(String name,String rightName,View.OnClickListener rightOnClick){
		TextView tvTitleName = (TextView) findViewById(R.id.tv_usual_activity_head);
		if (tvTitleName != null) {
			if (name != null) {
				tvTitleName.setText(name);
			}
		}
		TextView tvRight = (TextView) findViewById(R.id.tv_right);
		if (tvRight != null) {
			if (rightName != null) {
				tvRight.setText(rightName);
			}

			if (rightOnClick != null) {
				tvRight.setOnClickListener(rightOnClick);
			}
		}
	}
   @Override
    protected void onStart() {
        super.onStart();
    }

	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// dismissed and dropped first.
		if (toLoginDialog != null) {
			if (toLoginDialog.isShowing()) {
				toLoginDialog.dismiss();
			}
			toLoginDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, AppManager is also told to finish this activity.
		AppManager.getAppManager().finishActivity(activity);
	}

	public void backClick(View v) {
		AppManager.getAppManager().finishActivity(activity);
	}

	public void showStartDialog() {

		// Built only on the first call and reused after that; later calls just show it again.
		if (toLoginDialog == null) {
			toLoginDialog = new AlertDialog.Builder(BaseActivity.this).create();
			// Shown before setContentView so the AlertDialog's window already exists when the
			// custom layout replaces its default content.
			toLoginDialog.show();
			Window window = toLoginDialog.getWindow();
			window.setContentView(R.layout.dialog_delete);

			TextView tvGroupName = (TextView) window
					.findViewById(R.id.tv_groupname);
			tvGroupName.setText("请先登录");

			window.findViewById(R.id.btn_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirm opens the login screen. Both buttons only dismiss the
							// dialog, so the object stays available for reuse.
							startActivity((new Intent(activity, LoginActivity.class)));
							toLoginDialog.dismiss();
						}
					});
			window.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toLoginDialog.dismiss();
						}
					});
		}
		toLoginDialog.show();
	}

}
