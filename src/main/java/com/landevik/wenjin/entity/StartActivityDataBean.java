/*
 * Wraps one list of AdBean in the logincourse field; the getter returns the stored list itself,
 * which is null until set.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;
import java.util.List;

public class StartActivityDataBean implements Serializable {

    private List<AdBean> logincourse;

    public List<AdBean> getLogincourse() {
        return logincourse;
    }

    public void setLogincourse(List<AdBean> logincourse) {
        this.logincourse = logincourse;
    }
}
