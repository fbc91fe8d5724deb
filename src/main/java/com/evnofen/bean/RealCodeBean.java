/*
 * Response whose data is a single string beside code and msg.
 */
package com.evnofen.bean;

public class RealCodeBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}
