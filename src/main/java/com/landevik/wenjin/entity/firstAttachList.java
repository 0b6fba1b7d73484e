/*
 * Holds one attachment record with two int ids and six String fields, all filled through setters;
 * unlike the other entity classes here, it does not implement Serializable.
 */
package com.landevik.wenjin.entity;

public class firstAttachList {

    private String creatime;
    /**
     * Both int fields default to 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int attachid;
    private int pmkid;
    private String tablename;
    private String Trsapp_vote_item;
    private String pmkidname;
    private String picurl;
    private String statue;

    public String getCreatime() {
        return creatime;
    }

    public void setCreatime(String creatime) {
        this.creatime = creatime;
    }

    public int getAttachid() {
        return attachid;
    }

    public void setAttachid(int attachid) {
        this.attachid = attachid;
    }

    public int getPmkid() {
        return pmkid;
    }

    public void setPmkid(int pmkid) {
        this.pmkid = pmkid;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getTrsapp_vote_item() {
        return Trsapp_vote_item;
    }

    /**
     * No this. is needed because the parameter's lowercase t makes it a different name from the
     * field Trsapp_vote_item, so the assignment reaches the field.
     */
    public void setTrsapp_vote_item(String trsapp_vote_item) {
        Trsapp_vote_item = trsapp_vote_item;
    }

    public String getPmkidname() {
        return pmkidname;
    }

    public void setPmkidname(String pmkidname) {
        this.pmkidname = pmkidname;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }
}
