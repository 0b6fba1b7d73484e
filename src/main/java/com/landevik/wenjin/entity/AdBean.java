/*
 * Serializable holder for one ad with nine string fields. It is built either through the all-field
 * constructor or through the no-arg constructor plus setters, as NewsManage.getAdFromDB does when
 * reading cached rows. Being Serializable lets it be put into a Bundle or an Intent extra.
 * toString prints every field by name for logging.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

public class AdBean implements Serializable {
	
	private String aid;
	private String adlocation;
	private String adname;
	private String adorder;
	private String pictureurl;
	private String url;
	private String manageid;
	private String status;
	private String createtime;

	public AdBean() {
	}

	/**
	 * Arguments follow the field order. All nine are strings, so two can be swapped without a
	 * compile error; check the order when adding a field.
	 */
	public AdBean(String aid, String adlocation, String adname, String adorder, String pictureurl, String url, String manageid, String status, String createtime) {
		this.aid = aid;
		this.adlocation = adlocation;
		this.adname = adname;
		this.adorder = adorder;
		this.pictureurl = pictureurl;
		this.url = url;
		this.manageid = manageid;
		this.status = status;
		this.createtime = createtime;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAdlocation() {
		return adlocation;
	}

	public void setAdlocation(String adlocation) {
		this.adlocation = adlocation;
	}

	public String getAdname() {
		return adname;
	}

	public void setAdname(String adname) {
		this.adname = adname;
	}

	public String getAdorder() {
		return adorder;
	}

	public void setAdorder(String adorder) {
		this.adorder = adorder;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getManageid() {
		return manageid;
	}

	public void setManageid(String manageid) {
		this.manageid = manageid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Wraps each value in single quotes. A null field prints as 'null', so an unset field cannot
	 * be told apart from one holding the text null.
	 */
	@Override
	public String toString() {
		return "AdBean{" + "aid='" + aid + '\'' + ", adlocation='" + adlocation + '\'' + ", adname='" + adname + '\''
				+ ", adorder='" + adorder + '\'' + ", pictureurl='" + pictureurl + '\'' + ", url='" + url + '\''
				+ ", manageid='" + manageid + '\'' + ", status='" + status + '\'' + ", createtime='" + createtime + '\''
				+ '}';
	}
}
