/*
 * Holds only the status code of responses that carry nothing else.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 通用返回 {code}
 */
public class UsualBean implements Serializable {

	private String code; // success / fail

	public String getCode() {
		return code;
	}
}
