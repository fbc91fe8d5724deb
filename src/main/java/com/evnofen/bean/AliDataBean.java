/*
 * Response whose data object carries one string, authInfo, alongside the inherited code and msg.
 */
package com.evnofen.bean;

public class AliDataBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String authInfo;

        public String getAuthInfo() {
            return authInfo;
        }
    }
}
