/*
 * Holds one entry of a vote list: identifiers, vote count, description, status, name, a voted flag
 * and a list of firstAttachList attachments. All fields are text except that list and an int
 * createtime. createtime has no getter or setter, so it is only reachable inside the class.
 */
package com.landevik.wenjin.entity;

import java.util.List;

public class BeautyListBean {

	private String vid;// 投票id
	private String urid;// 用户id
	private String channelid;// 频道id
	/**
	 * Kept as a string; parse it before comparing or summing counts.
	 */
	private String votenum;// 得票数
	private String content;// 参赛介绍
	private String votever;// 所属评委
	private String status;// 状态
	private String name;// 姓名
	private String voteFlag;//判断有没有投过票标识
	private List<firstAttachList> firstAttachList;
    private int createtime;
	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getUrid() {
		return urid;
	}

	public void setUrid(String urid) {
		this.urid = urid;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getVotenum() {
		return votenum;
	}

	public void setVotenum(String votenum) {
		this.votenum = votenum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVotever() {
		return votever;
	}

	public void setVotever(String votever) {
		this.votever = votever;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVoteFlag() {
		return voteFlag;
	}

	public void setVoteFlag(String voteFlag) {
		this.voteFlag = voteFlag;
	}

	public List<com.landevik.wenjin.entity.firstAttachList> getFirstAttachList() {
		return firstAttachList;
	}

	/**
	 * Stores the list reference itself, so later changes to the caller's list show through this
	 * bean.
	 */
	public void setFirstAttachList(List<com.landevik.wenjin.entity.firstAttachList> firstAttachList) {
		this.firstAttachList = firstAttachList;
	}

	/**
	 * Prints only vid, urid, channelid and votenum; the other fields are left out of logs.
	 */
	@Override
	public String toString() {
		return "BeautyListBean [vid=" + vid + ", urid=" + urid + ", channelid=" + channelid + ", votenum=" + getVotenum() + "]";
	}
}
