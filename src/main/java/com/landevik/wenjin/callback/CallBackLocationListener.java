/*
 * Single-method callback delivering location data to implementers as one String named longitude.
 */
package com.landevik.wenjin.callback;

public interface CallBackLocationListener {
	void getLocationData(String longitude);
}
