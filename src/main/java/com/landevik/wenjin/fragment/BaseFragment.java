package com.landevik.wenjin.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.landevik.wenjin.ui.BaseActivity;

/**
 * Fragment 基类: activity 为所在的 BaseActivity
 */
public class BaseFragment extends Fragment {

	public BaseActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}
}
