/*
 * Serializable record for one bottom-bar channel: id, name, type, a limit value, a data path, and
 * two pairs of selected and unselected icon addresses suffixed 50 and 84. It is built by the
 * nine-argument constructor or by setters. toString prints every field for logging.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 主界面底部栏目实体类
 * 
 * */
public class FootChannelBean implements Serializable {

	private String id;// 频道Id
	private String n;// 频道名称
	private String t;// 频道类型
	/**
	 * Held as text, so a caller needing a number must parse it and handle an empty or null value.
	 */
	private String lmt;// 幻灯片最大内容
	private String icselect50;// 底部栏目选中时的图片
	private String icunselect50;// 底部栏目未选中时的图片
	private String icselect84;// 底部栏目选中时的图片
	private String icunselect84;// 底部栏目未选中时的图片
	private String url;// 数据存放路径

	public FootChannelBean() {
	}

	/**
	 * Parameters run in field order, with the four icon values as select50, unselect50, select84,
	 * unselect84. All are strings, so swapping two compiles without error.
	 */
	public FootChannelBean(String id, String n, String t, String lmt, String icselect50, String icunselect50,
			String icselect84, String icunselect84, String url) {
		this.id = id;
		this.n = n;
		this.t = t;
		this.lmt = lmt;
		this.icselect50 = icselect50;
		this.icunselect50 = icunselect50;
		this.icselect84 = icselect84;
		this.icunselect84 = icunselect84;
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

	public String getIcselect50() {
		return icselect50;
	}

	public void setIcselect50(String icselect50) {
		this.icselect50 = icselect50;
	}

	public String getIcunselect50() {
		return icunselect50;
	}

	public void setIcunselect50(String icunselect50) {
		this.icunselect50 = icunselect50;
	}

	public String getIcselect84() {
		return icselect84;
	}

	public void setIcselect84(String icselect84) {
		this.icselect84 = icselect84;
	}

	public String getIcunselect84() {
		return icunselect84;
	}

	public void setIcunselect84(String icunselect84) {
		this.icunselect84 = icunselect84;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Quotes each value; a null field prints as 'null'.
	 */
	@Override
	public String toString() {

		return "FootChannelBean{" + "id='" + id + '\'' + ", n='" + n + '\'' + ", t='" + t + '\'' + ", lmt='" + lmt
				+ '\'' + ", icselect50='" + icselect50 + '\'' + ", icunselect50='" + icunselect50 + '\''
				+ ", icselect84='" + icselect84 + '\'' + ", icunselect84='" + icunselect84 + '\'' + ", url='" + url
				+ '\'' + '}';

	}

}
