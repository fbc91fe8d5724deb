/*
 * Response whose data is a plain string beside code and msg.
 */
package com.evnofen.bean;

public class CheckUserBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}
