package com.landevik.wenjin.entity;

/**
 * 投票详情返回结果 {code, msg, data}
 */
public class BeautyManResultBean {

	private BeautyManDetailBean data;// 投票详情

	public BeautyManDetailBean getData() {
		return data;
	}
}
