/*
 * Holds one version record as nine String fields, built empty or through the nine-argument
 * constructor. No field is parsed, so size and createtime stay text, and any numeric comparison or
 * formatting must happen in the caller.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

public class UpdateVersionBean implements Serializable {
    private String eid;             //  主条目 ID(回参)
    /**
     * Kept as a String, so comparing versions with compareTo is textual: "10" sorts before "9"
     * because '1' precedes '9'.
     */
    private String appkey;        //  版本号(回参)
    private String url;      //  下载地址(回参)
    private String size;       //    大小(回参)
    private String appvalue ;    //    备注(回参)
    private String phonetype ;    //    手机类型(回参)
    private String manageid ;    //  应用程序 ID(回参)
    private String status ;    // 状态
    private String createtime ;    // 创建时间

    /**
     * Leaves all nine fields null, for code that fills the object through setters.
     */
    public UpdateVersionBean() {
        super();
    }

    /**
     * All nine parameters are Strings assigned positionally in field order, so the compiler cannot
     * catch two arguments passed in the wrong slot. Keep the order eid, appkey, url, size,
     * appvalue, phonetype, manageid, status, createtime.
     */
    public UpdateVersionBean(String eid, String appkey, String url, String size, String appvalue, String phonetype ,String manageid,String status,String createtime) {
        this.eid = eid;
        this.appkey = appkey;
        this.url = url;
        this.size = size;
        this.appvalue = appvalue;
        this.phonetype = phonetype;
        this.manageid = manageid;
        this.status= status;
        this.createtime=createtime;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAppvalue() {
        return appvalue;
    }

    public void setAppvalue(String appvalue) {
        this.appvalue = appvalue;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public void setPhonetype(String phonetype) {
        this.phonetype = phonetype;
    }

    public String getManageid() {
        return manageid;
    }

    public void setManageid(String manageid) {
        this.manageid = manageid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order with each value in quotes, so a null field
        // appears as 'null'.
        return "UpdateVersionBean{" +
                "eid='" + eid + '\'' +
                ", appkey='" + appkey + '\'' +
                ", url='" + url + '\'' +
                ", size='" + size + '\'' +
                ", appvalue='" + appvalue + '\'' +
                ", phonetype='" + phonetype + '\'' +
                ", manageid='" + manageid + '\'' +
                ", status='" + status + '\'' +
                ", createtime='" + createtime + '\'' +
                '}';
    }
}
