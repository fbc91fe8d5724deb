/*
 * Holds one user's name, level strings, phone, status and trading flag as plain fields with
 * unchecked getters and setters.
 */
package com.evnofen.bean;

public class JybUserBean {

    /**
     * user_name : 用户昵称
     * cdmc : 用户层级
     * user_status : 用户状态 0：未通过审核
     * telephone : 手机号码
     * sscd : 所属层级
     * ifplatlock : 交易权限(1可以交易 0不可以交易)
     */

    private String user_name;
    private String cdmc;
    /**
     * Both int fields read 0 when never set. By the codes listed above, a fresh bean counts as
     * unapproved and unable to trade.
     */
    private int user_status;
    private String telephone;
    private String sscd;
    private int ifplatlock;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCdmc() {
        return cdmc;
    }

    public void setCdmc(String cdmc) {
        this.cdmc = cdmc;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSscd() {
        return sscd;
    }

    public void setSscd(String sscd) {
        this.sscd = sscd;
    }

    public int getIfplatlock() {
        return ifplatlock;
    }

    public void setIfplatlock(int ifplatlock) {
        this.ifplatlock = ifplatlock;
    }
}
