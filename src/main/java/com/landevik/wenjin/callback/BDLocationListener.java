/*
 * Single-method callback that hands a BDLocation result to its implementer.
 */
package com.landevik.wenjin.callback;

import com.baidu.location.BDLocation;

public interface BDLocationListener {
	 void onReceiveLocation(BDLocation location);
}
