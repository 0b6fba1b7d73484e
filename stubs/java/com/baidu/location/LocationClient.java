/*
 * Stand-in for the Baidu location SDK's LocationClient (not available here; this machine has no
 * positioning). The "device position" comes from system properties: baidu.location.city (e.g.
 * "天津市"), baidu.location.province, baidu.location.latitude, baidu.location.longitude. Without them
 * there is no fix: the fix delivered has no city and no coordinates. start() and requestLocation()
 * deliver one fix to the registered listeners asynchronously on the main thread, as the SDK does.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** Asks for one fix; it arrives later on the main thread, unless the client is stopped before. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation locate() {
		BDLocation location = new BDLocation();
		String latitude = System.getProperty("baidu.location.latitude");
		String longitude = System.getProperty("baidu.location.longitude");
		if (latitude != null && longitude != null) {
			location.setLatitude(Double.parseDouble(latitude));
			location.setLongitude(Double.parseDouble(longitude));
		}
		if (option.needAddress) {
			String province = System.getProperty("baidu.location.province");
			String city = System.getProperty("baidu.location.city");
			location.setProvince(province);
			location.setCity(city);
			if (province != null || city != null) {
				location.setAddrStr((province == null ? "" : province) + (city == null ? "" : city));
			}
		}
		return location;
	}
}
