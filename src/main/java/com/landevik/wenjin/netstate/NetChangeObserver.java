package com.landevik.wenjin.netstate;

/**
 * 网络变化观察者
 * 
 */
public class NetChangeObserver {

	/**
	 * 当网络连接时执行
	 */
	public void onConnect(NetWorkUtil.NetType type) {
	}
	
	/**
	 * 当无网络状态时执行
	 */
	public void onDisConnect() {
	}
}
