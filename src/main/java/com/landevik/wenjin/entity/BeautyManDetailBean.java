/*
 * Carries one vote item's detail: creation time in milliseconds as a string, and HTML content.
 */
package com.landevik.wenjin.entity;

/**
 * 投票详情
 */
public class BeautyManDetailBean {

	private String creatime;// 创建时间(毫秒)
	private String content;// 详情内容(HTML)

	public String getCreatime() {
		return creatime;
	}

	public String getContent() {
		return content;
	}
}
