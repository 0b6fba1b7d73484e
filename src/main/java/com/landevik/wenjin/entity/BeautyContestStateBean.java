/*
 * Holds the contest state sent by the server: a code and the current stage number in channelid.
 */
package com.landevik.wenjin.entity;

/**
 * 选美活动当前状态
 */
public class BeautyContestStateBean {

	private String code;
	/** 0 活动结束 1 选美活动报名 2 第一轮投票 3 第二轮投票 */
	private int channelid;

	public String getCode() {
		return code;
	}

	public int getChannelid() {
		return channelid;
	}
}
