/*
 * Stand-in for the Baidu location SDK's BDLocation (not available here): one position fix as the
 * stand-in LocationClient delivers it. Only the getters the app calls.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private String province;
	private String city;
	private String addrStr;

	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	void setProvince(String province) {
		this.province = province;
	}

	void setCity(String city) {
		this.city = city;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
