/*
 * Holds the status code returned for a vote.
 */
package com.landevik.wenjin.entity.beaucont;

/**
 * 投票结果
 */
public class VoteResult {

	private String code;

	public String getCode() {
		return code;
	}
}
