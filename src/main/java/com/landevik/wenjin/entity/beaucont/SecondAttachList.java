/*
 * Serializable holder for one attachment record with the same nine fields as FirstAttachList: the
 * ints userid, statue, attachid and pmkid and the Strings picurl, tablename, creatime, oldname and
 * pmkidname. Unlike FirstAttachList it offers both a no-argument constructor and a nine-argument
 * one, so an instance can be created empty and filled through the setters, or built with all
 * values at once.
 */
package com.landevik.wenjin.entity.beaucont;

import java.io.Serializable;

public class SecondAttachList implements Serializable {

	/**
	 * Leaves every int at 0 and every String at null until the matching setter runs.
	 */
	public SecondAttachList() {
		super();
	}

	/**
	 * Copies each argument into the same-named field with no validation; argument order matches
	 * FirstAttachList's constructor, so the two classes are built from the same value sequence.
	 */
	public SecondAttachList(int userid, String picurl, int statue, int attachid, String tablename, String creatime, int pmkid, String oldname, String pmkidname) {
		super();
		this.userid = userid;
		this.picurl = picurl;
		this.statue = statue;
		this.attachid = attachid;
		this.tablename = tablename;
		this.creatime = creatime;
		this.pmkid = pmkid;
		this.oldname = oldname;
		this.pmkidname = pmkidname;
	}

	private int userid;
	
	private String picurl;
	
	private int statue;
	
	private int attachid;
	
	private String tablename;
	
	/**
	 * Stored as text, so comparing or sorting by time needs parsing outside this class.
	 */
	private String creatime;
	
	private int pmkid;
	
	private String oldname;
	
	private String pmkidname;
	

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public int getStatue() {
		return statue;
	}

	public void setAttachid(int attachid) {
		this.attachid = attachid;
	}

	public int getAttachid() {
		return attachid;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getTablename() {
		return tablename;
	}

	public void setCreatime(String creatime) {
		this.creatime = creatime;
	}

	public String getCreatime() {
		return creatime;
	}

	public void setPmkid(int pmkid) {
		this.pmkid = pmkid;
	}

	public int getPmkid() {
		return pmkid;
	}

	public void setOldname(String oldname) {
		this.oldname = oldname;
	}

	public String getOldname() {
		return oldname;
	}

	public void setPmkidname(String pmkidname) {
		this.pmkidname = pmkidname;
	}

	public String getPmkidname() {
		return pmkidname;
	}
	
}
