/*
 * Bundles one display item, one AdBean and a flag into a single element, so a caller can hold a
 * news entry and an ad together in one list slot.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

/**
 * 首页条目与广告
 */
public class NewsItemIndexAdBean implements Serializable {
    private NewsItemShowCommonBean newsItemShowCommonBean;
    private AdBean adBean;
    /**
     * Independent of adBean: nothing here ties the flag to adBean being non-null, so a reader must
     * check both before showing an ad.
     */
    private boolean isShowAd;

    public NewsItemIndexAdBean(){
        super();
    }

    public NewsItemIndexAdBean(NewsItemShowCommonBean newsItemShowCommonBean, AdBean adBean, boolean isShowAd) {
        this.newsItemShowCommonBean = newsItemShowCommonBean;
        this.adBean = adBean;
        this.isShowAd = isShowAd;
    }

    public NewsItemShowCommonBean getNewsItemShowCommonBean() {
        return newsItemShowCommonBean;
    }

    public void setNewsItemShowCommonBean(NewsItemShowCommonBean newsItemShowCommonBean) {
        this.newsItemShowCommonBean = newsItemShowCommonBean;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    public void setAdBean(AdBean adBean) {
        this.adBean = adBean;
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    public void setIsShowAd(boolean isShowAd) {
        this.isShowAd = isShowAd;
    }

    @Override
    public String toString() {
        // Embeds the toString of both nested beans and prints null for either one that is unset.
        return "NewsItemIndexAdBean{" +
                "newsItemShowCommonBean=" + newsItemShowCommonBean +
                ", adBean=" + adBean +
                ", isShowAd=" + isShowAd +
                '}';
    }
}
