/*
 * Holds the url sent in a push notification's custom content, pointing at the pushed news.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 百度推送通知的自定义内容(custom_content), 新闻推送时带新闻的地址
 */
public class CustomContent implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}
}
