package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 通用返回 {code, msg}
 */
public class CheckPhoneMailBean implements Serializable {

	private String code; // success / fail
	private String msg; // 说明

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
