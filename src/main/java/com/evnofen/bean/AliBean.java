/*
 * Response holding a single string field, alipay, next to the inherited code and msg.
 */
package com.evnofen.bean;

public class AliBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String alipay;

        public String getAlipay() {
            return alipay;
        }
    }
}
