package com.landevik.wenjin.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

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

	/**
	 * 子页面的 FragmentManager: 所用的 support-v4 没有子 FragmentManager, 子页面由所在 Activity 的管理
	 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}
}
