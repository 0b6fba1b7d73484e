/*
 * Seven string fields, each with its own getter and setter and no extra logic. With no argument
 * constructor and no toString, it is filled one setter at a time, and printing it shows only the
 * class name and hash code.
 */
package com.landevik.wenjin.entity;

/**
 * 选美活动附件实体
 * 
 */
public class BeautyManDetailAttachData {

	private String attachid;// 附件id
	private String pmkid;// 附件表对应的id
	private String tablename;// 表名
	private String pmkidname;// 附件标题
	private String picurl;// 附件地址
	private String statue;// 附件状态
	/**
	 * Kept as text exactly as received; no date parsing happens here.
	 */
	private String creatime;// 创建时间

	public String getAttachid() {
		return attachid;
	}

	public void setAttachid(String attachid) {
		this.attachid = attachid;
	}

	public String getPmkid() {
		return pmkid;
	}

	public void setPmkid(String pmkid) {
		this.pmkid = pmkid;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getPmkidname() {
		return pmkidname;
	}

	public void setPmkidname(String pmkidname) {
		this.pmkidname = pmkidname;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public String getCreatime() {
		return creatime;
	}

	public void setCreatime(String creatime) {
		this.creatime = creatime;
	}

}
