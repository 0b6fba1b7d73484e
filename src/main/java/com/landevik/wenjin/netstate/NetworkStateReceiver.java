/*
 * Listens for connectivity broadcasts on the application context and passes each change to
 * observers in a static list. It calls onDisConnect when NetWorkUtil reports NONE and onConnect
 * with the type otherwise. Observers get calls only while the receiver is registered, and keep
 * getting them until they are removed.
 */
package com.landevik.wenjin.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变化广播: 通知已注册的观察者
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	private static NetworkStateReceiver receiver;
	private static List<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		NetWorkUtil.NetType type = NetWorkUtil.getAPNType(context);
		// Iterates a copy, so an observer may register or remove itself inside the callback
		// without a ConcurrentModificationException.
		for (NetChangeObserver observer : new ArrayList<NetChangeObserver>(observers)) {
			if (type == NetWorkUtil.NetType.NONE) {
				observer.onDisConnect();
			} else {
				observer.onConnect(type);
			}
		}
	}

	public static void registerNetworkStateReceiver(Context context) {
		if (receiver == null) {
			receiver = new NetworkStateReceiver();
		}
		// Registered on the application context, so the receiver is tied to the app rather than to
		// the calling activity.
		context.getApplicationContext().registerReceiver(receiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unRegisterNetworkStateReceiver(Context context) {
		if (receiver != null) {
			// receiver stays set afterwards, so a later register reuses the same instance.
			context.getApplicationContext().unregisterReceiver(receiver);
		}
	}

	public static void registerObserver(NetChangeObserver observer) {
		observers.add(observer);
	}

	public static void removeRegisterObserver(NetChangeObserver observer) {
		observers.remove(observer);
	}
}
