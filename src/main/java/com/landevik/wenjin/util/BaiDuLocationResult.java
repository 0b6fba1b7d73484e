/*
 * Wraps a single Baidu LocationClient. It is created on the first request, set to include address
 * data, and reused for later requests; stopBaiduSDK unregisters the listener and stops the client.
 */
package com.landevik.wenjin.util;

import android.support.v4.app.Fragment;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位: 为页面请求一次定位, 结果(含城市)交给监听
 */
public class BaiDuLocationResult {

	private LocationClient mLocationClient;
	private BDLocationListener mListener;

	public void getPositionResult(Fragment fragment, BDLocationListener listener) {
		if (mLocationClient == null) {
			// The application context is used, so the client does not hold the fragment's
			// activity.
			mLocationClient = new LocationClient(fragment.getActivity().getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setIsNeedAddress(true);// 需要城市
			mLocationClient.setLocOption(option);
		}
		// 同一时间只留一个监听
		if (mListener != null) {
			mLocationClient.unRegisterLocationListener(mListener);
		}
		mListener = listener;
		mLocationClient.registerLocationListener(listener);
		// A running client is asked for a fresh fix, and a stopped one is started, so repeated
		// calls never create a second client.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	public void stopBaiduSDK() {
		if (mLocationClient != null) {
			if (mListener != null) {
				mLocationClient.unRegisterLocationListener(mListener);
				mListener = null;
			}
			mLocationClient.stop();
		}
	}
}
