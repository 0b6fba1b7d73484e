/*
 * A related-news entry holding only title and publish time, both read-only strings.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 相关新闻
 */
public class RelatedNewsBean implements Serializable {

	private String title; // 标题
	private String time; // 发布时间

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
}
