/*
 * Extends BaseBean with one public double, readable directly or through getData.
 */
package com.evnofen.bean;

public class ApplyMaxBean extends BaseBean {
    public double data;

    public double getData() {
        return data;
    }

    public void setData(double data) {
        this.data = data;
    }
}
