/*
 * Login response; data is the user code that LoginActivity saves on code 0.
 */
package com.evnofen.bean;

public class LoginBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}
