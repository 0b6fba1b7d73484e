/*
 * Serializable record for a hot comment: author name and image address, comment text, time, the
 * newsZan and newsCai counts, and a title. Each field has a plain getter and setter.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 轮播新闻的最新热点评论实体类
 */

public class HotCommentBean implements Serializable{

	private String authorName;
	private String authorImgUrl;
	private String newsContent;
	private String newsTime;
	private String newsZan;
	/**
	 * Counts are stored as text, so arithmetic needs parsing first.
	 */
	private String newsCai;
	private String newsTitle;

	public String getNewsTitle() {
		return newsTitle;
	}

	/**
	 * The parameter is named title but fills newsTitle, which getNewsTitle returns.
	 */
	public void setNewsTitle( String title) {

		this.newsTitle = title;

	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}


	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getAuthorImgUrl() {
		return authorImgUrl;
	}

	public void setAuthorImgUrl(String authorImgUrl) {
		this.authorImgUrl = authorImgUrl;
	}

	public String getNewsZan() {
		return newsZan;
	}

	public void setNewsZan(String newsZan) {
		this.newsZan = newsZan;
	}

	public String getNewsCai() {
		return newsCai;
	}

	public void setNewsCai(String newsCai) {
		this.newsCai = newsCai;
	}
}
