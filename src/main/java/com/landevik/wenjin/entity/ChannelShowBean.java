/*
 * Serializable channel record with six string fields. It is filled by the all-field constructor or
 * by setters, and it can be converted to a MyColumn.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 频道实体
 */
public class ChannelShowBean implements Serializable {

	private String id;// "频道Id",
	private String n;// "频道名称",
	private String t;// "频道类型",
	private String lmt;// "幻灯片最大内容",
	private String ic;// "频道图片",
	private String url;// "数据存放路径"

	public ChannelShowBean() {
	}

	public ChannelShowBean(String id, String n, String t, String lmt, String ic, String url) {
		this.id = id;
		this.n = n;
		this.t = t;
		this.lmt = lmt;
		this.ic = ic;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getLmt() {
		return lmt;
	}

	public void setLmt(String lmt) {
		this.lmt = lmt;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "ChannelShowBean{" + "id='" + id + '\'' + ", n='" + n + '\'' + ", t='" + t + '\'' + ", lmt='" + lmt
				+ '\'' + ", ic='" + ic + '\'' + ", url='" + url + '\'' + '}';
	}

	/**
	 * Integer.parseInt(id) throws NumberFormatException when id is null or not a decimal integer.
	 * For id "12" and n "News" it builds new MyColumn(-1, -1L, 12, -1, "News", -1). The -1 values
	 * are fixed and not taken from this bean.
	 */
	public MyColumn toMyColunm() {
		return new MyColumn(-1, -1L, Integer.parseInt(id), -1, n, -1);
	}
}
