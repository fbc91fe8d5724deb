/*
 * Holds a list of float rows and a list of strings. Both start null, and the setters keep the
 * caller's lists without copying them.
 */
package com.evnofen.bean;

import java.util.List;

public class KLineDataBean {
    private List<List<Float>> data;
    private List<String> min;

    public void setMin(List<String> min) {
        this.min = min;
    }

    public List<String> getMin() {
        return min;
    }

    public void setData(List<List<Float>> data) {
        this.data = data;
    }

    public List<List<Float>> getData() {
        return data;
    }
}
