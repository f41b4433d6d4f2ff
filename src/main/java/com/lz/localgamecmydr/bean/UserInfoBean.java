/*
 * Holds a profile reply: an int status, the headurl and the nickname, all read-only.
 */
package com.lz.localgamecmydr.bean;

public class UserInfoBean {
    private int status;
    private String headurl;
    private String nickname;

    public int getStatus() {
        return status;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getNickname() {
        return nickname;
    }
}
