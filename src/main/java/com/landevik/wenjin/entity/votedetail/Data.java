/*
 * Plain holder for one attachment record in the vote-detail package, carrying the same nine fields
 * as beaucont's FirstAttachList and SecondAttachList. It declares no constructor, so only Java's
 * implicit no-argument one exists and every value arrives through a setter, and it does not
 * implement Serializable.
 */
package com.landevik.wenjin.entity.votedetail;

public class Data {

	/**
	 * Ints start at 0 and strings at null, so a record whose setters never ran reads as attachid 0
	 * with a null picurl.
	 */
	private int attachid;

	private int pmkid;

	private int userid;

	private String tablename;

	private String pmkidname;

	private String picurl;

	private int statue;

	/**
	 * A String, as in the beaucont attachment classes, rather than the long used by beaucont Data.
	 */
	private String creatime;

	private String oldname;

	public void setAttachid(int attachid) {
		this.attachid = attachid;
	}

	public int getAttachid() {
		return attachid;
	}

	public void setPmkid(int pmkid) {
		this.pmkid = pmkid;
	}

	public int getPmkid() {
		return pmkid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getTablename() {
		return tablename;
	}

	public void setPmkidname(String pmkidname) {
		this.pmkidname = pmkidname;
	}

	public String getPmkidname() {
		return pmkidname;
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

	public void setCreatime(String creatime) {
		this.creatime = creatime;
	}

	public String getCreatime() {
		return creatime;
	}

	public void setOldname(String oldname) {
		this.oldname = oldname;
	}

	public String getOldname() {
		return oldname;
	}

}
