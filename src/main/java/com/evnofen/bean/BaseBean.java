/*
 * Callers such as LoginActivity read code 0 as success and otherwise show msg.
 */
package com.evnofen.bean;

/**
 * 接口返回的公共部分：code / msg
 */
public class BaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
