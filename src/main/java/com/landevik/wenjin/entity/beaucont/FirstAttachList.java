/*
 * Serializable holder for one attachment record made of nine values: the ints userid, statue,
 * attachid and pmkid and the Strings picurl, tablename, creatime, oldname and pmkidname. Its
 * fields and accessors match SecondAttachList one for one, but it declares only the nine-argument
 * constructor, so Java supplies no no-argument one and every instance must be built with all nine
 * values.
 */
package com.landevik.wenjin.entity.beaucont;

import java.io.Serializable;

public class FirstAttachList implements Serializable {

	/**
	 * Copies each argument into the field of the same name with no checks, so null strings and any
	 * int values are kept exactly as given.
	 */
	public FirstAttachList(int userid, String picurl, int statue, int attachid, String tablename, String creatime, int pmkid, String oldname, String pmkidname) {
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
	 * Kept as a String, unlike the long creatime in beaucont Data, so no parsing or format check
	 * happens on it here.
	 */
	private String creatime;
	
	private int pmkid;
	
	private String oldname;
	
	/**
	 * Last of the nine fields; all are mutable afterwards through their setters, so the
	 * constructor's values are not fixed.
	 */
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
