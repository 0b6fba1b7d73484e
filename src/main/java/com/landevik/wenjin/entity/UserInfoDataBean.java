/*
 * Holds a user's profile as five String fields that are filled only through setters, since only
 * the implicit no-arg constructor exists.
 */
package com.landevik.wenjin.entity;

import java.io.Serializable;

public class UserInfoDataBean implements Serializable {

    /**
     * Every field starts null and has no format or length check, so both empty strings and null
     * pass through unchanged to any reader.
     */
    private String uid;

    private String contactsPhone;

    private String nickName;

    private String contactsMail;

    private String headPortrait;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContactsPhone() {
        return contactsPhone;
    }

    public void setContactsPhone(String contactsPhone) {
        this.contactsPhone = contactsPhone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContactsMail() {
        return contactsMail;
    }

    public void setContactsMail(String contactsMail) {
        this.contactsMail = contactsMail;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }
}
