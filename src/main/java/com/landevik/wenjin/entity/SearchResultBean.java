package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 搜索结果条目(搜索接口返回的 d 元素)
 */
public class SearchResultBean implements Serializable {

	/**
	 * 条目 ID
	 */
	private String id;
	/**
	 * 条目名称
	 */
	private String n;
	/**
	 * 条目摘要
	 */
	private String ab;
	/**
	 * 作者
	 */
	private String au;
	/**
	 * 发表时间
	 */
	private String rt;
	/**
	 * 图像
	 */
	private String ic;
	/**
	 * 条目 URL
	 */
	private String url;

	public String getId() {
		return id;
	}

	public String getN() {
		return n;
	}

	public String getRt() {
		return rt;
	}

	public String getUrl() {
		return url;
	}
}
