/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not available here): the one option
 * the app sets, whether a fix carries the address (province, city, street).
 */
package com.baidu.location;

public class LocationClientOption {

	boolean needAddress;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
