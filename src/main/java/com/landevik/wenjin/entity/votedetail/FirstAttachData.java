/*
 * First-round photo response: status code and a list of Data entries.
 */
package com.landevik.wenjin.entity.votedetail;

import java.util.List;

/**
 * 第一轮的参赛照片
 */
public class FirstAttachData {

	private String code;

	private List<Data> data;

	public String getCode() {
		return code;
	}

	public List<Data> getData() {
		return data;
	}
}
