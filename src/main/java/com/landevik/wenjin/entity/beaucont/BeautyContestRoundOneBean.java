/*
 * Serializable holder for one paged result: a list of beaucont Data entries, the status strings
 * code, msg, pmsg and pcode, an int page and a list of PActivity objects. Each field is set and
 * read only through plain accessors, and toString prints all seven, with each list rendered
 * through its elements' own toString.
 */
package com.landevik.wenjin.entity.beaucont;

import java.io.Serializable;
import java.util.List;

public class BeautyContestRoundOneBean implements Serializable {

	private List<Data> data;

	private String code;

	
	private String msg;
	
	private String pmsg;
	
	/**
	 * An int, so it reads 0 until setPage is called, never null.
	 */
	private int page;
	
	
	private String pcode;
	
    private List<PActivity> pActivity;
	
	

	public void setData(List<Data> data) {
		this.data = data;
	}

	public List<Data> getData() {
		return data;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setPmsg(String pmsg) {
		this.pmsg = pmsg;
	}

	public String getPmsg() {
		return pmsg;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getPcode() {
		return pcode;
	}

	/**
	 * The accessor pair uses the name PActivity, so java.beans introspection reports the property
	 * as PActivity rather than as the field name pActivity.
	 */
	public void setPActivity(List<PActivity> pActivity) {
		this.pActivity = pActivity;
	}

	public List<PActivity> getPActivity() {
		return pActivity;
	}

	@Override
	public String toString() {
		return "BeautyContestRoundOneBean [data=" + data + ", code=" + code + ", msg=" + msg + ", pmsg=" + pmsg
				+ ", page=" + page + ", pcode=" + pcode + ", pActivity=" + pActivity + "]";
	}

	
}
