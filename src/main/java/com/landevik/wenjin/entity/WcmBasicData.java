/*
 * Holds the app's basic configuration as 24 String fields: a version string, user and token
 * values, keys and callbacks for several social platforms, and assorted URLs and display texts.
 * The object is created empty and filled by setters, or built in one step by the 24-argument
 * constructor. Nothing here parses, validates or derives a value, so each consumer reads back
 * exactly the text it was given. No field depends on another, and setters may be called in any
 * order.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

public class WcmBasicData implements Serializable {

    /**
     * Kept as a String, so ordering versions with compareTo is textual: "10" sorts before "9"
     * because '1' precedes '9'.
     */
    private String iversion;                    //版本号
    /**
     * Has no inline note, and this class only stores and returns it through its getter and setter.
     */
    private String wouid;
    private String wuid;                        //用户名
    private String wtoken;                      //token
    /**
     * Stored as text with no unit or format fixed here, so any expiry check has to parse it where
     * it is read; null means it was never set.
     */
    private String wexp;                        //token过期时间
    /**
     * Values for one platform are separate fields with no link between them, so setting one never
     * changes the others.
     */
    private String wbappkey;                    //新浪微博-appkey
    private String wbcallback;                  //新浪微博-回调地址
    private String wbappsecret;                 //新浪微博-appsecret
    private String apkurl;                      //安卓升级地址
    private String tokenurl4iphone;             //苹果token 地址
    private String searchurl;                   //关键字搜索文章地址
    private String updateurl;                   //苹果升级更新地址
    /**
     * Like every field here, kept as unparsed text; a caller needing a time or a URL must convert
     * it itself.
     */
    private String notifylpturl;                //栏目列表变更时间
    private String notifyurl;                   //栏目内容变更时间
    private String appname;                     //应用名称
    private String copyright;                   //版权信息
    private String compinfo;                    //公司图标地址
    private String cmturl;                      //评论地址
    private String weixinappid;                 //微信-app-id
    private String weixinappsecret;             //微信-app-secret
    /**
     * weiboappid and weiboappsecret sit beside wbappkey and wbappsecret as separate fields. The
     * class never copies one pair to the other, so each pair must be set on its own.
     */
    private String weiboappid;                  //微博-app-id
    private String weiboappsecret;              //微博-app-secret
    private String tengxunappid;                //腾讯微博-app-id
    private String tengxunappkey;               //腾讯微博-app-key

    /**
     * Leaves all 24 fields null, so any getter whose setter has not yet been called returns null.
     */
    public WcmBasicData() {
        super();
    }

    /**
     * Takes 24 Strings and assigns them positionally in field-declaration order. Because every
     * parameter has the same type, two values passed in swapped slots compile and are silently
     * stored under the wrong fields. Adding a field means changing this signature, every caller,
     * the getter and setter pair, and toString together.
     */
    public WcmBasicData(String iversion, String wouid, String wuid, String wtoken, String wexp, String wbappkey,
                        String wbcallback, String wbappsecret, String apkurl, String tokenurl4iphone,
                        String searchurl, String updateurl, String notifylpturl, String notifyurl, String appname,
                        String copyright, String compinfo, String cmturl, String weixinappid, String weixinappsecret,
                        String weiboappid, String weiboappsecret, String tengxunappid, String tengxunappkey) {
        this.iversion = iversion;
        this.wouid = wouid;
        this.wuid = wuid;
        this.wtoken = wtoken;
        this.wexp = wexp;
        this.wbappkey = wbappkey;
        this.wbcallback = wbcallback;
        this.wbappsecret = wbappsecret;
        this.apkurl = apkurl;
        this.tokenurl4iphone = tokenurl4iphone;
        this.searchurl = searchurl;
        this.updateurl = updateurl;
        this.notifylpturl = notifylpturl;
        this.notifyurl = notifyurl;
        this.appname = appname;
        this.copyright = copyright;
        this.compinfo = compinfo;
        this.cmturl = cmturl;
        this.weixinappid = weixinappid;
        this.weixinappsecret = weixinappsecret;
        this.weiboappid = weiboappid;
        this.weiboappsecret = weiboappsecret;
        this.tengxunappid = tengxunappid;
        this.tengxunappkey = tengxunappkey;
    }

    /**
     * Each setter below simply replaces the stored reference and accepts null or empty strings,
     * and each getter returns it unchanged.
     */
    public String getIversion() {
        return iversion;
    }

    public void setIversion(String iversion) {
        this.iversion = iversion;
    }

    public String getWouid() {
        return wouid;
    }

    public void setWouid(String wouid) {
        this.wouid = wouid;
    }

    public String getWuid() {
        return wuid;
    }

    public void setWuid(String wuid) {
        this.wuid = wuid;
    }

    public String getWtoken() {
        return wtoken;
    }

    public void setWtoken(String wtoken) {
        this.wtoken = wtoken;
    }

    public String getWexp() {
        return wexp;
    }

    public void setWexp(String wexp) {
        this.wexp = wexp;
    }

    public String getWbappkey() {
        return wbappkey;
    }

    public void setWbappkey(String wbappkey) {
        this.wbappkey = wbappkey;
    }

    public String getWbcallback() {
        return wbcallback;
    }

    public void setWbcallback(String wbcallback) {
        this.wbcallback = wbcallback;
    }

    public String getWbappsecret() {
        return wbappsecret;
    }

    public void setWbappsecret(String wbappsecret) {
        this.wbappsecret = wbappsecret;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public String getTokenurl4iphone() {
        return tokenurl4iphone;
    }

    public void setTokenurl4iphone(String tokenurl4iphone) {
        this.tokenurl4iphone = tokenurl4iphone;
    }

    public String getSearchurl() {
        return searchurl;
    }

    public void setSearchurl(String searchurl) {
        this.searchurl = searchurl;
    }

    public String getUpdateurl() {
        return updateurl;
    }

    public void setUpdateurl(String updateurl) {
        this.updateurl = updateurl;
    }

    public String getNotifylpturl() {
        return notifylpturl;
    }

    public void setNotifylpturl(String notifylpturl) {
        this.notifylpturl = notifylpturl;
    }

    public String getNotifyurl() {
        return notifyurl;
    }

    public void setNotifyurl(String notifyurl) {
        this.notifyurl = notifyurl;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getCompinfo() {
        return compinfo;
    }

    public void setCompinfo(String compinfo) {
        this.compinfo = compinfo;
    }

    public String getCmturl() {
        return cmturl;
    }

    public void setCmturl(String cmturl) {
        this.cmturl = cmturl;
    }

    public String getWeixinappid() {
        return weixinappid;
    }

    public void setWeixinappid(String weixinappid) {
        this.weixinappid = weixinappid;
    }

    public String getWeixinappsecret() {
        return weixinappsecret;
    }

    public void setWeixinappsecret(String weixinappsecret) {
        this.weixinappsecret = weixinappsecret;
    }

    public String getWeiboappid() {
        return weiboappid;
    }

    public void setWeiboappid(String weiboappid) {
        this.weiboappid = weiboappid;
    }

    public String getWeiboappsecret() {
        return weiboappsecret;
    }

    public void setWeiboappsecret(String weiboappsecret) {
        this.weiboappsecret = weiboappsecret;
    }

    public String getTengxunappid() {
        return tengxunappid;
    }

    public void setTengxunappid(String tengxunappid) {
        this.tengxunappid = tengxunappid;
    }

    public String getTengxunappkey() {
        return tengxunappkey;
    }

    public void setTengxunappkey(String tengxunappkey) {
        this.tengxunappkey = tengxunappkey;
    }

    @Override
    public String toString() {
        // Prints all 24 fields in declaration order as name='value', so a null field shows as
        // 'null' and every stored value, secrets and token included, appears in the output.
        return "WcmBasicData{" +
                "iversion='" + iversion + '\'' +
                ", wouid='" + wouid + '\'' +
                ", wuid='" + wuid + '\'' +
                ", wtoken='" + wtoken + '\'' +
                ", wexp='" + wexp + '\'' +
                ", wbappkey='" + wbappkey + '\'' +
                ", wbcallback='" + wbcallback + '\'' +
                ", wbappsecret='" + wbappsecret + '\'' +
                ", apkurl='" + apkurl + '\'' +
                ", tokenurl4iphone='" + tokenurl4iphone + '\'' +
                ", searchurl='" + searchurl + '\'' +
                ", updateurl='" + updateurl + '\'' +
                ", notifylpturl='" + notifylpturl + '\'' +
                ", notifyurl='" + notifyurl + '\'' +
                ", appname='" + appname + '\'' +
                ", copyright='" + copyright + '\'' +
                ", compinfo='" + compinfo + '\'' +
                ", cmturl='" + cmturl + '\'' +
                ", weixinappid='" + weixinappid + '\'' +
                ", weixinappsecret='" + weixinappsecret + '\'' +
                ", weiboappid='" + weiboappid + '\'' +
                ", weiboappsecret='" + weiboappsecret + '\'' +
                ", tengxunappid='" + tengxunappid + '\'' +
                ", tengxunappkey='" + tengxunappkey + '\'' +
                '}';
    }
}
