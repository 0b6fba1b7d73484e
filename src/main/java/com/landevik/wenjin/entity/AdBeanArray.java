/*
 * Wraps a list of AdBean in a Serializable object so the whole list can travel as one Intent
 * extra.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 启动广告列表, 经 Intent 传给 AdShowActivity
 */
public class AdBeanArray implements Serializable {

	private List<AdBean> adBeans;

	public AdBeanArray(List<AdBean> adBeans) {
		this.adBeans = adBeans;
	}

	public List<AdBean> getAdBeans() {
		return adBeans;
	}
}
