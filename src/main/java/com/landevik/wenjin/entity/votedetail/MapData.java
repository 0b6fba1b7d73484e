/*
 * Plain holder for an entry's own fields in a vote-detail result: twelve values covering ids, vote
 * data, contact details, name, content, status and a creation time. It mirrors part of beaucont
 * Data but has no pname, pid, voteFlag or attachment lists, stores creatime as a String, and
 * exposes the contact name through NickName accessors; it is not Serializable and has no toString
 * of its own.
 */
package com.landevik.wenjin.entity.votedetail;

public class MapData {
	

	/**
	 * Read and written through getNickName and setNickName here, whereas beaucont Data reaches its
	 * nickName field through getContactsName and setContactsName.
	 */
	private String  nickName;
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	private int vid;

    private String votever;

    private String contactsPhone;

    private int votenum;

    private String name;

    /**
     * A String here while beaucont Data keeps creatime as a long, so moving a value between the
     * two needs an explicit conversion.
     */
    private String creatime;

    private String contactsMail;

    private int urid;

    private int channelid;

    private String content;

    /**
     * An int defaulting to 0 until setStatus runs, so an unset status cannot be told apart from a
     * real 0.
     */
    private int status;

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getVid() {
		return vid;
	}

	public void setVotever(String votever) {
		this.votever = votever;
	}

	public String getVotever() {
		return votever;
	}

	public void setContactsPhone(String contactsPhone) {
		this.contactsPhone = contactsPhone;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setVotenum(int votenum) {
		this.votenum = votenum;
	}

	public int getVotenum() {
		return votenum;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCreatime(String creatime) {
		this.creatime = creatime;
	}

	public String getCreatime() {
		return creatime;
	}

	public void setContactsMail(String contactsMail) {
		this.contactsMail = contactsMail;
	}

	public String getContactsMail() {
		return contactsMail;
	}

	public void setUrid(int urid) {
		this.urid = urid;
	}

	public int getUrid() {
		return urid;
	}

	public void setChannelid(int channelid) {
		this.channelid = channelid;
	}

	public int getChannelid() {
		return channelid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
	

}
