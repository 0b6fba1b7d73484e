/*
 * One section of the home page: a title, a logo drawable resource, a flag for which of the three
 * channels it is, and the news items under it. A mutable holder filled through setters.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页一个栏目: 头部图标、标题及其新闻条目
 */
public class IndexDataBean implements Serializable {

	private String title;// 栏目标题
	/**
	 * A resource ID, not an image URL.
	 */
	private int logo;// 栏目图标资源
	private int flag;// 0 城事, 1 乐活, 2 文化
	private List<NewsItemShowCommonBean> newsItemShowCommonBeans;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public List<NewsItemShowCommonBean> getNewsItemShowCommonBeans() {
		return newsItemShowCommonBeans;
	}

	public void setNewsItemShowCommonBeans(List<NewsItemShowCommonBean> newsItemShowCommonBeans) {
		this.newsItemShowCommonBeans = newsItemShowCommonBeans;
	}
}
