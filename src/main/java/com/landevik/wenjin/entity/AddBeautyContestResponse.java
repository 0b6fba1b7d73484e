/*
 * Plain holder for a response made of four strings, msg, code, acode and amsg, each with a getter
 * and setter. toString prints all four in bracket form for logging.
 */
package com.landevik.wenjin.entity;

public class AddBeautyContestResponse {

	private String msg;
	private String code;
	private String acode;
	private String amsg;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setAcode(String acode) {
		this.acode = acode;
	}

	public String getAcode() {
		return acode;
	}

	public void setAmsg(String amsg) {
		this.amsg = amsg;
	}

	public String getAmsg() {
		return amsg;
	}

	@Override
	public String toString() {
		return "AddBeautyContestResponse [msg=" + msg + ", code=" + code + ", acode=" + acode + ", amsg=" + amsg + "]";
	}
}
