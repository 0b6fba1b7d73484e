/*
 * One carousel slide, image or text, set through the constructor and read-only afterwards; imgUrl
 * gives the picture and content the summary.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 轮播(图片/文字)条目
 */
public class LunBoViewBean implements Serializable {

	private String id;// 条目ID
	private String title;// 标题
	private String url;// 条目URL
	private String imgUrl;// 图片地址
	private String content;// 摘要

	/**
	 * Arguments go id, title, url, imgUrl, content; swapping two strings still compiles.
	 */
	public LunBoViewBean(String id, String title, String url, String imgUrl, String content) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.imgUrl = imgUrl;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getContent() {
		return content;
	}
}
