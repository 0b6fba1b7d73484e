/*
 * Serializable record of one entry in a paged result: ids and grouping numbers, a vote count and
 * flag, contact details, text content, a creation time and two attachment lists. Three
 * constructors fill either all fields or a subset built around votenum, the contact name, vid, the
 * attachment lists and content, and all seventeen fields have accessors. The contact-name
 * constructor parameter and the ContactsName accessors read and write the nickName field, so that
 * value appears as nickName in toString output.
 */
package com.landevik.wenjin.entity.beaucont;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable  {

	  /**
	   * Assigns each argument to its field one to one, except that contactsName goes into
	   * nickName; the two lists are stored by reference, so later changes to a caller's list show
	   * through the getters.
	   */
	  public Data(String name, String pname, int channelid, int votenum, String votever, String contactsName, int vid, List<FirstAttachList> firstAttachList, List<SecondAttachList> secondAttachList, int urid, long creatime, String contactsPhone, String contactsMail, int pid, int status, String content, String voteFlag) {
		super();
		this.name = name;
		this.pname = pname;
		this.channelid = channelid;
		this.votenum = votenum;
		this.votever = votever;
		this.nickName = contactsName;
		this.vid = vid;
		this.firstAttachList = firstAttachList;
		this.secondAttachList = secondAttachList;
		this.urid = urid;
		this.creatime = creatime;
		this.contactsPhone = contactsPhone;
		this.contactsMail = contactsMail;
		this.pid = pid;
		this.status = status;
		this.content = content;
		this.voteFlag = voteFlag;
	}

	  /**
	   * Fills only votenum, nickName, vid, firstAttachList and content; secondAttachList and the
	   * other strings stay null and the remaining numbers stay 0, so getSecondAttachList returns
	   * null for an object built here.
	   */
	  public Data(int votenum, String contactsName, int vid, List<FirstAttachList> firstAttachList, String content) {
		  this.votenum = votenum;
		  this.nickName = contactsName;
		  this.vid = vid;
		  this.firstAttachList = firstAttachList;
		  this.content = content;
	  }

	  /**
	   * Same as the five-argument form plus secondAttachList; name, pname, votever, contactsPhone,
	   * contactsMail and voteFlag stay null, and channelid, urid, pid, status and creatime stay 0.
	   */
	  public Data(int votenum, String contactsName, int vid, List<FirstAttachList> firstAttachList, List<SecondAttachList> secondAttachList, String content) {
		  this.votenum = votenum;
		  this.nickName = contactsName;
		  this.vid = vid;
		  this.firstAttachList = firstAttachList;
		  this.secondAttachList = secondAttachList;
		  this.content = content;
	  }

	  /**
	   * Leaves every field at its default, null for lists and strings and 0 for numbers, so values
	   * must come through the setters afterwards.
	   */
	  public Data() {

	}

	/**
	 * A call with a long argument binds here, while an int argument matches the setCreatime(int)
	 * overload further down; both write the same long field.
	 */
	public void setCreatime(long creatime) {
		this.creatime = creatime;
	}

	public String getVoteFlag() {
		return voteFlag;
	}

	public void setVoteFlag(String voteFlag) {
		this.voteFlag = voteFlag;
	}

	private String name;

	private String pname;

	private int channelid;

	private int votenum;

	private String votever;

	/**
	 * No accessor uses this name: getContactsName and setContactsName are the only way to read and
	 * write it.
	 */
	private String nickName;

	private int vid;

	private List<FirstAttachList> firstAttachList;

	private List<SecondAttachList> secondAttachList;

	private int urid;

	/**
	 * Held as a long, unlike the String creatime of the attachment classes and of MapData.
	 */
	private long creatime;

	private String contactsPhone;

	private String contactsMail;

	private int pid;

	private int status;

	private String content;

	private String voteFlag;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPname() {
		return pname;
	}

	public void setChannelid(int channelid) {
		this.channelid = channelid;
	}

	public int getChannelid() {
		return channelid;
	}

	public void setVotenum(int votenum) {
		this.votenum = votenum;
	}

	public int getVotenum() {
		return votenum;
	}

	public void setVotever(String votever) {
		this.votever = votever;
	}

	public String getVotever() {
		return votever;
	}

	/**
	 * Writes nickName; there is no separate contactsName field, so this and getContactsName share
	 * one value.
	 */
	public void setContactsName(String contactsName) {
		this.nickName = contactsName;
	}

	public String getContactsName() {
		return nickName;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getVid() {
		return vid;
	}

	public void setFirstAttachList(List<FirstAttachList> firstAttachList) {
		this.firstAttachList = firstAttachList;
	}

	public List<FirstAttachList> getFirstAttachList() {
		return firstAttachList;
	}

	public List<SecondAttachList> getSecondAttachList() {
		return secondAttachList;
	}

	public void setSecondAttachList(List<SecondAttachList> secondAttachList) {
		this.secondAttachList = secondAttachList;
	}

	public void setUrid(int urid) {
		this.urid = urid;
	}

	public int getUrid() {
		return urid;
	}

	/**
	 * The int is widened to long with its sign kept, so -1 is stored as -1L; values outside the
	 * int range can only arrive through the long overload.
	 */
	public void setCreatime(int creatime) {
		this.creatime = creatime;
	}

	public long getCreatime() {
		return creatime;
	}

	public void setContactsPhone(String contactsPhone) {
		this.contactsPhone = contactsPhone;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsMail(String contactsMail) {
		this.contactsMail = contactsMail;
	}

	public String getContactsMail() {
		return contactsMail;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getPid() {
		return pid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}


	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		// FirstAttachList and SecondAttachList define no toString, so list entries print in
		// Object's default class-and-hash form; the contact name is labelled nickName here.
		return "Data [name=" + name + ", pname=" + pname + ", channelid=" + channelid + ", votenum=" + votenum
				+ ", votever=" + votever + ", nickName=" + nickName + ", vid=" + vid + ", firstAttachList="
				+ firstAttachList + ", secondAttachList=" + secondAttachList + ", urid=" + urid
				+ ", creatime=" + creatime + ", contactsPhone=" + contactsPhone + ", contactsMail=" + contactsMail
				+ ", pid=" + pid + ", status=" + status + ", content=" + content + ", voteFlag=" + voteFlag + "]";
	}
}
